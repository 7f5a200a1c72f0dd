/*
 * Telemetry event for an annotation error, holding an error code and message with the annotation
 * type and playback time, and passing media item and break upward.
 */
package com.dratemex.mobile.client.android.analytics.events.player

import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem

/**
 * The first two parameters are the errorCode and then the errorString, both plain strings, so
 * swapping them still compiles.
 */
class VideoAnnotationErrorEvent(val errorCode: String, val errorString: String, mediaItemStar: MediaItem<*, *, *, *, *, *>,
                                breakItem: BreakItem, val annotationType: String, val playbackTime: Int) :
    TelemetryEventWithMediaItem(mediaItemStar, breakItem) {

    /**
     * Dispatch by static type selects the collector overload for this class.
     */
    override fun processTelemetryEvent(analyticsCollector: AnalyticsCollector) {
        analyticsCollector.processTelemetryEvent(this)
    }

    override fun type() = TelemetryEventType.VIDEO_ANNOTATION_ERROR_EVENT.toString()
}
