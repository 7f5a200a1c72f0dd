// Stand-in for the analytics SDK's performance helper (com.quatador.mobile.analytics.performance), which no
// registry serves: it keeps the custom parameters that later performance events carry.
package com.quatador.mobile.analytics.performance;

import java.util.HashMap;
import java.util.Map;

public final class PerformanceUtil {
    private static final Map<String, Long> EXTRA_CUSTOM_PARAMS = new HashMap<>();

    private PerformanceUtil() {}

    public static synchronized void setExtraCustomParams(String key, Long value) {
        EXTRA_CUSTOM_PARAMS.put(key, value);
    }

    public static synchronized Map<String, Long> getExtraCustomParams() {
        return new HashMap<>(EXTRA_CUSTOM_PARAMS);
    }
}
