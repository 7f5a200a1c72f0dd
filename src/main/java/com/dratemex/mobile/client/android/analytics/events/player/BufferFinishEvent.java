/*
 * Marks the end of buffering and carries no fields. The decorator has no branch for it, so the
 * event only gets the sessions stamped on it before it is broadcast.
 */
package com.dratemex.mobile.client.android.analytics.events.player;


/**
 * Playback finished buffering.
 */
public class BufferFinishEvent extends TelemetryEvent {


    public BufferFinishEvent() {
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector analyticsCollector) {
        analyticsCollector.processTelemetryEvent(this);
    }

    @Override
    public String type() {
        return TelemetryEventType.BUFFER_FINISH.toString();
    }

    @Override
    public String toString() {
        return "BufferFinishEvent{" + "} " + super.toString();
    }
}
