package com.mellabex.arsdk.core

import android.util.Log
import com.mellabex.arsdk.api.LogLevel

/**
 * The SDK's logger: writes to logcat under [tag] and hands info, warnings and errors to the
 * host's log listener (see RYOTARExperienceProvider.setLogListener). Debug lines are written
 * only with verbose logging on.
 *
 * @param scope optional name of the class that logs, put before each message.
 */
class Logger(val tag: String, private val scope: String?) {

    /** A logger with the same tag that names [scope] in its messages. */
    fun tagged(scope: String): Logger = Logger(tag, scope)

    fun withTag(scope: String): Logger = tagged(scope)

    fun debug(message: String) {
        if (DebugLog.verboseLogging) {
            Log.d(tag, text(message))
            DebugLog.logListener?.arExperienceDidLog(tag, LogLevel.INFO, text(message))
        }
    }

    fun info(message: String) {
        Log.i(tag, text(message))
        DebugLog.logListener?.arExperienceDidLog(tag, LogLevel.INFO, text(message))
    }

    /** Same as [info]. */
    fun log(message: String) = info(message)

    fun warn(message: String) {
        Log.w(tag, text(message))
        DebugLog.logListener?.arExperienceDidLog(tag, LogLevel.WARNING, text(message))
    }

    fun error(message: String) {
        Log.e(tag, text(message))
        DebugLog.logListener?.arExperienceDidLog(tag, LogLevel.ERROR, text(message))
    }

    fun logError(error: Throwable) = error(error.toString())

    private fun text(message: String) = if (scope == null) message else "[$scope] $message"
}
