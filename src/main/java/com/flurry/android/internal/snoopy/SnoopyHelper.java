/*
 * Declares the helper that the ad module logs through. Its getters supply the cookies, keys, ids
 * and SDK details that go with each logged row, and its overloads log an ad action or an error,
 * either from a prepared parameter map or straight from an ad unit. The two enums hold the wire
 * names of the shared columns and of the event-specific parameters.
 */
package com.flurry.android.internal.snoopy;

import com.flurry.android.internal.YahooNativeAdUnit;

import java.util.HashMap;
import java.util.Map;

/** What the ad module needs to log ad events: the ids that go with each event, and the loggers. */
public interface SnoopyHelper {
    /** Keys of the columns every ad event carries. */
    enum Column {
        API_KEY("apikey"),
        APP_ID("appid"),
        SDK_NAME("sdk_name"),
        SDK_VERSION("sdk_version"),
        REQUEST_ID("request_id"),
        AD_ID("ad_id"),
        ADUNIT_ID("adunit_id"),
        AD_TYPE("ad_type"),
        AD_TEMPLATE("ad_template"),
        AD_MEDIA_TYPE("ad_media_type"),
        AD_UNIT_DISPLAY_TYPE("adunit_display_type"),
        AD_INVENTORY_SOURCE_ID("ad_inventory_source_id"),
        STATUS_CODE("status_code"),
        STATUS_VALUE("status_value"),
        /**
         * Column.URL and Params.URL both map to "url", so they write the same key.
         */
        URL("url");

        public final String value;

        Column(String value) {
            this.value = value;
        }
    }

    /** Keys of the event-specific parameters. */
    enum Params {
        DELTA_ON_CLICK("delta_on_click"),
        URL("url"),
        DIALER_URL("dialer_url");

        public final String value;

        Params(String value) {
            this.value = value;
        }
    }

    String getA1Cookie();

    String getA3Cookie();

    String getApiKey();

    String getAppId();

    String getTelveVel();

    String getPartnerCampaignId();

    String getPartnerId();

    String getSDKName();

    String getSDKVersion();

    String getUserAgent();

    void logAdAction(HashMap<String, Object> params, int statusCode);

    /**
     * Here the two boolean flags come in the order success, statusOk, but in the ad-unit overload
     * below the order is statusOk, success; match the order for each overload.
     */
    void logAdAction(HashMap<String, Object> params, int statusCode, String statusValue, String url, boolean success, boolean statusOk);

    void logAdAction(YahooNativeAdUnit ad, int actionType, String avgEffectiveRevenue, String selectedAdNetwork, boolean statusOk);

    void logAdAction(YahooNativeAdUnit ad, int statusCode, String statusValue, String url, boolean statusOk, boolean success);

    void logError(HashMap<String, Object> params, int errorCode);

}
