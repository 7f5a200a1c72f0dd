/*
 * An immutable record that the player began preparing a media item. It holds the preparing time
 * and whether play should start once ready, while the base class holds the media and break items.
 * It dispatches itself to the collector under the VIDEO_PREPARING type.
 */
package com.dratemex.mobile.client.android.analytics.events.player;

import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;

/**
 * The player started preparing the media item.
 */
public class VideoPreparingEvent extends TelemetryEventWithMediaItem {

    private final long preparingTimeMs;
    private final boolean playWhenReady;

    public VideoPreparingEvent(MediaItem mediaItem, BreakItem breakItem, long preparingTimeMs, boolean playWhenReady) {
        // Java requires the base constructor to run first; it stores both items without null
        // checks.
        super(mediaItem, breakItem);
        this.preparingTimeMs = preparingTimeMs;
        this.playWhenReady = playWhenReady;
    }

    public long getPreparingTimeMs() {
        return preparingTimeMs;
    }

    public boolean isPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector analyticsCollector) {
        analyticsCollector.processTelemetryEvent(this);
    }

    @Override
    public String type() {
        return TelemetryEventType.VIDEO_PREPARING.toString();
    }

    @Override
    public String toString() {
        return "VideoPreparingEvent{" + "preparingTimeMs=" + preparingTimeMs + ", playWhenReady=" + playWhenReady + "} " + super.toString();
    }
}
