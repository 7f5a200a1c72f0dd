/*
 * Counts errors in fixed windows of clock time and forwards only those that stay within both
 * limits. Rejected errors are not counted.
 */
package com.dratemex.mobile.client.android.log

import android.os.SystemClock

/** Hands errors on to [listener] within the limits of [config]; the rest are dropped. */
class TinyRateLimitingLoggerListener(
    private val config: TinyRateLimitingLoggerConfig,
    private val listener: TinyLoggerListener,
    private val clock: () -> Long = { SystemClock.elapsedRealtime() }
) : TinyLoggerListener {
    // Long.MIN_VALUE means no window has started yet. It is checked first, so now minus it is
    // never computed.
    private var intervalStartMs = Long.MIN_VALUE
    private var logsInInterval = 0
    private val logsPerStackTrace = HashMap<String, Int>()

    override fun logE(tag: String, msg: String, e: Throwable) {
        if (allow(e)) listener.logE(tag, msg, e)
    }

    @Synchronized
    private fun allow(e: Throwable): Boolean {
        val now = clock()
        // With the defaults, a window lasts 1800 s, which is 1,800,000 ms. A sixth error, or a
        // third error with the same trace, is dropped until the window ends.
        if (intervalStartMs == Long.MIN_VALUE || now - intervalStartMs >= config.timeIntervalSeconds * 1000) {
            intervalStartMs = now
            logsInInterval = 0
            logsPerStackTrace.clear()
        }
        // The key joins the frames and the class name but not the message, so errors that differ
        // only in their text share one count.
        val stackTrace = e.stackTrace.joinToString("\n") + e.javaClass.name
        val sameTrace = logsPerStackTrace[stackTrace] ?: 0
        if (logsInInterval >= config.maxLogsPerTimeInterval || sameTrace >= config.maxLogsPerStackTracePerInterval) {
            return false
        }
        logsInInterval++
        logsPerStackTrace[stackTrace] = sameTrace + 1
        return true
    }
}
