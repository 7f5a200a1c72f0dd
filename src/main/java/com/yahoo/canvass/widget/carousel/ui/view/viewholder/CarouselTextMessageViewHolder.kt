/*
 * This text-only holder keeps the base binding unchanged and supplies view type 100.
 */
package com.yahoo.canvass.widget.carousel.ui.view.viewholder

import android.view.View

internal class CarouselTextMessageViewHolder(view: View) : CarouselMessageViewHolder(view) {

    companion object {
        const val VIEW_TYPE = 100
    }
}
