/*
 * Turns player telemetry into measurement events for the media item currently set on it. onEvent
 * drops events when no item is set, when the instance is disabled, when an ad is playing, or when
 * the event names another item. A playing flag then decides whether play, setPlayheadPosition,
 * stop or end is sent. send flattens the item, the app registration and the playhead into a string
 * map for the listener.
 */
package com.dratemex.mobile.client.android.nielsen

import android.content.Context
import com.dratemex.mobile.client.android.analytics.TelemetryListener
import com.dratemex.mobile.client.android.analytics.events.player.PauseRequestedEvent
import com.dratemex.mobile.client.android.analytics.events.player.PlayingEvent
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEventWithMediaItem
import com.dratemex.mobile.client.android.analytics.events.player.VideoCompletedEvent
import com.dratemex.mobile.client.android.analytics.events.player.VideoProgressEvent
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem

/**
 * Nielsen measurement of the content of one player: play, playhead, pause and end of the media
 * item set on it become Nielsen events (with the app's registration), handed to the listener.
 * Ads and other media items are not measured; a disabled instance measures nothing.
 */
class NielsenAnalytics(
    context: Context,
    val params: NielsenParams,
    private val eventListener: EventListener
) : TelemetryListener {

    /**
     * The default does nothing, so a listener overrides onEvent only when it wants the maps.
     */
    interface EventListener {
        fun onEvent(data: Map<String, String>) {}
    }

    private val packageName: String = context.packageName

    var mediaItem: MediaItem<*, *, *, *, *, *>? = null

    var isDisabled = false
        private set

    private var playing = false

    /**
     * Disabling also clears the playing flag, so after re-enabling, the next PlayingEvent sends
     * play again.
     */
    fun disable(disabled: Boolean) {
        isDisabled = disabled
        if (disabled) {
            playing = false
        }
    }

    override fun onEvent(event: TelemetryEvent) {
        val item = mediaItem ?: return
        if (isDisabled || event.isPlayingAd) return
        // Events that name no media item pass this check; only an event naming a different item is
        // dropped.
        if (event is TelemetryEventWithMediaItem && event.mediaItem != null && !item.isSameAs(event.mediaItem)) return
        when (event) {
            is PlayingEvent -> if (!playing) {
                playing = true
                send("play", item, event)
            }
            is VideoProgressEvent -> if (playing) send("setPlayheadPosition", item, event)
            is PauseRequestedEvent -> if (playing) {
                playing = false
                send("stop", item, event)
            }
            is VideoCompletedEvent -> {
                // Unlike stop, end is sent even when no play was sent before, and it always leaves
                // the flag cleared.
                playing = false
                send("end", item, event)
            }
        }
    }

    /**
     * Null registration fields and a missing asset id or title become empty strings. Length is the
     * duration truncated to a whole number, so a duration of 125.7 gives "125". Playhead is the
     * raw position in milliseconds divided by 1000.
     */
    private fun send(name: String, item: MediaItem<*, *, *, *, *, *>, event: TelemetryEvent) {
        val data = linkedMapOf(
            "event" to name,
            "appid" to (params.appId ?: ""),
            "appname" to (params.appName ?: ""),
            "appversion" to (params.appVersion ?: ""),
            "package" to packageName,
            "assetid" to (item.mediaItemIdentifier?.id ?: ""),
            "title" to (item.metaData?.title ?: ""),
            "length" to ((item.metaData?.duration ?: 0f).toLong()).toString(),
            "playhead" to (event.rawCurrentPositionMs / 1000).toString(),
            "type" to if (event.isLive) "live" else "content"
        )
        eventListener.onEvent(data)
    }
}
