/*
 * Logs through android.util.Log and copies each message that passes the level filter into one
 * in-memory buffer. Every v, d, i, w and e overload ends in println, which drops messages below
 * sLogLevel, replaces null tags and messages, records the message in the buffer and then writes it
 * to the system log. Changing sLogLevel at runtime affects both outputs at once.
 */
package com.yahoo.mobile.client.share.logging;

import androidx.annotation.NonNull;

/**
 * Logging front of the shared libraries. Messages at or above {@link #sLogLevel} go to
 * android.util.Log and into an in-memory {@link LoggingFIFOBuffer}, which crash reports read
 * through {@link #getLogBuffer()}.
 */
public class Log {
    public static final int VERBOSE = android.util.Log.VERBOSE;
    public static final int DEBUG = android.util.Log.DEBUG;
    public static final int INFO = android.util.Log.INFO;
    public static final int WARN = android.util.Log.WARN;
    public static final int ERROR = android.util.Log.ERROR;
    public static final int ASSERT = android.util.Log.ASSERT;

    /** Name of the preferences that hold the debug-log settings. */
    public static final String PREFS_ID_DEBUG_LOGS = "com.yahoo.mobile.client.share.logging.debug_logs";

    /** Lowest priority that is logged; callers guard their calls with it. */
    public static int sLogLevel = INFO;

    /**
     * One buffer for the whole process, shared by every caller and read back by crash reports
     * through getLogBuffer.
     */
    private static final LoggingFIFOBuffer sLogBuffer = new LoggingFIFOBuffer();

    public static LoggingFIFOBuffer getLogBuffer() {
        return sLogBuffer;
    }

    public static int println(int priority, String tag, String msg) {
        // With sLogLevel at INFO (4), a DEBUG (3) message is dropped here: it reaches neither the
        // buffer nor the system log, and the call returns 0.
        if (priority < sLogLevel) {
            return 0;
        }
        // Null inputs are replaced so neither output receives null: a missing tag becomes empty
        // and a missing message becomes the text "null".
        String t = tag == null ? "" : tag;
        String m = msg == null ? "null" : msg;
        sLogBuffer.addLogRecord(System.currentTimeMillis(), priorityChar(priority), t, m);
        return android.util.Log.println(priority, t, m);
    }

    private static char priorityChar(int priority) {
        switch (priority) {
            case VERBOSE: return 'V';
            case DEBUG: return 'D';
            case INFO: return 'I';
            case WARN: return 'W';
            case ERROR: return 'E';
            // ASSERT, and any priority outside the named levels, is recorded as 'A'.
            default: return 'A';
        }
    }

    private static String withStack(String msg, Throwable tr) {
        // The trace goes after a newline; a null throwable leaves the message unchanged.
        return tr == null ? msg : msg + '\n' + getStackTraceString(tr);
    }

    @NonNull
    public static String getStackTraceString(Throwable tr) {
        return android.util.Log.getStackTraceString(tr);
    }

    public static int v(String tag, String msg) { return println(VERBOSE, tag, msg); }
    public static int v(String tag, String msg, Throwable tr) { return println(VERBOSE, tag, withStack(msg, tr)); }
    /**
     * Logs under an empty tag.
     */
    public static int d(String msg) { return println(DEBUG, "", msg); }
    public static int d(String tag, String msg) { return println(DEBUG, tag, msg); }
    public static int d(String tag, String msg, Throwable tr) { return println(DEBUG, tag, withStack(msg, tr)); }
    public static int i(String tag, String msg) { return println(INFO, tag, msg); }
    public static int i(String tag, String msg, Throwable tr) { return println(INFO, tag, withStack(msg, tr)); }
    public static int w(String tag, String msg) { return println(WARN, tag, msg); }
    public static int w(String tag, String msg, Throwable tr) { return println(WARN, tag, withStack(msg, tr)); }
    /**
     * Only the stack trace is logged, with no message before it.
     */
    public static int w(String tag, Throwable tr) { return println(WARN, tag, getStackTraceString(tr)); }
    public static int e(String tag, String msg) { return println(ERROR, tag, msg); }
    public static int e(String tag, String msg, Throwable tr) { return println(ERROR, tag, withStack(msg, tr)); }
    public static int e(String tag, Throwable tr) { return println(ERROR, tag, getStackTraceString(tr)); }
}
