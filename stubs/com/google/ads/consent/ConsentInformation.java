// Stand-in for the Consent SDK's consent information: there is no consent server, so the request
// location stays unknown, and the consent status is what was stored on this device.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {
    private final SharedPreferences preferences;

    private ConsentInformation(Context context) {
        preferences = context.getSharedPreferences("consent_information", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        // Returns a new object per call, unlike the SDK's singleton; the shared preferences keep
        // them in step.
        return new ConsentInformation(context);
    }

    /** Whether the request location is in the EEA or unknown. */
    public boolean h() {
        return true;
    }

    /** The stored consent status. */
    public ConsentStatus b() {
        return ConsentStatus.valueOf(preferences.getString("consent_status", ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus status) {
        preferences.edit().putString("consent_status", status.name()).apply();
    }
}
