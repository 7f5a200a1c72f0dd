/*
 * Tries to read the input as a number of epoch seconds first, then tries four text patterns in
 * order. The first success is formatted as a UTC yyyyMMdd string, and null, empty or unreadable
 * input yields null.
 */
package com.dratemex.mobile.client.android.comscore

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Turns a video's publish time into comScore's air-date format (yyyyMMdd).
 */
object AirDateUtil {
    private val inputFormats = listOf("yyyy-MM-dd'T'HH:mm:ssX", "yyyy-MM-dd'T'HH:mm:ss.SSSX", "EEE, dd MMM yyyy HH:mm:ss Z", "yyyy-MM-dd")

    @JvmStatic
    fun parseDateForComscore(publishTime: String?): String? {
        if (publishTime.isNullOrEmpty()) return null
        // "1700000000" is read as seconds and becomes 1700000000000 ms before it is formatted.
        publishTime.toLongOrNull()?.let { seconds -> return format(seconds * 1000) }
        // Full timestamps are tried before the date-only pattern. SimpleDateFormat can match just
        // the start of a string, so trying the date-only pattern first would drop the time and the
        // zone offset.
        for (pattern in inputFormats) {
            try {
                val parsed = SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(publishTime) ?: continue
                return format(parsed.time)
            } catch (e: ParseException) {
                // try the next format
            } catch (e: IllegalArgumentException) {
                // pattern not supported on this platform
            }
        }
        return null
    }

    /**
     * Builds a new formatter on each call, because SimpleDateFormat instances keep mutable state
     * and this object is shared.
     */
    private fun format(timeMs: Long): String =
        SimpleDateFormat("yyyyMMdd", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(timeMs)
}
