package com.dratemex.mobile.client.android.player.ui.util

import android.content.Context

import com.dratemex.mobile.client.android.player.ui.R

import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmStatic
import kotlin.math.abs

object TimeFormatUtil {
    @JvmStatic
    fun formatLiveTime(currentTimeMs: Long, maxTimeMs: Long): String {
        // Within 4 ms of the max counts as the live edge and shows nothing; otherwise the gap gets
        // a minus, e.g. 65000 ms behind gives "-01:05".
        return if (abs(currentTimeMs - maxTimeMs) < 4L) {
            ""
        } else {
            "-" + formatDuration(abs(maxTimeMs - currentTimeMs))
        }
    }

    @JvmStatic
    fun formatRemainingTimeVideo(currentTimeMs: Long, maxTimeMs: Long): String {
        // A zero or negative position shows "00:00" instead of "position / total".
        return if (currentTimeMs <= 0) "00:00" else formatDuration(
                currentTimeMs) + " / " + formatDuration(
                maxTimeMs)
    }

    @JvmStatic
    fun formatRemainingTimeAudio(timeInMillis: Long, totalDurationInMillis: Long): String {
        // Shows the time left, e.g. 60000 of 200000 ms gives "- 02:20".
        return if (timeInMillis <= 0) {
            "00:00"
        } else {
            "- " + formatDuration(totalDurationInMillis - timeInMillis)
        }
    }

    /**
     * The hour part appears only when nonzero, e.g. 3725000 ms gives "1:02:05" and 65000 ms gives
     * "01:05".
     */
    fun formatDuration(durationMs: Long): String {
        val h = TimeUnit.MILLISECONDS.toHours(durationMs)
        val m = TimeUnit.MILLISECONDS.toMinutes(durationMs) - h * 60
        val s = TimeUnit.MILLISECONDS.toSeconds(
                durationMs) % 60
        return (if (h > 0) "$h:" else "") + String.format("%02d:%02d", m, s)
    }

    @JvmStatic
    fun formatTotalTimeAudio(totalDurationInSeconds: Long, context: Context): String {
        val h = TimeUnit.SECONDS.toHours(totalDurationInSeconds)
        val m = TimeUnit.SECONDS.toMinutes(totalDurationInSeconds) - h * 60
        // Only read in the minutes branch, where h is 0, so this is the leftover seconds.
        val s = totalDurationInSeconds - m * 60
        var formattedDuration: String

        // Example: 5400 s has h=1, m=30 and shows 1 hour; 90 s has m=1, s=30 and shows 1 minute;
        // 20 s also shows 1 minute.
        if (h > 0) {
            // when there are hours in the duration then total time is being rounded off to
            // nearest hours. After 31 minutes or above it gets rounded off to hour +1.
            formattedDuration = (if (h == 0L) 1 else if (m > 30) h + 1 else h).toString() + " " + context
                    .resources
                    .getString(
                            R.string.total_duration_hours)
        } else {
            // if duration does not have hours then total duration is being rounded off to
            // minute level. After 31 seconds or above it gets rounded off to minute + 1.
            formattedDuration = (if (m == 0L) 1 else if (s > 30) m + 1 else m).toString() + " " + context
                    .resources
                    .getString(
                            R.string.total_duration_mins)
        }
        return formattedDuration
    }
}
