package com.dratemex.mobile.client.android.player.ui

import android.view.GestureDetector
import android.view.MotionEvent

/**
 * Turns double taps into [ShouldHandleDoubleTapToSeek] results: a double tap on the left half of
 * the view seeks back, on the right half forward; a tap exactly on the middle line does not seek.
 */
class DoubleTapToSeekGestureListener(
        private val dispatcher: TappedAreaDispatcher,
        private val dimensionProvider: DimensionProvider
) : GestureDetector.SimpleOnGestureListener() {

    override fun onDown(e: MotionEvent): Boolean = true

    override fun onDoubleTap(e: MotionEvent): Boolean {
        dispatcher.dispatch(classify(e.x))
        return true
    }

    fun classify(x: Float): ShouldHandleDoubleTapToSeek {
        val middle = dimensionProvider.viewWidth() / 2f
        return when {
            dimensionProvider.viewWidth() <= 0 -> ShouldHandleDoubleTapToSeek.No
            x < middle -> ShouldHandleDoubleTapToSeek.Yes(ViewTapArea.LeftHalf)
            x > middle -> ShouldHandleDoubleTapToSeek.Yes(ViewTapArea.RightHalf)
            else -> ShouldHandleDoubleTapToSeek.No
        }
    }
}
