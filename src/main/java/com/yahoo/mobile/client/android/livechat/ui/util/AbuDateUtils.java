/*
 * Static helpers for formatting durations and timestamps. formatElapsedTime splits a count of
 * seconds into hours, minutes and seconds and picks a digit or localized word pattern;
 * formatTimestamp formats epoch seconds with a SimpleDateFormat built from a string resource;
 * getRelativeDateTimeString chooses between a relative span and an absolute date. The word
 * patterns, the formatter cache and the reused Date are static state filled on first use.
 */
package com.yahoo.mobile.client.android.livechat.ui.util;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.SparseArray;

import androidx.annotation.StringRes;
import androidx.annotation.UiThread;

import com.yahoo.mobile.client.android.livechat.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;

public class AbuDateUtils {
    /**
     * SIMPLE leaves out the hour field when hours are zero, and FULL always shows it.
     */
    public static final int FORMAT_ELAPSED_SIMPLE = 0;
    public static final int FORMAT_ELAPSED_FULL = 1;
    /**
     * DIGIT uses the fixed zero-padded patterns, and WORD uses the localized string resources.
     */
    public static final int TYPE_DIGIT = 0;
    public static final int TYPE_WORD = 1;

    private static String sElapsedFormatDigitMS = "%02d:%02d";
    private static String sElapsedFormatDigitHMS = "%02d:%02d:%02d";
    /**
     * Loaded from resources on the first word-format call and reused after that.
     */
    private static String sElapsedFormatWordMS;
    private static String sElapsedFormatWordHMS;

    // used for formatTimestamp
    private static SparseArray<SimpleDateFormat> formatMap;     // resource id mapped to SimpleDateFormat
    /**
     * Reused across formatTimestamp calls instead of allocating a new Date each time.
     */
    private static Date tmpDate;

    /**
     * Format given duration to the right format:
     * MM:SS for duration less than an hour
     * HH:MM:SS for duration more than an hour
     * @param seconds
     * @return elapsed time string
     */
    public static String formatElapsedTime(Context context, long seconds, int format, int type) {
        long minutes = 0;
        long hours = 0;
        // Example: 3725 seconds gives 1 hour and leaves 125, then 2 minutes and 5 seconds,
        // printing 01:02:05 in digit form.
        if (seconds >= DateUtils.HOUR_IN_MILLIS / 1000) {
            hours = seconds / (DateUtils.HOUR_IN_MILLIS / 1000);
            seconds -= hours * (DateUtils.HOUR_IN_MILLIS / 1000);
        }
        if (seconds >= DateUtils.MINUTE_IN_MILLIS / 1000) {
            minutes = seconds / (DateUtils.MINUTE_IN_MILLIS / 1000);
            seconds -= minutes * (DateUtils.MINUTE_IN_MILLIS / 1000);
        }
        StringBuilder sb = new StringBuilder(8);
        Formatter formatter = new Formatter(sb, Locale.getDefault());

        // With FORMAT_ELAPSED_SIMPLE, 125 seconds prints 02:05, and FORMAT_ELAPSED_FULL would give
        // 00:02:05.
        if (hours > 0 || format == FORMAT_ELAPSED_FULL) {
            if (type == TYPE_WORD) {
                if (sElapsedFormatWordHMS == null) {
                    sElapsedFormatWordHMS = context.getResources().getString(R.string.elapsed_time_format_h_m_s);
                }
                return String.format(sElapsedFormatWordHMS, hours, minutes, seconds);
            }
            return String.format(sElapsedFormatDigitHMS, hours, minutes, seconds);
        } else {
            if (type == TYPE_WORD) {
                if (sElapsedFormatWordMS == null) {
                    sElapsedFormatWordMS = context.getResources().getString(R.string.elapsed_time_format_m_s);
                }
                return String.format(sElapsedFormatWordMS, minutes, seconds);
            }
            return String.format(sElapsedFormatDigitMS, minutes, seconds);
        }
    }

    @UiThread
    public static String formatTimestamp(Context context, @StringRes int format, long timestampSeconds) {
        // Formatters are cached by string resource id, so each pattern is parsed once;
        // SimpleDateFormat and SparseArray are not thread-safe, which is why this runs on the UI
        // thread.
        if (formatMap == null) {
            formatMap = new SparseArray<>();
        }
        SimpleDateFormat formatter = formatMap.get(format);
        if (formatter == null) {
            formatter = new SimpleDateFormat(context.getString(format), Locale.getDefault());
            formatter.setTimeZone(TimeZone.getDefault());
            formatMap.put(format, formatter);
        }

        if (tmpDate == null) {
            // The input is in seconds and Date takes milliseconds, hence the factor of 1000.
            tmpDate = new Date(timestampSeconds * 1000);
        } else {
            tmpDate.setTime(timestampSeconds * 1000);
        }
        return formatter.format(tmpDate);
    }

    public static CharSequence getRelativeDateTimeString(Context context, long timestamp, long minResolution, long transitionThreshold, int flags) {
        long now = System.currentTimeMillis();
        // Clamps the threshold to between one day and one week; for example, 0 becomes one day and
        // 30 days becomes one week.
        long threshold = transitionThreshold > DateUtils.WEEK_IN_MILLIS ? DateUtils.WEEK_IN_MILLIS : (transitionThreshold < DateUtils.DAY_IN_MILLIS ? DateUtils.DAY_IN_MILLIS : transitionThreshold);

        // The timestamp here is in milliseconds. Within the threshold the result is a relative
        // span at minResolution; beyond it, the context overload with withPreposition false gives
        // an absolute date or time.
        return Math.abs(now - timestamp) < threshold ? DateUtils.getRelativeTimeSpanString(timestamp, now, minResolution, flags) :
                DateUtils.getRelativeTimeSpanString(context, timestamp, false);
    }
}
