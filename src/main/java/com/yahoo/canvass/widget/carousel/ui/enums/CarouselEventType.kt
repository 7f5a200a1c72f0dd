/*
 * Names which part of a carousel item a tap hit; onMessageClicked in CarouselEventListener
 * receives it.
 */
package com.yahoo.canvass.widget.carousel.ui.enums

enum class CarouselEventType {
    AUTHOR, MESSAGE, REPLIES, MORE, VIEW_ALL, START
}
