/*
 * Telemetry event for a shown video annotation. It carries the annotation index, the player enter
 * time, display params and the shared annotation params.
 */
package com.dratemex.mobile.client.android.analytics.events.player

import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem

class VideoAnnotationDisplayEvent(
    val annotationIndex:Int,
    val playerEnterAnnotationTime:Int,
    val videoAnnotationDisplayParams: VideoAnnotationDisplayParams,
    val mediaItemStar: MediaItem<*, *, *, *, *, *>,
    breakItem: BreakItem,
    val videoAnnotationCommonParams: VideoAnnotationCommonParams
) : TelemetryEventWithMediaItem(mediaItemStar,breakItem) {

    /**
     * Works like the click event: passing this selects the collector overload for this class.
     */
    override fun processTelemetryEvent(analyticsCollector: AnalyticsCollector) {
        analyticsCollector.processTelemetryEvent(this)
    }

    /**
     * Reports the display event type as the enum constant's string.
     */
    override fun type(): String = TelemetryEventType.VIDEO_ANNOTATION_DISPLAY_EVENT.toString()

}
