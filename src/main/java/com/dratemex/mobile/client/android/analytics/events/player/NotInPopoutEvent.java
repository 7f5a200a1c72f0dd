/*
 * Has no fields; its class alone selects the collector overload, and type() names it
 * NOT_IN_POPOUT.
 */
package com.dratemex.mobile.client.android.analytics.events.player;

/**
 * Indicates that telemetry should exit popout
 *
 */
public class NotInPopoutEvent extends TelemetryEvent {

    @Override
    public void processTelemetryEvent(AnalyticsCollector collector) {
        collector.processTelemetryEvent(this);
    }

    @Override
    public String toString() {
        // The empty braces show that the event has no state of its own.
        return "NotInPopoutEvent{}" + " " + super.toString();
    }

    @Override
    public String type() {
        return TelemetryEventType.NOT_IN_POPOUT.toString();
    }
}
