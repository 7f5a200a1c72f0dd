/*
 * Thin wrappers over android.util.Log: one method per level, an error form that also logs a
 * throwable, and two forms that take the priority as an argument.
 */
package com.flurry.android.impl.ads.core.log;

import android.util.Log;

/** The ad module's log: android.util.Log under the given tag, with priority-taking forms. */
public final class Flog {
    private Flog() {
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    /** Logs at the given android.util.Log priority. */
    public static void p(int priority, String tag, String msg) {
        // priority is one of Log's level constants, such as Log.WARN.
        Log.println(priority, tag, msg);
    }

    public static void p(int priority, String tag, String msg, Throwable t) {
        // Log.println takes no throwable, so the stack trace is appended to the message after a
        // newline.
        Log.println(priority, tag, msg + '\n' + Log.getStackTraceString(t));
    }
}
