/*
 * Marks the start of buffering and carries no fields. The decorator does not change any state for
 * it; it only stamps the sessions on it and forwards it.
 */
package com.dratemex.mobile.client.android.analytics.events.player;


/**
 * Playback started buffering.
 */
public class BufferStartEvent extends TelemetryEvent {


    public BufferStartEvent() {
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector analyticsCollector) {
        analyticsCollector.processTelemetryEvent(this);
    }

    @Override
    public String type() {
        return TelemetryEventType.BUFFER_START.toString();
    }

    @Override
    public String toString() {
        return "BufferStartEvent{" + "} " + super.toString();
    }
}
