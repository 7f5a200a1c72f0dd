/*
 * Takes a one-off memory snapshot when run and sends it as a single telemetry event under the name
 * given at construction. The snapshot holds the system-wide figures ActivityManager fills into a
 * MemoryInfo, the app's own Java heap from Runtime, and the per-app memory class, each turned into
 * a string.
 */
package com.quatador.mobile.analytics;

import android.app.ActivityManager;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** Logs the device's and the app's memory as a telemetry event. */
final class MemoryStatsTask implements Runnable {

    final TelemetryReporter reporter;
    final ActivityManager activityManager;
    final Context context;
    final String eventName;

    MemoryStatsTask(TelemetryReporter reporter, ActivityManager activityManager, Context context, String eventName) {
        this.reporter = reporter;
        this.activityManager = activityManager;
        this.context = context;
        this.eventName = eventName;
    }

    @Override
    public void run() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills the passed object in place, so info holds real values only after
        // this call.
        activityManager.getMemoryInfo(info);
        Runtime runtime = Runtime.getRuntime();
        Map<String, String> metrics = new HashMap<>();
        metrics.put("avail_mem", String.valueOf(info.availMem));
        metrics.put("total_mem", String.valueOf(info.totalMem));
        metrics.put("low_mem", String.valueOf(info.lowMemory));
        // Heap in use is the heap the VM has claimed minus its free part, in bytes; e.g. 67108864
        // claimed with 16777216 free gives 50331648.
        metrics.put("app_heap_used", String.valueOf(runtime.totalMemory() - runtime.freeMemory()));
        metrics.put("app_heap_max", String.valueOf(runtime.maxMemory()));
        metrics.put("mem_class", String.valueOf(activityManager.getMemoryClass()));
        reporter.logDuration(true, eventName, 0L, "unknown", metrics);
    }
}
