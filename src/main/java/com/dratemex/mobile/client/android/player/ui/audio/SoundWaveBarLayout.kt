/*
 * Shows four animated sound-wave bars while a bound player is playing, and hides them at other
 * times, driven only by the player's telemetry events. The init block inflates the bar layout,
 * gives each bar its own animation duration and groups their animators into one AnimatorSet. It
 * then builds a listener that starts, resumes, pauses or hides that set. bind moves the listener
 * from the previous player to the new one, and detaching from the window cancels the set.
 */
package com.dratemex.mobile.client.android.player.ui.audio

import android.animation.AnimatorSet
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.LayoutRes
import com.dratemex.mobile.client.android.analytics.TelemetryListener
import com.dratemex.mobile.client.android.analytics.events.player.PauseRequestedEvent
import com.dratemex.mobile.client.android.analytics.events.player.PlayingEvent
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent
import com.dratemex.mobile.client.android.analytics.events.player.VideoCompletedEvent
import com.dratemex.mobile.client.android.player.VDMSPlayer
import com.dratemex.mobile.client.android.player.ui.IPlayerControl
import com.dratemex.mobile.client.android.player.ui.R

class SoundWaveBarLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : LinearLayout(context, attrs), IPlayerControl {

    /**
     * Each bar is looked up on first access, which only works after setupUi has inflated the
     * layout into this view.
     */
    private val soundWaveBar1 by lazy {
        findViewById<SoundWaveBar>(R.id.soundwave_bar_1)
    }
    private val soundWaveBar2 by lazy {
        findViewById<SoundWaveBar>(R.id.soundwave_bar_2)
    }
    private val soundWaveBar3 by lazy {
        findViewById<SoundWaveBar>(R.id.soundwave_bar_3)
    }
    private val soundWaveBar4 by lazy {
        findViewById<SoundWaveBar>(R.id.soundwave_bar_4)
    }
    private lateinit var barAnimatorSet: AnimatorSet
    private val telemetryListener: TelemetryListener

    private fun setVisibilityTo(state: Int) {
        this@SoundWaveBarLayout.visibility = state
    }

    private fun setupUi(@LayoutRes layoutResourceId: Int) {
        inflate(context, layoutResourceId, this)
    }

    init {
        setupUi(R.layout.soundwave_bars_layout)

        // Durations run from 500 to 1250 ms in 250 ms steps, so no two bars share a duration.
        soundWaveBar1.setAnimationDurationMs(500)
        soundWaveBar2.setAnimationDurationMs(750)
        soundWaveBar3.setAnimationDurationMs(1000)
        soundWaveBar4.setAnimationDurationMs(1250)

        barAnimatorSet = AnimatorSet()
        barAnimatorSet.playTogether(
                soundWaveBar1.getAnimator,
                soundWaveBar2.getAnimator,
                soundWaveBar3.getAnimator,
                soundWaveBar4.getAnimator
        )

        // Stays hidden until the first PlayingEvent arrives.
        setVisibilityTo(View.GONE)

        telemetryListener = object : TelemetryListener {
            override fun onEvent(event: TelemetryEvent) {
                if (event is PlayingEvent) {
                    setVisibilityTo(View.VISIBLE)
                    // A set that was never started, or was cancelled on detach, is started fresh;
                    // a paused one resumes where it stopped; one already running is left alone.
                    if (!barAnimatorSet.isStarted) {
                        barAnimatorSet.start()
                    } else if (barAnimatorSet.isPaused) {
                        barAnimatorSet.resume()
                    }
                } else if (event is PauseRequestedEvent) {
                    // Pausing leaves the bars visible and frozen, while completion also hides
                    // them.
                    barAnimatorSet.pause()
                } else if (event is VideoCompletedEvent) {
                    setVisibilityTo(View.GONE)
                    barAnimatorSet.pause()
                }
            }
        }
    }

    private var player: VDMSPlayer? = null

    override fun bind(player: VDMSPlayer?) {
        this.player?.removeTelemetryListener(telemetryListener)
        this.player = player
        // Every rebind, including to null, hides the bars until the new player reports playing.
        setVisibilityTo(View.GONE)

        player?.addTelemetryListener(telemetryListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling clears isStarted, so a later PlayingEvent starts the set again rather than
        // resuming it.
        barAnimatorSet.cancel()
    }
}
