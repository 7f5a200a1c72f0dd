/*
 * Reports carousel taps to the host; the message may be null, and the position is null whenever a
 * caller leaves it out.
 */
package com.yahoo.canvass.widget.carousel.ui.listener

import com.yahoo.canvass.stream.data.entity.message.Message
import com.yahoo.canvass.widget.carousel.ui.enums.CarouselEventType

interface CarouselEventListener {
    fun onMessageClicked(carouselEventType: CarouselEventType, message: Message?, pos: Int? = null)

    fun onVoteIconClicked(actionType: String, message: Message?)
}
