package com.dratemex.mobile.client.android.player.ui

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.dratemex.mobile.client.android.analytics.TelemetryListener
import com.dratemex.mobile.client.android.analytics.events.player.HideChromeEvent
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEventType
import com.dratemex.mobile.client.android.analytics.events.playerui.ScrubEventType
import com.dratemex.mobile.client.android.player.VDMSPlayer
import java.util.concurrent.TimeUnit

/**
 * A double tap listener for [VDMSPlayer]. A double tap on the left half of the view
 * seeks back, a double tap on the right half seeks forward, by the configured number
 * of seconds (ten by default).
 *
 * Double tap to seek is disabled while an ad plays, for live content and for 360 content.
 */
class DoubleTapToSeekView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), IPlayerControl, TappedAreaDispatcher, DimensionProvider {

    private var player: VDMSPlayer? = null

    /**
     * Number of seconds to seek on double tap
     */
    private var seekSeconds: Int = DEFAULT_SEEK_SECONDS

    private val attributeSet: AttributeSet? = attrs

    private val gestureDetector: GestureDetector by lazy {
        // This view serves as both the tap-area dispatcher and the dimension provider for the
        // listener.
        GestureDetector(context, DoubleTapToSeekGestureListener(this, this))
    }

    private val uiTelemetryManager: UiTelemetryManager by lazy {
        createUiTelemetryManager()
    }

    private val animationOverlay by lazy { findViewById<DoubleTapToSeekAnimationOverlay>(R.id.double_tap_animation_overlay) }

    internal val telemetryListener = object : TelemetryListener {
        override fun onEvent(event: TelemetryEvent) {
            super.onEvent(event)
            when (event.type()) {
                // The state stays DISABLED from ad start until the next VIDEO_STARTED event
                // re-enables it.
                TelemetryEventType.AD_START_EVENT.toString() -> seekState = DoubleTapToSeekState.DISABLED
                TelemetryEventType.VIDEO_STARTED.toString() -> seekState = DoubleTapToSeekState.ENABLED
            }
        }
    }

    init {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.DoubleTapToSeekView)
            seekSeconds = typedArray.getInt(R.styleable.DoubleTapToSeekView_seekSeconds, DEFAULT_SEEK_SECONDS)

            typedArray.recycle()
        } else {
            seekSeconds = DEFAULT_SEEK_SECONDS
        }
    }

    /**
     * Whether seeking on double tap is currently enabled or disabled
     */
    private var seekState = DoubleTapToSeekState.ENABLED

    override fun bind(player: VDMSPlayer?) {
        // Detach from the previous player first so its telemetry no longer toggles seekState.
        this.player?.removeTelemetryListener(telemetryListener)
        this.player = player
        player?.addTelemetryListener(telemetryListener)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        animationOverlay.animationListener(object : DoubleTapToSeekAnimationOverlay.AnimationListener {
            override fun onAnimationStart() {
                animationOverlay.visibility = View.VISIBLE
            }

            override fun onAnimationEnd() {
                animationOverlay.visibility = View.GONE
            }
        })
        // The overlay shows the same number of seconds that seekBy uses.
        animationOverlay.setSeekSeconds(seekSeconds)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {

        // A null player counts as neither live nor 360, because of the `!= true` checks. Only the
        // ad/video telemetry then gates handling.
        val shouldHandleDoubleTap =
            (seekState == DoubleTapToSeekState.ENABLED) &&
                player?.isLive != true &&
                player?.currentMediaItem?.is360() != true

        if (shouldHandleDoubleTap) {
            // Taps reach the gesture detector only when double tap seeking is allowed. Otherwise
            // the FrameLayout default handles them.
            return gestureDetector.onTouchEvent(event)
        }
        return super.onTouchEvent(event)
    }
    /** enum for the different states of the seek view */
    enum class DoubleTapToSeekState { ENABLED, DISABLED }

    override fun dispatch(state: ShouldHandleDoubleTapToSeek) {
        when (state) {
            is ShouldHandleDoubleTapToSeek.Yes -> {
                // Logged for every Yes result, before the tapped area is checked.
                player?.logEvent(HideChromeEvent())
                when (state.viewTapArea) {
                    is ViewTapArea.LeftHalf -> {
                        animationOverlay.processTappedArea(state.viewTapArea)
                        seekBy(-seekSeconds)
                    }
                    is ViewTapArea.RightHalf -> {
                        animationOverlay.processTappedArea(state.viewTapArea)
                        seekBy(seekSeconds)
                    }
                    else -> Unit
                } // END : Left/Right half screen tapped
            }
            else -> Unit
        }
    }

    override fun viewHeight(): Int = height

    override fun viewWidth(): Int = width

    /**
     * Seek by the given [seconds], keeping the position within the media's duration
     * @param seconds Represents the amount of time in seconds to seek by.
     */
    internal fun seekBy(seconds: Int) {
        player?.let {
            val position = it.currentPositionMs + TimeUnit.SECONDS.toMillis(seconds.toLong())
            // Logged before the seek, so currentPositionMs is still the pre-seek position. The
            // logged target is the unclamped value.
            uiTelemetryManager.logPlaybackScrub(
                it, SystemClock.elapsedRealtime(), it.currentPositionMs, position, ScrubEventType.DOUBLE_TAP
            )
            // Clamps the target to 0..durationMs. For example, at 4000 ms a back seek of 10 s
            // targets -6000 and seeks to 0. At 55000 ms in a 60000 ms item, a forward seek targets
            // 65000 and seeks to 60000.
            when {
                position <= POSITION_ZERO -> it.seek(POSITION_ZERO)
                position >= it.durationMs -> it.seek(it.durationMs)
                else -> it.seek(position)
            }
        }
    }

    companion object {
        const val DEFAULT_SEEK_SECONDS = 10
        const val POSITION_ZERO = 0L
    }
}
