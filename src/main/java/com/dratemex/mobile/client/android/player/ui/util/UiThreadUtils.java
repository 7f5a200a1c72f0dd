package com.dratemex.mobile.client.android.player.ui.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Utility class for thread helper methods
 */
public final class UiThreadUtils {
    /**
     * Bound to the main looper when the class loads.
     */
    public final static Handler uiThreadHandler = new Handler(Looper.getMainLooper());
    public static IStackTraceHandler stackTraceHandler;

    public static Handler getUiThreadHandler() {
        return uiThreadHandler;
    }

    /**
     * Executes the given runnable on the UI thread
     * @param runnable the task to run; ignored if null
     */
    public static void runOnUiThread(final Runnable runnable) {

        if (runnable == null) {
            return;
        }

        // On the main thread the task runs synchronously, before return. From any other thread it
        // is queued and runs later.
        if (isUIThread()) {
            runnable.run();
        } else {
            // The field is read once into a local, so a concurrent setStackTraceHandler(null)
            // cannot null it between the check and the call.
            IStackTraceHandler handler = stackTraceHandler;
            if (handler != null) {
                // Captures the poster's stack, since the posted runnable will not carry it.
                handler.handleStackTrace(Thread.currentThread().getStackTrace());
            }
            getUiThreadHandler().post(runnable);
        }
    }

    /**
     * whether the current thread is the UI thread
     */
    public static boolean isUIThread() {
        return Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId();
    }

    /**
     * Executes the given runnable on the UI thread after the specified delay
     * @param runnable the task to run; ignored if null
     */
    public static void postDelayedToUiThread(final Runnable runnable, long delayInMillis) {

        if (runnable == null) {
            return;
        }

        // A zero delay goes through runOnUiThread, so on the main thread it runs immediately
        // instead of being queued.
        if (delayInMillis == 0) {
            runOnUiThread(runnable);
        } else {
            IStackTraceHandler handler = stackTraceHandler;
            if (handler != null) {
                handler.handleStackTrace(Thread.currentThread().getStackTrace());
            }
            getUiThreadHandler().postDelayed(runnable, delayInMillis);
        }
    }

    public static void setStackTraceHandler(IStackTraceHandler handler) {
        stackTraceHandler = handler;
    }

    /**
     * throws an exception if not on UI thread
     */
    public static void assertUIThread() throws IllegalArgumentException {
        if (!isUIThread()) {
            throw new IllegalStateException("Must be on UI thread");
        }
    }

    public interface IStackTraceHandler {
        void handleStackTrace(StackTraceElement[] backtrace);
    }
}
