package com.quatador.mobile.ads.sponsoredmoments.utils;

import android.content.Context;
import android.webkit.WebSettings;

/**
 * The device's default WebView user agent, sent with ad and promotion requests.
 */
public class UserAgentUtils {
    private static String sUserAgent;

    public static String getUserAgent(Context context) {
        if (sUserAgent == null) {
            sUserAgent = WebSettings.getDefaultUserAgent(context);
        }
        return sUserAgent;
    }
}
