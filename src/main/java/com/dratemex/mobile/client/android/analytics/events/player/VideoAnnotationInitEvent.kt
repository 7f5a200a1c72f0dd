/*
 * Telemetry event for annotation setup, reporting how many annotations exist, an app context
 * string, annotation type and playback time, with media item and break passed upward.
 */
package com.dratemex.mobile.client.android.analytics.events.player

import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem

class VideoAnnotationInitEvent(val annotationCount: Int, val appContext: String, mediaItemStar: MediaItem<*, *, *, *, *, *>,
                               breakItem: BreakItem, val annotationType: String, val playbackTime: Int) :
    TelemetryEventWithMediaItem(mediaItemStar, breakItem) {

    /**
     * Passing this picks the collector overload for this concrete class.
     */
    override fun processTelemetryEvent(analyticsCollector: AnalyticsCollector) {
        analyticsCollector.processTelemetryEvent(this)
    }

    /**
     * The type string is taken from the enum constant's toString().
     */
    override fun type() = TelemetryEventType.VIDEO_ANNOTATION_INIT_EVENT.toString()
}
