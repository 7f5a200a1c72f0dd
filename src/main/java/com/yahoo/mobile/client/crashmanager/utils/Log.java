package com.yahoo.mobile.client.crashmanager.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.IllegalFormatException;
import java.util.Locale;

public class Log {
    public static final boolean DEV_LOGGING = false;

    /**
     * Uses android.util.Log priorities (VERBOSE 2 up to ERROR 6). Messages below this level are
     * dropped, so the INFO default hides debug and verbose output.
     */
    public static int level = android.util.Log.INFO;

    /**
     * The holder class defers the reflective lookup until printlnMethod is first read, and runs it
     * only once. A null printlnMethod means output goes straight to android.util.Log.
     */
    public static class MethodHolder {
        public static final Method printlnMethod;
        static {
            Method method = null;
            try {
                // Touch the logging class so it is loaded and initialized.
                String prefsId = com.yahoo.mobile.client.share.logging.Log.PREFS_ID_DEBUG_LOGS;
                method = com.yahoo.mobile.client.share.logging.Log.class
                        .getMethod("println", int.class, String.class, String.class);
            } catch (NoSuchMethodException e) {
                // Method not available; fall back to android.util.Log.
            }
            printlnMethod = method;
        }
    }

    public static void setPriority(int priority) {
        level = priority;
    }

    /**
     * Does not check level itself; the wrappers do. The message is formatted once and sent under
     * the tag "YCrashManager".
     */
    public static void printLog(int priority, String fmt, Object... args) {
        String message = formatMessage(fmt, args);
        Method printlnMethod = MethodHolder.printlnMethod;
        if (printlnMethod != null) {
            try {
                // println is static, hence the null receiver. An exception thrown inside it
                // arrives as InvocationTargetException and falls back to android.util.Log.
                printlnMethod.invoke(null, priority, "YCrashManager", message);
                return;
            } catch (IllegalAccessException | InvocationTargetException e) {
                // Fall back to android.util.Log below.
            }
        }
        // If we couldn't forward to Logging, treat as logging is absent.
        android.util.Log.println(priority, "YCrashManager", message);
    }

    public static void debug(String fmt, Object... args) {
        if (level <= android.util.Log.DEBUG) {
            printLog(android.util.Log.DEBUG, fmt, args);
        }
    }

    /**
     * The tag and the message are passed as format arguments, so a '%' in fmt prints literally
     * instead of being parsed.
     */
    public static void d(String tag, String fmt) {
        debug("[%s] %s", tag, fmt);
    }

    public static void warn(String fmt, Object... args) {
        if (level <= android.util.Log.WARN) {
            printLog(android.util.Log.WARN, fmt, args);
        }
    }

    public static void w(String tag, String fmt) {
        warn("[%s] %s", tag, fmt);
    }

    public static void info(String fmt, Object... args) {
        if (level <= android.util.Log.INFO) {
            printLog(android.util.Log.INFO, fmt, args);
        }
    }

    public static void i(String tag, String fmt) {
        info("[%s] %s", tag, fmt);
    }

    public static void error(String fmt, Object... args) {
        if (level <= android.util.Log.ERROR) {
            printLog(android.util.Log.ERROR, fmt, args);
        }
    }

    // Print an error message and stack trace when an exception is known to have occurred.
    // The caller should take care to provide context in the message.
    // The exception is an error because it is unexpected.
    public static void exception(Throwable e, String fmt, Object... args) {
        if (level <= android.util.Log.ERROR) {
            // The caller's message is formatted first and then inserted as an argument, so a '%'
            // in its result is not parsed again. Output looks like "IOException in X:\n<trace>".
            printLog(android.util.Log.ERROR, "%s %s:\n%s", e.getClass().getSimpleName(),
                    formatMessage(fmt, args), android.util.Log.getStackTraceString(e));
        }
    }

    public static void e(String tag, String fmt) {
        error("[%s] %s", tag, fmt);
    }

    /**
     * The level is checked here as well as in error(), so the stack trace string is only built
     * when ERROR is enabled.
     */
    public static void e(String logKey,
            String errorMsg, Throwable throwable) {
        if (Log.level <= android.util.Log.ERROR) {
            error("[%s] %s:\n%s", logKey, errorMsg,
                    android.util.Log.getStackTraceString(throwable));
        }
    }

    public static void verbose(String fmt, Object... args) {
        if (level <= android.util.Log.VERBOSE) {
            printLog(android.util.Log.VERBOSE, fmt, args);
        }
    }

    public static void v(String tag, String fmt) {
        verbose("[%s] %s", tag, fmt);
    }

    // Format a message with args. If there is a problem with the format string,
    // error gracefully.
    public static String formatMessage(String fmt, Object... args) {
        String message;
        try {
            // Too few arguments throws MissingFormatArgumentException, an IllegalFormatException
            // caught below. Extra arguments are ignored.
            message = String.format(Locale.US, fmt, args);
        } catch (IllegalFormatException e) {
            message = "Illegal format: '" + fmt + "':\n" + android.util.Log.getStackTraceString(e);
        }
        return message;
    }
}
