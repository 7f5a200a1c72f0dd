package com.yahoo.canvass.widget.carousel.external.api

import com.yahoo.canvass.stream.data.entity.message.Author
import com.yahoo.canvass.stream.external.api.CanvassParams
import com.yahoo.canvass.widget.carousel.ui.enums.CarouselEventType

/**
 * A listener interface for clients to provide user defined logic for clicking on Carousel
 * and Carousel authors
 */
interface CarouselListener {

    /**
     * Used for the user defined logic to handle the click for author cards.
     *
     * @param author The author object that is clicked.
     *
     * @param canvassParams The CanvassParams in use.
     * @return false by default.
     */
    fun onAuthorClicked(author: Author, canvassParams: CanvassParams): Boolean = false

    /**
     * Used for the user defined logic to handle the click for carousel cards.
     *
     * @param carouselEventType The object that is clicked on.
     *
     * @param canvassParams The CanvassParams in use.
     * @return false by default.
     */
    fun onMessageClicked(carouselEventType: CarouselEventType, canvassParams: CanvassParams): Boolean = false
}
