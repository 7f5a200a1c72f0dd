package com.yahoo.canvass.stream.ui.view.fragment

import android.view.MotionEvent
import android.view.View

/**
 * Keeps the parent from intercepting touch events until the finger is released
 */
object ParentInterceptTouchListener : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Requested on every event, because parents clear this flag when a new gesture starts.
        v.parent.requestDisallowInterceptTouchEvent(true)
        if (event.action and MotionEvent.ACTION_MASK == MotionEvent.ACTION_UP) {
            v.parent.requestDisallowInterceptTouchEvent(false)
        }
        // Returning false leaves the touch to the view's own handling.
        return false
    }
}
