/*
 * Sends a skip-ad tap to the analytics collector as an AD_SKIP_TAP_EVENT, with non-null media and
 * break items stored by the base class.
 */
package com.dratemex.mobile.client.android.analytics.events.player

import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem

/**
 * This telemetry event is fired when user clicks on skip ad button
 */
class AdSkipButtonTapEvent(
    mediaItem: MediaItem<*, *, *, *, *, *>,
    breakItem: BreakItem,
) : TelemetryEventWithMediaItem(mediaItem, breakItem) {
    /**
     * The collector is non-null here, so the event is always passed on with no null check.
     */
    override fun processTelemetryEvent(analyticsCollector: AnalyticsCollector) {
        analyticsCollector.processTelemetryEvent(this)
    }

    override fun type(): String {
        return TelemetryEventType.AD_SKIP_TAP_EVENT.toString()
    }
}
