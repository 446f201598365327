// Stand-in for the Google Mobile Ads SDK initialisation: nothing to start, so it reports at once.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.a0.b_2;
import com.google.android.gms.ads.a0.c;

public class p {
    public static void a(Context context, c listener) {
        listener.a(new b_2());
    }
}
