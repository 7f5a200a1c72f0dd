/*
 * Telemetry event for a click on a video annotation: it holds the annotation index, action and
 * click data, plus the shared annotation params. The media and break items go to the base class.
 * Handling is done by the collector through processTelemetryEvent.
 */
package com.dratemex.mobile.client.android.analytics.events.player

import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem

class VideoAnnotationClickEvent(

    val annotationIndex: Int,
    val annotationAction: String,
    val annotationClickData: String,
    mediaItem: MediaItem<*, *, *, *, *, *>,
    breakItem: BreakItem,
    val videoAnnotationCommonParams: VideoAnnotationCommonParams
) : TelemetryEventWithMediaItem(mediaItem, breakItem) {

    /**
     * Calls the collector with this, so overload resolution picks the handler for this class.
     */
    override fun processTelemetryEvent(analyticsCollector: AnalyticsCollector) {
        analyticsCollector.processTelemetryEvent(this)
    }

    /**
     * The type string is the enum constant's toString.
     */
    override fun type(): String = TelemetryEventType.VIDEO_ANNOTATION_CLICK_EVENT.toString()

}
