/*
 * Describes an ad play as telemetry, requiring non-null media and break items and recording the
 * ad's AdPosition; type() reports AD_PLAY_EVENT.
 */
package com.dratemex.mobile.client.android.analytics.events.player

import com.dratemex.mobile.client.android.commondatautils.AdPosition
import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem

/**
 * adPosition is the only field this event adds over the base class.
 */
class AdPlayTelemetryEvent(
    mediaItem: MediaItem<*, *, *, *, *, *>,
    breakItem: BreakItem,
    val adPosition: AdPosition
) : TelemetryEventWithMediaItem(mediaItem, breakItem) {
    override fun type(): String {
        return TelemetryEventType.AD_PLAY_EVENT.toString()
    }

    // Not forwarded to the collector.
    override fun processTelemetryEvent(analyticsCollector: AnalyticsCollector?) {
    }
}
