/*
 * Receives GIF lists together with a reset flag, and load errors as a string resource id.
 */
package com.yahoo.canvass.stream.ui.view.widget

import androidx.annotation.StringRes
import com.yahoo.canvass.stream.data.entity.gif.Gif

interface GifSelectorView {
    fun updateGifs(reset: Boolean, gifs: List<Gif>)

    fun onLoadError(@StringRes stringResourceId: Int)
}
