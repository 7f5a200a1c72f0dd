/*
 * Builds a fluent, deprecated map of cold-start telemetry settings on top of TypeSafeMap. Each
 * setter stores its argument under one Config.TelemetryParam key and returns this, so calls can be
 * chained. withDefaults starts with network type "unknown" and sampling not ignored, and leaves
 * custom params unset.
 */
package com.quatador.mobile.analytics.helper;

import androidx.annotation.NonNull;

import com.quatador.mobile.analytics.Config;
import com.quatador.mobile.analytics.TypeSafeMap;

import java.util.Map;

@SuppressWarnings("SpellCheckingInspection")
@Deprecated
public final class ColdStartParamMap extends TypeSafeMap {

    /**
     * @return param map with default values
     */
    @NonNull
    public static ColdStartParamMap withDefaults() {
        return new ColdStartParamMap()
                .networkType("unknown")
                .ignoreSampling(false);
    }

    @NonNull
    public ColdStartParamMap customParams(Map<String, String> customDimens) {
        put(Config.TelemetryParam.CUSTOM_PARAMS, customDimens);
        return this;
    }

    @NonNull
    public ColdStartParamMap ignoreSampling(boolean ignoreSampling) {
        put(Config.TelemetryParam.IGNORE_SAMPLING, ignoreSampling);
        return this;
    }

    @NonNull
    public ColdStartParamMap networkType(String networkType) {
        put(Config.TelemetryParam.NETWORK_TYPE, networkType);
        return this;
    }
}
