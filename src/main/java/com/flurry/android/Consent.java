package com.flurry.android;

import java.util.Collections;
import java.util.Map;

/** The user's consent that the agent is built with: the GDPR scope and the consent strings. */
public class Consent {
    protected final boolean isGdprScope;
    protected final Map<String, String> consentStrings;

    public Consent(boolean isGdprScope, Map<String, String> consentStrings) {
        this.isGdprScope = isGdprScope;
        this.consentStrings = consentStrings == null
                ? Collections.<String, String>emptyMap() : consentStrings;
    }

    public boolean isGdprScope() {
        return isGdprScope;
    }

    public Map<String, String> getConsentStrings() {
        return consentStrings;
    }
}
