package com.yahoo.mobile.common.util;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.SparseArray;

import androidx.annotation.StringRes;
import androidx.annotation.UiThread;

import com.seven.news.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;

public class NewsDateUtils {
    public static final int FORMAT_ELAPSED_SIMPLE = 0;
    public static final int FORMAT_ELAPSED_FULL   = 1;
    public static final int TYPE_DIGIT            = 0;
    public static final int TYPE_WORD             = 1;
    
    public static String minuteSecondFormat;
    public static String hourMinuteSecondFormat;
    public static SparseArray<SimpleDateFormat> dateFormats;
    public static Date date;
    
    /**
     * Formats the given seconds into a string with the given format and type.
     * e.g. format with FORMAT_ELAPSED_FULL and TYPE_DIGIT will return:
     * "00:00:01" for 1 second or "00:01:01" for 60+1 seconds.
     * 
     * @param elapsedSeconds Number of seconds to format
     * @param format The format type, FORMAT_ELAPSED_SIMPLE or FORMAT_ELAPSED_FULL
     * @param type The text type, TYPE_DIGIT or TYPE_WORD
     * @return The formatted string
     */
    public static String formatElapsedTime(Context context, long elapsedSeconds, int format, int type) {
        // For example, 3725 s gives 1 h, 2 m and 5 s, shown as "01:02:05". In SIMPLE format, 125 s
        // gives "02:05".
        long hours = 0;
        long minutes = 0;
        long seconds = elapsedSeconds;

        if (seconds >= 3600) {
            hours = seconds / 3600;
            seconds -= hours * 3600;
        }
        if (seconds >= 60) {
            minutes = seconds / 60;
            seconds -= minutes * 60;
        }

        StringBuilder stringBuilder = new StringBuilder(8);
        Formatter formatter = new Formatter(stringBuilder, Locale.getDefault());

        // Hours are shown whenever they are nonzero, even in SIMPLE format.
        if (hours > 0 || format == FORMAT_ELAPSED_FULL) {
            String timeFormat;
            if (type == TYPE_WORD) {
                // The word formats are looked up once and then kept in statics, so a later locale
                // change is not reflected.
                if (hourMinuteSecondFormat == null)
                    hourMinuteSecondFormat = context.getResources().getString(R.string.elapsed_time_format_h_m_s);
                timeFormat = hourMinuteSecondFormat;
            } else {
                timeFormat = "%02d:%02d:%02d";
            }
            return String.format(timeFormat, hours, minutes, seconds);
        } else {
            String timeFormat;
            if (type == TYPE_WORD) {
                if (minuteSecondFormat == null)
                    minuteSecondFormat = context.getResources().getString(R.string.elapsed_time_format_m_s);
                timeFormat = minuteSecondFormat;
            } else {
                timeFormat = "%02d:%02d";
            }
            return String.format(timeFormat, minutes, seconds);
        }
    }
    
    /**
     * Formats the given timestamp in seconds (since 1970) with a formatter specified by the resource id.
     * Will reuse any previously created SimpleDateFormats, so this should only be used on the Main thread.
     * The default TimeZone will be used.
     * 
     * @param resId Resource id of a formatter
     * @param timestamp Time (since 1970) in seconds
     * @return The formatted string
     */
    @UiThread
    public static String formatTimestamp(Context context, @StringRes int resId, long timestamp) {
        //This is only safe to run on the main thread
        
        if (dateFormats == null) {
            dateFormats = new SparseArray<SimpleDateFormat>();
        }
        // One SimpleDateFormat is cached per resource id, with the locale and time zone in effect
        // when it was created.
        SimpleDateFormat format = dateFormats.get(resId);
        if(format == null) {
            format = new SimpleDateFormat(context.getString(resId), Locale.getDefault());
            format.setTimeZone(TimeZone.getDefault());
            dateFormats.put(resId, format);
        }
        if(date == null) {
            // Seconds are converted to milliseconds, so 1 becomes 1000. The Date is reused across
            // calls.
            date = new Date(timestamp * 1000);
        } else {
            date.setTime(timestamp * 1000);
        }
        return format.format(date);
    }
    
    /**
     * Returns a relative time span string for the given time, or an empty string if formatting fails.
     * The transition resolution is clamped between one day and one week.
     */
    public static CharSequence getRelativeDateTimeString(Context c, long time, long minResolution, long transitionResolution, int flags) {
        long now = System.currentTimeMillis();

        // Clamps to the range of one day to one week. A 2-hour value becomes one day, and 30 days
        // becomes one week.
        if (transitionResolution > DateUtils.WEEK_IN_MILLIS) {
            transitionResolution = DateUtils.WEEK_IN_MILLIS;
        } else if (transitionResolution < DateUtils.DAY_IN_MILLIS) {
            transitionResolution = DateUtils.DAY_IN_MILLIS;
        }

        long dt = Math.abs(now - time);
        CharSequence relativeDate = "";
        try {
            // Within the resolution the result is relative, such as "5 minutes ago". Beyond it a
            // date is shown.
            if (dt < transitionResolution) {
                relativeDate = DateUtils.getRelativeTimeSpanString(time, now, minResolution,
                        flags);
            } else {
                // If either call throws, the empty string is returned.
                relativeDate = DateUtils.getRelativeTimeSpanString(c, time, false);
            }
        } catch (Exception e) {
        }
        return relativeDate;
    }
}
