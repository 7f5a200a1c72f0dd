/*
 * Reports that an ad started, carrying its duration and start time alongside the media item and
 * break item held by the base class. processTelemetryEvent passes the event to the collector;
 * type() gives the AD_START_EVENT name, and toString adds the two times ahead of the base class's
 * fields.
 */
package com.dratemex.mobile.client.android.analytics.events;

import com.dratemex.mobile.client.android.analytics.events.player.AnalyticsCollector;
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEventType;
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEventWithMediaItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;

/**
 * An ad of the current break item started playing.
 */
public class AdStartEvent extends TelemetryEventWithMediaItem {

    private final long durationMs;
    private final long startTimeMs;

    public AdStartEvent(MediaItem mediaItem, BreakItem breakItem, long durationMs, long startTimeMs) {
        super(mediaItem, breakItem);
        this.durationMs = durationMs;
        this.startTimeMs = startTimeMs;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public long getStartTimeMs() {
        return startTimeMs;
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector analyticsCollector) {
        // Here `this` has the static type AdStartEvent, so Java's overload resolution picks the
        // collector's most specific processTelemetryEvent for it.
        analyticsCollector.processTelemetryEvent(this);
    }

    @Override
    public String type() {
        return TelemetryEventType.AD_START_EVENT.toString();
    }

    @Override
    public String toString() {
        return "AdStartEvent{" + "durationMs=" + durationMs + ", startTimeMs=" + startTimeMs + "} " + super.toString();
    }
}
