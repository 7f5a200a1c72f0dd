/*
 * Implements LoggingUtils by passing each handled exception, even a null one, unchanged to
 * YCrashManager.
 */
package com.yahoo.canvass.stream.utils

import com.yahoo.mobile.client.share.crashmanager.YCrashManager

object LoggingUtilsImpl : LoggingUtils {

    private val TAG = "LoggingUtilsImpl"

    override fun logHandledException(exception: Throwable?) {
        YCrashManager.logHandledException(exception)
    }
}
