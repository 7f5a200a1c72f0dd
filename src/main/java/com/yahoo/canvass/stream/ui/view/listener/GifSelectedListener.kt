/*
 * Callback for a chosen GIF; the argument may be null.
 */
package com.yahoo.canvass.stream.ui.view.listener

import com.yahoo.canvass.stream.data.entity.gif.Gif

interface GifSelectedListener {
    fun onGifSelected(gif: Gif?)
}
