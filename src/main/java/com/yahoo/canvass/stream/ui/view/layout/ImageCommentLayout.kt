/*
 * Lays out a comment row with an image between the comment text and the user labels, with a site
 * icon, source name and gradient placed over the image's lower edge. onMeasure stacks the heights
 * of header, text, image, labels, footer, typing indicator and replies link, while the overlays
 * are measured but add no height. onLayout walks the same order top-down, passing each section's
 * bottom to the next, and places the overlays from the image's final bounds.
 */
package com.yahoo.canvass.stream.ui.view.layout

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.yahoo.canvass.R
import kotlin.jvm.JvmOverloads

class ImageCommentLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : CommentLayout(context, attrs) {

    /**
     * Image-comment row inflated and attached to this layout, serving as the base class's
     * container view.
     */
    override val containerView: View =
        LayoutInflater.from(context).inflate(R.layout.canvass_image_comment_layout_row, this, true)

    /**
     * Pixel margins read once from resources in init; shared by onMeasure and onLayout to inset
     * the attribution overlays.
     */
    private val attributionSourceSiteEndMargin: Int
    private val attributionSourceNameEndMargin: Int
    private val attributionBottomMargin: Int

    init {
        LayoutInflater.from(context).inflate(R.layout.canvass_image_comment_layout_row, this, true)
        setupHeaderAndFooterViews()

        attributionSourceSiteEndMargin = context.resources.getDimensionPixelSize(R.dimen.canvass_attribution_site_end_margin)
        attributionSourceNameEndMargin = context.resources.getDimensionPixelSize(R.dimen.canvass_attribution_source_name_end_margin)
        attributionBottomMargin = context.resources.getDimensionPixelSize(R.dimen.canvass_attribution_bottom_margin)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        drawReplyMessageLeftBorder(canvas)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Header placement returns the used width and height; widthUsed then serves as the left x
        // of every content section below.
        var usedDimensions = layoutCommentsHeader(paddingTop, paddingStart, r, l)

        var topPosition = layoutCommentsTextView(usedDimensions.widthUsed, usedDimensions.heightUsed)

        // layout the image
        if (findViewById<ImageView>(R.id.image_message).visibility != View.GONE) {
            val maxWidth = rightOfLayout - leftOfLayout

            layoutView(findViewById(R.id.image_message), usedDimensions.widthUsed, topPosition, maxWidth, findViewById<ImageView>(R.id.image_message).measuredHeight)
            // Advancing the cursor past the image and its margins puts the user labels below it;
            // the overlays below use this value as the image's bottom.
            topPosition += getMeasuredHeightWithMargins(findViewById(R.id.image_message))
        }

        // layout the attribution site
        if (findViewById<ImageView>(R.id.attribution_source_site).visibility != View.GONE) {
            val usedWidth = findViewById<ImageView>(R.id.attribution_source_site).measuredWidth
            // Right-aligns the site icon inside the image: e.g. image right 600, icon 40 wide, end
            // margin 8 gives left 552.
            val left = findViewById<ImageView>(R.id.image_message).right - findViewById<ImageView>(R.id.attribution_source_site).measuredWidth - attributionSourceSiteEndMargin
            // Sits the icon just above the cursor, lifted by the bottom margin, so it overlays the
            // image's lower edge.
            val top = topPosition - findViewById<ImageView>(R.id.attribution_source_site).measuredHeight - attributionBottomMargin

            layoutView(findViewById(R.id.attribution_source_site), left, top, usedWidth, findViewById<ImageView>(R.id.attribution_source_site).measuredHeight)
        }

        // layout the source name
        if (findViewById<TextView>(R.id.attribution_source_name).visibility != View.GONE) {
            val usedWidth = findViewById<TextView>(R.id.attribution_source_name).measuredWidth
            // The source name starts at the image's left edge and shares the icon's bottom offset.
            val left = findViewById<ImageView>(R.id.image_message).left
            val top = topPosition - findViewById<TextView>(R.id.attribution_source_name).measuredHeight - attributionBottomMargin

            layoutView(findViewById(R.id.attribution_source_name), left, top, usedWidth, findViewById<TextView>(R.id.attribution_source_name).measuredHeight)
        }

        // layout the gradient
        if (findViewById<View>(R.id.attribution_gradient).visibility != View.GONE) {
            val left = findViewById<ImageView>(R.id.image_message).left
            // The gradient starts at the site icon's top, so it must be laid out after the icon;
            // it spans the image's full width.
            val top = findViewById<ImageView>(R.id.attribution_source_site).top
            val usedWidth = findViewById<ImageView>(R.id.image_message).right - findViewById<ImageView>(R.id.image_message).left
            val usedHeight =  findViewById<View>(R.id.attribution_gradient).measuredHeight

            layoutView(findViewById(R.id.attribution_gradient), left, top, usedWidth, usedHeight)
        }

        // Each remaining helper takes the previous section's bottom and returns its own, so the
        // call order is the vertical order of these rows.
        val userLabelsBottom = layoutCommentsUserLabels(usedDimensions.widthUsed, topPosition)
        val footerBottom = layoutCommentsFooter(usedDimensions.widthUsed, userLabelsBottom)
        val typingIndicatorBottom = layoutCommentsTypingIndicator(usedDimensions.widthUsed, footerBottom)
        layoutCommentsShowMoreReplies(usedDimensions.widthUsed, typingIndicatorBottom)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height is summed section by section; width is always the full size offered by the parent
        // spec.
        var requiredHeight = 0
        val requiredWidth =  View.MeasureSpec.getSize(widthMeasureSpec)

        // measure the comments user layout and avatar
        var usedDimensions = getMeasuredCommentsHeaderSize(widthMeasureSpec, heightMeasureSpec)

        requiredHeight += usedDimensions.heightUsed
        // measure the comments user text
        requiredHeight += getMeasuredCommentsTextViewSize(widthMeasureSpec, heightMeasureSpec, usedDimensions.widthUsed)

        // measure the image
        if (findViewById<ImageView>(R.id.image_message).visibility != View.GONE) {
            // The image is given the width left after the header column and commentsMargin, with
            // the height summed so far counted as used.
            measureChildWithMargins(
                findViewById(R.id.image_message),
                widthMeasureSpec,
                usedDimensions.widthUsed + commentsMargin,
                heightMeasureSpec,
                requiredHeight
            )

            // Only the image adds height; the gradient, icon and source name overlay it and are
            // measured without changing requiredHeight.
            requiredHeight += getMeasuredHeightWithMargins(findViewById(R.id.image_message))
        }

        // measure the gradient
        if (findViewById<View>(R.id.attribution_gradient).visibility != View.GONE) {
            measureChildWithMargins(
                findViewById(R.id.attribution_gradient),
                widthMeasureSpec,
                usedDimensions.widthUsed + commentsMargin,
                heightMeasureSpec,
                requiredHeight
            )
        }

        // The icon's extra end margin is excluded so it fits inside the image's right edge.
        if (findViewById<ImageView>(R.id.attribution_source_site).visibility != View.GONE) {
            // measure the site icon
            measureChildWithMargins(
                findViewById(R.id.attribution_source_site),
                widthMeasureSpec,
                usedDimensions.widthUsed + commentsMargin + attributionSourceSiteEndMargin,
                heightMeasureSpec,
                requiredHeight
            )
        }

        // The name excludes the icon's width and both margins, so the icon must be measured first;
        // e.g. widthUsed 72, commentsMargin 16, margins 8 and 8, icon 40 excludes 144 px.
        if (findViewById<TextView>(R.id.attribution_source_name).visibility != View.GONE) {
            // measure the source name
            measureChildWithMargins(
                findViewById(R.id.attribution_source_name),
                widthMeasureSpec,
                usedDimensions.widthUsed + commentsMargin + attributionSourceNameEndMargin + findViewById<ImageView>(R.id.attribution_source_site).measuredWidth  + attributionSourceSiteEndMargin,
                heightMeasureSpec,
                requiredHeight
            )
        }

        // measure the user labels
        requiredHeight += getMeasuredCommentsUserLabelsSize(widthMeasureSpec, heightMeasureSpec, usedDimensions.widthUsed)

        // measure the footer
        requiredHeight += getMeasuredCommentsFooterSize(widthMeasureSpec, heightMeasureSpec, usedDimensions.widthUsed)

        requiredHeight += getMeasuredCommentsTypingIndicatorSize(widthMeasureSpec, heightMeasureSpec, usedDimensions.widthUsed)

        requiredHeight += getMeasuredViewAllRepliesSize(widthMeasureSpec, heightMeasureSpec, usedDimensions.widthUsed)
        requiredHeight += paddingTop + paddingBottom

        setMeasuredDimension(requiredWidth, requiredHeight)
    }
}
