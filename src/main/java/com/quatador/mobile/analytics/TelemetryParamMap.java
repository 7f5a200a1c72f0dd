/*
 * Wraps a helper map and forwards every read, write and fluent setter to it, so the storage
 * inherited from TypeSafeMap stays empty and both views share one set of values. Each setter
 * returns this for chaining, and withDefaults starts from the helper's own defaults.
 */
package com.quatador.mobile.analytics;

import androidx.annotation.NonNull;

import java.util.Map;

/** Telemetry parameters: the present form of the deprecated {@link com.quatador.mobile.analytics.helper.TelemetryParamMap}. */
public final class TelemetryParamMap extends TypeSafeMap {

    /**
     * Public and reassignable: replacing it swaps the whole content, since no value lives in this
     * object itself.
     */
    public com.quatador.mobile.analytics.helper.TelemetryParamMap helperMap;

    public TelemetryParamMap(@NonNull com.quatador.mobile.analytics.helper.TelemetryParamMap helperMap) {
        super();
        this.helperMap = helperMap;
    }

    @NonNull
    public static TelemetryParamMap withDefaults() {
        return new TelemetryParamMap(com.quatador.mobile.analytics.helper.TelemetryParamMap.withDefaults());
    }

    @NonNull
    public TelemetryParamMap customParams(final Map<String, String> customParams) {
        this.helperMap.customParams(customParams);
        return this;
    }

    @NonNull
    public TelemetryParamMap ignoreSampling(boolean ignoreSampling) {
        this.helperMap.ignoreSampling(ignoreSampling);
        return this;
    }

    @NonNull
    public TelemetryParamMap isAppForeground(boolean isAppForeground) {
        this.helperMap.isAppForeground(isAppForeground);
        return this;
    }

    @NonNull
    public TelemetryParamMap bytesReceived(long bytesReceived) {
        this.helperMap.bytesReceived(bytesReceived);
        return this;
    }

    /**
     * Every TypeSafeMap method overridden here goes to helperMap; one left unforwarded would read
     * the empty inherited map instead.
     */
    @Override
    public <T> boolean contains(@NonNull Key<T> key) {
        return this.helperMap.contains(key);
    }

    @Override
    public void clear() {
        this.helperMap.clear();
    }

    @Override
    public <T> T put(@NonNull Key<T> key, T value) {
        return this.helperMap.put(key, value);
    }

    @Override
    public <T> T get(@NonNull Key<T> key) {
        return this.helperMap.get(key);
    }

    @Override
    public int size() {
        return this.helperMap.size();
    }

    @Override
    public boolean isEmpty() {
        return this.helperMap.isEmpty();
    }
}
