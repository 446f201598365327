// Stand-in for the Google Mobile Ads initialisation listener.
package com.google.android.gms.ads.a0;

public interface c {
    void a(b_2 initializationStatus);
}
