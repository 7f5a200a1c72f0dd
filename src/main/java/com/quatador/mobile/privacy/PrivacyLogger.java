/*
 * Logs debug and error lines only when the host app is debuggable. Nothing is logged until
 * initDebugFlag has run.
 */
package com.quatador.mobile.privacy;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/** Debug log of the privacy library: written only for debuggable apps. */
public final class PrivacyLogger {

    /**
     * The flag is volatile so a value set on one thread is seen by loggers on others; it stays
     * false until initDebugFlag runs.
     */
    static volatile boolean debug;

    private PrivacyLogger() {
    }

    public static void initDebugFlag(Context context) {
        debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void d(String tag, String message) {
        if (debug) {
            Log.d(tag, message);
        }
    }

    public static void e(String tag, String message, Throwable throwable) {
        if (debug) {
            Log.e(tag, message, throwable);
        }
    }
}
