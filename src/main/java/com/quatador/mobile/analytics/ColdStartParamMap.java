/*
 * Adapts a helper ColdStartParamMap to the TypeSafeMap interface and adds chainable setters for
 * cold-start telemetry parameters. Each setter writes a Config.TelemetryParam key into the wrapped
 * helper and returns this. The overrides forward to that same helper, which holds all the state.
 */
package com.quatador.mobile.analytics;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * Wraps {@link com.quatador.mobile.analytics.helper.ColdStartParamMap} behind type safe keys
 */
public final class ColdStartParamMap extends TypeSafeMap {

    /**
     * Public and mutable, and every method reads whichever instance is held here at call time, so
     * replacing it swaps the whole map.
     */
    public com.quatador.mobile.analytics.helper.ColdStartParamMap coldStartHelperMap;

    /**
     * Keeps the passed helper by reference, so changes made through either object are seen by
     * both.
     */
    public ColdStartParamMap(@NonNull com.quatador.mobile.analytics.helper.ColdStartParamMap coldStartParamMap) {
        super();
        this.coldStartHelperMap = coldStartParamMap;
    }

    @NonNull
    public static ColdStartParamMap withDefaults() {
        // Starts from the helper's own defaults, then sets network type "unknown" and
        // ignoreSampling false; later setter calls overwrite these.
        com.quatador.mobile.analytics.helper.ColdStartParamMap coldStartParamMap = com.quatador.mobile.analytics.helper.ColdStartParamMap.withDefaults()
                .networkType("unknown")
                .ignoreSampling(false);
        return new ColdStartParamMap(coldStartParamMap);
    }

    @NonNull
    public ColdStartParamMap customParams(final Map<String, String> customParams) {
        // Values must be String to String, as TelemetryParam.CUSTOM_PARAMS declares.
        this.coldStartHelperMap.put(Config.TelemetryParam.CUSTOM_PARAMS, customParams);
        return this;
    }

    @NonNull
    public ColdStartParamMap ignoreSampling(final boolean ignoreSampling) {
        this.coldStartHelperMap.put(Config.TelemetryParam.IGNORE_SAMPLING, ignoreSampling);
        return this;
    }

    @NonNull
    public ColdStartParamMap networkType(final String networkType) {
        this.coldStartHelperMap.put(Config.TelemetryParam.NETWORK_TYPE, networkType);
        return this;
    }

    @Override
    public <T> boolean contains(Key<T> key) {
        return this.coldStartHelperMap.contains(key);
    }

    @Override
    public void clear() {
        this.coldStartHelperMap.clear();
    }

    @Override
    public <T> T put(@NonNull Key<T> key, T value) {
        return this.coldStartHelperMap.put(key, value);
    }

    @Override
    public <T> T get(@NonNull Key<T> key) {
        return this.coldStartHelperMap.get(key);
    }

    @Override
    public int size() {
        return this.coldStartHelperMap.size();
    }

    @Override
    public boolean isEmpty() {
        return this.coldStartHelperMap.isEmpty();
    }
}
