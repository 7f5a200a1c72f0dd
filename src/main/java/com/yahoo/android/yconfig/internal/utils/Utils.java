/*
 * Static helpers for cookies, time windows and hashing, with no shared state besides the hexDigits
 * table. generateCookieHeader joins cookie name=value pairs with ';'. getYUID takes the text after
 * an l= or L= part of a cookie. toSHA1 hex-encodes a SHA-1 digest. These three return "" instead
 * of null when their input is null or empty.
 */
package com.yahoo.android.yconfig.internal.utils;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Set;

public class Utils {

    public static String generateCookieHeader(CookieStore store) {
        if (store == null)
            return "";

        // The HashSet drops duplicate pairs and iterates in hash order rather than store order.
        Set<String> cookies = new HashSet<>();
        for (HttpCookie httpCookie : store.getCookies()) {
            cookies.add(httpCookie.getName() + "=" + httpCookie.getValue());
        }

        // make a string from a set with separators
        StringBuilder sb = new StringBuilder("");
        int currentCounter = 0; int counter = cookies.size();
        for(Object s : cookies) {
            sb.append(s.toString());
            // With three pairs, the counter reaches 1 and 2, both below 3, so ';' is added twice:
            // "a=1;b=2;c=3", with no spaces.
            if (++currentCounter < counter) // stop adding ';' to the last element
                sb.append(';');
        }
        return sb.toString();
    }

    public static boolean isScheduleValid(long start, long end) {
        // Both times must be positive and end strictly later; start 5 and end 5 gives false.
        return start > 0 && end > 0 && end > start;
    }


    public static boolean isTimeValid(long start, long current, long end) {
        // The window is inclusive at both ends: current 10 with start 10 and end 20 is valid.
        return (current >= start) && (current >= 0) && (current <= end);
    }

    public static HttpCookie generateHTTPCookieObject(String name, String value, String domain,
                                                      boolean isSecure, long maxAge) {
        HttpCookie httpCookie =  new HttpCookie(name, value);
        httpCookie.setDomain(domain);
        httpCookie.setPath("/");
        httpCookie.setSecure(isSecure);
        httpCookie.setMaxAge(maxAge);
        return httpCookie;
    }

    public static String getYUID(String cookie) {
        if (isEmpty(cookie)) {
            return "";
        }
        String yuid = "";
        String parts[] = cookie.split("&");
        for (String p : parts) { //parts starts with 'l=<yuid>' lowercase l or uppercase L
            if ((p.startsWith("l=") || p.startsWith("L="))
                    && p.length() >= 2) { //l= has at least 2 characters
                // The last matching part wins: "a=1&l=xyz&L=q" gives "q".
                yuid = p.substring(2);
            }
        }
        return yuid;
    }

    public static boolean isEmpty(String value) {
        return (value == null) || value.equals("");
    }

    public static char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b',
            'c', 'd', 'e', 'f'};

    /**
     * Generate the SHA-1 hex hash digest of the input String
     * @param s string to digest
     * @return SHA-1 hex string
     */
    public static String toSHA1(String s) {
        if (isEmpty(s))
            return "";
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-1");
            byte[] sha1hash;
            md.update(s.getBytes("UTF-8"));
            sha1hash = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte d : sha1hash) {
                // Masking with 0x0f undoes the sign extension of negative bytes, so byte -1 gives
                // "ff". The 20-byte digest becomes 40 characters.
                sb.append(hexDigits[(d >> 4) & 0x0f]);
                sb.append(hexDigits[d & 0x0f]);
            }
            return sb.toString();
        } catch(Exception ex) {}

        return "";
    }

}
