package com.quatador.mobile.privacy;

/** Build settings of the privacy library: the link host and the fallback pages. */
public final class BuildConfig {

    public static final String PRIVACY_LINK_HOST = "privacy.example";
    public static final String DEFAULT_CA_PRIVACY_NOTICE = "https://privacy.example/ca-privacy-notice";
    public static final String DEFAULT_DO_NOT_SELL_MY_PERSONAL_INFORMATION = "https://privacy.example/do-not-sell";
    public static final String DEFAULT_PRIVACY_POLICY = "https://privacy.example/privacy-policy";
    public static final String DEFAULT_PRIVACY_DASHBOARD = "https://privacy.example/privacy-dashboard";
    public static final String PARTNER_PRIVACY_CENTER = "https://privacy.example/partner-privacy-center";

    private BuildConfig() {
    }
}
