package com.flurry.android.oath;

import com.flurry.android.Consent;

import java.util.Map;

/** The Oath consent record; {@code isOathConsent} marks it as coming from the Oath consent flow. */
public class OathConsent extends Consent {
    private final boolean isOathConsent;

    public OathConsent(boolean isOathConsent, boolean isGdprScope, Map<String, String> consentStrings) {
        super(isGdprScope, consentStrings);
        this.isOathConsent = isOathConsent;
    }

    public boolean isOathConsent() {
        return isOathConsent;
    }
}
