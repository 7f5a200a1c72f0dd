/*
 * Telemetry event for a finished annotation, carrying annotation type and playback time alongside
 * the media item and break handed to the base class.
 */
package com.dratemex.mobile.client.android.analytics.events.player

import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem

class VideoAnnotationDoneEvent(mediaItemStar: MediaItem<*, *, *, *, *, *>, breakItem: BreakItem,
                               val annotationType: String, val playbackTime: Int) :
    TelemetryEventWithMediaItem(mediaItemStar, breakItem) {

    /**
     * Passing this resolves at compile time to the collector overload best matching this concrete
     * class.
     */
    override fun processTelemetryEvent(analyticsCollector: AnalyticsCollector) {
        analyticsCollector.processTelemetryEvent(this)
    }

    /**
     * The reported type string is whatever the enum constant's toString() yields.
     */
    override fun type() = TelemetryEventType.VIDEO_ANNOTATION_DONE_EVENT.toString()
}
