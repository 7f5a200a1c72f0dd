/*
 * Installed as an uncaught-exception handler, it queues at most one fatal report through the
 * report sender and then passes the exception on to the default handler that existed when it was
 * built.
 */
package com.yahoo.mobile.client.share.crashmanager;

import com.yahoo.mobile.client.crashmanager.utils.Log;

class YCrashExceptionHandler implements Thread.UncaughtExceptionHandler {
    public final YCrashReportSender reportSender;
    public final Thread.UncaughtExceptionHandler defaultHandler;

    public YCrashExceptionHandler(final YCrashReportSender reportSender) {
        this.reportSender = reportSender;
        // This is captured at construction, before this object can be installed, so the chain
        // leads to the handler that was the default then.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.exception(throwable, "caught by YCrashExceptionHandler");
        try {
            // Only the first uncaught exception is queued.
            boolean alreadyQueued;
            // The flag is tested and set under the lock, so two threads failing together queue
            // only one report; the enqueue work runs outside the lock.
            synchronized (reportSender.uncaughtExceptionLock) {
                alreadyQueued = reportSender.uncaughtExceptionQueued;
                if (alreadyQueued) {
                    Log.info("Not queueing uncaught exception since one is already queued.");
                } else {
                    reportSender.uncaughtExceptionQueued = true;
                }
            }
            if (!alreadyQueued) {
                reportSender.checkAndSetHadUncaughtException(true);
                reportSender.enqueueException(throwable, YCrashSeverity.FATAL, thread);
            }
        } catch (Throwable ex) {
            Log.exception(ex, "in YCrashExceptionHandler while handling uncaught exception");
        }
        // With no previous default handler, the method just returns.
        if (defaultHandler != null) {
            Log.info("YCrashExceptionHandler re-raising exception");
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
