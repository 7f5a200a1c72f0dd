/*
 * Shares StopWatch objects across the app through one INSTANCE holding a map from string keys, so
 * code can register a watch and later fetch or remove it by key.
 */
package com.yahoo.mobile.client.share.metrics;

import java.util.HashMap;
import java.util.Map;

/**
 * Used to associate stop watches with IDs.
 */
public class ActivityStopWatch {
    public static final ActivityStopWatch INSTANCE = new ActivityStopWatch();

    public Map<String, StopWatch> stopWatches;

    public ActivityStopWatch() {
        stopWatches = new HashMap<String, StopWatch>();
    }

    public static synchronized ActivityStopWatch getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces any watch under the same key and returns the replaced one, or null.
     */
    public StopWatch addStopWatch(String key, StopWatch stopWatch) {
        return stopWatches.put(key, stopWatch);
    }

    public StopWatch deleteStopWatch(String key) {
        return stopWatches.remove(key);
    }

    public StopWatch getStopWatch(String key) {
        return stopWatches.get(key);
    }
}
