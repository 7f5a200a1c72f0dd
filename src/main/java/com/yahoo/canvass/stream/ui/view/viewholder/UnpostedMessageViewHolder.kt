/*
 * Renders a message whose post or delete is still pending or has failed into a list row. The base
 * class fills the shared row content, then `bind` shows a link preview or an inline image, first
 * from `message.details` and then from `message.postDetails`, whose branches can overwrite the
 * same views. Finally `bind` shows either a progress overlay with a posting or deleting label, or
 * an error state with two action buttons wired by `setupEventListenersForErrorState` and unwired
 * again in `unBind`. The holder is recycled, so every branch resets the views it hides, and the
 * measured image width is cached across binds in `availableImageWidth`.
 */
package com.yahoo.canvass.stream.ui.view.viewholder

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions
import com.yahoo.canvass.R
import com.yahoo.canvass.stream.data.entity.message.CoverImage
import com.yahoo.canvass.stream.data.entity.message.ImageMessageDetail
import com.yahoo.canvass.stream.data.entity.message.ImageMessageDetailsImage
import com.yahoo.canvass.stream.data.entity.message.LinkMessageDetail
import com.yahoo.canvass.stream.data.entity.message.Message
import com.yahoo.canvass.stream.data.entity.message.ViewHolderBindData
import com.yahoo.canvass.stream.ui.view.listener.ActionIconsClickedListener
import com.yahoo.canvass.stream.utils.ImageUtils
import com.yahoo.canvass.stream.utils.ThemeUtils
import com.yahoo.canvass.stream.utils.glide.GlideWrapperImpl
import com.yahoo.canvass.userprofile.utils.ViewBindingUtils

/**
 * A recycled row holder, so the same views and the cached width outlive any one message, and each
 * bind must set or reset every view it touches.
 */
class UnpostedMessageViewHolder(view: View, requestManager: RequestManager) : MessageViewHolder(view, requestManager) {

    /**
     * Pixel width of `image_gif`, which stays 0 until the first post-layout measurement in `bind`;
     * after that, every later bind of this holder reuses it for `details` images without measuring
     * again.
     */
    private var availableImageWidth: Int = 0

    /**
     * Runs once per holder, so theme colours are applied once here rather than on every bind.
     */
    init {
        // Setup default theme
        val c = containerView.findViewById<View>(R.id.unposted_comment_container) as FrameLayout
        c.setBackgroundColor(ThemeUtils.getCardBackgroundColor(context))

        val primaryTextColor = ThemeUtils.getPrimaryTextColor(context)
        val secondaryTextColor = ThemeUtils.getSecondaryTextColor(context)

        (containerView.findViewById<View>(R.id.author_name) as TextView).setTextColor(primaryTextColor)
        (containerView.findViewById<View>(R.id.comment_text) as TextView).setTextColor(primaryTextColor)
        (containerView.findViewById<View>(R.id.created_time) as TextView).setTextColor(secondaryTextColor)
    }

    /**
     * The same two buttons map to different actions by `isDeleting`, matching the labels `bind`
     * sets. When deleting, positive retries the delete and negative cancels it; otherwise positive
     * reposts and negative deletes the unposted message. Each lambda captures this `message`, so
     * calling again on a later bind replaces the handlers with ones for the new message.
     */
    private fun setupEventListenersForErrorState(message: Message, listener: ActionIconsClickedListener) {
        (containerView.findViewById<View>(R.id.positive_action) as Button).setOnClickListener {
            if (message.isDeleting) {
                listener.onDeleteClicked(message)
            } else {
                listener.onRepostInErrorStateClicked(message)
            }
        }

        (containerView.findViewById<View>(R.id.negative_action) as Button).setOnClickListener {
            if (message.isDeleting) {
                listener.onCancelInErrorStateClicked(message)
            } else {
                listener.onDeleteInUnpostedStateClicked(message)
            }
        }
    }

    /**
     * The base bind runs first, then highlight, header and comment text, then `details`, then
     * `postDetails`, and last the pending or error state. The error-state step reads `image_gif`'s
     * drawable, so it must stay after both content passes.
     */
    override fun bind(viewHolderBindData: ViewHolderBindData) {
        super.bind(viewHolderBindData)

        val message = viewHolderBindData.message
        val canvassParams = viewHolderBindData.canvassParams

        val color = viewHolderBindData.color

        val listener = viewHolderBindData.actionIconsClickedListener

        super.highlightView(color)
        super.updateCommentsHeaderView(message, canvassParams)

        val details = message.details

        val postDetails = message.postDetails

        super.setCommentsTextView(message, canvassParams, listener)

        // One placeholder option set is shared by both `link_image` loads below, so the
        // placeholder shows while the preview image downloads.
        val options = RequestOptions()
                .placeholder(ImageUtils.getPlaceholderImage(context))
        // With no `details`, the link container and the inline image are hidden, and the image is
        // cleared so a recycled row shows nothing stale.
        if (details != null) {
            val linkMessageDetails: List<LinkMessageDetail> = details.linkMessageDetails

            // Only the first link detail is rendered, and with none the whole link container is
            // hidden.
            if (!linkMessageDetails.isEmpty()) {
                val linkMessageDetail: LinkMessageDetail = linkMessageDetails[0]
                val title = linkMessageDetail.title
                // The caption falls back from title to description, and is hidden when both are
                // null or blank.
                if ((title != null) && !title.isBlank()) {
                    (containerView.findViewById<View>(R.id.link_caption) as TextView).visibility = View.VISIBLE
                    (containerView.findViewById<View>(R.id.link_caption) as TextView).setText(linkMessageDetail.title)
                } else {
                    val description = linkMessageDetail.description
                    if ((description != null) && !description.isBlank()) {
                        (containerView.findViewById<View>(R.id.link_caption) as TextView).visibility = View.VISIBLE
                        (containerView.findViewById<View>(R.id.link_caption) as TextView).setText(linkMessageDetail.description)
                    } else {
                        (containerView.findViewById<View>(R.id.link_caption) as TextView).visibility = View.GONE
                    }
                }

                // The container is shown only for a non-blank URL. The caption above is set
                // independently, so with a blank URL a visible caption sits inside a hidden
                // container.
                val url: String? = linkMessageDetail.url
                if ((url != null) && !url.isBlank()) {
                    (containerView.findViewById<View>(R.id.link_container) as RelativeLayout).visibility = View.VISIBLE
                    (containerView.findViewById<View>(R.id.link_url) as TextView).visibility = View.VISIBLE
                    (containerView.findViewById<View>(R.id.link_url) as TextView).setText(url)
                } else {
                    (containerView.findViewById<View>(R.id.link_container) as RelativeLayout).visibility = View.GONE
                    (containerView.findViewById<View>(R.id.link_url) as TextView).visibility = View.GONE
                }

                // Only the first cover image is used. Its drawable is cleared before the view is
                // hidden so the previous row's picture does not reappear when the view is shown
                // again.
                val coverImages: List<CoverImage>? = linkMessageDetail.coverImages
                if ((coverImages != null) && coverImages.isNotEmpty()) {
                    val imageUrl = coverImages[0].url
                    if ((imageUrl != null) && !imageUrl.isBlank()) {
                        (containerView.findViewById<View>(R.id.link_image) as ImageView).visibility = View.VISIBLE
                        GlideWrapperImpl(requestManager)
                                .load(imageUrl, containerView.findViewById<View>(R.id.link_image) as ImageView, options, null)
                    } else {
                        (containerView.findViewById<View>(R.id.link_image) as ImageView).setImageDrawable(null)
                        (containerView.findViewById<View>(R.id.link_image) as ImageView).visibility = View.GONE
                    }
                } else {
                    (containerView.findViewById<View>(R.id.link_image) as ImageView).setImageDrawable(null)
                    (containerView.findViewById<View>(R.id.link_image) as ImageView).visibility = View.GONE
                }
            } else {
                (containerView.findViewById<View>(R.id.link_container) as RelativeLayout).visibility = View.GONE
            }

            // Only the first image detail is considered, and `firstOrNull` makes an empty list
            // take the hide branch.
            val imageMessageDetails: List<ImageMessageDetail> = details.imageMessageDetails
            val imageMessageDetail: ImageMessageDetail? = imageMessageDetails.firstOrNull()
            if (imageMessageDetail?.imageMessageDetailsImage != null) {
                (containerView.findViewById<View>(R.id.image_gif) as ImageView).visibility = View.VISIBLE
                this.apply {
                    // A width of 0 means the view has not been measured yet. `post` defers the
                    // load until after layout, when `measuredWidth` is real rather than 0.
                    if (availableImageWidth == 0) {
                        // The width is only known once the view has been laid out
                        (containerView.findViewById<View>(R.id.image_gif) as ImageView).apply {
                            post {
                                // Cached here so the next bind of this holder can load immediately
                                // through the else branch without waiting for layout.
                                availableImageWidth = containerView.findViewById<ImageView>(R.id.image_gif).measuredWidth
                                ViewBindingUtils.loadImage(
                                        containerView.findViewById(R.id.image_gif),
                                        imageMessageDetail,
                                        availableImageWidth)
                            }
                        }
                    } else {
                        // Uses the width cached by an earlier bind, for example 1080 px, with no
                        // extra layout pass.
                        ViewBindingUtils.loadImage(
                                containerView.findViewById(R.id.image_gif),
                                imageMessageDetail,
                                availableImageWidth)
                    }
                }
            } else {
                (containerView.findViewById<View>(R.id.image_gif) as ImageView).setImageDrawable(null)
                (containerView.findViewById<View>(R.id.image_gif) as ImageView).visibility = View.GONE
            }
        } else {
            (containerView.findViewById<View>(R.id.link_container) as RelativeLayout).visibility = View.GONE
            (containerView.findViewById<View>(R.id.image_gif) as ImageView).setImageDrawable(null)
            (containerView.findViewById<View>(R.id.image_gif) as ImageView).visibility = View.GONE
        }

        // A null `postDetails` or null type leaves whatever the `details` pass showed. For IMAGE
        // and LINK the views set above are overwritten.
        if (postDetails?.type != null) {
            // The type is matched as an exact string, so any other spelling falls into the `else`
            // branch.
            when (postDetails.type) {
                "IMAGE" -> {
                    // Unlike the `details` image, the width here is measured inside `post` on
                    // every bind instead of using the cached field, and the height is capped by
                    // the `canvass_max_image_height` dimension.
                    val image: ImageMessageDetailsImage? = postDetails.image
                    (containerView.findViewById<View>(R.id.image_gif) as ImageView).apply {
                        visibility = View.VISIBLE
                        post {
                            // Inside `ImageView.apply`, a bare `context` would resolve to the
                            // ImageView's own property, so the label selects the holder's context
                            // explicitly.
                            val maxHeight = this@UnpostedMessageViewHolder.context.resources
                                    .getDimensionPixelSize(R.dimen.canvass_max_image_height)
                            ViewBindingUtils.loadImage(
                                    containerView.findViewById(R.id.image_gif),
                                    image,
                                    containerView.findViewById<ImageView>(R.id.image_gif).measuredWidth,
                                    maxHeight)
                        }
                    }
                }
                "LINK" -> {
                    // Same fallback as the `details` link: title first, then description, else
                    // hidden.
                    if ((postDetails.title != null) && !postDetails.title.isNullOrBlank()) {
                        (containerView.findViewById<View>(R.id.link_caption) as TextView).visibility = View.VISIBLE
                        (containerView.findViewById<View>(R.id.link_caption) as TextView).setText(postDetails.title)
                    } else {
                        val description = postDetails.description
                        if ((description != null) && !description.isBlank()) {
                            (containerView.findViewById<View>(R.id.link_caption) as TextView).visibility = View.VISIBLE
                            (containerView.findViewById<View>(R.id.link_caption) as TextView).setText(postDetails.description)
                        } else {
                            (containerView.findViewById<View>(R.id.link_caption) as TextView).visibility = View.GONE
                        }
                    }

                    // Mirrors the `details` rule: a non-blank `uri` shows both the container and
                    // the URL text, otherwise both are hidden.
                    if ((postDetails.uri != null) && !postDetails.uri.isNullOrBlank()) {
                        (containerView.findViewById<View>(R.id.link_container) as RelativeLayout).visibility = View.VISIBLE
                        (containerView.findViewById<View>(R.id.link_url) as TextView).visibility = View.VISIBLE
                        (containerView.findViewById<View>(R.id.link_url) as TextView).setText(postDetails.uri)
                    } else {
                        (containerView.findViewById<View>(R.id.link_container) as RelativeLayout).visibility = View.GONE
                        (containerView.findViewById<View>(R.id.link_url) as TextView).visibility = View.GONE
                    }

                    // The preview image needs a non-null image with a non-blank URL, otherwise it
                    // is cleared and hidden.
                    val image: ImageMessageDetailsImage? = postDetails.image
                    if ((image != null) && !image.url.isNullOrBlank()) {
                        (containerView.findViewById<View>(R.id.link_image) as ImageView).visibility = View.VISIBLE
                        (containerView.findViewById<View>(R.id.link_image) as ImageView).let {
                            // A new wrapper is built per load around the holder's
                            // `RequestManager`, using the shared placeholder options.
                            GlideWrapperImpl(requestManager)
                                    .load(image.url, it, options, null)
                        }
                    } else {
                        (containerView.findViewById<View>(R.id.link_image) as ImageView).setImageDrawable(null)
                        (containerView.findViewById<View>(R.id.link_image) as ImageView).visibility = View.GONE
                    }
                }
                else -> {
                    (containerView.findViewById<View>(R.id.image_gif) as ImageView).setImageDrawable(null)
                    (containerView.findViewById<View>(R.id.image_gif) as ImageView).visibility = View.GONE

                    (containerView.findViewById<View>(R.id.link_container) as RelativeLayout).visibility = View.GONE
                }
            }
        }

        // Resources are fetched once for the label strings below.
        val res = context.resources

        (containerView.findViewById<View>(R.id.action_message) as TextView).text =
                if (message.isDeleting) {
                    // `isDeleting` picks the overlay label: deleting when true, posting otherwise.
                    // The label is only visible outside the error state.
                    res.getString(R.string.canvass_deleting)
                } else {
                    res.getString(R.string.canvass_posting)
                }

        // In the error state image_gif is set visible only while it still holds a drawable, so a
        // view the content checks above hid and cleared stays hidden.
        if (message.isInErrorState) {
            (containerView.findViewById<View>(R.id.mask) as View).visibility = View.GONE
            (containerView.findViewById<View>(R.id.action_message) as TextView).visibility = View.GONE
            (containerView.findViewById<View>(R.id.progressBar) as ProgressBar).visibility = View.GONE
            (containerView.findViewById<View>(R.id.positive_action) as Button).visibility = View.VISIBLE
            (containerView.findViewById<View>(R.id.negative_action) as Button).visibility = View.VISIBLE
            if ((containerView.findViewById<View>(R.id.image_gif) as ImageView).drawable != null) {
                (containerView.findViewById<View>(R.id.image_gif) as ImageView).visibility = View.VISIBLE
            }

            // These labels must agree with the branches in `setupEventListenersForErrorState`:
            // Delete/Cancel while deleting, Repost/Delete otherwise.
            if (message.isDeleting) {
                (containerView.findViewById<View>(R.id.positive_action) as Button).text =
                        res.getString(R.string.canvass_delete)
                (containerView.findViewById<View>(R.id.negative_action) as Button).text =
                        res.getString(R.string.canvass_cancel)
            } else {
                (containerView.findViewById<View>(R.id.positive_action) as Button).text =
                        res.getString(R.string.canvass_repost)
                (containerView.findViewById<View>(R.id.negative_action) as Button).text =
                        res.getString(R.string.canvass_delete)
            }
            // Listeners are attached only in the error state, because the buttons are hidden in
            // the pending branch below.
            setupEventListenersForErrorState(message, listener)
        } else {
            (containerView.findViewById<View>(R.id.positive_action) as Button).visibility = View.GONE
            (containerView.findViewById<View>(R.id.negative_action) as Button).visibility = View.GONE
            (containerView.findViewById<View>(R.id.mask) as View).visibility = View.VISIBLE
            (containerView.findViewById<View>(R.id.action_message) as TextView).visibility = View.VISIBLE
            (containerView.findViewById<View>(R.id.progressBar) as ProgressBar).visibility = View.VISIBLE
        }
    }

    /**
     * Detaching both click listeners drops the lambdas that captured the message and the listener,
     * so a recycled holder does not keep them or fire them for a stale message.
     */
    override fun unBind() {
        super.unBind()

        (containerView.findViewById<View>(R.id.positive_action) as Button).setOnClickListener(null)
        (containerView.findViewById<View>(R.id.negative_action) as Button).setOnClickListener(null)
    }
}
