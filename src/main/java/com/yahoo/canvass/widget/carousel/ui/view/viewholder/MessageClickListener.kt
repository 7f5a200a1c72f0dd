/*
 * Relays a click on the card to the listener as a MESSAGE event with the message and position
 * fixed at construction; a null listener makes the click do nothing.
 */
package com.yahoo.canvass.widget.carousel.ui.view.viewholder

import android.view.View
import com.yahoo.canvass.stream.data.entity.message.Message
import com.yahoo.canvass.widget.carousel.ui.enums.CarouselEventType
import com.yahoo.canvass.widget.carousel.ui.listener.CarouselEventListener

class MessageClickListener(private val listener: CarouselEventListener?,
                           private val message: Message,
                           private val position: Int): View.OnClickListener{
    override fun onClick(v: View?) {
        listener?.onMessageClicked(CarouselEventType.MESSAGE, message, position)
    }
}
