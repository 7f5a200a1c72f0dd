/*
 * Shows a replay button once a video finishes and restarts playback from the start when tapped.
 * Construction resolves the icon color and drawable from XML attributes, then the theme, then
 * built-in defaults, and leaves the button hidden. bind moves a telemetry listener from the old
 * player to the new one. That listener shows the button on VIDEO_COMPLETED unless the parent
 * player view is in picture-in-picture, and hides it on PLAYING or VIDEO_PREPARING.
 */
package com.dratemex.mobile.client.android.player.ui

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.ImageView

import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView

import com.dratemex.mobile.client.android.analytics.TelemetryListener
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEventType
import com.dratemex.mobile.client.android.player.VDMSPlayer
import com.dratemex.mobile.client.android.player.ui.accessibility.UIAccessibilityUtil

/**
 * A simple button for replaying video.
 */
class ReplayControlView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr), IPlayerControl {

    companion object {
        private const val TAG = "ReplayControlView"

        /** The click listener's way to the private playback start, and to hiding the button. */
        @JvmStatic fun startPlaybackOf(view: ReplayControlView) = view.startPlayback()
        @JvmStatic fun hide(view: ReplayControlView) { view.visibility = View.GONE }
    }

    private var player: VDMSPlayer? = null

    private val telemetryListener = object : TelemetryListener {
        override fun onEvent(event: TelemetryEvent) {
            when {
                event.type() == TelemetryEventType.VIDEO_COMPLETED.toString() -> {
                    // The return leaves onEvent itself because let is inlined, so the button stays
                    // hidden in picture-in-picture; when there is no parent player view, the
                    // button is shown.
                    parentPlayerView()?.let { playerView ->
                        if (playerView.isCurrentlyInPip()) {
                            Log.d(TAG, "PlayerView playing in PIP mode, don't show Replay button")
                            return
                        }
                    }
                    visibility = View.VISIBLE
                    UIAccessibilityUtil.setContentDescriptionReplay(this@ReplayControlView)
                }
                event.type() == TelemetryEventType.PLAYING.toString() ||
                event.type() == TelemetryEventType.VIDEO_PREPARING.toString() -> {
                    visibility = View.GONE
                }
                else -> {
                    // no-op
                }
            }
        }
    }

    @DrawableRes
    @JvmField internal var replayDrawable: Int = 0

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.ReplayControlView)
        try {
            val styledAttrs = TypedValue()
            // A resourceId of 0 means the theme gives no resource, so white is used; the view's
            // own replayIconColor attribute wins over both.
            context.theme.resolveAttribute(R.attr.replayIconColor, styledAttrs, true)
            var colorResId = styledAttrs.resourceId
            if (colorResId == 0) colorResId = android.R.color.white

            val color = array.getColor(
                R.styleable.ReplayControlView_replayIconColor,
                resources.getColor(colorResId)
            )

            // The drawable follows the same order: the view's srcReplayOrb attribute, then the
            // theme's, then ic_replay.
            context.theme.resolveAttribute(R.attr.srcReplayOrb, styledAttrs, true)
            colorResId = styledAttrs.resourceId
            if (colorResId == 0) colorResId = R.drawable.ic_replay

            replayDrawable = array.getResourceId(
                R.styleable.ReplayControlView_srcReplayOrb,
                colorResId
            )

            // Posted, so the runnable runs later from the view's queue instead of inside the
            // constructor, after replayDrawable has been set.
            post(ReplayImageRunnable(this))
        } finally {
            // Recycled in finally so the TypedArray is released even if a lookup throws.
            array.recycle()
        }

        scaleType = ImageView.ScaleType.FIT_CENTER
        adjustViewBounds = true
        visibility = View.GONE
        setOnClickListener { startPlayback() }
    }

    /** Restarts the bound player from the beginning. */
    private fun startPlayback() {
        // With no player bound, a tap does nothing; seeking to 0 before play makes a finished
        // video replay from the start.
        player?.let {
            it.seek(0L)
            it.play()
        }
    }

    override fun bind(player: VDMSPlayer?) {
        if (!isInEditMode) {
            visibility = View.GONE
        }

        // Detach from the old player first so its events stop toggling this view; rebinding the
        // same player removes the listener and then re-adds it, rather than adding it a second
        // time.
        this.player?.removeTelemetryListener(telemetryListener)
        this.player = player
        player?.addTelemetryListener(telemetryListener)
    }
}
