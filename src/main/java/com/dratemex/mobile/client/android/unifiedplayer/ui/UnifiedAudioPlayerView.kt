/*
 * An audio player view that turns media item failures and player error telemetry into either a
 * player retry or an error toast. Binding a player registers this view as both its telemetry
 * listener and its media item response listener. Errors then arrive through onLoadError, preload
 * or onEvent, and each path can reach handleMediaItemError, which only acts on SapiMediaItem
 * instances. In onEvent a known vsdk error category takes precedence, then the media item's Sapi
 * error, and a generic toast is shown only when neither applies.
 */
package com.dratemex.mobile.client.android.unifiedplayer.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.dratemex.mobile.client.android.analytics.TelemetryListener
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent
import com.dratemex.mobile.client.android.analytics.events.player.VideoErrorEvent
import com.dratemex.mobile.client.android.player.VDMSPlayer
import com.dratemex.mobile.client.android.player.extensions.MediaItemResponseCallback
import com.dratemex.mobile.client.android.player.extensions.MediaItemResponseListener
import com.dratemex.mobile.client.android.player.ui.audio.AudioPlayerView
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItem
import com.dratemex.mobile.client.android.unifiedplayer.ui.extension.onSapiError
import com.yahoo.mobile.client.android.yvideosdk.YVideoErrorCodes

import java.lang.ref.WeakReference

class UnifiedAudioPlayerView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : AudioPlayerView(context, attrs), MediaItemResponseListener, TelemetryListener {

    init {
        // Assign the default id only when none was set by XML or the caller, so an explicit id is
        // never overwritten.
        if (id == View.NO_ID) {
            id = R.id.unified_audio_player_view
        }
    }

    override fun onLoadSuccess(mediaItem: com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem<*, *, *, *, *, *>?) {
        //Do nothing
    }

    override fun onLoadError(mediaItem: com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem<*, *, *, *, *, *>?,
                             updateMediaItem: WeakReference<MediaItemResponseCallback>?) {
        handleMediaItemError(mediaItem)
    }

    override fun preload(mediaItem: com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem<*, *, *, *, *, *>?) {
        super.preload(mediaItem)
        // Checks the preloaded item for a Sapi error, so it gets the same retry-or-toast treatment
        // as an item that failed to load.
        handleMediaItemError(mediaItem)
    }

    override fun bind(player: VDMSPlayer?) {
        super.bind(player)
        // Reads the player stored by super.bind. Removing before adding keeps a repeated bind with
        // the same player from registering this listener twice.
        this.player?.let { player ->
            player.removeTelemetryListener(this)
            player.addTelemetryListener(this)
            player.setMediaItemResponseListener(this)
        }
    }

    override fun initView() {
        setupUiElement(R.layout.oath_full_audio_player_layout)
    }

    override fun onEvent(event: TelemetryEvent) {
        if (event is VideoErrorEvent) {
            val errorEvent = event
            // Example: a category from getVsdkErrorCategory shows that category's toast. With an
            // empty category and a Sapi item, handleMediaItemError handles it. With neither,
            // wasHandled becomes false and the generic toast below is shown.
            var wasHandled = true
            val vsdkErrorCategory = YVideoErrorCodes.getVsdkErrorCategory(errorEvent)
            if (vsdkErrorCategory.isNotEmpty()) {
                showErrorToast(YVideoErrorCodes.getDisplayString(context, vsdkErrorCategory),
                        shouldShowRetryAction = YVideoErrorCodes.getShowRetry(vsdkErrorCategory))
            } else if (!handleMediaItemError(errorEvent.mediaItem)) {
                wasHandled = false
            }
            if (wasHandled) {
                return
            }
            showErrorToast()
        }
    }

    fun handleMediaItemError(item: com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem<*, *, *, *, *, *>?): Boolean {
        // Stays false for null or non-Sapi items, and whenever the onSapiError block does not run.
        // The caller then falls back to a generic toast.
        var handled = false
        (item as? SapiMediaItem)?.onSapiError {
            handled = true
            // Status codes that mustRetry marks cause a retry with no toast. All other codes show
            // their display string, with a retry action only where getShowRetry allows it.
            if (YVideoErrorCodes.mustRetry(statusCode)) {
                this@UnifiedAudioPlayerView.player?.retry()
            } else {
                showErrorToast(YVideoErrorCodes.getDisplayString(this@UnifiedAudioPlayerView.context, statusCode),
                        shouldShowRetryAction = YVideoErrorCodes.getShowRetry(statusCode))
            }
        }
        return handled
    }
}
