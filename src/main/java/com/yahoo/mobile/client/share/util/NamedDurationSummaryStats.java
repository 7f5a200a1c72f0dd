/*
 * Keeps per-task duration statistics, keyed by the runtime class name of the task object. accept
 * creates or updates the entry for that name, and getSummary reads it back; both methods hold the
 * instance lock.
 */
package com.yahoo.mobile.client.share.util;

import android.content.Context;

import com.yahoo.mobile.client.share.logging.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Count, total, minimum and maximum of task durations, kept per task class name.
 */
public class NamedDurationSummaryStats {
    public static class Summary {
        public long count;
        public long sum;
        /**
         * These extreme start values let the first accept set both min and max to its duration.
         */
        public long min = Long.MAX_VALUE;
        public long max = Long.MIN_VALUE;

        public double getAverage() {
            // Guards against division by zero: a sum of 30 over a count of 4 gives 7.5.
            return count == 0 ? 0 : (double) sum / count;
        }
    }

    public final String name;
    public final Map<String, Summary> summaries = new HashMap<>();

    public NamedDurationSummaryStats(Context context, String name) {
        this.name = name;
    }

    public synchronized void accept(Object task, long durationMillis) {
        String key = task.getClass().getName();
        Summary s = summaries.get(key);
        if (s == null) {
            s = new Summary();
            summaries.put(key, s);
        }
        s.count++;
        s.sum += durationMillis;
        s.min = Math.min(s.min, durationMillis);
        s.max = Math.max(s.max, durationMillis);
        // Level 2 is android's VERBOSE, so each duration is logged only when verbose logging is
        // on.
        if (Log.sLogLevel <= 2) {
            Log.v(name, key + " took " + durationMillis + "ms");
        }
    }

    public synchronized Summary getSummary(String taskClassName) {
        return summaries.get(taskClassName);
    }
}
