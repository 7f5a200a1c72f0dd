/*
 * Spaces grid cells by giving every item the same offsets on all four sides.
 */
package com.yahoo.canvass.stream.ui.view.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Leaves the given horizontal and vertical gaps (pixels) around each grid cell.
 */
class GridSpaceItemDecoration private constructor(private val horizontal: Int, private val vertical: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Each side gets half a gap, so two neighbouring cells together make one full gap. With
        // horizontal 10, each cell gets 5 left and 5 right; an odd 11 rounds down to 5.
        outRect.set(horizontal / 2, vertical / 2, horizontal / 2, vertical / 2)
    }

    companion object {
        @JvmStatic
        fun fromPixels(horizontal: Int, vertical: Int) = GridSpaceItemDecoration(horizontal, vertical)
    }
}
