/*
 * Reports a content change during playback. It tags the change with an integer content type plus
 * the current media and break items, then dispatches itself to the collector's matching overload.
 */
package com.dratemex.mobile.client.android.analytics.events.player;

import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;

/**
 * @hide
 */
public class ContentChangedEvent extends TelemetryEventWithMediaItem {
    /**
     * The content type is kept as given; no range or allowed values are checked here.
     */
    private final int contentType;
    /**
     * Both items are also passed to the superclass; these local copies are what toString prints
     * before it appends super.toString().
     */
    private final MediaItem mediaItem;
    private final BreakItem breakItem;

    public ContentChangedEvent(int contentType, MediaItem mediaItem, BreakItem breakItem) {
        super(mediaItem, breakItem);
        this.contentType = contentType;
        this.mediaItem = mediaItem;
        this.breakItem = breakItem;
    }

    public int getContentType() {
        return contentType;
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector collector) {
        collector.processTelemetryEvent(this);
    }

    @Override
    public String toString() {
        return "ContentChangedEvent{" +
            "contentType=" + contentType +
            ", mediaItem=" + mediaItem +
            ", breakItem=" + breakItem +
            "} " + super.toString();
    }

    @Override
    public String type() {
        return TelemetryEventType.CONTENT_CHANGED.toString();
    }
}
