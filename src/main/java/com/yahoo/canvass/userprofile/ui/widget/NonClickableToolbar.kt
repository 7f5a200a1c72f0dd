package com.yahoo.canvass.userprofile.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.Toolbar

/**
 * Toolbar that does not handle any touch events
 */
@Suppress("unused")
class NonClickableToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : Toolbar(context, attrs, defStyleAttr) {

    /**
     * Returning false leaves every touch unconsumed, so it passes to the views beneath.
     * performClick is never needed.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Do not allow touch events
        return false
    }
}
