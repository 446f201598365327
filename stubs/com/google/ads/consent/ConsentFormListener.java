// Stand-in for the Consent SDK's form listener.
package com.google.ads.consent;

public interface ConsentFormListener {
    /** Closed with the user's choice. */
    void a(ConsentStatus status, Boolean userPrefersAdFree);

    /** Failed to load. */
    void b(String errorDescription);

    /** Loaded. */
    void c();

    /** Opened. */
    void d();
}
