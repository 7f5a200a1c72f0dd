package com.yahoo.data.bcookieprovider.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.yahoo.data.bcookieprovider.internal.Constants;

import java.net.HttpCookie;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Formatter;

public class Utils {
    /** Preferences that hold the remote configuration of the provider (see BCookieProviderFactory). */
    public static final String CONFIG_PREFERENCES = "BCookieProviderConfig";

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** Hex SHA-1 of the string, or "" when it cannot be computed. */
    public static String toSHA1(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = digest.digest(s.getBytes(Charset.forName("UTF-8")));
            Formatter formatter = new Formatter();
            for (byte b : bytes) {
                formatter.format("%02x", b);
            }
            String hex = formatter.toString();
            formatter.close();
            return hex;
        } catch (Exception e) {
            return "";
        }
    }

    /** A secure cookie for the device cookie domain, valid for maxAge seconds. */
    public static HttpCookie generateHTTPCookieObject(String name, String value, long maxAge) {
        HttpCookie cookie = new HttpCookie(name, value);
        cookie.setDomain(Constants.COOKIE_DOMAIN);
        cookie.setPath("/");
        cookie.setSecure(true);
        cookie.setMaxAge(maxAge);
        cookie.setVersion(0);
        return cookie;
    }

    /** Same name, value and domain; two nulls are the same. */
    public static boolean isCookieSame(HttpCookie a, HttpCookie b) {
        if (a == null || b == null) {
            return a == b;
        }
        return equal(a.getName(), b.getName()) && equal(a.getValue(), b.getValue())
                && equal(a.getDomain(), b.getDomain());
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** A cookie for the device cookie domain that has not expired. */
    public static boolean checkCookieDomainAndExpiry(HttpCookie cookie) {
        String domain = cookie.getDomain();
        boolean ownDomain = domain != null && (domain.equalsIgnoreCase(Constants.COOKIE_DOMAIN)
                || domain.equalsIgnoreCase(Constants.COOKIE_DOMAIN.substring(1)));
        return ownDomain && !cookie.hasExpired();
    }

    /** The boolean setting of the provider's remote configuration, false when unset. */
    public static boolean getDisableTelveVelConfig(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(CONFIG_PREFERENCES, Context.MODE_PRIVATE);
        return Boolean.parseBoolean(preferences.getString(key, "false"));
    }
}
