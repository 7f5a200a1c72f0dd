package com.quatador.mobile.privacy;

import java.util.Map;

/**
 * One account's consent values, keyed by consent name. Every getter accepts a null map and then
 * returns null or false.
 */
public class ConsentRecord {
    /**
     * Guid of Account
     */
    public String guid;

    public Map<String, String> consentValues;

    public ConsentRecord(String guid, Map<String, String> consentValues) {
        this.guid = guid;
        this.consentValues = consentValues;
    }

    /**
     * Get the IAB consent string
     *
     * @return the value stored under "iab", or null if there is none
     */
    public String getIab(){
        if(consentValues != null && consentValues.containsKey("iab")){
            return consentValues.get("iab");
        } else {
            return null;
        }
    }

    /**
     * Get the CCPA IAB consent string
     *
     * @return the value stored under "iabCCPA", or null if there is none
     */
    public String getIabCcpa() {
        if (consentValues != null && consentValues.containsKey("iabCCPA")) {
            return consentValues.get("iabCCPA");
        } else {
            return null;
        }
    }

    /**
     * Get the user's consent state
     *
     * @return String of the state, or null if there is none
     */
    public String getState(){
        if(consentValues != null && consentValues.containsKey("state")){
            return consentValues.get("state");
        } else {
            return null;
        }
    }

    public String getGuid(){
        return guid;
    }

    public boolean hasThirdPartyContentEmbedConsent() {
        if(consentValues != null && consentValues.containsKey("thirdPartyContentEmbed")) {
            // Matched ignoring case, so "OptedIn" counts. Any other value gives false, and so does
            // a missing key.
            return consentValues.get("thirdPartyContentEmbed").equalsIgnoreCase("optedIn");
        }
        return false;
    }

    /**
     * Is GDPR
     * @return true if the user is under GDPR jurisdiction
     */
    public boolean isGDPR(){
        if(consentValues != null && consentValues.containsKey("isGDPRJurisdiction")){
            // Only the text "true", in any case, counts. "yes" or "1" give false.
            return consentValues.get("isGDPRJurisdiction").equalsIgnoreCase("true");
        } else {
            return false;
        }
    }

    /**
     * Has the user opted out of data selling.
     * @return true if the user has opted out of data selling. False if not.
     */
    public boolean isSellOptedOut() {
        if(consentValues != null && consentValues.containsKey("sellPersonalInformation")) {
            // A missing key counts as not opted out. Only "optedOut", in any case, counts as opted
            // out.
            return consentValues.get("sellPersonalInformation").equalsIgnoreCase("optedOut");
        }
        return false;
    }

    /**
     * @return Map of all consent names with values
     */
    public Map<String, String> toMap(){
        // Returns the stored map itself, not a copy, so changes made through it show up in every
        // getter.
        return consentValues;
    }

}
