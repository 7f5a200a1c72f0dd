/*
 * Records a play request with a time in milliseconds; unlike PauseRequestedEvent, it carries no
 * media or break item.
 */
package com.dratemex.mobile.client.android.analytics.events.player;

public class PlayRequestedEvent extends TelemetryEvent {
    /**
     * Set only by the constructor and returned unchanged by getRequestedTimeMs.
     */
    private long requestedTimeMs;

    public PlayRequestedEvent(long requestedTimeMs) {
        this.requestedTimeMs = requestedTimeMs;
    }

    public long getRequestedTimeMs() {
        return requestedTimeMs;
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector telemetryProcessor) {
        // Passing this with its concrete type makes the compiler pick the PlayRequestedEvent
        // overload.
        telemetryProcessor.processTelemetryEvent(this);
    }

    @Override
    public String toString() {
        return "PlayRequestedEvent{" +
                "requestedTimeMs=" + requestedTimeMs + " } " + super.toString();
    }

    @Override
    public String type() {
        return TelemetryEventType.PLAY_REQUESTED.toString();
    }
}
