/*
 * Adapts a helper EventParamMap to the TypeSafeMap interface and adds chainable setters for event
 * parameters. Each setter writes one Config.EventParam key into the wrapped helper and returns
 * this. Every TypeSafeMap override forwards to the same helper, so the public eventHelperMap field
 * holds all state, and edits made directly on it show through this wrapper.
 */
package com.quatador.mobile.analytics;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Map;

/**
 * Wraps {@link com.quatador.mobile.analytics.helper.EventParamMap} behind type safe keys
 */
public final class EventParamMap extends TypeSafeMap {

    /**
     * Public and non-final, so callers may replace the helper, and every method then uses
     * whichever instance it holds at call time.
     */
    public com.quatador.mobile.analytics.helper.EventParamMap eventHelperMap;

    public EventParamMap(@NonNull com.quatador.mobile.analytics.helper.EventParamMap eventHelperMap) {
        super();
        this.eventHelperMap = eventHelperMap;
    }

    @NonNull
    public static EventParamMap withDefaults() {
        // Builds on the helper's own defaults, then sets user interaction true, reason code
        // USER_ANALYTICS (value 3) and space id 0; later setter calls overwrite these.
        com.quatador.mobile.analytics.helper.EventParamMap eventHelperMap = com.quatador.mobile.analytics.helper.EventParamMap.withDefaults()
                .userInteraction(true)
                .reasonCode(Config.ReasonCode.USER_ANALYTICS)
                .eventSpaceId(0L);
        return new EventParamMap(eventHelperMap);
    }

    @NonNull
    public EventParamMap customParams(final Map<String,?> customParams) {
        this.eventHelperMap.put(Config.EventParam.CUSTOM_PARAMS, customParams);
        return this;
    }

    @NonNull
    public EventParamMap eventSpaceId(final long eventSpaceId) {
        // The primitive is boxed to fit Key<Long>, so a space id of 0 is stored as 0L rather than
        // left absent.
        this.eventHelperMap.put(Config.EventParam.SPACE_ID, eventSpaceId);
        return this;
    }

    @NonNull
    public EventParamMap hostName(final String hostName) {
        this.eventHelperMap.put(Config.EventParam.LOG_DIRECT_HOST_NAME, hostName);
        return this;
    }

    @NonNull
    public EventParamMap linkedViews(final List<Map<String,String>> linkedViews) {
        this.eventHelperMap.put(Config.EventParam.LINKED_VIEWS, linkedViews);
        return this;
    }

    @NonNull
    public EventParamMap paramPriority(final List<String> paramPriority) {
        this.eventHelperMap.put(Config.EventParam.PARAM_PRIORITY, paramPriority);
        return this;
    }

    @NonNull
    public EventParamMap reasonCode(final Config.ReasonCode reasonCode) {
        this.eventHelperMap.put(Config.EventParam.REASON_CODE, reasonCode);
        return this;
    }

    @NonNull
    public EventParamMap sdkName(final String sdkName) {
        this.eventHelperMap.put(Config.EventParam.SDK_NAME, sdkName);
        return this;
    }

    @NonNull
    public EventParamMap userInteraction(final boolean userInteraction) {
        this.eventHelperMap.put(Config.EventParam.USER_INTERACTION, userInteraction);
        return this;
    }

    @Override
    public <T> boolean contains(@NonNull Key<T> key) {
        return this.eventHelperMap.contains(key);
    }

    @Override
    public void clear() {
        this.eventHelperMap.clear();
    }

    @Override
    public <T> T put(@NonNull Key<T> key, T value) {
        // Returns whatever the helper's put returns for this key.
        return this.eventHelperMap.put(key, value);
    }

    @Override
    public <T> T get(@NonNull Key<T> key) {
        return this.eventHelperMap.get(key);
    }

    @Override
    public int size() {
        return this.eventHelperMap.size();
    }

    @Override
    public boolean isEmpty() {
        return this.eventHelperMap.isEmpty();
    }
}
