/*
 * Telemetry event for loading an annotation, recording the handler URL with annotation type and
 * playback time, plus media item and break for the base class.
 */
package com.dratemex.mobile.client.android.analytics.events.player

import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem

class VideoAnnotationLoadEvent(val handlerUrl: String, mediaItemStar: MediaItem<*, *, *, *, *, *>,
                               breakItem: BreakItem, val annotationType: String, val playbackTime: Int) :
    TelemetryEventWithMediaItem(mediaItemStar, breakItem) {

    /**
     * Overload choice on the collector follows this class's static type.
     */
    override fun processTelemetryEvent(analyticsCollector: AnalyticsCollector) {
        analyticsCollector.processTelemetryEvent(this)
    }

    /**
     * The type string is the enum constant's toString().
     */
    override fun type() = TelemetryEventType.VIDEO_ANNOTATION_LOAD_EVENT.toString()
}
