/*
 * Records a change in cast connection state as a telemetry event, carrying whether the cast
 * session is connected and a playback position next to the optional media and break items held by
 * the base class. type() reports CAST_CONN_CHANGE_EVENT, and processTelemetryEvent passes the
 * event itself to the collector.
 */
package com.dratemex.mobile.client.android.analytics.events.cast

import com.dratemex.mobile.client.android.analytics.events.player.AnalyticsCollector
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEventType
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEventWithMediaItem
import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem

import kotlin.jvm.JvmOverloads

class CastConnectionEvent @JvmOverloads constructor(
        mediaItem: MediaItem<*, *, *, *, *, *>?,
        breakItem: BreakItem?,
        val isConnected: Boolean,
        val position: Long)
    : TelemetryEventWithMediaItem(mediaItem, breakItem) {

    override fun type(): String = TelemetryEventType.CAST_CONN_CHANGE_EVENT.toString()

    override fun processTelemetryEvent(analyticsCollector: AnalyticsCollector?) {
        // With a null collector the safe call does nothing, so the event is dropped without error.
        analyticsCollector?.processTelemetryEvent(this)
    }

    /**
     * Both values are wrapped in single quotes and the base class's own string follows the closing
     * brace, so a position of 5000 appears as position='5000'.
     */
    override fun toString(): String {
        return StringBuilder()
                .append("CastConnectionEvent{connected='")
                .append(isConnected)
                .append('\'')
                .append(", position='")
                .append(position)
                .append('\'')
                .append(" } ")
                .append(super.toString())
                .toString()
    }
}
