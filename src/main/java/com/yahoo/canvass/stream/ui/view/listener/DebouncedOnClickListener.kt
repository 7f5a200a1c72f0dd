package com.yahoo.canvass.stream.ui.view.listener

import android.os.SystemClock
import android.view.View

import java.util.WeakHashMap

import kotlin.math.abs

/**
 * Prevents multiple clicks.
 */
abstract class DebouncedOnClickListener(
    private val minimumInterval: Long = 500
) : View.OnClickListener {

    /**
     * Weak keys, so views that are thrown away don't stay reachable through this map.
     */
    private val lastClickMap = WeakHashMap<View, Long>()

    /**
     * Implement this in your subclass instead of onClick
     * @param v The view that was clicked
     */
    abstract fun onDebouncedClick(v: View)

    override fun onClick(clickedView: View) {
        val previousClickTimestamp = lastClickMap[clickedView]

        val currentTimestamp = SystemClock.uptimeMillis()

        // Stored even when the click is dropped, so with a 500 ms interval, taps at 0, 400 and 800
        // ms fire only once.
        lastClickMap[clickedView] = currentTimestamp
        if (previousClickTimestamp == null || abs(currentTimestamp - previousClickTimestamp) > minimumInterval) {
            onDebouncedClick(clickedView)
        }
    }
}
