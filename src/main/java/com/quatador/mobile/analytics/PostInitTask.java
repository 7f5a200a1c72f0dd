package com.quatador.mobile.analytics;

import com.quatador.mobile.analytics.performance.PerformanceUtil;

/** After init, off the main thread: sends the SDKs' start-up timings collected so far. */
final class PostInitTask implements Runnable {

    @Override
    public void run() {
        java.util.Map<String, String> timings = new java.util.HashMap<>();
        for (java.util.Map.Entry<String, Long> entry : PerformanceUtil.getExtraCustomParams().entrySet()) {
            timings.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        if (!timings.isEmpty()) {
            OathAnalyticsCore.telemetryReporter.logDuration(true, "sdk_init", 0L, "unknown", timings);
        }
    }
}
