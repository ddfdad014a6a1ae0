/*
 * Stand-in for the consent SDK's ConsentInformation, which no registry here serves. There is no
 * consent server to ask where the user is, so every update succeeds with the status UNKNOWN and
 * the location unknown, which the app treats like the EEA.
 */
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {

    public static ConsentInformation getInstance(Context context) {
        // Returns a new object on each call, unlike the SDK's shared singleton.
        return new ConsentInformation();
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        listener.onConsentInfoUpdated(ConsentStatus.UNKNOWN);
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
