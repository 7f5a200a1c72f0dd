/*
 * Shows a retry label after a non-fatal playback error and asks the bound player to retry when
 * tapped. bind moves a playback listener from the old player to the new one. The listener makes
 * the label visible on a non-fatal error and hides it once playback is playing.
 */
package com.dratemex.mobile.client.android.player.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.dratemex.mobile.client.android.player.VDMSPlayer
import com.dratemex.mobile.client.android.player.listeners.PlaybackEventListener

class RetryControlView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = android.R.attr.textViewStyle
) :
        AppCompatTextView(context, attrs, defStyleAttr), IPlayerControl {

    var player: VDMSPlayer? = null
    private val playbackListener = PlaybackListener()

    init {
        // A retry is only requested when a player is bound and has a current media item, but the
        // label hides on every tap, even when no retry is made.
        setOnClickListener {
            player?.let { player ->
                player.currentMediaItem?.let {
                    player.retry()
                }
            }
            visibility = View.GONE
        }
    }

    override fun bind(player: VDMSPlayer?) {
        this.player?.removePlaybackEventListener(playbackListener)

        if (!isInEditMode) {
            visibility = View.GONE
        }

        this.player = player

        // Binding null leaves the view hidden with no listener attached.
        if (player == null) {
            return
        }

        text = context.getString(R.string.unified_player_retry_text)
        background = resources.getDrawable(R.drawable.vdms_retry_background)
        visibility = View.GONE
        player.addPlaybackEventListener(playbackListener)
    }

    private inner class PlaybackListener : PlaybackEventListener.Base() {

        override fun onPlaybackNonFatalErrorEncountered(category: String, detail: String) {
            super.onPlaybackNonFatalErrorEncountered(category, detail)
            visibility = View.VISIBLE
        }

        override fun onPlaying() {
            super.onPlaying()
            visibility = View.GONE
        }
    }
}
