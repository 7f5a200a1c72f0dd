/*
 * Reports that playback of a media item was exited. It holds the exit time and the source that
 * caused the exit, alongside the media item and break item given to the base class, and it
 * dispatches to the collector's VideoIncompleteEvent overload. type() always reports
 * VIDEO_INCOMPLETE, whatever break item is passed.
 */
package com.dratemex.mobile.client.android.analytics.events.player;

import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;

public class VideoIncompleteEvent extends TelemetryEventWithMediaItem {

    /**
     * The time, in ms, when the video was exited from the player.
     */
    private long playbackExitTimeMs;

    /**
     * The source event type due to which the video was exited from playback.
     */
    private EventSourceType eventSourceType;

    public VideoIncompleteEvent(MediaItem mediaItem,
                                BreakItem breakItem,
                                long playbackExitTimeMs,
                                EventSourceType eventSourceType) {
        super(mediaItem, breakItem);
        this.playbackExitTimeMs = playbackExitTimeMs;
        this.eventSourceType = eventSourceType;
    }

    public long getPlaybackExitTimeMs() {
        return playbackExitTimeMs;
    }

    public EventSourceType getSrcEventType() {
        return eventSourceType;
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector analyticsCollector) {
        analyticsCollector.processTelemetryEvent(this);
    }

    @Override
    public String toString() {
        // Prints only the exit time and the superclass state; the source type is read through
        // getSrcEventType.
        return "VideoIncompleteEvent" + "{" + "playbackExitTimeMs=" + playbackExitTimeMs + " } " + super.toString();
    }

    @Override
    public String type() {
        return TelemetryEventType.VIDEO_INCOMPLETE.toString();
    }

}
