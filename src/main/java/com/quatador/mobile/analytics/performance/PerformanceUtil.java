package com.quatador.mobile.analytics.performance;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Start-up timings of the SDKs (name to milliseconds), set by each SDK as it finishes its init and
 * kept for the app's performance telemetry.
 */
public final class PerformanceUtil {

    private static final Map<String, Long> extraCustomParams = new ConcurrentHashMap<>();

    private PerformanceUtil() {
    }

    /** Records {@code value} (ms) under {@code name}; a later call with the same name replaces it. */
    public static void setExtraCustomParams(@NonNull String name, Long value) {
        if (name != null && value != null) {
            extraCustomParams.put(name, value);
        }
    }

    /** A copy of the timings recorded so far. */
    @NonNull
    public static Map<String, Long> getExtraCustomParams() {
        return new HashMap<>(extraCustomParams);
    }
}
