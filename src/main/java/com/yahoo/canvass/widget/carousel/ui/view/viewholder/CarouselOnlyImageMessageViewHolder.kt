/*
 * This variant of the image holder requests the thumbnail at thumb-width by thumb-height instead
 * of the parent's height-by-height square. bind is inherited, so the parent's bind reaches this
 * override after the base binding.
 */
package com.yahoo.canvass.widget.carousel.ui.view.viewholder

import android.view.View

import com.yahoo.canvass.R
import com.yahoo.canvass.stream.data.entity.message.Message
import com.yahoo.canvass.userprofile.utils.ViewBindingUtils
import kotlinx.android.synthetic.main.canvass_carousel_image_message_item.*

internal class CarouselOnlyImageMessageViewHolder(view: View) : CarouselImageMessageViewHolder(view) {
    override fun updateImageMessageView(message: Message?) {
        val imageMessageDetailsImage = message?.details?.imageMessageDetails?.firstOrNull()?.imageMessageDetailsImage
        if (imageMessageDetailsImage != null) {
            ViewBindingUtils.loadImage(image_message,
                    imageMessageDetailsImage,
                    context.resources.getDimensionPixelSize(R.dimen.canvass_carousel_image_thumb_width),
                    context.resources.getDimensionPixelSize(R.dimen.canvass_carousel_image_thumb_height))
        }
    }

    companion object {
        const val VIEW_TYPE = 103
    }
}
