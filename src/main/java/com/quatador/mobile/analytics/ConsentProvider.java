package com.quatador.mobile.analytics;

import androidx.annotation.NonNull;

import com.quatador.mobile.privacy.ConsentRecord;

import java.util.Map;

/**
 * Abstract class for implementation for consent providers
 * A consent provider is configured to retrieve consent state for sensitive information.
 * These can then be provided to SDK features in order to conform to prevailing
 * regional regulations.
 */

public abstract class ConsentProvider {
  abstract public Map<String,String> getConsentRecord();
  abstract public void notifyConsentChanged(ConsentRecord consentRecord);
  abstract public boolean isSellInformationOptedOut();
  abstract public boolean isGdprJurisdiction();

  /**
   * Returns "1" for consent, "0" for no consent or an empty or null record, and "" when a non-GDPR
   * record cannot be resolved.
   */
  @NonNull
  public String computeConsentStatus() {
    Map<String,String> consentRecord = getConsentRecord();
    if (consentRecord == null || consentRecord.isEmpty()) {
      return "0";
    }

    boolean isConsentEnabled = false;
    if (isGdprJurisdiction()) {
      // Check consent for GDPR
      if (consentRecord.containsKey("iabParsedPurposeConsents") && consentRecord.containsKey("iabParsedVendorConsents") &&
              consentRecord.get("iabParsedPurposeConsents").length() >= 5 && consentRecord.get("iabParsedVendorConsents").length() >= 77) {
        // Purpose 1 is index 0, purpose 5 is index 4 and vendor 77 is index 76. Each must be the
        // digit 0 or 1, because getNumericValue gives -1 or 10 and above for other characters. Any
        // other value leaves the result "0".
        String purposeConsentString = consentRecord.get("iabParsedPurposeConsents");
        int purpose1 = Character.getNumericValue(purposeConsentString.charAt(0));
        if (purpose1 >= 0 && purpose1 <= 1) {
          int purpose5 = Character.getNumericValue(purposeConsentString.charAt(4));
          if (purpose5 >= 0 && purpose5 <= 1) {
            String vendorConsentString = consentRecord.get("iabParsedVendorConsents");
            int vendor77 =
                    Character.getNumericValue(vendorConsentString.charAt(76));
            if (vendor77 >= 0 && vendor77 <= 1) {
              // Note that we are using bit operations for consent check based on consent strings
              int consent = vendor77 & purpose5 & purpose1;
              isConsentEnabled = consent != 0;
            }
          }
        }
      }
    } else {
      // Check consent for US
      boolean isUSConsent = false;
      if (consentRecord.containsKey("jurisdictionType")) {
        String jurisdictionType = consentRecord.get("jurisdictionType");
        if (jurisdictionType.equalsIgnoreCase("CCPA") || jurisdictionType.equalsIgnoreCase("US")) {
          isUSConsent = true;
        }
      }
      if (isUSConsent) {
        // The opt-out flag is checked before the record's own sellPersonalInformation, so an
        // opt-out always wins.
        if (isSellInformationOptedOut()) {
          return "0";
        } else if (consentRecord.containsKey("sellPersonalInformation") && consentRecord.get("sellPersonalInformation").equalsIgnoreCase("optedIn")) {
          return "1";
        }
      }
      // Consent state could not be determined
      return "";
    }
    return isConsentEnabled ? "1" : "0";
  }
}
