/*
 * Holds the identity and device data for one configuration request and turns it into the JSON body
 * that HttpTransport posts. One constructor accepts either response type and leaves cookie store,
 * guid and request type unset. The other forces ASSIGNED and sets those three. appId and shortName
 * are static: the first construction fills them and every later instance shares them. getBody
 * reads the fields, the context and the app's package info on each call and never throws a JSON
 * error, returning whatever it had built.
 */
package com.yahoo.android.yconfig.internal.transport;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

import com.yahoo.android.yconfig.R;
import com.yahoo.android.yconfig.internal.ConfigManagerImpl;
import com.yahoo.android.yconfig.internal.NetworkRequestType;
import com.yahoo.android.yconfig.internal.SdkInfo;
import com.yahoo.android.yconfig.internal.featureconfig.metatags.SemanticVersion;
import com.yahoo.android.yconfig.internal.utils.DeviceUtils;
import com.yahoo.android.yconfig.internal.utils.Utils;
import com.yahoo.mobile.client.share.apps.ApplicationCore;
import com.yahoo.mobile.client.share.logging.Log;

import java.net.CookieStore;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used to generate payloads.
 */
public class ParameterProvider {
    /**
     * toString gives the lowercase wire value that getBody writes as responseType.
     */
    public static enum ResponseType {
        ASSIGNED("assigned"),
        ALL("all");

        private final String val;

        private ResponseType(String val) {
            this.val = val;
        }

        @Override
        public String toString() {
            return this.val;
        }
    }

    public final Context context;
    public final List<SdkInfo> sdkInfos;
    public final ResponseType responseType;
    public final String di;
    public final String advertiserId;
    public final String latestChangeIndex;
    public final String androidId;
    /**
     * The eight-argument constructor leaves this null, but HttpTransport calls equals on it, so a
     * provider used there needs it set.
     */
    public NetworkRequestType networkRequestType;
    /**
     * Mutable so HttpTransport can fill it from cookie data; getBody sends it under userIds.GUID.
     */
    public String guid;
    public CookieStore cookieStore;
    public Hashtable<String, String> filterData;
    public static String appId;
    public static String shortName;

    public ParameterProvider(Context context, List<SdkInfo> sdkInfos, ResponseType responseType, String di,
                      String latestChangeIndex, Hashtable<String, String> filterData,
                      String advertiserId, String androidId) {
        this.context = context;
        this.sdkInfos = sdkInfos;
        this.responseType = responseType;
        this.di = di;
        this.advertiserId = advertiserId;
        this.androidId = androidId;
        this.latestChangeIndex = latestChangeIndex;
        this.filterData = filterData;
        // Runs only while both statics are null, so later contexts never change them; the first
        // caller's context must be non-null.
        if (appId == null && shortName == null) {
            appId = context.getPackageName();
            shortName = context.getString(R.string.PROPERTY_SHORTNAME);
        }
    }

    public ParameterProvider(Context context,
                      List<SdkInfo> sdkInfos,
                      String di,
                      String latestChangeIndex,
                      Hashtable<String, String> filterData,
                      String advertiserId,
                      String androidId,
                      CookieStore cookieStore,
                      String guid, NetworkRequestType requestType) {
        // Always ASSIGNED whatever the caller wants; then sets the three fields the base
        // constructor leaves unset.
        this(context, sdkInfos, ResponseType.ASSIGNED, di, latestChangeIndex, filterData, advertiserId, androidId);
        this.networkRequestType = requestType;
        this.cookieStore = cookieStore;
        this.guid = guid;
    }

    public String getBody() {
        JSONObject body = new JSONObject();
        // A JSONException stops filling at that point, and the keys added so far are still
        // returned.
        try {
            String appVersion = ApplicationCore.makeVersionString(context);
            String osVersion = android.os.Build.VERSION.RELEASE;

            body.put("responseType", responseType.toString());
            body.put("locale", Locale.getDefault().toString());
            body.put("appId", appId);
            body.put("shortName", shortName);
            body.put("os", "Android");
            // Versions are sent in converted short form, and only when they pass the
            // semantic-version check; the raw strings always go under debug.
            if (SemanticVersion.isSemanticVersionValid(appVersion)) {
                body.put("appVersion", SemanticVersion.convertShortVersionString(SemanticVersion.getSemanticVersionFromOSVersionString(appVersion)));
            }
            if (SemanticVersion.isSemanticVersionValid(osVersion)) {
                body.put("osVersion", SemanticVersion.convertShortVersionString(SemanticVersion.getSemanticVersionFromOSVersionString(osVersion)));
            }

            // A non-empty resource string overrides detection. Otherwise a television UI mode
            // gives "tv", a tablet gives "tablet" and anything else "smartphone".
            String topType = context.getString(R.string.CUSTOMIZE_DEVICE_TYPE);
            if (Utils.isEmpty(topType)) {
                int type = ((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE)).getCurrentModeType();
                if (type == Configuration.UI_MODE_TYPE_TELEVISION) {
                    topType = "tv";
                } else if (DeviceUtils.isTablet(context)) {
                    topType = "tablet";
                } else {
                    topType = "smartphone";
                }
            }
            body.put("deviceType", topType);

            if (!Utils.isEmpty(di)) {
                body.put("di", di);
            }
            if (!Utils.isEmpty(advertiserId)) {
                body.put("advertiserId", advertiserId);
            }
            if (!Utils.isEmpty(androidId)) {
                body.put("androidId", androidId);
            }
            // "0" counts as absent: "0" sends nothing, while "42" sends lastChangeIndex "42".
            if (!Utils.isEmpty(latestChangeIndex) && !latestChangeIndex.equals("0")) {
                body.put("lastChangeIndex", latestChangeIndex);
            }

            // sdks is always present and is empty when the list is null. Each entry maps a package
            // name to its version, and a repeated package name keeps the last version.
            JSONObject sdks = new JSONObject();
            if (sdkInfos != null) {
                for (SdkInfo sdkInfo : sdkInfos) {
                    JSONObject sdk = new JSONObject();
                    sdk.put("version", sdkInfo.getVersion());
                    sdks.put(sdkInfo.getPackageName(), sdk);
                }
            }
            body.put("sdks", sdks);

            // cf collects the filter data and the install time, and is added only if it ends up
            // non-empty.
            JSONObject cf = new JSONObject();
            if (filterData != null && filterData.size() > 0) {
                for (String key : filterData.keySet()) {
                    cf.put(key, filterData.get(key));
                }
            }
            long firstInstallTime = -1;
            try {
                PackageInfo myPackageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                if (myPackageInfo != null) {
                    // firstInstallTime is in milliseconds, so dividing by 1000 gives seconds; for
                    // example 5,000,123 ms becomes 5000.
                    firstInstallTime = myPackageInfo.firstInstallTime / 1000;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.d("YCONFIG", "first install time error", e);
            }
            // A failed lookup leaves -1 and a time under one second gives 0; neither is sent.
            if (firstInstallTime > 0) {
                cf.put("_ycfi", String.valueOf(firstInstallTime));
            }
            if (cf.length() > 0) {
                body.put("cf", cf);
            }

            JSONObject debug = new JSONObject();
            debug.put("appVerRaw", appVersion);
            debug.put("osVerRaw", osVersion);
            body.put("debug", debug);

            JSONObject userIds = new JSONObject();
            // org.json removes a key whose value is null, so a missing guid yields an empty
            // userIds object.
            userIds.put("GUID", guid);
            body.put("userIds", userIds);

        } catch (JSONException e) {
            ConfigManagerImpl.increaseErrorCounter();
            Log.e("YCONFIG", "ParameterProvider error", e);
        }
        return body.toString();
    }

    public CookieStore getCookieStore() {
        return cookieStore;
    }

    public ResponseType getResponseType() {
        return responseType;
    }

    public String getDI() { return di; }

    public String getAdvertiserId() { return advertiserId; }

    public String getAndroidId() { return androidId; }

    public String getLatestChangeIndex() {
        return latestChangeIndex;
    }

    public NetworkRequestType getNetworkRequestType() {
        return networkRequestType;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public Hashtable<String, String> getFilterData() {
        return filterData;
    }

    public List<SdkInfo> getSdkInfo() {
        return sdkInfos;
    }
}
