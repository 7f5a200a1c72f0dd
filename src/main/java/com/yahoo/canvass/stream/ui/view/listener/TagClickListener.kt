package com.yahoo.canvass.stream.ui.view.listener

/**
 * Told with the tag text when a tag in the stream is tapped ("#" for "add new").
 */
interface TagClickListener {
    fun onTagClicked(tag: String)
}
