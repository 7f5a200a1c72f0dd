package com.yahoo.mobile.client.share.android.ads.core.impl;

import android.util.Log;

/** The ad UI library's log: android.util.Log under a "YMAd." tag, with a priority-taking form. */
public final class Ylog {
    private static final String PREFIX = "YMAd.";

    private Ylog() {
    }

    /** Logs at the given android.util.Log priority. */
    public static void p(int priority, String tag, String msg) {
        Log.println(priority, PREFIX + tag, msg);
    }

    public static void d(String tag, String msg) {
        p(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        p(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        p(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        p(Log.ERROR, tag, msg);
    }
}
