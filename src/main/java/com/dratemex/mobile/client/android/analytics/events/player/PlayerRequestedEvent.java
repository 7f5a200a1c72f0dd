/*
 * Records the moment the player was requested as a telemetry event with one millisecond timestamp.
 * It reaches collectors through processTelemetryEvent, and type() reports the lowercase wire
 * string of PLAYER_REQUESTED.
 */
package com.dratemex.mobile.client.android.analytics.events.player;

public class PlayerRequestedEvent extends TelemetryEvent {

    public long requestedTimeMs;

    public PlayerRequestedEvent(long requestedTimeMs) {
        this.requestedTimeMs = requestedTimeMs;
    }

    public long getRequestedTimeMs() {
        return requestedTimeMs;
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector analyticsCollector) {
        // Java overload resolution picks the collector method that takes a PlayerRequestedEvent,
        // because that is the static type of this here.
        analyticsCollector.processTelemetryEvent(this);
    }

    @Override
    public String toString() {
        return "PlayerRequestedEvent" + "{" + "requestedTimeMs=" + requestedTimeMs + " } " + super.toString();
    }

    @Override
    public String type() {
        return TelemetryEventType.PLAYER_REQUESTED.toString();
    }

}
