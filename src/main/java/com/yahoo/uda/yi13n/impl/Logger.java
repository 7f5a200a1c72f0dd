package com.yahoo.uda.yi13n.impl;

import android.util.Log;

/**
 * Log of the analytics logger; debug lines only when console logging is on (the YI13N config
 * "enable_console_logging") or the "YI13N" tag is loggable.
 */
public class Logger {

    public static void d(String tag, String message) {
        if (YI13NImpl.sEnableConsoleLogging || Log.isLoggable("YI13N", Log.DEBUG)) {
            Log.d(tag, message);
        }
    }

    public static void d(String tag, String message, Throwable error) {
        if (YI13NImpl.sEnableConsoleLogging || Log.isLoggable("YI13N", Log.DEBUG)) {
            Log.d(tag, message, error);
        }
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void w(String tag, String message, Throwable error) {
        Log.w(tag, message, error);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
