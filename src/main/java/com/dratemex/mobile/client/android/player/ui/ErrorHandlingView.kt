/*
 * Shows an error panel with a retry button over the bound player. A listener registered in bind
 * makes the panel visible when the player reports an error and hides it when the content changes
 * to a different item. bind detaches the listener from any previous player and resets visibility
 * to GONE outside edit mode, so bind must be called before any player events reach the view. Retry
 * calls the player's retry only when a player and a current media item both exist.
 */
package com.dratemex.mobile.client.android.player.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.dratemex.mobile.client.android.SafeRunnable
import com.dratemex.mobile.client.android.player.ui.util.UiThreadUtils
import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem
import com.dratemex.mobile.client.android.player.VDMSPlayer
import com.dratemex.mobile.client.android.player.error.VDMSPlayerError
import com.dratemex.mobile.client.android.player.listeners.VDMSPlayerListener

/**
 * View that displays the error message along with the "Retry" button.
 * It is shown when the player reports an error, and it is
 * hidden when the content changes.
 *
 * Additionally when user clicks on Retry button, the player retries
 * the current media item.
 */
open class ErrorHandlingView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs), IPlayerControl {

    @JvmField
    var player: VDMSPlayer? = null

    var errorText: TextView
    var retryButton: Button

    /**
     * Last item taken from onContentChanged, used to tell whether new content is the item already
     * playing.
     */
    var mediaItem: MediaItem<*, *, *, *, *, *>? = null

    init {
        visibility = View.GONE
        inflate(context, R.layout.error_message_and_retry_layout, this)
        errorText = findViewById(R.id.errorMessageId)
        retryButton = findViewById(R.id.retryMessageId) as Button
        retryButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                retryPlayer()
            }

            private fun retryPlayer() {
                val mPlayer = player
                if (mPlayer != null && mPlayer.currentMediaItem != null) {
                    player!!.retry()
                }
            }
        })
    }

    private val vdmsPlayerListener = PlayerListener()

    open fun onContentChanged(
        contentType: Int,
        mediaItem: MediaItem<*, *, *, *, *, *>?,
        breakItem: BreakItem?
    ) {
        // When the same item keeps playing, the stored item and the panel's visibility stay as
        // they are.
        if (isPlayingSameMediaItem(mediaItem)) {
            return
        }
        this.mediaItem = mediaItem
        hide()
    }

    open fun onPlayerErrorEncountered(vdmsPlayerError: VDMSPlayerError?) {
        // Errors whose code is "3", matched ignoring case, leave the panel unchanged.
        if ("3".equals(vdmsPlayerError?.errorCode, true)) {
            return
        }
        // Sets visibility directly on the calling thread instead of through show, so the video
        // surface is not cleared here.
        visibility = View.VISIBLE
    }

    /**
     * To indicate that the current MediaItem passed to the function
     * is the same as the MediaItem that is being played.
     * @return `true` if the MediaItem being played is same as the one passed, else `false`
     */
    private fun isPlayingSameMediaItem(mediaItem: MediaItem<*, *, *, *, *, *>?): Boolean {
        if (player != null) {
            val playing = player!!.engineState.inPlayingState()
            // Uses MediaItem equality; a null on either side gives false, so null content always
            // leads to hide.
            return playing && mediaItem != null && this.mediaItem != null && mediaItem == this.mediaItem
        }
        return false
    }

    inner class PlayerListener : VDMSPlayerListener.Base() {
        override fun onContentChanged(
            contentType: Int,
            mediaItem: MediaItem<*, *, *, *, *, *>?,
            breakItem: BreakItem?
        ) {
            super.onContentChanged(contentType, mediaItem, breakItem)
            // Forwards to the open methods so that subclasses overriding them receive the player
            // callbacks.
            this@ErrorHandlingView.onContentChanged(contentType, mediaItem, breakItem)
        }

        override fun onPlayerErrorEncountered(e: VDMSPlayerError?) {
            super.onPlayerErrorEncountered(e)
            this@ErrorHandlingView.onPlayerErrorEncountered(e)
        }
    }

    override fun bind(player: VDMSPlayer?) {
        // Removing the listener first stops the old player from still toggling this view after a
        // rebind.
        if (this.player != null) {
            this.player?.removeVDMSPlayerListener(vdmsPlayerListener)
        }
        if (!isInEditMode) {
            visibility = View.GONE
        }
        this.player = player
        if (player == null) {
            return
        }
        player.addVDMSPlayerListener(vdmsPlayerListener)
    }

    open fun show() {
        UiThreadUtils.runOnUiThread(object : SafeRunnable() {
            override fun safeRun() {
                // Posted through UiThreadUtils, this clears the player's video surface before the
                // panel is shown.
                player?.clearVideoSurface()
                visibility = View.VISIBLE
            }
        })
    }

    open fun hide() {
        UiThreadUtils.runOnUiThread(object : SafeRunnable() {
            override fun safeRun() {
                visibility = View.GONE
            }
        })
    }
}
