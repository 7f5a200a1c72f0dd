/*
 * Binds a plain-text comment. After the base MessageViewHolder bind, it runs the shared header,
 * label, footer, title, typing, reply and listener updates, then fills in the comment text.
 */
package com.yahoo.canvass.stream.ui.view.viewholder

import android.view.View
import android.widget.TextView

import com.bumptech.glide.RequestManager
import com.yahoo.canvass.R
import com.yahoo.canvass.stream.data.entity.message.ViewHolderBindData

class TextMessageViewHolder (view: View, requestManager: RequestManager):
    MessageViewHolder(view, requestManager) {

    override fun bind(viewHolderBindData: ViewHolderBindData) {
        super.bind(viewHolderBindData)
        val message = viewHolderBindData.message
        val canvassParams = viewHolderBindData.canvassParams
        val actionIconsClickedListener = viewHolderBindData.actionIconsClickedListener
        val position = viewHolderBindData.position
        val color = viewHolderBindData.color
        val messagePresence = viewHolderBindData.messagePresence

        super.highlightView(color)
        super.updateCommentsHeaderView(message, canvassParams)
        super.updateCommentsUserLabels(message, canvassParams)
        super.updateCommentsFooterView(message)
        super.updateCommentsTitleView(message, canvassParams)
        super.updateCommentsTypingIndicator(message, messagePresence)
        super.updateViewAllReplies(message)
        super.setupEventListeners(message, actionIconsClickedListener, position, canvassParams)
        // The text view is reset before either branch below writes to it.
        super.resetCommentsTextView()

        val abuseReason = message.getAbuseReason()
        // A non-blank abuse reason replaces the comment body with the abuse confirmation string. A
        // null, empty or whitespace-only reason falls through to the normal text rendering.
        if (abuseReason != null && !abuseReason.isBlank()) {
            containerView.findViewById<TextView>(R.id.comment_text).text =
                context.resources.getString(R.string.canvass_abuse_confirmation)
            // Visibility is set explicitly here, while the other branch leaves it to
            // setCommentsTextView.
            containerView.findViewById<TextView>(R.id.comment_text).visibility = View.VISIBLE
        } else {
            super.setCommentsTextView(message, canvassParams, actionIconsClickedListener)
        }

    }
}
