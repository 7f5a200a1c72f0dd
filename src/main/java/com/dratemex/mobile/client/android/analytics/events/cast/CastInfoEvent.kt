/*
 * Carries a cast error code and error string, both non-null, as a telemetry event alongside the
 * optional media and break items kept by the base class. type() reports CAST_INFO_EVENT, and
 * processTelemetryEvent forwards the event to the collector when one is given.
 */
package com.dratemex.mobile.client.android.analytics.events.cast

import com.dratemex.mobile.client.android.analytics.events.player.AnalyticsCollector
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEventType
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEventWithMediaItem
import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem

import kotlin.jvm.JvmOverloads

class CastInfoEvent @JvmOverloads constructor(
        mediaItem: MediaItem<*, *, *, *, *, *>?,
        breakItem: BreakItem?,
        val errorCode: String,
        val errorString: String)
    : TelemetryEventWithMediaItem(mediaItem, breakItem) {

    override fun type(): String = TelemetryEventType.CAST_INFO_EVENT.toString()

    override fun processTelemetryEvent(analyticsCollector: AnalyticsCollector?) {
        // A null collector leaves the event unprocessed.
        analyticsCollector?.processTelemetryEvent(this)
    }

    /**
     * Each value is single-quoted, and the base class's string is appended after the closing
     * brace.
     */
    override fun toString(): String {
        return StringBuilder().append("CastWarnEvent{")
                .append("errorCode='").append(errorCode).append('\'')
                .append(", errorString='").append(errorString).append('\'')
                .append(" } ").append(super.toString()).toString()
    }
}
