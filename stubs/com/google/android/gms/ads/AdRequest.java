// Stand-in for the Google Mobile Ads request: it only keeps the network extras it is built with.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    private final Bundle networkExtras;

    private AdRequest(Bundle networkExtras) {
        this.networkExtras = networkExtras;
    }

    public Bundle getNetworkExtras() {
        return networkExtras;
    }

    public static class Builder {
        private final Bundle networkExtras = new Bundle();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            // Ignores adapterClass and merges all bundles into one; the SDK keeps one per adapter.
            networkExtras.putAll(extras);
            return this;
        }

        /** Builds the request. */
        public AdRequest d() {
            return new AdRequest(networkExtras);
        }
    }
}
