/*
 * Records one playback stall as an immutable telemetry event. The constructor captures the
 * timeout, the play position and the time stalled so far, all in milliseconds, and the getters
 * only read them back. processTelemetryEvent then hands the event to an AnalyticsCollector.
 */
package com.dratemex.mobile.client.android.analytics.events.player;

public class VideoStalledEvent extends TelemetryEvent {
    /**
     * Timeout in milliseconds, stored as passed; the constructor checks neither this nor any other
     * field for range or sign.
     */
    private long videoTimeoutMs;
    /**
     * Playback time at which the video stalled.
     */
    private long currentPlayTimeMs;
    /**
     * Time it elapsed from when the video started stalling.
     */
    private long timeAfterStallStartMs;

    private EventSourceType eventSourceType;


    /**
     * Argument order matches field order: timeout, play position, time since the stall began, then
     * the source type.
     */
    public VideoStalledEvent(long videoTimeoutMs, long currentPlayTimeMs, long timeAfterStallStartMs, EventSourceType eventSourceType) {
        this.videoTimeoutMs = videoTimeoutMs;
        this.currentPlayTimeMs = currentPlayTimeMs;
        this.timeAfterStallStartMs = timeAfterStallStartMs;
        this.eventSourceType = eventSourceType;
    }

    public long getCurrentPlayTimeMs() {
        return currentPlayTimeMs;
    }

    public EventSourceType getSrcEventType() {return  eventSourceType;}

    public long getTimeAfterStallStartMs() {
        return timeAfterStallStartMs;
    }

    public long getVideoTimeoutMs() {
        return videoTimeoutMs;
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector analyticsCollector) {
        analyticsCollector.processTelemetryEvent(this);
    }

    @Override
    public String type() {
        return TelemetryEventType.VIDEO_STALLED.toString();
    }

    @Override
    public String toString() {
        // Prints the three timing fields, then appends whatever TelemetryEvent's own toString
        // returns.
        return "VideoStalledEvent{" +
                "videoTimeoutMs=" + videoTimeoutMs +
                ", currentPlayTimeMs=" + currentPlayTimeMs +
                ", timeAfterStallStartMs=" + timeAfterStallStartMs +
                " } " + super.toString();
    }
}
