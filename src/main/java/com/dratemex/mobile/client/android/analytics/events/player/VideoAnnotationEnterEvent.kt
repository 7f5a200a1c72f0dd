/*
 * Telemetry event for entering an annotation: a sequence counter, the annotation index, start-time
 * and common parameter objects, plus media item and break for the base class.
 */
package com.dratemex.mobile.client.android.analytics.events.player

import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem

/**
 * The start times arrive as one VideoAnnotationStartTimeParams object rather than as separate
 * Ints.
 */
class VideoAnnotationEnterEvent(val annotationSequenceCounter: Int, val annotationIndex: Int,
                                val videoAnnotationStartTimeParams: VideoAnnotationStartTimeParams,
                                mediaItemStar: MediaItem<*, *, *, *, *, *>, breakItem: BreakItem,
                                val videoAnnotationCommonParams: VideoAnnotationCommonParams) :
    TelemetryEventWithMediaItem(mediaItemStar, breakItem) {

    /**
     * Dispatches with this event's static type, so the collector overload is chosen by this
     * concrete class.
     */
    override fun processTelemetryEvent(analyticsCollector: AnalyticsCollector) {
        analyticsCollector.processTelemetryEvent(this)
    }

    /**
     * The type string comes from the enum constant's toString().
     */
    override fun type() = TelemetryEventType.VIDEO_ANNOTATION_ENTER_EVENT.toString()
}
