/*
 * Telemetry event recording that playback of a media item ended early while a break item was
 * attached, carrying the exit position in milliseconds. It reports the
 * VIDEO_INCOMPLETE_WITH_BREAK_ITEM type and prints its own field before the base class
 * description.
 */
package com.dratemex.mobile.client.android.analytics.events.player

import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem

/**
 * playbackExitTimeMs is kept exactly as given, and breakItem is non-null here, unlike in the
 * progress and volume events.
 */
class VideoIncompleteWithBreakItemEvent(mediaItem: MediaItem<*, *, *, *, *, *>,
                                        breakItem: BreakItem,
                                        val playbackExitTimeMs: Long) : TelemetryEventWithMediaItem(mediaItem, breakItem) {
    override fun processTelemetryEvent(analyticsCollector: AnalyticsCollector) {

    }

    override fun type(): String {
        return TelemetryEventType.VIDEO_INCOMPLETE_WITH_BREAK_ITEM.toString()
    }

    override fun toString(): String {
        val builder: StringBuilder = StringBuilder()
        builder.append("VideoIncompleteEventWithBreakItem{")
        builder.append("playbackExitTimeMs=")
        builder.append(playbackExitTimeMs)
        builder.append(" } ")
        builder.append(super.toString())
        return builder.toString()

    }
}
