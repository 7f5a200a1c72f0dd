package com.dratemex.mobile.client.android.analytics.events.player;


/**
 * Playback began.
 */
public class PlaybackBegunEvent extends TelemetryEvent {

    private final long timeMs;

    public PlaybackBegunEvent(long timeMs) {
        this.timeMs = timeMs;
    }

    public long getTimeMs() {
        return timeMs;
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector analyticsCollector) {
        // the collectors have no handler for this event; listeners read it by its type
    }

    @Override
    public String type() {
        return TelemetryEventType.PLAYBACK_BEGUN.toString();
    }

    @Override
    public String toString() {
        return "PlaybackBegunEvent{" + "timeMs=" + timeMs + "} " + super.toString();
    }
}
