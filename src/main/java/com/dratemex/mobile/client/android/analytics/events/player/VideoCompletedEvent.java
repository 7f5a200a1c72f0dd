/*
 * Marks that a media item finished playing, stamping the completion time in milliseconds. The
 * media item and break item are passed to the base class. It dispatches to the collector's
 * VideoCompletedEvent overload.
 */
package com.dratemex.mobile.client.android.analytics.events.player;

import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;

public class VideoCompletedEvent extends TelemetryEventWithMediaItem {

    /**
     * This field has no getter; within this class only toString reads it.
     */
    private long completedTimeMs;

    public VideoCompletedEvent(MediaItem mediaItem, BreakItem breakItem, long completedTimeMs) {
        super(mediaItem, breakItem);
        this.completedTimeMs = completedTimeMs;
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector analyticsCollector) {
        analyticsCollector.processTelemetryEvent(this);
    }

    @Override
    public String toString() {
        return "VideoCompletedEvent" + "{" + "completedTimeMs=" + completedTimeMs + " } " + super.toString();
    }

    @Override
    public String type() {
        return TelemetryEventType.VIDEO_COMPLETED.toString();
    }

}
