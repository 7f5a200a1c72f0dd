package com.yahoo.mobile.client.share.crashmanager;

import org.json.JSONObject;

/**
 * Lets an app take part in building reports ({@link YCrashManager#setCallback}). Each method may
 * answer null or false, and the crash reporter then decides by itself.
 */
public class YCrashManagerCallback {

    /** Exception info for the report's raw part, or null for the built-in one. */
    public JSONObject getExceptionInfo(Throwable t) {
        return null;
    }

    /** The digest grouping reports of one crash, or null for the built-in one. */
    public String getStackTraceDigest(Throwable t) {
        return null;
    }

    /** Whether an exception reported without its thread was uncaught. */
    public boolean isUncaughtException(Throwable t) {
        return false;
    }

    /** Whether the report of this exception should be dropped. */
    public boolean isRedundantException(Throwable t, YCrashSeverity severity) {
        return false;
    }
}
