/*
 * This link holder variant reuses all of its parent's binding and adds only its own view type,
 * 104.
 */
package com.yahoo.canvass.widget.carousel.ui.view.viewholder

import android.view.View

internal class CarouselOnlyLinkMessageViewHolder(view: View): CarouselLinkMessageViewHolder(view) {

    companion object {
        const val VIEW_TYPE = 104
    }
}
