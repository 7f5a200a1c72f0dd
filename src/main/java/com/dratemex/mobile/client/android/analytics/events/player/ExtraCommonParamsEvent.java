/*
 * Carries a string map to the collector and reports the EXTRA_COMMON_PARAMS type. It computes
 * nothing itself.
 */
package com.dratemex.mobile.client.android.analytics.events.player;


/**
 * Extra parameters to send with every later beacon.
 */
public class ExtraCommonParamsEvent extends TelemetryEvent {

    private final java.util.Map<String, String> params;

    public ExtraCommonParamsEvent(java.util.Map<String, String> params) {
        // The map reference is kept as given, not copied, so later changes by the caller show
        // through getParams().
        this.params = params;
    }

    public java.util.Map<String, String> getParams() {
        return params;
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector analyticsCollector) {
        // Java picks the collector overload by the static type of this, so the collector's
        // matching handler receives the map.
        analyticsCollector.processTelemetryEvent(this);
    }

    @Override
    public String type() {
        return TelemetryEventType.EXTRA_COMMON_PARAMS.toString();
    }

    @Override
    public String toString() {
        return "ExtraCommonParamsEvent{" + "params=" + params + "} " + super.toString();
    }
}
