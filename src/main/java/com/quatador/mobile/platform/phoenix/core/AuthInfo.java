/*
 * Builds an AuthInfo from a JSON string that has a top-level "alert" and a nested "auth_info"
 * object. parse reads the full set of fields, while parseSubtitle reads a smaller set plus
 * "alert_subtitle". Both end in parseExpiry, which fills expiryTime. Each call stores the raw
 * string both in the shared lastRawJson and in the instance, and toString returns that raw text
 * unchanged.
 */
package com.quatador.mobile.platform.phoenix.core;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthInfo {
    public String path;
    public String yesV3;
    public String noV3;
    public String guid;
    public String statusPath;
    public boolean silent;
    public String alert;
    public String displayType;
    public String ack;

    public Date expiryTime;
    public String alertSubtitle;

    /**
     * Shared by all instances and overwritten by every parse call.
     */
    public static String lastRawJson;

    private String rawJson;

    public static AuthInfo parse(String jsonString) throws JSONException {
        // This is set before any parsing, so the string is still recorded even when the JSON below
        // is malformed and a JSONException is thrown.
        lastRawJson = jsonString;
        final AuthInfo authInfo = new AuthInfo();
        authInfo.rawJson = jsonString;
        final JSONObject obj = new JSONObject(jsonString);
        final JSONObject outer = obj.getJSONObject("auth_info");
        authInfo.path = outer.getString("path");
        authInfo.alert = obj.getString("alert");
        authInfo.yesV3 = outer.getString("yesv3");
        authInfo.noV3 = outer.getString("nov3");
        // The value is discarded, but getString throws JSONException when "alias" is absent, so
        // the key is still required.
        outer.getString("alias");
        authInfo.guid = outer.getString("guid");
        authInfo.statusPath = outer.getString("statusPath");
        // The opt* reads here are optional: a missing "silent" gives false, and a missing
        // "displayType", "request_id" or "ack" gives an empty string.
        authInfo.silent = outer.optBoolean("silent");
        authInfo.displayType = outer.optString("displayType");
        outer.optString("request_id");
        authInfo.ack = outer.optString("ack");

        return parseExpiry(outer, authInfo);
    }

    public static AuthInfo parseSubtitle(String jsonString) throws JSONException {
        lastRawJson = jsonString;
        final AuthInfo authInfo = new AuthInfo();
        authInfo.rawJson = jsonString;
        final JSONObject obj = new JSONObject(jsonString);
        final JSONObject outer = obj.getJSONObject("auth_info");
        authInfo.alert = obj.getString("alert");
        authInfo.alertSubtitle = obj.getString("alert_subtitle");
        authInfo.noV3 = outer.getString("nov3");
        outer.getString("alias");
        authInfo.guid = outer.getString("guid");
        authInfo.statusPath = outer.getString("statusPath");

        return parseExpiry(outer, authInfo);
    }

    /**
     * A missing "expiry_time" throws JSONException to the caller. A present but unparseable value
     * is swallowed, leaving expiryTime null while the object is still returned.
     */
    public static AuthInfo parseExpiry(final JSONObject outer, AuthInfo authInfo) throws JSONException {
        try {
            // The pattern expects a literal 'T' and trailing 'Z', and the text is read as UTC
            // regardless of the device zone.
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            final TimeZone utc = TimeZone.getTimeZone("UTC");
            sf.setTimeZone(utc);
            authInfo.expiryTime = sf.parse(outer.getString("expiry_time"));
        } catch (ParseException e) {
            e.getLocalizedMessage();
        }
        return authInfo;
    }

    @Override
    public String toString() {
        return rawJson;
    }

}
