/*
 * Static helpers of the analytics logger: empty checks, user-agent text, ULT key and value checks,
 * cookie building, and the conversion of cookie, network, device and app snapshots into the
 * short-keyed parameters of uploads and events. The addToPageParams overloads call one another.
 * The direct-event form builds a JSONObject from the snapshots and space id, then copies each key
 * into a PageParams through addPair, which skips null keys and values.
 */
package com.yahoo.uda.yi13n.internal;

import android.content.Context;
import android.os.Build;

import com.yahoo.data.bcookieprovider.CookieData;
import com.yahoo.uda.yi13n.PageParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpCookie;
import java.util.Iterator;
import java.util.Properties;
import java.util.regex.Pattern;

public class Utils {
    /** Keys of direct (ULT) parameters: a letter or underscore, then letters, digits or underscores. */
    private static final Pattern ULT_KEY = Pattern.compile("^[A-Za-z_][A-Za-z0-9_]{0,23}$");
    /**
     * This is the same cap as PageParams.MAX_VALUE_LENGTH; a value of exactly 300 characters
     * passes.
     */
    private static final int MAX_ULT_VALUE_LENGTH = 300;

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(JSONObject json) {
        return json == null || json.length() == 0;
    }

    public static String getPackageName(Context context) {
        // A null context gives an empty package name instead of throwing.
        return context == null ? "" : context.getPackageName();
    }

    /** "appname/version (Android OS; model)", from the config's appname or the package name. */
    public static String getUserAgent(Properties properties, Context context) {
        String appName = properties == null ? null : properties.getProperty("appname");
        if (isEmpty(appName)) {
            appName = getPackageName(context);
        }
        String version = "";
        // Any failure while reading the version, including a null context, leaves the version
        // empty.
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        // A null versionName is written as empty; for example, package "p" with no version,
        // release 12 and model "M" gives "p/ (Android 12; M)".
        return appName + "/" + (version == null ? "" : version) + " (Android " + Build.VERSION.RELEASE + "; "
                + Build.MODEL + ")";
    }

    public static boolean isValidULTKey(String key) {
        // A key has 1 to 24 characters; "_sn" and "page_2" pass, while "2page", "a-b" and "" fail.
        return key != null && ULT_KEY.matcher(key).matches();
    }

    public static boolean isValidULTValue(String value) {
        // Null fails, and so does any value longer than 300 characters.
        return value != null && value.length() <= MAX_ULT_VALUE_LENGTH;
    }

    public static HttpCookie generateHTTPCookieObject(String name, String value, String domain, long maxAge) {
        HttpCookie cookie = new HttpCookie(name, value);
        cookie.setDomain(domain);
        // Path "/" with version 0 makes a plain Netscape-style cookie for the whole domain; maxAge
        // is in seconds.
        cookie.setPath("/");
        cookie.setMaxAge(maxAge);
        cookie.setVersion(0);
        return cookie;
    }

    /**
     * The parameters that every upload carries from the device cookie data: device id and its
     * source, B cookie source, opt-out flags, hashed ids and, when not -1, the batch number.
     */
    public static JSONObject createTransferParams(CookieData cookieData, long batchNumber) {
        JSONObject params = new JSONObject();
        try {
            // -1 means no batch number, so "_bn" is left out.
            if (batchNumber != -1) {
                params.put("_bn", batchNumber);
            }
            if (cookieData != null) {
                putIfSet(params, "_di", cookieData.deviceId);
                putIfSet(params, "_dis", cookieData.deviceIdSource);
                // Unlike the other string fields, _bcs is put without the empty check.
                params.put("_bcs", cookieData.telveVelSource);
                putIfSet(params, "_ha", cookieData.hashedAdvertiserId);
                putIfSet(params, "_hai", cookieData.hashedAndroidId);
                // Boxed flags: null leaves the key out, and true and false become 1 and 0.
                if (cookieData.isOptedOut != null) {
                    params.put("_optout", cookieData.isOptedOut ? 1 : 0);
                }
                if (cookieData.limitAdTracking != null) {
                    params.put("_lat", cookieData.limitAdTracking ? 1 : 0);
                }
            }
        } catch (JSONException ignored) {
        }
        return params;
    }

    private static void putIfSet(JSONObject params, String key, String value) throws JSONException {
        // Null and "" are both skipped.
        if (!isEmpty(value)) {
            params.put(key, value);
        }
    }

    public static void addToPageParams(PageParams pageParams, JSONObject params) {
        // A null value on either side makes this a no-op.
        if (pageParams == null || params == null) {
            return;
        }
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // addPair drops null values and replaces the value of a key that is already present,
            // so these keys override earlier pairs of the same name.
            pageParams.addPair(key, params.opt(key));
        }
    }

    public static void addToPageParams(PageParams pageParams, PageParams params) {
        // Goes through JSON so that the pairs take the same path as the overload above.
        if (params != null) {
            addToPageParams(pageParams, params.toJSONObject());
        }
    }

    /** Network, device, app and configured space id, as a direct event sends them. */
    public static void addToPageParams(PageParams pageParams, ReachabilityData reachabilityData,
                                       DeviceData deviceData, AppData appData, Properties properties,
                                       long spaceId) {
        JSONObject params = new JSONObject();
        addToPageParams(params, reachabilityData, deviceData, appData);
        try {
            // An explicit space id wins. When it is -1, the config's "appspid" is used and kept as
            // a string, so "123" gives "_s" = "123". With neither set, "_s" is not added.
            if (spaceId != -1) {
                params.put("_s", spaceId);
            } else if (properties != null && !isEmpty(properties.getProperty("appspid"))) {
                params.put("_s", properties.getProperty("appspid"));
            }
        } catch (JSONException ignored) {
        }
        // The assembled fields go in after the pairs already present, replacing any pair with the
        // same key.
        addToPageParams(pageParams, params);
    }

    /** Network, device and app data into an event's parameters. */
    public static void addToPageParams(JSONObject params, ReachabilityData reachabilityData,
                                       DeviceData deviceData, AppData appData) {
        try {
            // Each snapshot is optional; a null one leaves its keys out.
            if (reachabilityData != null) {
                params.put("_nt", reachabilityData.mNetworkType);
            }
            if (deviceData != null) {
                params.put("_os", deviceData.mOsName);
                params.put("_osv", deviceData.mOsVersion);
                // For example, manufacturer "Acme" and model "X1" give "Acme X1", and 720 by 1280
                // gives "_res" = "720x1280".
                params.put("_dm", deviceData.mManufacturer + " " + deviceData.mModel);
                params.put("_res", deviceData.mScreenWidth + "x" + deviceData.mScreenHeight);
                params.put("_lo", deviceData.mLocale);
                params.put("_tz", deviceData.mTimeZone);
            }
            if (appData != null) {
                params.put("_an", appData.mAppName);
                params.put("_av", appData.mAppVersion);
                params.put("_avc", appData.mAppVersionCode);
                params.put("_at", appData.mAppType);
            }
        } catch (JSONException ignored) {
        }
    }
}
