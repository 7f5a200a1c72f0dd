/*
 * After the base holder's common binding, the first entry of the message's image details is loaded
 * into image_message. The thumb-height dimension is used for both width and height, so the image
 * is requested as a square. updateImageMessageView is open so that subclasses can change only how
 * the image is sized, and bind still calls the base bind first.
 */
package com.yahoo.canvass.widget.carousel.ui.view.viewholder

import android.view.View

import com.yahoo.canvass.R
import com.yahoo.canvass.stream.data.entity.message.Message
import com.yahoo.canvass.stream.external.api.CanvassParams
import com.yahoo.canvass.stream.external.api.UserAuthenticationListener
import com.yahoo.canvass.userprofile.utils.ViewBindingUtils
import com.yahoo.canvass.widget.carousel.ui.listener.CarouselEventListener
import kotlinx.android.synthetic.main.canvass_carousel_image_message_item.*

open class CarouselImageMessageViewHolder(view: View) : CarouselMessageViewHolder(view) {

    override fun bind(message: Message?, position: Int, canvassParams: CanvassParams?, carouselEventListener: CarouselEventListener?, userAuthenticationListener: UserAuthenticationListener?) {
        super.bind(message, position, canvassParams, carouselEventListener, userAuthenticationListener)
        updateImageMessageView(message)
    }

    open fun updateImageMessageView(message: Message?) {
        // With no details, or an empty imageMessageDetails list, firstOrNull gives null, so
        // nothing is loaded and this method leaves image_message untouched.
        val imageMessageDetailsImage = message?.details?.imageMessageDetails?.firstOrNull()?.imageMessageDetailsImage
        if (imageMessageDetailsImage != null) {
            ViewBindingUtils.loadImage(image_message,
                    imageMessageDetailsImage,
                    context.resources.getDimensionPixelSize(R.dimen.canvass_carousel_image_thumb_height),
                    context.resources.getDimensionPixelSize(R.dimen.canvass_carousel_image_thumb_height))
        }
    }

    companion object {
        const val VIEW_TYPE = 102
    }
}
