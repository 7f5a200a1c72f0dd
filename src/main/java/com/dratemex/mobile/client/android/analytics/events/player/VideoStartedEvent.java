/*
 * An immutable snapshot taken when content playback starts: a duration, a start time, three
 * bitrate readings and a playback mode. The media and break items sit in the base class. It
 * dispatches itself to the collector under the VIDEO_STARTED type.
 */
package com.dratemex.mobile.client.android.analytics.events.player;

import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;

/**
 * Content playback started.
 */
public class VideoStartedEvent extends TelemetryEventWithMediaItem {

    /**
     * The constructor fixes these values, and no unit conversion happens in this class.
     */
    private final long durationMs;
    private final long startTimeMs;
    /**
     * The indicated, observed and max bitrates are stored separately, with no check that they
     * agree with one another.
     */
    private final long indicatedBitrateBps;
    private final long observedBitrateBps;
    private final long maxBitrateBps;
    /**
     * A free-form string; this class does not limit its values.
     */
    private final String playbackMode;

    /**
     * Takes eight arguments, and the three bitrates come in the order indicated, observed, max.
     * All three are longs, so swapping them still compiles.
     */
    public VideoStartedEvent(MediaItem mediaItem, BreakItem breakItem, long durationMs, long startTimeMs, long indicatedBitrateBps, long observedBitrateBps, long maxBitrateBps, String playbackMode) {
        super(mediaItem, breakItem);
        this.durationMs = durationMs;
        this.startTimeMs = startTimeMs;
        this.indicatedBitrateBps = indicatedBitrateBps;
        this.observedBitrateBps = observedBitrateBps;
        this.maxBitrateBps = maxBitrateBps;
        this.playbackMode = playbackMode;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public long getStartTimeMs() {
        return startTimeMs;
    }

    public long getIndicatedBitrateBps() {
        return indicatedBitrateBps;
    }

    public long getObservedBitrateBps() {
        return observedBitrateBps;
    }

    public long getMaxBitrateBps() {
        return maxBitrateBps;
    }

    public String getPlaybackMode() {
        return playbackMode;
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector analyticsCollector) {
        analyticsCollector.processTelemetryEvent(this);
    }

    @Override
    public String type() {
        return TelemetryEventType.VIDEO_STARTED.toString();
    }

    @Override
    public String toString() {
        return "VideoStartedEvent{" + "durationMs=" + durationMs + ", startTimeMs=" + startTimeMs + ", indicatedBitrateBps=" + indicatedBitrateBps + ", observedBitrateBps=" + observedBitrateBps + ", maxBitrateBps=" + maxBitrateBps + ", playbackMode=" + playbackMode + "} " + super.toString();
    }
}
