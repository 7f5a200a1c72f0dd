package com.yahoo.canvass.stream.ui.view.fragment

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.canvass.R

/**
 * Listener that listens for layout changes
 *
 * @param fragment  an instance of [StreamFragment]
 * @constructor     Create a listener for layout changes
 */
class LayoutChangeListener(val fragment: StreamFragment) :
    View.OnLayoutChangeListener {

    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // Only bottom-edge moves matter. The delta is oldBottom - bottom, which is positive when
        // the view got shorter, such as when the keyboard opens.
        if (Math.abs(oldBottom - bottom) > 0) {
            // Posted so the scroll runs after the current layout pass has finished.
            fragment.view?.findViewById<RecyclerView>(R.id.stream_view)?.
                    post(LayoutChangeScrollRunnable(this, oldBottom - bottom))
        }
    }

}
