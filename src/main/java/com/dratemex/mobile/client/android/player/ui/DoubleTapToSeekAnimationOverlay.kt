package com.dratemex.mobile.client.android.player.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout

/**
 * Shows, over the player, the seconds a double tap seeks by, on the half that was tapped, for one
 * animation cycle.
 */
class DoubleTapToSeekAnimationOverlay @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /** Told when the overlay's animation starts and ends. */
    interface AnimationListener {
        fun onAnimationStart()
        fun onAnimationEnd()
    }

    private var listener: AnimationListener? = null
    private var seekSeconds = 0
    private val secondsView = SecondsView(context)
    private val endAnimation = Runnable {
        secondsView.stop()
        listener?.onAnimationEnd()
    }

    init {
        addView(secondsView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL))
    }

    fun animationListener(listener: AnimationListener) {
        this.listener = listener
    }

    fun setSeekSeconds(seconds: Int) {
        seekSeconds = seconds
    }

    fun processTappedArea(viewTapArea: ViewTapArea) {
        val forward = viewTapArea is ViewTapArea.RightHalf
        secondsView.isForward = forward
        secondsView.seconds = seekSeconds
        (secondsView.layoutParams as LayoutParams).gravity =
                Gravity.CENTER_VERTICAL or if (forward) Gravity.END else Gravity.START
        secondsView.requestLayout()
        removeCallbacks(endAnimation)
        listener?.onAnimationStart()
        secondsView.start()
        postDelayed(endAnimation, secondsView.cycleDuration)
    }
}
