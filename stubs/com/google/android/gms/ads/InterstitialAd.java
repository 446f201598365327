// Stand-in for the Google Mobile Ads interstitial: with no ad server it never reports itself loaded.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) {}

    public void setAdListener(AdListener adListener) {}

    /**
     * Never loads or reports, unlike the SDK.
     */
    public void loadAd(AdRequest request) {}

    /** Is loaded. */
    public boolean b() {
        return false;
    }

    /** Show. */
    public void i() {}
}
