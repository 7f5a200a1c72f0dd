/*
 * Carries the new playback state and the previous one, which may be null. processTelemetryEvent
 * hands the event to the collector's overload for this class. type gives the
 * PLAYBACK_STATE_CHANGED name, and toString lists both states ahead of the base class's fields.
 */
package com.dratemex.mobile.client.android.analytics.events.corevideo

import com.dratemex.mobile.client.android.analytics.events.player.AnalyticsCollector
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEventType

/**
 * The playback state changed from previousPlaybackState to playbackState.
 */
class PlaybackStateChangedEvent(
    val playbackState: PlaybackState,
    val previousPlaybackState: PlaybackState?
) : TelemetryEvent() {

    override fun processTelemetryEvent(analyticsCollector: AnalyticsCollector) {
        analyticsCollector.processTelemetryEvent(this)
    }

    override fun type(): String = TelemetryEventType.PLAYBACK_STATE_CHANGED.toString()

    override fun toString(): String =
        "PlaybackStateChangedEvent{playbackState=$playbackState, previousPlaybackState=$previousPlaybackState} " + super.toString()
}
