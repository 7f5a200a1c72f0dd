package com.yahoo.canvass.stream.ui.view.fragment

import androidx.recyclerview.widget.RecyclerView
import com.yahoo.canvass.R

/**
 * Runnable that scrolls the stream view to compensate for a change in layout height
 *
 * @param layoutListener    an instance of [LayoutChangeListener]
 * @param y                 change in the layout's bottom position
 */
class LayoutChangeScrollRunnable(private val layoutListener: LayoutChangeListener, private val y: Int) : Runnable {

    override fun run() {
        // When the layout grew (y <= 0) by more than the current scroll offset, the scroll is
        // capped to that offset. For example, y = -120 with offset 40 gives scrollBy(0, 40).
        if (y <= 0 && Math.abs(layoutListener.fragment.verticalScrollOffset.get()) < Math.abs(y)) {
            layoutListener.fragment.view?.findViewById<RecyclerView>(R.id.stream_view)
                ?.scrollBy(0, layoutListener.fragment.verticalScrollOffset.get())
        } else {
            layoutListener.fragment.view?.findViewById<RecyclerView>(R.id.stream_view)
                ?.scrollBy(0, y)
        }
    }

}
