/*
 * A telemetry event with no data of its own. Its type string is CLEAR_VIDEO_SURFACE, and it
 * dispatches itself to the collector.
 */
package com.dratemex.mobile.client.android.analytics.events.player;


/**
 * The player let go of its video surface.
 */
public class ClearVideoSurfaceEvent extends TelemetryEvent {


    public ClearVideoSurfaceEvent() {
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector analyticsCollector) {
        // Passing this lets Java choose the collector overload that best matches this exact class.
        analyticsCollector.processTelemetryEvent(this);
    }

    @Override
    public String type() {
        return TelemetryEventType.CLEAR_VIDEO_SURFACE.toString();
    }

    @Override
    public String toString() {
        return "ClearVideoSurfaceEvent{" + "} " + super.toString();
    }
}
