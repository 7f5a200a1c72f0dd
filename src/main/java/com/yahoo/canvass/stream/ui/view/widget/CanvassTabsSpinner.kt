package com.yahoo.canvass.stream.ui.view.widget

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatSpinner

/**
 * The tabs in Stream are in fact a drop down list, so inherit AppCompatSpinner and override
 * performClick() so that a [StateChangeListener] is notified when the
 * dropdown is opened and closed.
 */
class CanvassTabsSpinner : AppCompatSpinner {

    interface StateChangeListener {
        fun onSpinnerOpened()
        fun onSpinnerClosed()
    }

    /**
     * This is set by a click and cleared on close. Focus returning without a prior click never
     * reports a close.
     */
    private var openInitiated = false
    var stateChangeListener: StateChangeListener? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun performClick(): Boolean {
        // user wants to open the spinner
        openInitiated = true
        // The listener is told before super.performClick() opens the dropdown.
        stateChangeListener?.onSpinnerOpened()
        return super.performClick()
    }

    /**
     * Focus coming back to the window after a click is treated as the dropdown having closed.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (openInitiated && hasFocus) {
            // the spinner has just been closed
            close()
        }
    }

    private fun close() {
        openInitiated = false
        stateChangeListener?.onSpinnerClosed()
    }
}
