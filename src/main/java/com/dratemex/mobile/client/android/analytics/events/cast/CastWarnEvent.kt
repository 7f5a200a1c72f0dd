/*
 * Reports a cast warning as CAST_WARN_EVENT: a non-null error code and error string travel with
 * the optional media and break items held by the base class, and processTelemetryEvent forwards
 * the event when a collector is present.
 */
package com.dratemex.mobile.client.android.analytics.events.cast

import com.dratemex.mobile.client.android.analytics.events.player.AnalyticsCollector
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEventType
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEventWithMediaItem
import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem

import kotlin.jvm.JvmOverloads

class CastWarnEvent @JvmOverloads constructor(
    mediaItem: MediaItem<*, *, *, *, *, *>?,
    breakItem: BreakItem?,
    val errorCode: String,
    val errorString: String
) : TelemetryEventWithMediaItem(mediaItem, breakItem) {
    override fun type(): String = TelemetryEventType.CAST_WARN_EVENT.toString()

    override fun processTelemetryEvent(analyticsCollector: AnalyticsCollector?) {
        // Skipped silently if the collector is null.
        analyticsCollector?.processTelemetryEvent(this)
    }

    override fun toString(): String {
        // Puts the code and string in single quotes, then appends the base class's string.
        return StringBuilder().append("CastErrorEvent{")
            .append("errorCode='").append(errorCode).append('\'')
            .append(", errorString='").append(errorString).append('\'')
            .append(" } ").append(super.toString()).toString()
    }
}
