/*
 * Telemetry event for leaving an annotation, recording its index, the player time and the
 * annotation end time, plus common parameters, with media item and break sent to the base class.
 */
package com.dratemex.mobile.client.android.analytics.events.player

import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem

/**
 * Both times are Ints with no unit stated here, so callers must pass them in one consistent unit.
 */
class VideoAnnotationExitEvent(val annotationIndex: Int, val playerTimeWhenCueExists: Int, val annotationSapiEndTime: Int,
                               mediaItemStar: MediaItem<*, *, *, *, *, *>, breakItem: BreakItem,
                               val videoAnnotationCommonParams: VideoAnnotationCommonParams) :
    TelemetryEventWithMediaItem(mediaItemStar, breakItem) {

    /**
     * The collector overload is selected at compile time from this concrete class.
     */
    override fun processTelemetryEvent(analyticsCollector: AnalyticsCollector) {
        analyticsCollector.processTelemetryEvent(this)
    }

    override fun type() = TelemetryEventType.VIDEO_ANNOTATION_EXIT_EVENT.toString()
}
