/*
 * A marker event with no data; dispatch selects the collector's OMDisabledEvent overload, and
 * type() reports OM_DISABLED.
 */
package com.dratemex.mobile.client.android.analytics.events.player;

/**
 * Event that signals that OM is disabled
 *
 */
public class OMDisabledEvent extends TelemetryEvent {
    @Override
    public void processTelemetryEvent(AnalyticsCollector collector) {
        collector.processTelemetryEvent(this);
    }

    @Override
    public String toString() {
        // Only the base description follows the empty braces, because the class holds no fields.
        return "OMDisabledEvent{}" + " " + super.toString();
    }

    @Override
    public String type() {
        return TelemetryEventType.OM_DISABLED.toString();
    }
}
