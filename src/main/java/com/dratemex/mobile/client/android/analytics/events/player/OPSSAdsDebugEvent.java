/*
 * Wraps one ad session step name for the debug overlay and dispatches itself to the collector
 * under the OPSS type.
 */
package com.dratemex.mobile.client.android.analytics.events.player;


/**
 * Ad session step shown in the OPSS debug overlay.
 */
public class OPSSAdsDebugEvent extends TelemetryEvent {

    /**
     * Stored exactly as passed; nothing rejects null, and toString then prints "null".
     */
    private final String adsEvenetname;

    public OPSSAdsDebugEvent(String adsEvenetname) {
        this.adsEvenetname = adsEvenetname;
    }

    public String getAdsEvenetname() {
        return adsEvenetname;
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector analyticsCollector) {
        // Java picks the collector overload by the static type of this.
        analyticsCollector.processTelemetryEvent(this);
    }

    @Override
    public String type() {
        return TelemetryEventType.OPSS.toString();
    }

    @Override
    public String toString() {
        return "OPSSAdsDebugEvent{" + "adsEvenetname=" + adsEvenetname + "} " + super.toString();
    }
}
