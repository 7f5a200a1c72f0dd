package com.dratemex.mobile.client.android.player.ui.audio

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView
import com.dratemex.mobile.client.android.analytics.TelemetryListener
import com.dratemex.mobile.client.android.analytics.events.player.PauseRequestedEvent
import com.dratemex.mobile.client.android.analytics.events.player.PlayingEvent
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent
import com.dratemex.mobile.client.android.analytics.events.player.VideoCompletedEvent
import com.dratemex.mobile.client.android.player.VDMSPlayer
import com.dratemex.mobile.client.android.player.ui.IPlayerControl
import com.dratemex.mobile.client.android.player.ui.R
import com.dratemex.mobile.client.android.player.ui.util.ViewUtils

/**
 * TextView displaying "Playing" or "Listen" based upon events from the Player
 */
class AudioPlayingTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs), IPlayerControl {
    /**
     * Only playing, pause-requested and completed events change the text. Other events leave it as
     * it is.
     */
    private val localTelemetryListener = object: TelemetryListener {
        override fun onEvent(event: TelemetryEvent) {
            when(event) {
                is PlayingEvent -> {
                    setTextTo(R.string.playing_text)
                }
                is PauseRequestedEvent, is VideoCompletedEvent -> {
                    setTextTo(R.string.listen_text)
                }
                else -> {}
            }
        }
    }

    /**
     * Sets the text of the [AudioPlayingTextView] based upon [StringRes]
     *
     * @param updatedText - A string resource
     */
    private fun setTextTo(@StringRes updatedText: Int) {
        setText(updatedText)
    }

    private var player: VDMSPlayer? = null

    /**
     * The listener leaves the previously bound player before it joins the new one, so a rebind
     * with the same player registers it once, and a null player only unbinds.
     */
    override fun bind(player: VDMSPlayer?) {
        this.player?.removeTelemetryListener(localTelemetryListener)
        this.player = player
        player?.addTelemetryListener(localTelemetryListener)
    }

    /**
     * The color is reapplied on every configuration change so it follows a change of mode.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        ViewUtils.setColorBasedOnMode(this)
    }

    /**
     * Shows the listen text until the first playing event arrives.
     */
    init {
        ViewUtils.setColorBasedOnMode(this)
        setTextTo(R.string.listen_text)
    }
}
