package com.yahoo.mobile.client.share.metrics;

import android.os.SystemClock;

/**
 * StopWatch is a utility to capture elapsed time metrics in an Android application.
 */
public class StopWatch {
    /**
     * All times come from SystemClock.elapsedRealtime(): milliseconds since boot, unaffected by
     * wall-clock changes.
     */
    public long startTime;
    public long lastSplitTime; // set to the elapsed time at each split
    public String label = null;
    public String metricName = null;
    public MetricsUnit metricUnit = MetricsUnit.none;

    public StopWatch(String label, String metricName, MetricsUnit unit) {
        this.metricName = metricName;
        this.label = label;
        this.metricUnit = unit;
    }

    /**
     * Mark a point of interest in the stop watch and track an elapsed time metric for the
     * point of interest.  Creates a new {@link StopWatchSplit} for reporting.
     *
     * @param label the label of the split metric
     * @param name the name of the split metric
     * @param unit the unit of the split metric
     */
    public void split(String label, String name, MetricsUnit unit) {
        long thisSplitTime = SystemClock.elapsedRealtime();
        StopWatchSplit split = new StopWatchSplit(label, name, unit);
        // Each split covers the time since the previous split or since start(). Without start(),
        // lastSplitTime is 0 and the split spans from boot.
        split.setStart(this.lastSplitTime);
        split.setEnd(thisSplitTime);
        // Advanced so the next split begins where this one ended.
        this.lastSplitTime = thisSplitTime;

        MetricsLogger.logAndTrack(split);
    }

    /**
     * Starts the stop watch.  Must be called prior to {@link #stop()}
     */
    public void start() {
        this.startTime = SystemClock.elapsedRealtime();
        this.lastSplitTime = this.startTime;
    }

    /**
     * Stops the stop watch and creates a StopWatchSplit for the total elapsed time metric.
     */
    public void stop() {
        // The total runs from start() to now regardless of splits. No state changes, so this can
        // be called more than once.
        StopWatchSplit toReport = new StopWatchSplit(this.label, this.metricName, this.metricUnit);
        toReport.setStart(this.startTime);
        toReport.setEnd(SystemClock.elapsedRealtime());
        MetricsLogger.logAndTrack(toReport);
    }

    /**
     * Stops the stop watch and creates two new StopWatchSplit objects.  One for the totals stop watch
     * and one specified by the label, name, and unit parameters passed in.
     *
     * @param label the label of the last split metric
     * @param name the name of the last split metric
     * @param unit the unit of the last split metric
     */
    public void stop(String label, String name, MetricsUnit unit) {


        // One clock reading ends both the last split and the total. For example, start at 1000,
        // split at 1500 and stop at 1800 give a last split of 300 and a total of 800.
        long thisLastSplitTime = SystemClock.elapsedRealtime();
        StopWatchSplit split = new StopWatchSplit(label, name, unit);
        split.setStart(this.lastSplitTime);
        split.setEnd(thisLastSplitTime);
        MetricsLogger.logAndTrack(split);

        StopWatchSplit toReport = new StopWatchSplit(this.label, this.metricName, this.metricUnit);
        toReport.setStart(this.startTime);
        toReport.setEnd(thisLastSplitTime);
        MetricsLogger.logAndTrack(toReport);
    }
}
