/*
 * A telemetry event of type POPOUT_BEGIN with no fields of its own. Only the session state
 * inherited from TelemetryEvent travels with it to the collector's PopoutBeginEvent overload.
 */
package com.dratemex.mobile.client.android.analytics.events.player;

public class PopoutBeginEvent extends TelemetryEvent {
    @Override
    public void processTelemetryEvent(AnalyticsCollector analyticsCollector) {
        analyticsCollector.processTelemetryEvent(this);
    }

    @Override
    public String toString() {
        return "PopoutBeginEvent" + "{" + "} " + super.toString();
    }

    @Override
    public String type() {
        return TelemetryEventType.POPOUT_BEGIN.toString();
    }
}
