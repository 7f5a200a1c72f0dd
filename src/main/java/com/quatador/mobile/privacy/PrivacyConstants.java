package com.quatador.mobile.privacy;

/** The privacy pages the links open; hosts come from {@link BuildConfig}. */
final class PrivacyConstants {

    /** %1$s: link host, %2$s: the notice path from the legal links. */
    static final String CA_PRIVACY_NOTICE_URI = "https://%1$s/%2$s";
    /** %s: link host. */
    static final String DASHBOARD_URI = "https://%s/privacy-dashboard";
    /** The locale is appended. */
    static final String EECC_CONSENT_URI = "https://" + BuildConfig.PRIVACY_LINK_HOST + "/eecc-consent?locale=";
    /** The locale is appended. */
    static final String MAIL_CONSENTS_URI = "https://" + BuildConfig.PRIVACY_LINK_HOST + "/mail-consents?locale=";

    private PrivacyConstants() {
    }
}
