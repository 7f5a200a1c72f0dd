/*
 * Lays out a plain text comment row as a vertical stack of the sections inherited from
 * CommentLayout: header, comment text, user labels, footer, typing indicator and replies link.
 * onMeasure takes the full width of the spec and adds up each section's height plus vertical
 * padding. onLayout places the sections in that same order, feeding each one's returned bottom
 * into the next. onDraw only adds the reply border after the default drawing.
 */
package com.yahoo.canvass.stream.ui.view.layout

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.yahoo.canvass.R

class TextCommentLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : CommentLayout(context, attrs) {

    /**
     * Because attachToRoot is true, inflate returns this layout itself, with the row's views added
     * under it.
     */
    override var containerView: View = LayoutInflater.from(context).inflate(R.layout.canvass_text_comment_layout_row, this, true)

    init {
        // Runs after containerView's initializer, so the row is inflated before the inherited
        // header and footer setup.
        setupHeaderAndFooterViews()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        var measuredHeightUsed = 0

        val commentsHeaderSize = getMeasuredCommentsHeaderSize(widthMeasureSpec, heightMeasureSpec)
        measuredHeightUsed += commentsHeaderSize.heightUsed

        // Every section after the header is measured with the header's widthUsed as used width, so
        // they share the column beside it.
        measuredHeightUsed += getMeasuredCommentsTextViewSize(widthMeasureSpec, heightMeasureSpec, commentsHeaderSize.widthUsed)

        measuredHeightUsed += getMeasuredCommentsUserLabelsSize(widthMeasureSpec, heightMeasureSpec, commentsHeaderSize.widthUsed)
        measuredHeightUsed += getMeasuredCommentsFooterSize(widthMeasureSpec, heightMeasureSpec, commentsHeaderSize.widthUsed)
        measuredHeightUsed += getMeasuredCommentsTypingIndicatorSize(widthMeasureSpec, heightMeasureSpec, commentsHeaderSize.widthUsed)
        measuredHeightUsed += getMeasuredViewAllRepliesSize(widthMeasureSpec, heightMeasureSpec, commentsHeaderSize.widthUsed)

        measuredHeightUsed += paddingTop + paddingBottom

        setMeasuredDimension(widthSize, measuredHeightUsed)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawReplyMessageLeftBorder(canvas)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The order must match onMeasure so each section gets the vertical space that was measured
        // for it.
        val commentsHeaderLayoutDimensions = layoutCommentsHeader(paddingTop, paddingStart, r, l)
        var heightUsed = commentsHeaderLayoutDimensions.heightUsed

        heightUsed = layoutCommentsTextView(commentsHeaderLayoutDimensions.widthUsed, heightUsed)
        heightUsed = layoutCommentsUserLabels(commentsHeaderLayoutDimensions.widthUsed, heightUsed)
        heightUsed = layoutCommentsFooter(commentsHeaderLayoutDimensions.widthUsed, heightUsed)
        heightUsed = layoutCommentsTypingIndicator(commentsHeaderLayoutDimensions.widthUsed, heightUsed)
        layoutCommentsShowMoreReplies(commentsHeaderLayoutDimensions.widthUsed, heightUsed)
    }
}
