package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;

import java.net.HttpCookie;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppLinkChecker {

    public static class CookieParser {
        public static boolean isValidCookie(Context context, String domain, String cookies) {
            List<HttpCookie> parseCookies;
            if (TextUtils.isEmpty(domain)) {
                return false;
            }
            if (TextUtils.isEmpty(cookies)) {
                return false;
            }
            try {
                parseCookies = HttpCookie.parse(cookies);
            } catch (Exception e) {
                return false;
            }
            if (parseCookies == null || parseCookies.size() != 1) {
                return false;
            }
            HttpCookie cookie = parseCookies.get(0);
            if (!domain.equals(cookie.getName())) {
                return false;
            }
            // The cookie's domain, if set, has to match the login host
            String cookieDomain = cookie.getDomain();
            String host = AuthConfig.buildLoginHost(context);
            if (TextUtils.isEmpty(cookieDomain) || host.endsWith(cookieDomain.startsWith(".") ? cookieDomain : "." + cookieDomain)) {
                return true;
            }
            if (cookieDomain.startsWith(".")) {
                cookieDomain = cookieDomain.substring(1);
            }
            return host.equals(cookieDomain);
        }

        public static List<HttpCookie> parseCookies(String cookies) {
            List<HttpCookie> cookieList = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(cookies);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject cookieObj = jsonArray.getJSONObject(i);
                    String name = cookieObj.getString("name");
                    if (!"B".equals(name) && !"BX".equals(name) || !AuthManager.cookieExpired) {
                        HttpCookie cookie = HttpCookie.parse(name + "=" + cookieObj.getString("value")).get(0);
                        if (!TextUtils.isEmpty(cookie.getDomain())) {
                            cookieList.add(cookie);
                        }
                    }
                }
            } catch (Exception e) {
            }
            return cookieList;
        }
    }

    public static class JwtParser {
        public static JSONObject decodePayload(String idToken) throws IllegalArgumentException, JSONException {
            if (idToken == null || idToken.isEmpty()) {
                throw new IllegalArgumentException("Null or empty argument");
            }
            String[] tokens = idToken.split("\\.");
            if (tokens.length != 3) {
                throw new IllegalArgumentException("Invalid data format, not a JWT header.payload.signature string");
            }
            byte[] decodedBytes = Base64.decode(tokens[1], 8);
            String result = new String(decodedBytes, StandardCharsets.UTF_8);
            return new JSONObject(result);
        }
    }

    /* Entries are separated by the STX control character. */
    public static class StringListHelper {
        public static List<String> splitList(@Nullable String list) {
            List<String> stringList = new ArrayList<>();
            if (TextUtils.isEmpty(list)) {
                return stringList;
            }
            stringList.addAll(Arrays.asList(list.split("\u0002")));
            return stringList;
        }

        public static String joinList(List<String> list) {
            if (list == null || list.size() == 0) {
                return "";
            }
            StringBuilder sb = new StringBuilder(list.get(0));
            for (int i = 1; i < list.size(); i++) {
                sb.append("\u0002");
                sb.append(list.get(i));
            }
            return sb.toString();
        }
    }

    public static class PreferenceHelper {
        /** Names of the legacy lock flags in the app's own preferences; AuthManager sets them. */
        public static String loginHint;
        public static String accountToken;
        public static String refreshCookie;
        public static final long timeoutMillis = TimeoutIntervals.FIFTEEN_SECONDS.value();
        public static final String PREFERENCE_KEY = "phoenix_preferences";

        public static SharedPreferences getDefaultPreferences(Context context) {
            return context.getSharedPreferences(context.getPackageName(), 0);
        }

        public static boolean getDefaultBoolean(Context context, String key, boolean defValue) {
            SharedPreferences sharedPrefs = context.getSharedPreferences(context.getPackageName(), 0);
            return sharedPrefs.getBoolean(key, defValue);
        }

        public static SharedPreferences getPhoenixPreferences(Context context) {
            return context.getSharedPreferences("phoenix_preferences", 0);
        }

        public static String getPhoenixString(Context context, String key) {
            SharedPreferences sharedPrefs = context.getSharedPreferences("phoenix_preferences", 0);
            return sharedPrefs.getString(key, "");
        }

        public static void putDefaultBoolean(Context context, String key, boolean value) {
            context.getSharedPreferences(context.getPackageName(), 0).edit().putBoolean(key, value).apply();
        }

        public static void putPhoenixBoolean(Context context, String key, boolean value) {
            context.getSharedPreferences("phoenix_preferences", 0).edit().putBoolean(key, value).apply();
        }

        public static void putDefaultLong(Context context, String key, long value) {
            context.getSharedPreferences(context.getPackageName(), 0).edit().putLong(key, value).apply();
        }

        public static void putPhoenixLong(Context context, String key, long value) {
            context.getSharedPreferences("phoenix_preferences", 0).edit().putLong(key, value).apply();
        }

        public static void putDefaultString(Context context, String key, String value) {
            SharedPreferences sharedPrefs = context.getSharedPreferences(context.getPackageName(), 0);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString(key, value);
            editor.apply();
        }

        public static void putPhoenixString(Context context, String key, String value) {
            SharedPreferences sharedPrefs = context.getSharedPreferences("phoenix_preferences", 0);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    /**
     * App links: the sign-in redirect comes back on an https URI (one this app verifies) rather
     * than on a custom scheme.
     */
    public static boolean shouldUseAppLink(Context context) {
        android.net.Uri redirectUri = new AuthConfig(context).getRedirectUri();
        return redirectUri != null && "https".equalsIgnoreCase(redirectUri.getScheme());
    }

    public static boolean hasTopLevelDomain(Context context) {
        Bundle appMetadata = PhoenixUtils.AppConfig.getAppMetaData(context);
        return (appMetadata == null || TextUtils.isEmpty(appMetadata.getString("phoenix_oath_idp_top_level_domain"))) ? false : true;
    }
}
