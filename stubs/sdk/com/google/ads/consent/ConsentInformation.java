package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Consent SDK's ConsentInformation. There is no consent server: the status is
 * the one stored on the device (UNKNOWN until one is set), and the user counts as being in the EEA
 * only when the system property "consent.eea" is "true" (default: not in the EEA).
 */
public class ConsentInformation {

    private static final String KEY_STATUS = "consent_status";

    private final SharedPreferences preferences;

    private ConsentInformation(Context context) {
        this.preferences = context.getApplicationContext()
                .getSharedPreferences("consent_information", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    /**
     * Answers on the main thread with the stored status.
     */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        // Ignores publisherIds and never fails; the Consent SDK asks its server and can fail.
        new Handler(Looper.getMainLooper())
                .post(() -> listener.onConsentInfoUpdated(getConsentStatus()));
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(
                preferences.getString(KEY_STATUS, ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        preferences.edit().putString(KEY_STATUS, consentStatus.name()).apply();
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return Boolean.getBoolean("consent.eea");
    }
}
