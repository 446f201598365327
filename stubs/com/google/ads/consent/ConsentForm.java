// Stand-in for the Consent SDK's consent form: a plain dialog, since the real form is a web page
// served by Google.
package com.google.ads.consent;

import android.app.Dialog;
import android.content.Context;

import java.net.URL;

public class ConsentForm {
    private final Context context;
    private final ConsentFormListener listener;

    private ConsentForm(Context context, ConsentFormListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Loads the form. */
    public void m() {
        // Calls the loaded callback at once on the caller's thread; the Consent SDK loads the form
        // page and reports later.
        listener.c();
    }

    /** Shows the form. */
    public void n() {
        new Dialog(context).show();
        listener.d();
    }

    public static class Builder {
        private final Context context;
        private ConsentFormListener listener;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
        }

        /** With the listener. */
        public Builder h(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        /** With the personalized ads option. */
        public Builder j() {
            return this;
        }

        /** With the non-personalized ads option. */
        public Builder i() {
            return this;
        }

        /** Builds the form. */
        public ConsentForm g() {
            return new ConsentForm(context, listener);
        }
    }
}
