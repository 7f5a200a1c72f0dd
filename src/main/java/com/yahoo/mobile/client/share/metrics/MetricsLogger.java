package com.yahoo.mobile.client.share.metrics;

import com.yahoo.mobile.client.share.logging.Log;

/**
 * Logs metrics through the shared log (and so into its in-memory buffer).
 */
public class MetricsLogger {
    private static final String TAG = "MetricsLogger";

    public static void logAndTrack(IMetricsLoggable metric) {
        Log.i(TAG, metric.getLabel() + " " + metric.getMetricName() + "=" + metric.getMetricValue()
                + " " + metric.getMetricUnit());
    }
}
