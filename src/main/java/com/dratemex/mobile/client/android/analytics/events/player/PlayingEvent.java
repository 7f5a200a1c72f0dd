/*
 * Signals that playback is under way for a media item and break item, both passed to the base
 * class. It hands itself to the collector's PlayingEvent overload.
 */
package com.dratemex.mobile.client.android.analytics.events.player;

import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;

public class PlayingEvent extends TelemetryEventWithMediaItem {

    public PlayingEvent(MediaItem mediaItem, BreakItem breakItem) {
        super(mediaItem, breakItem);
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector analyticsCollector) {
        analyticsCollector.processTelemetryEvent(this);
    }

    @Override
    public String toString() {
        // The empty braces mean this event adds no fields of its own, so all detail comes from the
        // superclass toString.
        return "PlayingEvent" + "{" + "} " + super.toString();
    }

    @Override
    public String type() {
        return TelemetryEventType.PLAYING.toString();
    }

}
