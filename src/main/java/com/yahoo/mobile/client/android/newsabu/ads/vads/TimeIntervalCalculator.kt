/*
 * Parses interval names into fixed-millisecond intervals and decides whether enough time has
 * passed since a recorded timestamp. isBeyondInterval returns true when the clock moved backwards
 * or the elapsed time exceeds the interval. For DAILY it also returns true when the last action
 * falls before today's local midnight.
 */
package com.yahoo.mobile.client.android.newsabu.ads.vads

import java.util.Calendar
import java.util.Locale

class TimeIntervalCalculator {

    enum class TimeInterval(val milliseconds: Long) {
        HALF_HOURLY((30 * 60 * 1000).toLong()),
        HOURLY((60 * 60 * 1000).toLong()),
        DAILY((24 * 60 * 60 * 1000).toLong())
    }

    companion object {
        @JvmStatic
        fun getTimeInterval(input: String): TimeInterval {
            // Matching is case-insensitive through US-locale upper-casing, and an unknown or empty
            // name falls back to DAILY: "hourly" gives HOURLY, while "weekly" gives DAILY.
            var interval: TimeInterval? = null
            val originalString = input.toUpperCase(Locale.US)
            for (inter in TimeInterval.values()) {
                if (originalString == inter.name) {
                    interval = inter
                }
            }
            if (interval == null) {
                return TimeInterval.DAILY
            }

            return interval
        }

        @JvmStatic
        fun isBeyondInterval(lastActionTime: Long, interval: TimeInterval): Boolean {
            val currentTime = System.currentTimeMillis()
            val delta = currentTime - lastActionTime

            // System time could have been changed.
            if (delta < 0) {
                return true
            }

            // Since last update, wait time interval exceeded.
            if (delta > interval.milliseconds) {
                return true
            }

            // Example: the last action was at 23:50 yesterday and it is now 00:10. The delta of 20
            // minutes is below DAILY, but the timestamp is before today's midnight, so the result
            // is true.
            if (interval == TimeInterval.DAILY) {
                // Next update can only be after the next day (00:00).

                val diff = Calendar.getInstance()
                diff.set(Calendar.HOUR_OF_DAY, 0)
                diff.set(Calendar.MINUTE, 0)
                diff.set(Calendar.SECOND, 0)
                diff.set(Calendar.MILLISECOND, 0)

                if (lastActionTime < diff.time.time) {
                    return true
                }
            }
            return false
        }
    }

}
