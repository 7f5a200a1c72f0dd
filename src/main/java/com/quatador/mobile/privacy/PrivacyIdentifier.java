package com.quatador.mobile.privacy;

/**
 * Holds only the key names used for device and advertising identifiers. It has no state.
 */
public class PrivacyIdentifier {

    /**
     * Advertising identifier provided by Amazon Fire OS
     */
    public static final String AMAZON_ADS_ID = "amzfaid";

    /**
     * Flurry guid
     */
    public static final String FLURRY_GUID = "flurry_guid";

    /**
     * Advertising identifier provided by Google Mobile Services
     */
    public static final String GPSAID = "gpaid";

    /**
     * Alternate device id
     */
    public static final String ANDROID_ID = "andid";

    /**
     * Bid identifier
     */
    public static final String BID = "bid";

    /**
     * Telvevel identifier
     */
    public static final String TELVEVEL = "telvevel";

    /**
     * Device identifiers header key
     */
    public static final String X_DEVICE_IDENTIFIERS = "x-device-identifiers";

    /**
     * Messaging SDK device identifier
     */
    public static final String MESSAGING_SDK_DEVICE_ID = "messaging_sdk_device_id";

    /**
     * Android registration identifier
     */
    public static final String ANDROID_REGISTRATION_ID = "android_registration_id";

    /**
     * Account Key device id
     */
    public static final String ACCOUNT_KEY_DEVICE_ID = "account_key_device_id";

    /**
     * Common Messaging Install Id
     */
    public static final String YCM_INSTALL_ID = "ycm_install_id";

    /**
     * Always throws, so the class is used only through its constants.
     */
    public PrivacyIdentifier() {
        throw new UnsupportedOperationException("Cannot create instance");
    }
}
