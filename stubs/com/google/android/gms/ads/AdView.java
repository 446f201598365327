// Stand-in for the Google Mobile Ads banner view: no registry serves the SDK and there is no ad
// server here, so every load fails.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
    private AdListener adListener;
    private AdRequest request;

    public AdView(Context context) {
        super(context);
    }

    /**
     * Ignores the unit id, and loadAd checks neither id nor size; the SDK needs both before a
     * load.
     */
    public void setAdUnitId(String adUnitId) {}

    public void setAdSize(AdSize adSize) {}

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Reports a failed load to the listener set by then, on the main looper. */
    public void loadAd(AdRequest request) {
        this.request = request;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) adListener.onAdFailedToLoad(new LoadAdError());
            }
        });
    }

    public AdRequest getRequest() {
        return request;
    }

    public void a() {}

    public void c() {}

    public void d() {}
}
