package com.dratemex.mobile.client.android

import com.dratemex.mobile.client.android.log.TinyLogger
import com.dratemex.mobile.client.android.log.TinyLoggerBase

/**
 * Top level wrapper for runnables: any exception thrown from safeRun() is caught and logged
 * instead of being propagated.
 */
abstract class SafeRunnable (private val tinyLogger : TinyLogger = TinyLoggerBase.INSTANCE) : Runnable {

    companion object {
        const val SAFE_RUNNABLE_TAG = "SafeRunnable"
    }

    /**
     * the final method will enforce subclasses to have the safeRun() to do its thing
     */
    final override fun run() {
        // Only Exception is caught, so Errors such as OutOfMemoryError still propagate. Otherwise
        // run() returns normally and the posting thread keeps running.
        try {
            safeRun()
        } catch (e : Exception) {
            tinyLogger.logE(SAFE_RUNNABLE_TAG, "SafeRunnable Top level handler caught", e)
        }
    }

    /**
     * executes the runnable.
     */
    abstract fun safeRun()
}
