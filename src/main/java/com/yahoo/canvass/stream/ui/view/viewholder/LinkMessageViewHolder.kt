/*
 * Binds a message row whose details carry a link preview. Shared header, footer, label, typing and
 * listener setup runs through the base class first. Then either an abuse notice replaces the link
 * area, or the link url, caption and cover image are filled from the first link detail. Link views
 * are reset on every bind before being refilled, so a recycled row does not keep the previous
 * message's link or image. A click on the link background forwards to onClick, which passes the
 * stored url, caption text, message and position to ViewUtils.launchWebIntent.
 */
package com.yahoo.canvass.stream.ui.view.viewholder

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.yahoo.canvass.R
import com.yahoo.canvass.stream.data.entity.message.ViewHolderBindData
import com.yahoo.canvass.stream.ui.view.listener.DebouncedOnClickListener
import com.yahoo.canvass.stream.utils.ImageUtils
import com.yahoo.canvass.stream.utils.ViewUtils
import com.yahoo.canvass.stream.utils.glide.GlideWrapperImpl

/**
 * In the shown code, onClick is reached only through the DebouncedOnClickListener that bind
 * attaches to link_background_selector; the holder itself is never registered as a listener here.
 */
class LinkMessageViewHolder(view: View, requestManager: RequestManager):
    MessageViewHolder(view, requestManager), View.OnClickListener {

    /**
     * Reset on each bind and only replaced when the bound link has a non-blank url.
     */
    private var linkUrlString: String? = ""

    override fun onClick(v: View) {
        // The caption is read from the view at click time, so it is whatever the last bind left
        // there: title, description or empty text. A null linkUrlString is passed on as an empty
        // string.
        ViewUtils.launchWebIntent(
            message, containerView.findViewById<TextView>(R.id.link_caption).text.toString(),
            messagePosition, linkUrlString ?: "", context)
    }

    override fun bind(viewHolderBindData: ViewHolderBindData)
    {
        super.bind(viewHolderBindData)
        val message = viewHolderBindData.message
        val canvassParams = viewHolderBindData.canvassParams
        val actionIconsClickedListener = viewHolderBindData.actionIconsClickedListener
        val position = viewHolderBindData.position
        val color = viewHolderBindData.color
        val messagePresence = viewHolderBindData.messagePresence


        // initialize
        super.highlightView(color)
        super.updateCommentsHeaderView(message, canvassParams)
        super.updateCommentsUserLabels(message, canvassParams)
        super.updateCommentsFooterView(message)
        super.updateCommentsTitleView(message, canvassParams)
        super.updateCommentsTypingIndicator(message, messagePresence)
        super.updateViewAllReplies(message)
        super.setupEventListeners(
            message, actionIconsClickedListener, position, canvassParams)
        super.resetCommentsTextView()

        // For a message with an abuse reason, the confirmation text replaces the comment and every
        // link view is hidden. The method then returns, so none of the link binding below runs for
        // this message.
        if (message.abuseReason.isNullOrBlank().not()) {
            containerView.findViewById<TextView>(R.id.comment_text).text = context.resources.getString(R.string.canvass_abuse_confirmation)
            containerView.findViewById<TextView>(R.id.comment_text).visibility = View.VISIBLE
            containerView.findViewById<ImageView>(R.id.link_image).setImageDrawable(null)
            containerView.findViewById<ImageView>(R.id.link_image).visibility = View.GONE
            containerView.findViewById<TextView>(R.id.link_url).visibility = View.GONE
            containerView.findViewById<TextView>(R.id.link_caption).visibility = View.GONE
            containerView.findViewById<View>(R.id.link_background_selector).visibility = View.GONE
            return
        } else {
            // The views are made visible again because a recycled holder may still have them
            // hidden from an earlier abuse-flagged message.
            containerView.findViewById<ImageView>(R.id.link_image).visibility = View.VISIBLE
            containerView.findViewById<TextView>(R.id.link_url).visibility = View.VISIBLE
            containerView.findViewById<TextView>(R.id.link_caption).visibility = View.VISIBLE
            containerView.findViewById<View>(R.id.link_background_selector).visibility = View.VISIBLE
        }

        // message and messagePosition are stored for onClick, which reads them when the link is
        // tapped after bind.
        this.message = message
        messagePosition = position

        //Set Comments Text View
        super.setCommentsTextView(message, canvassParams, actionIconsClickedListener)

        val messageDetail = message.details

        // Reset link views so a reused holder does not keep the previous message's link.
        linkUrlString = ""
        containerView.findViewById<TextView>(R.id.link_url).text = ""
        containerView.findViewById<TextView>(R.id.link_caption).text = ""
        containerView.findViewById<TextView>(R.id.link_caption).visibility = View.GONE
        // Clearing the ImageView through the RequestManager cancels any load still pending from an
        // earlier bind, so a late image cannot appear on this row.
        requestManager.clear(containerView.findViewById<ImageView>(R.id.link_image))
        containerView.findViewById<ImageView>(R.id.link_image).setImageDrawable(null)
        // The click listener is removed here and reattached only when a first link detail exists.
        // A row without link details therefore has no link click handling.
        containerView.findViewById<View>(R.id.link_background_selector).setOnClickListener(null)

        // Only the first link detail is used. Null details, a null or empty list, or a null first
        // element leave the reset state in place: empty url and caption, caption hidden, no image
        // and no click listener.
        messageDetail?.run {
            linkMessageDetails?.run {
                if (isNotEmpty()) {
                    get(0)?.run {
                        // A blank or null url leaves both linkUrlString and the link_url text
                        // at their reset values.
                        if (url.isNullOrBlank().not()) {
                            linkUrlString = url
                            containerView.findViewById<TextView>(R.id.link_url).text = linkUrlString
                        }
                        // The title takes precedence over the description. For example, a blank
                        // title with the description "x" shows "x", and if both are blank the
                        // caption stays hidden.
                        if (title.isNullOrBlank().not()) {
                            containerView.findViewById<TextView>(R.id.link_caption).visibility = View.VISIBLE
                            containerView.findViewById<TextView>(R.id.link_caption).text = title
                        }else if (description.isNullOrBlank().not()) {
                            containerView.findViewById<TextView>(R.id.link_caption).visibility = View.VISIBLE
                            containerView.findViewById<TextView>(R.id.link_caption).text = description
                        }else{
                            containerView.findViewById<TextView>(R.id.link_caption).visibility = View.GONE
                        }
                        // Only the first cover image is considered. A null or empty list gives
                        // null, which leads to the branch that hides the image.
                        val coverImage = coverImages?.let { if (it.isEmpty()) null else it[0] }
                        when {
                            // The image is loaded only when the first cover image has a non-blank
                            // url. A null cover or a blank url hides the image view.
                            coverImage != null && coverImage.url.isNullOrBlank().not() -> {

                                val options = RequestOptions()
                                    .placeholder(ImageUtils.getPlaceholderImage(context))

                                // The listener only toggles visibility. It hides the image view on
                                // failure and shows it when a drawable is ready. Returning false
                                // in both callbacks leaves Glide to update the target as it
                                // normally would.
                                val listener = object : RequestListener<Drawable> {
                                    override fun onLoadFailed(
                                        e: GlideException?,
                                        model: Any?,
                                        target: Target<Drawable>?,
                                        isFirstResource: Boolean
                                    ): Boolean {
                                        containerView.findViewById<ImageView>(R.id.link_image).visibility = View.GONE
                                        return false
                                    }

                                    override fun onResourceReady(
                                        resource: Drawable?,
                                        model: Any?,
                                        target: Target<Drawable>?,
                                        dataSource: DataSource?,
                                        isFirstResource: Boolean
                                    ): Boolean {
                                        containerView.findViewById<ImageView>(R.id.link_image).visibility = View.VISIBLE
                                        return false
                                    }

                                }

                                GlideWrapperImpl(requestManager).
                                    load(
                                        coverImage.url,
                                        containerView.findViewById<ImageView>(R.id.link_image), options, listener)
                            }
                            else -> {
                                // The drawable is cleared as well as hidden, so no earlier image
                                // stays in the view.
                                containerView.findViewById<ImageView>(R.id.link_image).setImageDrawable(null)
                                containerView.findViewById<ImageView>(R.id.link_image).visibility = View.GONE
                            }
                        }
                        containerView.findViewById<View>(R.id.link_background_selector).setOnClickListener(object : DebouncedOnClickListener(){
                            override fun onDebouncedClick(v: View) {
                                // The call is qualified with the holder because inside this object
                                // `this` is the debounced listener, not the view holder.
                                this@LinkMessageViewHolder.onClick(v)
                            }

                        })
                    }
                }
            }
        }
    }
}
