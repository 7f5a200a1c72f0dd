/*
 * Telemetry event for a volume change at a playback position, with helpers that classify the start
 * and end volumes as muted or not. The media item and the break item may both be null.
 */
package com.dratemex.mobile.client.android.analytics.events.player

import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem

class VolumeChangedEvent(mediaItem: MediaItem<*, *, *, *, *, *>?,
                         breakItem: BreakItem?,
                         val currentPositionMs: Long,
                         val volumeBegin: Float,
                         val volumeEnd: Float) : TelemetryEventWithMediaItem(mediaItem, breakItem) {
    /**
     * True only when exactly one side is below the mute threshold: 0.5 to 0 gives true, while
     * 0.00005 to 0 gives false.
     */
    fun hasMuteStatusChanged() = isMuted(volumeBegin) != isMuted(volumeEnd)

    fun isEndVolumeMuted() = isMuted(volumeEnd)

    /**
     * Volumes below 0.0001 count as muted, so 0.00005 is muted while 0.001 is not.
     */
    fun isMuted(volume: Float) = volume < .0001

    override fun processTelemetryEvent(analyticsCollector: AnalyticsCollector) {
        analyticsCollector.processTelemetryEvent(this)
    }

    override fun toString(): String {
        return "VolumeChangedEvent{" +
                "currentPositionMs=" + currentPositionMs + ", " +
                "volumeBegin=" + volumeBegin + ", " +
                "volumeEnd=" + volumeEnd + '}' +
                super.toString()
    }

    override fun type(): String {
        return TelemetryEventType.VOLUME_CHANGE.toString()
    }
}
