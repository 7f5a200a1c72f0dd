/*
 * Click listener that reports a VIEW_ALL carousel event, with no message, for the position it was
 * built with.
 */
package com.yahoo.canvass.widget.carousel.ui.view.viewholder

import android.view.View

import com.yahoo.canvass.widget.carousel.ui.enums.CarouselEventType
import com.yahoo.canvass.widget.carousel.ui.listener.CarouselEventListener

internal class ViewAllClickListener(private val listener: CarouselEventListener?, private val position: Int) : View.OnClickListener {
    override fun onClick(view : View?) {
        // With a null listener the click does nothing.
        listener?.onMessageClicked(CarouselEventType.VIEW_ALL, null, position)
    }
}
