/*
 * Builds a fluent, deprecated map of analytics event settings on top of TypeSafeMap, keyed by
 * Config.EventParam constants. Every setter writes one key through the inherited put and returns
 * this, so a caller chains only the values it needs after withDefaults.
 */
package com.quatador.mobile.analytics.helper;

import androidx.annotation.NonNull;

import com.quatador.mobile.analytics.Config;
import com.quatador.mobile.analytics.TypeSafeMap;

import java.util.List;
import java.util.Map;

@SuppressWarnings("SpellCheckingInspection")
@Deprecated
public final class EventParamMap extends TypeSafeMap {

    /**
     * @return param map with default values
     */
    @NonNull
    public static EventParamMap withDefaults() {
        // The defaults mark the event as user-initiated, with reason USER_ANALYTICS and space id
        // 0; host name, linked views, priority, SDK name and custom params stay unset.
        return new EventParamMap()
                .userInteraction(true)
                .reasonCode(Config.ReasonCode.USER_ANALYTICS)
                .eventSpaceId(0);
    }

    @NonNull
    public EventParamMap customParams(Map<String, ?> customDimens) {
        put(Config.EventParam.CUSTOM_PARAMS, customDimens);
        return this;
    }

    @NonNull
    public EventParamMap eventSpaceId(long eventSpaceId) {
        put(Config.EventParam.SPACE_ID, eventSpaceId);
        return this;
    }

    @NonNull
    public EventParamMap hostName(String hostName) {
        put(Config.EventParam.LOG_DIRECT_HOST_NAME, hostName);
        return this;
    }

    @NonNull
    public EventParamMap linkedViews(List<Map<String, String>> linkedViews) {
        put(Config.EventParam.LINKED_VIEWS, linkedViews);
        return this;
    }

    @NonNull
    public EventParamMap paramPriority(List<String> paramPriority) {
        put(Config.EventParam.PARAM_PRIORITY, paramPriority);
        return this;
    }

    @NonNull
    public EventParamMap reasonCode(Config.ReasonCode reasonCode) {
        put(Config.EventParam.REASON_CODE, reasonCode);
        return this;
    }

    @NonNull
    public EventParamMap sdkName(String sdkName){
        put(Config.EventParam.SDK_NAME,sdkName);
         return this;
     }

    @NonNull
    public EventParamMap userInteraction(boolean userInteraction) {
        put(Config.EventParam.USER_INTERACTION, userInteraction);
        return this;
    }
}
