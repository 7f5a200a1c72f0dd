package com.dratemex.mobile.client.android.player

import com.dratemex.mobile.client.android.analytics.events.player.AdCompleteTelemetryEvent
import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem
import com.dratemex.mobile.client.android.mediaitemprovider.data.LiveInStreamBreakItem
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem
import com.dratemex.mobile.client.android.player.listeners.PlaybackEventListener

/*
 * This event emitter emits an adComplete event for VOD playouts only.
 * The adComplete event is emitted when a break item has finished playing.
 */
class AdCompleteVODTelemetryEventEmitter(val vdmsPlayer: VDMSPlayer) : PlaybackEventListener {
    companion object {
        val TAG = "AdCompVODEventEmitter"
    }

    var lastBreakItem: BreakItem? = null
    var lastMediaItem: MediaItem<*, *, *, *, *, *>? = null
    var isInAdPlaybackErrorState = false

    override fun onContentChanged(
        contentType: Int,
        mediaItem: MediaItem<*, *, *, *, *, *>?,
        breakItem: BreakItem?
    ) {
        // When a break item is changed and it isn't skipped, an ad completed event is fired
        lastBreakItem?.let { lastBreakItem ->
            if (lastBreakItem != breakItem
                && lastBreakItem.groupKey != "AD_SKIPPED") {
                maybeLogAdCompletedEventForVod(lastBreakItem)
            }
        }
        // This must come after the logging above, so the event uses the media item that was
        // current during the finished break.
        lastBreakItem = breakItem
        lastMediaItem = mediaItem ?: lastMediaItem

        // MediaItem is also tracked
        mediaItem?.let { mediaItem ->
            if (mediaItem != lastMediaItem) {
                lastMediaItem = mediaItem
            }
        }
    }

    /**
     * Clearing lastBreakItem means an aborted playback logs no completion on the next content
     * change.
     */
    override fun onPlayIncomplete() {
        lastMediaItem = null
        lastBreakItem = null
        isInAdPlaybackErrorState = false
    }

    override fun onPlaybackFatalErrorEncountered(category: String?, detail: String?) {
        // Any error, fatal or not, stops the current break from being logged as watched.
        isInAdPlaybackErrorState = true
    }

    override fun onPlaybackNonFatalErrorEncountered(category: String?, detail: String?) {
        isInAdPlaybackErrorState = true
    }

    fun maybeLogAdCompletedEventForVod(breakItem: BreakItem) {
        // The flag is cleared on every path, so an error only affects the break in progress.
        if (breakItem is LiveInStreamBreakItem || isInAdPlaybackErrorState) {
            // don't report anything for live ads or if an error occurred during the current break item.
            isInAdPlaybackErrorState = false
            return
        }
        vdmsPlayer.logEvent(
            AdCompleteTelemetryEvent(
                lastMediaItem,
                breakItem,
                "AD_WATCHED"
            )
        )
        isInAdPlaybackErrorState = false
    }
}
