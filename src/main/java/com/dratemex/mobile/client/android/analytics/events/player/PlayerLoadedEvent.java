/*
 * Reports that the player has loaded, with the load time in milliseconds, and dispatches to the
 * collector's PlayerLoadedEvent overload.
 */
package com.dratemex.mobile.client.android.analytics.events.player;

public class PlayerLoadedEvent extends TelemetryEvent {
    private long loadedTimeMs;

    public PlayerLoadedEvent(long loadedTimeMs) {
        this.loadedTimeMs = loadedTimeMs;
    }

    public long getLoadedTimeMs() {
        return loadedTimeMs;
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector telemetryProcessor) {
        telemetryProcessor.processTelemetryEvent(this);
    }

    @Override
    public String toString() {
        // The time is printed before the base description from super.toString().
        return "PlayerLoadedEvent{" +
                "loadedTimeMs=" + loadedTimeMs + " } " + super.toString();
    }

    @Override
    public String type() {
        return TelemetryEventType.PLAYER_LOADED.toString();
    }
}
