/*
 * Reports the release of the player with a time in milliseconds; the value is fixed at
 * construction and read through getReleasedTimeMs.
 */
package com.dratemex.mobile.client.android.analytics.events.player;

public class PlayerReleasedEvent extends TelemetryEvent {
    private long releasedTimeMs;

    public PlayerReleasedEvent(long releasedTimeMs) {
        this.releasedTimeMs = releasedTimeMs;
    }

    public long getReleasedTimeMs() {
        return releasedTimeMs;
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector telemetryProcessor) {
        // Dispatch by concrete type reaches the PlayerReleasedEvent overload; a base-type
        // reference passed instead would match no overload in the collector.
        telemetryProcessor.processTelemetryEvent(this);
    }

    @Override
    public String toString() {
        return "PlayerReleasedEvent{" +
                "releasedTimeMs=" + releasedTimeMs + " } " + super.toString();
    }

    @Override
    public String type() {
        return TelemetryEventType.PLAYER_RELEASED.toString();
    }
}
