/*
 * Telemetry event marking an annotation ready, holding annotation type and playback time, with
 * media item and break forwarded to the base class.
 */
package com.dratemex.mobile.client.android.analytics.events.player

import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem

class VideoAnnotationReadyEvent(mediaItemStar: MediaItem<*, *, *, *, *, *>, breakItem: BreakItem,
                                val annotationType: String, val playbackTime: Int) :
    TelemetryEventWithMediaItem(mediaItemStar, breakItem) {

    /**
     * Passing this selects the collector overload for this concrete class.
     */
    override fun processTelemetryEvent(analyticsCollector: AnalyticsCollector) {
        analyticsCollector.processTelemetryEvent(this)
    }

    override fun type() = TelemetryEventType.VIDEO_ANNOTATION_READY_EVENT.toString()
}
