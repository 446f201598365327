// Stand-in for the Google Mobile Ads listener: every callback does nothing until overridden.
package com.google.android.gms.ads;

public class AdListener {
    /** Closed. */
    public void f() {}

    public void onAdFailedToLoad(LoadAdError loadAdError) {}

    public void k() {}

    public void l() {}
}
