package com.yahoo.uda.yi13n;

import android.location.Location;
import android.webkit.WebView;

import java.net.CookieStore;
import java.util.Map;

/**
 * YI13N Interface Class
 * This object manages YI13N cookies associated with the current app
 */
public interface YI13N {
    /////////////
    // CALLBACK METHODS

    /**
     * Completion Callback for cookie refresh.
     */
    interface CompletionCallback {
        /**
         * Called as soon as the request is completed.
         */
        void onCompleted(int error);
    }

    interface OnCookieChangeObserver {
        void onCookieChanged(YI13N yi13n, YI13NCookieData cookieData);
    }

    /**
     * Defines app data development mode.
     */
    enum DevMode {
        /**
         * toString yields the lowercase form, e.g. PROD gives "prod".
         */
        DEBUG, PROD, STAGING, MANUAL;

        @Override
        public String toString() {
            switch (this) {
                case DEBUG:
                    return "debug";
                case PROD:
                    return "prod";
                case STAGING:
                    return "staging";
                case MANUAL:
                    return "manual";
            }
            // No constant reaches this line, but Java still requires a return after a switch over
            // an enum.
            return "";
        }
    }

    /**
     * Defines app specific lifecycle events.
     */
    enum LifeCycleEventType {
        /**
         * toString uses short forms that differ from the constant names, e.g. APP_BACKGROUND gives
         * "app_bg" and APP_INACTIVE gives "app_inact".
         */
        APP_START, APP_STOP, APP_BACKGROUND, APP_FOREGROUND, APP_ACTIVE, APP_INACTIVE;

        @Override
        public String toString() {
            switch (this) {
                case APP_START:
                    return "app_start";
                case APP_STOP:
                    return "app_stop";
                case APP_BACKGROUND:
                    return "app_bg";
                case APP_FOREGROUND:
                    return "app_fg";
                case APP_ACTIVE:
                    return "app_act";
                case APP_INACTIVE:
                    return "app_inact";
            }
            // This is the same unreachable fallback as in DevMode.
            return "";
        }
    }

    /**
     * YI13N specific error codes
     */
    interface Error {
        /**
         * Codes run from 101 to 105, so a new code needs a value not already used here.
         */
        int B_AO_COOKIE_NOT_SET = 101;
        int LOCATION_SERVICE_DISABLED = 102;
        int FAILED_TO_WRITE_TO_DISK = 103;
        int INIT_NOT_DONE = 104;
        int DIRECTORY_NOT_CREATED = 105;
    }

    /////////////
    // YI13N info keys
    String APP_TYPE = "apptype";			// prod
    /**
     * When this key is absent, AppDataProvider falls back to "not set". When APP_TYPE is absent,
     * it uses "prod".
     */
    String APP_NAME = "appname";
    /**
     * When this key is absent, AppDataProvider reads versionName from the installed package
     * instead.
     */
    String APP_VERSION = "appvers";
    String APP_LEVEL_SPACEID = "appspid";
    String DEV_MODE = "devmode";
    String YWA_PROJECT_ID = "ywaprjid";
    String FLUSH_FREQUENCY = "flushfreq";
    String ENABLE_CONSOLE_LOGGING = "enable_console_logging";
    String ENABLE_LOCATION_LOGGING = "enable_location_logging";

    String OVERRIDABLE_GEO_SERVER = "__overridable_geo_server";
    String OVERRIDABLE_YQL_SERVER = "__overridable_yql_server";

    String MAX_FILE_COUNT = "YI13NConfigOptionMaxFileCount";
    String MAX_EVENT_COUNT_MEMORY = "YI13NConfigOptionInMemoryMaxEvents";

    /////////////
    // CLASS METHODS

    /**
     * Manually flush all currently in memory events.
     */
    void flush();

    /**
     * Refreshes the cookies asynchronously and calls the handler when done.
     */
    void forceRefreshAsync(CompletionCallback handler);


    /**
     * Start a task to track user clicks on the WebView.
     */
    void trackWebView(WebView webView, CompletionCallback handler);

    /**
     * Logs location data with the given pageParams
     */
    void logLocation(Location location, PageParams pageParams);

    /**
     * Logs location data from a KV map
     */
    void logLocation(Location location, Map<String, String> map);

    /**
     * Logs a screen view data along with the given PageParams
     *
     * @param name       Name of the page/screen
     * @param pageParams PageParams
     */
    void logScreenview(String name, PageParams pageParams);

    /**
     * Logs a screen view data along with the given PageParams
     *
     * @param name      Name of the page/screen
     * @param timestamp timestamp of screenview event
     * @param params    PageParams
     */
    void logScreenview(String name, long timestamp, PageParams params);

    /**
     * Logs a screen view data along with the given PageParams
     *
     * @param name      Name of the page/screen
     * @param timestamp timestamp of screenview event
     * @param params    PageParams
     * @param linkviews LinkViews
     */
    void logScreenview(String name, long timestamp, PageParams params, LinkViews linkviews);

    /**
     * Logs a specific event.
     *
     * @param event      name of the event
     * @param pageParams PageParams
     */
    void logEvent(String event, PageParams pageParams);

    /**
     * Logs a specific event.
     *
     * @param name      Name of the event
     * @param timestamp Time stamp of the event happened
     * @param params    PageParams
     */
    void logEvent(long timestamp, String name, PageParams params);

    /**
     * Logs a specific event.
     *
     * @param name      Name of the event
     * @param timestamp Time stamp of the event happened
     * @param params    PageParams
     * @param linkviews LinkViews
     */
    void logEvent(long timestamp, String name, PageParams params, LinkViews linkviews);

    /**
     * Logs a specific click event.
     *
     * @param timestamp The time when the click event hit
     * @param params    PageParams
     * @param info      Extended data associated with the click event.
     */
    void logClick(long timestamp, PageParams params, ClickInfo info);

    /**
     * Sets a custom UID.
     */
    boolean setCustomUID(String uid, String apiKey);

    /**
     * Sets a batch parameter.
     */

    void setBatchParam(String key, Integer value);

    /**
     * Sets a batch parameter.
     */

    void setBatchParam(String key, String value);

    /**
     * Get value of a parameter set by setBatchParam.
     */
    String getBatchParamValue(String key);

    /**
     * Remove a parameter added with setBatchParam.
     */
    void removeBatchParam(String key);


    /**
     * Set a Yahoo OneTrack property.
     *
     * @param property one of the settable property
     */

    void setOneTrackProperty(int property);

    /**
     * Logs the given lifecycle event.
     */
    void logLifeCycleEvent(final LifeCycleEventType lifecycleEvent,
                           final PageParams pageParams);

    /**
     * Set the app downloading distributor for a given app download.
     *
     * @param distributor Name of the distributor
     */
    void setDownloadDistributor(String distributor);

    /**
     * Set the app downloading partner for a given app download.
     *
     * @param partnerId Id of the partner
     */
    void setDownloadPartner(String partnerId);

    /**
     * Set the app downloading referrer for a given app download.
     *
     * @param referrer the referrer
     */
    void setDownloadReferrer(String referrer);

    /**
     * Enable/disable location data tracking.
     *
     * @param enable whether location data is tracked
     */

    void enableLocationTracking(boolean enable);

    /**
     * Get current YI13N cookies.
     *
     * @return a CookieStore
     */
    CookieStore getCookies();

    /**
     * Sets the value of the cookie with the given name.
     * @param cookieName - The name of the cookie
     * @param cookieValue - The value of the cookie
     */
    void setCookieValue(final String cookieName, final String cookieValue);

    /**
     * Get base cookie data and YI13N specific cookies.
     */
    YI13NCookieData getCookieData();

    /**
     * Logs raw telemetry including network reqs and parsing latency.
     *
     * @param typhToPass type of the telemetry e.g. Network communication.
     * @param dataToPass telemetry data.
     */
    
    void logTelemetry(TelemetryEventType typhToPass,
                      String dataToPass);


    /**
     * Logs direct event.
     *
     * @param name Name of the page/screen
     */
    void logDirectEvent(String name, PageParams pageParams, int eventType);

    /**
     * Logs direct event.
     *
     * @param name Name of the page/screen
     */
    void logDirectEvent(String name, PageParams pageParams, int eventType, String value);

    /** Tells the observer of every change of the logger's cookies (B cookie and WV). */
    void addCookieChangeObserver(OnCookieChangeObserver observer);

    void removeCookieChangeObserver(OnCookieChangeObserver observer);

    /**
     * Enum for telemetry types
     */
    public static enum TelemetryEventType {
        /**
         * Telemetry.toJSONObject writes these numeric codes and typeForVal reads them back.
         * Existing values must not change, or stored events map to the wrong type.
         */
        TelemetryEventTypeTimeable(1),
        TelemetryEventTypeNetworkComm(2),
        TelemetryEventTypeParse(3),
        TelemetryEventTypeViewRender(4),
        TelemetryEventTypeImageDownload(5);
            

        /**
         * The field is public and final, so val and getVal always agree.
         */
        public final int val;

        /**
         * Initializes the enum with val
         */
        TelemetryEventType(int valToSet) {
            val = valToSet;
        }

        /**
         * returns the enum value for an int
         *
         * @return TelemetryType enum value
         */
        public static TelemetryEventType typeForVal(int val) {
            // Cases must match the constructor codes above. A new constant needs its own case
            // here, or its code falls into default.
            switch (val) {
                case 1:
                    return TelemetryEventTypeTimeable;
                case 2:
                    return TelemetryEventTypeNetworkComm;
                case 3:
                    return TelemetryEventTypeParse;
                case 4:
                    return TelemetryEventTypeViewRender;
                case 5:
                    return TelemetryEventTypeImageDownload;
                default:
                    // Unknown codes, including 0 and negatives, map to
                    // TelemetryEventTypeImageDownload. So typeForVal never returns null, and 5
                    // cannot be told apart from an unrecognised value.
                    return TelemetryEventTypeImageDownload;
            }
        }

        /**
         * gets the value of the enum
         *
         * @return int value
         */
        public int getVal() {
            return val;
        }
    }


    /**
     * Get when the app was first launched by the user.
     *
     * @return Timestamp of first launch
     */
    
    int getFirstVisitTimestamp();
}
