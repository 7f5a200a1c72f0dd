/*
 * After the base binding, this holder fills a link-preview card. The message's own text goes into
 * comment_text, and only the first entry of linkMessageDetails drives link_url, link_text and
 * link_image. Each of these views is shown, or set to GONE, depending on whether its value is
 * blank. The cover image is loaded through Glide with a SmartLinkRequestListener. That listener
 * sets the drawable once it is ready and hides link_image if the load fails.
 */
package com.yahoo.canvass.widget.carousel.ui.view.viewholder

import android.text.method.LinkMovementMethod
import android.view.View

import com.bumptech.glide.request.RequestOptions
import com.yahoo.canvass.stream.data.entity.message.Message
import com.yahoo.canvass.stream.external.api.CanvassParams
import com.yahoo.canvass.stream.external.api.UserAuthenticationListener
import com.yahoo.canvass.stream.utils.ImageUtils
import com.yahoo.canvass.stream.utils.glide.GlideWrapperImpl
import com.yahoo.canvass.widget.carousel.ui.listener.CarouselEventListener
import kotlinx.android.synthetic.main.canvass_carousel_link_message_item.*

open class CarouselLinkMessageViewHolder(view: View) : CarouselMessageViewHolder(view) {
    override fun bind(message: Message?, position: Int, canvassParams: CanvassParams?, carouselEventListener: CarouselEventListener?, userAuthenticationListener: UserAuthenticationListener?) {
        super.bind(message, position, canvassParams, carouselEventListener, userAuthenticationListener)
        with(message?.details) {
            this?.let {
                val content = it.content
                with(content) {
                    // The null check covers a layout without a comment_text id, because the
                    // synthetic view lookup then yields null.
                    if (comment_text != null) {
                        if (isNullOrBlank()) {
                            comment_text.visibility = View.GONE
                        } else {
                            // Characters at or below a space, such as control characters and
                            // whitespace, are trimmed from both ends, so "  hi\n" becomes "hi".
                            comment_text.text = this?.trim { char -> char <= ' ' }
                            comment_text.visibility = View.VISIBLE
                        }
                    }
                }

                (it.linkMessageDetails)?.let {
                    // An empty list skips every link view, so they stay as an earlier bind left
                    // them.
                    if (it.size > 0) {
                        it[0]?.apply {
                            with(url) {
                                if (isNullOrBlank()) {
                                    link_url.visibility = View.GONE
                                } else {
                                    link_url.text = url
                                    link_url.visibility = View.VISIBLE
                                }
                            }

                            // Here content is the local message text read above, because a local
                            // variable shadows any member of the link detail. When the comment is
                            // blank, the link title or description may use two lines; otherwise it
                            // gets one.
                            with(content) {
                                if (isNullOrBlank()) {
                                    link_text.maxLines = 2
                                } else {
                                    link_text.maxLines = 1
                                }
                            }

                            // The title takes precedence. The description is used only when the
                            // title is blank, and link_text is hidden only when both are blank.
                            // LinkMovementMethod makes links inside the text clickable.
                            with(title) {
                                if (isNullOrBlank()) {
                                    with(description) {
                                        if (isNullOrBlank()) {
                                            link_text.visibility = View.GONE
                                        } else {
                                            link_text.visibility = View.VISIBLE
                                            link_text.text = description
                                            link_text.movementMethod = LinkMovementMethod.getInstance()
                                        }
                                    }
                                } else {
                                    link_text.visibility = View.VISIBLE
                                    link_text.text = title
                                    link_text.movementMethod = LinkMovementMethod.getInstance()
                                }
                            }

                            // Only the first cover image counts. A null list, an empty list, or a
                            // blank first url clears and hides link_image, so a recycled holder
                            // does not show the previous card's picture.
                            coverImages.let {
                                if (it != null && it.size > 0) {
                                    if (it[0]?.url.isNullOrBlank()) {
                                        link_image.setImageDrawable(null)
                                        link_image.visibility = View.GONE
                                    } else {
                                        link_image.visibility = View.VISIBLE
                                        val options = RequestOptions()
                                                .placeholder(ImageUtils.getPlaceholderImage(context))
                                        // The listener keeps a reference to this holder so that
                                        // its callbacks can reach link_image after the
                                        // asynchronous load finishes.
                                        val listener = SmartLinkRequestListener(this@CarouselLinkMessageViewHolder)
                                        val url = it[0]?.url
                                        GlideWrapperImpl(context).load(url, link_image, options, listener)
                                    }
                                } else {
                                    link_image.setImageDrawable(null)
                                    link_image.visibility = View.GONE
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {
        const val VIEW_TYPE = 101
    }
}
