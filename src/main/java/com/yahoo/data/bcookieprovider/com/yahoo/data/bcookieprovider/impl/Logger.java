package com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl;

import android.util.Log;

/**
 * Log of the B cookie provider; debug and info lines only when the "BCookieProvider" tag is
 * loggable at that level.
 */
public class Logger {

    public static void d(String tag, String message) {
        if (Log.isLoggable("BCookieProvider", Log.DEBUG)) {
            Log.d(tag, message);
        }
    }

    public static void i(String tag, String message) {
        if (Log.isLoggable("BCookieProvider", Log.INFO)) {
            Log.i(tag, message);
        }
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
