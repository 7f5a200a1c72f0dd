/*
 * Turns an epoch timestamp in seconds into a localized "N units ago" string. Both functions
 * compute the same clamped elapsed time and pick the largest unit, from years down to seconds,
 * that fits. One formats through plain string resources, the other through plural resources chosen
 * by the count.
 */
package com.yahoo.canvass.stream.utils

import android.content.Context
import android.text.format.DateUtils
import com.yahoo.canvass.R

object TimeFormatUtils {

    fun getAbbrRelativeTime(context: Context, timeInSeconds: Long): String {
        // Seconds are converted to milliseconds and subtracted from now; a future timestamp would
        // give a negative value, so it is clamped to 0 and lands in the seconds branch as 0.
        val timeDuration = maxOf(System.currentTimeMillis() - timeInSeconds * DateUtils.SECOND_IN_MILLIS, 0L)

        return when {
            // Units are tested largest first and integer division truncates, so 5,400,000 ms (90
            // minutes) yields 1 hour; with no month unit, 40 days yields 5 weeks.
            timeDuration >= DateUtils.YEAR_IN_MILLIS -> (timeDuration / DateUtils.YEAR_IN_MILLIS).let {
                context.resources.getString(R.string.canvass_years_ago, it)
            }
            timeDuration >= DateUtils.WEEK_IN_MILLIS -> (timeDuration / DateUtils.WEEK_IN_MILLIS).let {
                context.resources.getString(R.string.canvass_weeks_ago, it)
            }
            timeDuration >= DateUtils.DAY_IN_MILLIS -> (timeDuration / DateUtils.DAY_IN_MILLIS).let {
                context.resources.getString(R.string.canvass_days_ago, it)
            }
            timeDuration >= DateUtils.HOUR_IN_MILLIS -> (timeDuration / DateUtils.HOUR_IN_MILLIS).let {
                context.resources.getString(R.string.canvass_hours_ago, it)
            }
            timeDuration >= DateUtils.MINUTE_IN_MILLIS -> (timeDuration / DateUtils.MINUTE_IN_MILLIS).let {
                context.resources.getString(R.string.canvass_minutes_ago, it)
            }
            else -> (timeDuration / DateUtils.SECOND_IN_MILLIS).let {
                context.resources.getString(R.string.canvass_seconds_ago, it)
            }
        }
    }

    /**
     * Uses the same unit selection as getAbbrRelativeTime, but the count is truncated to Int.
     */
    fun getFormattedTime(context: Context, timeInSeconds: Long): String {
        val timeDuration = maxOf(System.currentTimeMillis() - timeInSeconds * DateUtils.SECOND_IN_MILLIS, 0L)

        return when {
            // The count is passed twice: once as the quantity that picks the plural variant, and
            // again as the value substituted into the text.
            timeDuration >= DateUtils.YEAR_IN_MILLIS -> (timeDuration / DateUtils.YEAR_IN_MILLIS).toInt().let {
                context.resources.getQuantityString(R.plurals.canvass_years_ago, it, it)
            }
            timeDuration >= DateUtils.WEEK_IN_MILLIS -> (timeDuration / DateUtils.WEEK_IN_MILLIS).toInt().let {
                context.resources.getQuantityString(R.plurals.canvass_weeks_ago, it, it)
            }
            timeDuration >= DateUtils.DAY_IN_MILLIS -> (timeDuration / DateUtils.DAY_IN_MILLIS).toInt().let {
                context.resources.getQuantityString(R.plurals.canvass_days_ago, it, it)
            }
            timeDuration >= DateUtils.HOUR_IN_MILLIS -> (timeDuration / DateUtils.HOUR_IN_MILLIS).toInt().let {
                context.resources.getQuantityString(R.plurals.canvass_hours_ago, it, it)
            }
            timeDuration >= DateUtils.MINUTE_IN_MILLIS -> (timeDuration / DateUtils.MINUTE_IN_MILLIS).toInt().let {
                context.resources.getQuantityString(R.plurals.canvass_minutes_ago, it, it)
            }
            else -> (timeDuration / DateUtils.SECOND_IN_MILLIS).toInt().let {
                context.resources.getQuantityString(R.plurals.canvass_seconds_ago, it, it)
            }
        }
    }
}
