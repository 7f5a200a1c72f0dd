package com.yahoo.mobile.common.util;

import android.os.SystemClock;

import com.yahoo.mobile.client.share.metrics.GenericMetric;
import com.yahoo.mobile.client.share.metrics.MetricsLogger;
import com.yahoo.mobile.client.share.metrics.MetricsUnit;

import java.util.HashMap;
import java.util.Map;

/**
 * Cold-start and refresh timings. Each cold-start time (first screen without content, with
 * cached content, with fresh content) is logged once per process, measured from the first
 * activity's creation; a start that is not a plain launch skips them. Refresh times run from
 * setRefreshStartTime to logRefreshContentTime of the same category.
 */
public class PerformanceUtils {
    private static final String LABEL = "Performance";

    private static long coldStartTime = -1;
    private static long firstResumeTime = -1;
    private static boolean coldStartNoContentTimeLogged;
    private static boolean coldStartStaleTimeLogged;
    private static boolean coldStartFreshContentTimeLogged;
    private static final Map<String, Long> refreshStartTimes = new HashMap<>();

    private static void log(String name, long millis) {
        MetricsLogger.logAndTrack(new GenericMetric(LABEL, name, String.valueOf(millis), MetricsUnit.none));
    }

    public static synchronized void firstActivityCreated() {
        if (coldStartTime < 0) {
            coldStartTime = SystemClock.elapsedRealtime();
        }
    }

    public static synchronized void firstActivityResumed() {
        if (firstResumeTime < 0 && coldStartTime >= 0) {
            firstResumeTime = SystemClock.elapsedRealtime();
            log("cold_start_first_resume", firstResumeTime - coldStartTime);
        }
    }

    public static synchronized boolean isColdStartNoContentTimeLogged() {
        return coldStartNoContentTimeLogged;
    }

    public static synchronized boolean isColdStartStaleTimeLogged() {
        return coldStartStaleTimeLogged;
    }

    public static synchronized boolean isColdStartFreshContentTimeLogged() {
        return coldStartFreshContentTimeLogged;
    }

    public static synchronized void logColdStartNoContentTime() {
        if (!coldStartNoContentTimeLogged && coldStartTime >= 0) {
            log("cold_start_no_content", SystemClock.elapsedRealtime() - coldStartTime);
        }
        coldStartNoContentTimeLogged = true;
    }

    public static synchronized void logColdStartStaleTime() {
        if (!coldStartStaleTimeLogged && coldStartTime >= 0) {
            log("cold_start_stale_content", SystemClock.elapsedRealtime() - coldStartTime);
        }
        coldStartStaleTimeLogged = true;
    }

    public static synchronized void logColdStartFreshContentTime() {
        if (!coldStartFreshContentTimeLogged && coldStartTime >= 0) {
            log("cold_start_fresh_content", SystemClock.elapsedRealtime() - coldStartTime);
        }
        coldStartFreshContentTimeLogged = true;
    }

    /** This start is not a plain launch (e.g. from a notification): no cold-start time is logged. */
    public static synchronized void skipColdStartTimeLogging() {
        coldStartNoContentTimeLogged = true;
        coldStartStaleTimeLogged = true;
        coldStartFreshContentTimeLogged = true;
    }

    public static synchronized void skipFreshContentTimeLogging() {
        coldStartFreshContentTimeLogged = true;
    }

    public static synchronized void setRefreshStartTime(String category) {
        refreshStartTimes.put(category, SystemClock.elapsedRealtime());
    }

    public static synchronized void resetRefreshStartTime(String category) {
        refreshStartTimes.remove(category);
    }

    /** Logs the time since the category's refresh started; nothing when none was started. */
    public static synchronized void logRefreshContentTime(String category) {
        Long start = refreshStartTimes.remove(category);
        if (start != null) {
            log("refresh_content_" + category, SystemClock.elapsedRealtime() - start);
        }
    }
}
