/*
 * Names shared by the JSON device-session reply and the query strings of the privacy page links.
 */
package com.quatador.mobile.privacy;

/**
 * Constants shared by privacy session responses.
 *
 * <p>Implementing this interface allows access to the response constants
 * without a prefix.
 */
public interface ResponseConstants {

    // Response parameters
    String PARAMETER_SESSION_ID = "device_session_id";
    /**
     * Read by getExpiryDate as epoch seconds and multiplied by 1,000.
     */
    String PARAMETER_EXPIRATION = "expires_in";
    /**
     * Same string as RequestConstants.VERIFIER; carries the SHA-256 verifier of the request nonce.
     */
    String PARAMETER_VERIFIER = "device_verifier";
    String PARAMETER_LOGIN_HINT = "login_hint";
    /**
     * Guce page links carry Request.lang under both lang and locale.
     */
    String PARAMETER_LANG = "lang";
    String PARAMETER_LOCALE = "locale";
    String PARAMETER_BRAND = "brand";
    String PARAMETER_GUC = "guc";
    String PARAMETER_A1COOKIE = "a1Cookie";
    String PARAMETER_A3COOKIE = "a3Cookie";
    String PARAMETER_APP = "app";
    String PARAMETER_APP_VALUE_MAIL_CONSENTS = "mailConsents";
    String PARAMETER_APP_VALUE_SELL_PERSONAL_INFO = "sellPersonalInformation";
    String PARAMETER_APP_VALUE_EECC_CONSENT = "generalAnalysisConsent";
    String PARAMETER_APP_VALUE_PCE_CONCENT = "thirdPartyContentEmbed";
    String PARAMETER_CARD_TYPE = "cardType";
    String PARAMETER_APP_VALUE_CARD_TYPE = "group";
    String PARAMETER_HARD_CONSENT = "isHardConsent";
    String PARAMETER_RECHECK_TIME = "recheckTime";
    String PARAMETER_OPEN_URI = "openUri";
    String PARAMETER_OPEN_URI_EXPIRY_TIME = "openUriExpiryTime";
    String PARAMETER_JURISDICTION = "jurisdiction";
    String PARAMETER_STATE = "state";
    /**
     * Same key that PrivacyPreferences.isGdprApplicable reads from the cached consent record,
     * where it appears as a literal.
     */
    String PARAMETER_IS_GDPR_JURISDICTION = "isGDPRJurisdiction";
}
