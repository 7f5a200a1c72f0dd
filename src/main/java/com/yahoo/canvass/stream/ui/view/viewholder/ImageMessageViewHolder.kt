/*
 * Binds a stream message whose body is an image, after the parent holder has set up the header,
 * labels, footer, typing indicator and listeners. A message with an abuse reason shows a notice
 * instead; otherwise the first image detail is loaded into the image view. The URL, mime type and
 * detail are kept in fields so the Glide callback and the click handler can read them later.
 * Attribution is shown over the image only once a GIF has finished loading, and taps are
 * debounced, logged for analytics and then open a full-screen view.
 */
package com.yahoo.canvass.stream.ui.view.viewholder

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.quatador.mobile.analytics.Config
import com.yahoo.canvass.R
import com.yahoo.canvass.stream.data.entity.message.ImageMessageDetail
import com.yahoo.canvass.stream.data.entity.message.ViewHolderBindData
import com.yahoo.canvass.stream.ui.view.activity.FullScreenImageActivity
import com.yahoo.canvass.stream.ui.view.listener.DebouncedOnClickListener
import com.yahoo.canvass.stream.utils.Analytics
import com.yahoo.canvass.stream.utils.CanvassParamsProvider
import com.yahoo.canvass.stream.utils.LoggingUtilsImpl
import com.yahoo.canvass.stream.utils.MessageUtils
import com.yahoo.canvass.stream.utils.toInt
import com.yahoo.canvass.userprofile.utils.ViewBindingUtils

import java.net.MalformedURLException
import java.net.URL

class ImageMessageViewHolder(
    view: View,
    requestManager: RequestManager
) : MessageViewHolder(view, requestManager) {

    /**
     * Both fields are reset to empty on each bind that gets past the abuse check. This way a
     * recycled holder does not log the previous message's image.
     */
    private var imageUrl: String = ""
    private var imageMimeType: String = ""
    /**
     * Both the GIF callback and the click handler read this detail; while it is null, a tap opens
     * nothing.
     */
    private var imageMessageDetail: ImageMessageDetail? = null

    private var gifRequestListener: RequestListener<Drawable>? = null

    /**
     * Measured width of the image view, cached after the first measurement. A value of 0 means not
     * yet measured, and later binds reuse the cached value.
     */
    private var availableImageWidth: Int = 0

    override fun bind(viewHolderBindData: ViewHolderBindData) {
        super.bind(viewHolderBindData)

        val message = viewHolderBindData.message
        val canvassParams = viewHolderBindData.canvassParams
        val actionIconsClickedListener = viewHolderBindData.actionIconsClickedListener
        val position = viewHolderBindData.position
        val messagePresence = viewHolderBindData.messagePresence

        super.highlightView(viewHolderBindData.color)
        super.updateCommentsHeaderView(message, canvassParams)
        super.updateCommentsUserLabels(message, canvassParams)
        super.updateCommentsFooterView(message)
        super.updateCommentsTitleView(message, canvassParams)
        super.updateCommentsTypingIndicator(message, messagePresence)
        super.updateViewAllReplies(message)

        super.setupEventListeners(message, actionIconsClickedListener, position, canvassParams)

        super.resetCommentsTextView()

        // Reset image
        val abuseReason = message.abuseReason

        // A non-blank abuse reason shows the confirmation text in place of the image. It also
        // clears any drawable left from a recycled row and hides attribution, then returns before
        // listeners are set.
        if (abuseReason.isNullOrBlank().not()) {
            containerView.findViewById<TextView>(R.id.comment_text).text = context.resources.getString(R.string.canvass_abuse_confirmation)
            containerView.findViewById<TextView>(R.id.comment_text).visibility = View.VISIBLE
            containerView.findViewById<ImageView>(R.id.image_message).setImageDrawable(null)
            containerView.findViewById<ImageView>(R.id.image_message).visibility = View.GONE

            setAttributionDetailsVisibility(View.GONE)
            return
        }

        containerView.findViewById<ImageView>(R.id.image_message).visibility = View.VISIBLE

        // Listeners are rebuilt before any load, so loadImage gets a callback that reads this
        // bind's fields.
        setListeners()
        this.message = message
        this.messagePosition = position
        imageUrl = ""
        imageMimeType = ""
        imageMessageDetail = null

        message.details?.let { messageDetails ->
            containerView.findViewById<ImageView>(R.id.image_message).setImageDrawable(null)

            super.setCommentsTextView(message, canvassParams, actionIconsClickedListener)

            val imageMessageDetails = messageDetails.imageMessageDetails
            if (imageMessageDetails.isNullOrEmpty()) return@let

            // Only the first image detail is used; a null entry leaves the image view empty.
            val imageDetail = imageMessageDetails[0] ?: return@let

            val imageMessageDetailsImage = imageDetail.imageMessageDetailsImage
            if (imageDetail.attribution == null) {
                setAttributionDetailsVisibility(View.GONE)
            }
            imageMessageDetailsImage ?: return@let

            // Once an image exists, the attribution views become INVISIBLE even when no
            // attribution is present. They keep their layout space but stay hidden until
            // displayAttributionDetails may reveal them.
            setAttributionDetailsVisibility(View.INVISIBLE)
            imageUrl = imageMessageDetailsImage.url ?: ""
            imageMimeType = imageMessageDetailsImage.mimeType ?: ""

            imageMessageDetail = imageDetail

            // Before the first measurement, the load is posted to the view's queue so it runs
            // after layout and measuredWidth is real. For example, a view laid out at 720 px loads
            // at 720, and later binds skip the post.
            if (availableImageWidth == 0) {
                containerView.findViewById<ImageView>(R.id.image_message).post {
                    availableImageWidth = containerView.findViewById<ImageView>(R.id.image_message).measuredWidth
                    ViewBindingUtils.loadImage(containerView.findViewById<ImageView>(R.id.image_message), imageDetail, availableImageWidth, listener = gifRequestListener)
                }
            } else {
                ViewBindingUtils.loadImage(containerView.findViewById<ImageView>(R.id.image_message), imageDetail, availableImageWidth, listener = gifRequestListener)
            }
        }
    }

    private fun setListeners() {
        // The callback reveals attribution only when the mime type is image/gif and Glide decoded
        // a GifDrawable, so a still image keeps it hidden.
        gifRequestListener = object : RequestListener<Drawable> {
            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                if (imageMimeType == "image/gif" && resource is GifDrawable) {
                    displayAttributionDetails(imageMessageDetail!!)
                }
                // Returning false lets Glide put the resource into the target as usual.
                return false
            }

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                return false
            }
        }

        // Uses the debounced listener's default interval, so a tap within 500 ms of the previous
        // tap on this view is ignored.
        containerView.findViewById<ImageView>(R.id.image_message).setOnClickListener(
            object : DebouncedOnClickListener() {
                override fun onDebouncedClick(v: View) {
                    onClick()
                }
            }
        )
    }

    private fun setAttributionDetailsVisibility(visibility: Int) {
        containerView.findViewById<View>(R.id.attribution_gradient).visibility = visibility
        containerView.findViewById<ImageView>(R.id.attribution_source_site).visibility = visibility
        containerView.findViewById<TextView>(R.id.attribution_source_name).visibility = visibility
    }

    /**
     * Logs the tap only when a screen name has been set. It then opens the full-screen viewer if
     * an image detail was bound.
     */
    private fun onClick() {
        // Skip analytics if the screen name is not set yet.
        if (CanvassParamsProvider.MutableParams.screenName != null) {
            val scoreAlgo = MessageUtils.getScoreAlgo(message)
            var params: MutableMap<String?, Any?> = Analytics.populateCommonParams(Analytics.Itc.STAYING, scoreAlgo, "cmmt_img", "image")

            params = Analytics.populateStreamActionInfo(message, params, messagePosition)
            // The flag comes from comparing the stored mime type with image/gif.
            params["animated_gif"] = TextUtils.equals(imageMimeType, "image/gif").toInt()

            // An empty or unparsable imageUrl throws here; the exception is logged, and the event
            // is sent without tar and tar_uri.
            try {
                val url = URL(imageUrl)
                params["tar"] = url.host
                params["tar_uri"] = url.path
            } catch (e: MalformedURLException) {
                LoggingUtilsImpl.logHandledException(e)
            }

            Analytics.logEvent("canvass_stream_image_tap", true, Config.EventTrigger.TAP, params)
        }
        val imageMessage = imageMessageDetail ?: return

        FullScreenImageActivity.launch(context, imageMessage)
    }

    /**
     * Shows the overlay only for a non-blank source name, setting both the visible label and a
     * separate content description. Otherwise the views stay as bind left them.
     */
    private fun displayAttributionDetails(imageMessageDetail: ImageMessageDetail) {
        imageMessageDetail.attribution?.let {
            val sourceName = it.name
            if (!sourceName.isNullOrBlank()) {
                setAttributionDetailsVisibility(View.VISIBLE)
                containerView.findViewById<TextView>(R.id.attribution_source_name).text = context.resources.getString(R.string.canvass_attribution_name, sourceName)
                containerView.findViewById<TextView>(R.id.attribution_source_name).contentDescription = context.resources.getString(R.string.canvass_attribution_name_tumblr, sourceName)
            }
        }
    }

    /**
     * Drops the reference to the GIF callback; the next bind creates a new one.
     */
    override fun unBind() {
        super.unBind()
        gifRequestListener = null
    }

    /**
     * Cancels any pending Glide load for the image view and releases what it holds, through the
     * shared request manager.
     */
    fun dispose() {
        requestManager.clear(containerView.findViewById<ImageView>(R.id.image_message))
    }
}
