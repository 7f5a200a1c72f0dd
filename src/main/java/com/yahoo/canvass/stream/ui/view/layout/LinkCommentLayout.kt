/*
 * Lays out one comment row that carries a link preview: the inherited header, the comment text, an
 * optional image with caption and URL beside it, then the inherited labels, footer, typing
 * indicator and replies link. onMeasure adds up the heights of these stacked sections to get the
 * row height. onLayout places each child at the same running offsets and records the preview box
 * edges in leftOfLinkLayout, topOfLinkLayout and bottomOfLinkLayout. onDraw reads those edges to
 * stroke a border around the preview, so it depends on onLayout having run first. Image, caption
 * and URL are each skipped when GONE, and a text-only preview gets a fixed image-sized box.
 */
package com.yahoo.canvass.stream.ui.view.layout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.yahoo.canvass.R
import kotlin.math.max

class LinkCommentLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : CommentLayout(context, attrs) {

    /**
     * Because attachToRoot is true, inflate returns this layout itself, with the row's views added
     * under it.
     */
    override val containerView: View = LayoutInflater.from(context).inflate(R.layout.canvass_link_comment_layout_row, this, true)
    private val LINK_IMAGE_TOP_MARGIN = resources.getDimensionPixelSize(R.dimen.canvass_link_image_top_margin)
    private val LINK_IMAGE_SIZE = resources.getDimensionPixelSize(R.dimen.canvass_link_image_dimension)
    private val LINK_IMAGE_BORDER_PADDING = resources.getDimensionPixelSize(R.dimen.canvass_link_image_border_padding)
    private val LINK_TEXT_START_MARGIN = resources.getDimensionPixelSize(R.dimen.canvass_link_preview_text_start_margin)
    /**
     * The end margin mirrors the start margin, so the text column is inset equally on both sides.
     */
    private val LINK_TEXT_END_MARGIN = LINK_TEXT_START_MARGIN

    /**
     * Preview box edges in this view's coordinates. onLayout writes them and onDraw reads them,
     * and they stay 0 until the first layout pass.
     */
    private var leftOfLinkLayout = 0
    private var topOfLinkLayout = 0
    private var bottomOfLinkLayout = 0

    init {
        // Runs after the property initializers above, so containerView is already inflated when
        // the inherited header and footer setup runs.
        setupHeaderAndFooterViews()
    }

    /**
     * Width always takes the full spec size whatever the mode. Height is the sum of the stacked
     * sections plus vertical padding, and each child is measured with the height used so far.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        var measuredHeightUsed = 0

        val commentsHeaderSize = getMeasuredCommentsHeaderSize(widthMeasureSpec, heightMeasureSpec)
        measuredHeightUsed += commentsHeaderSize.heightUsed

        // The header's widthUsed is passed as used width here and to every later section, so all
        // of them share the column beside the header.
        measuredHeightUsed += getMeasuredCommentsTextViewSize(widthMeasureSpec, heightMeasureSpec, commentsHeaderSize.widthUsed)

        var imageViewWidth = 0
        if (findViewById<ImageView>(R.id.link_image).visibility != View.GONE) {
            measureChildWithMargins(findViewById(R.id.link_image), widthMeasureSpec, commentsHeaderSize.widthUsed,
                    heightMeasureSpec, measuredHeightUsed)
            // The image width including margins goes to addIndentIfReply, and the result is added
            // to the used width for the caption and URL below.
            imageViewWidth = getMeasuredWidthWithMargins(findViewById(R.id.link_image))
        }

        val currentReplyIndentation = addIndentIfReply(imageViewWidth)

        if (findViewById<TextView>(R.id.link_caption).visibility != View.GONE) {
            // With the image visible, the caption's start margin is not added here. Without the
            // image it is reserved, and LINK_TEXT_END_MARGIN is reserved in both cases.
            val usedWidth = if (findViewById<ImageView>(R.id.link_image).visibility != View.GONE) {
                commentsHeaderSize.widthUsed + currentReplyIndentation + LINK_TEXT_END_MARGIN
            } else {
                commentsHeaderSize.widthUsed + currentReplyIndentation + getStartMarginsForView(findViewById(R.id.link_caption)) + LINK_TEXT_END_MARGIN
            }
            measureChildWithMargins(findViewById(R.id.link_caption), widthMeasureSpec, usedWidth, heightMeasureSpec, measuredHeightUsed)
        }
        if (findViewById<TextView>(R.id.link_url).visibility != View.GONE) {
            val usedWidth = if (findViewById<ImageView>(R.id.link_image).visibility != View.GONE) {
                commentsHeaderSize.widthUsed + currentReplyIndentation + LINK_TEXT_END_MARGIN
            } else {
                commentsHeaderSize.widthUsed + currentReplyIndentation + getStartMarginsForView(findViewById(R.id.link_caption)) + LINK_TEXT_END_MARGIN
            }
            measureChildWithMargins(findViewById(R.id.link_url), widthMeasureSpec, usedWidth, heightMeasureSpec, measuredHeightUsed)
        }

        // The preview height is 0 when all three views are GONE. It is LINK_IMAGE_TOP_MARGIN +
        // LINK_IMAGE_SIZE when only text shows, and otherwise the taller of the image and the
        // caption-plus-URL stack. For example, an image of 64 and text of 20 + 16 = 36 gives 64,
        // while text of 40 + 40 gives 80. onLayout's linkPreviewHeight follows the same cases.
        val linkImagePreviewSize = if (findViewById<ImageView>(R.id.link_image).visibility == View.GONE
                && findViewById<TextView>(R.id.link_caption).visibility == View.GONE
                && findViewById<TextView>(R.id.link_url).visibility == View.GONE) {
            0
        } else {
            if (findViewById<ImageView>(R.id.link_image).visibility == View.GONE) {
                // image not present, link caption/url will be centered
                LINK_IMAGE_TOP_MARGIN + LINK_IMAGE_SIZE
            } else {
                max(
                    getMeasuredHeightWithMargins(findViewById(R.id.link_image)),
                    (getMeasuredHeightWithMargins(findViewById(R.id.link_caption))
                            + getMeasuredHeightWithMargins(findViewById(R.id.link_url)))
                )

            }
        }

        measuredHeightUsed += linkImagePreviewSize

        measuredHeightUsed += getMeasuredCommentsUserLabelsSize(widthMeasureSpec, heightMeasureSpec, commentsHeaderSize.widthUsed)
        measuredHeightUsed += getMeasuredCommentsFooterSize(widthMeasureSpec, heightMeasureSpec, commentsHeaderSize.widthUsed)
        measuredHeightUsed += getMeasuredCommentsTypingIndicatorSize(widthMeasureSpec, heightMeasureSpec, commentsHeaderSize.widthUsed)
        measuredHeightUsed += getMeasuredViewAllRepliesSize(widthMeasureSpec, heightMeasureSpec, commentsHeaderSize.widthUsed)

        // Vertical padding is added once, after all sections.
        measuredHeightUsed += paddingTop + paddingBottom

        setMeasuredDimension(widthSize, measuredHeightUsed)
    }

    /**
     * Built by Kotlin's lazy on the first border draw, so the colour is read from customTheme at
     * that moment and is not refreshed afterwards.
     */
    private val linkPaint: Paint by lazy { initializeLinkPaint() }

    private fun getStartMarginsForView(view: View): Int {
        // Throws ClassCastException if the child's layout params are not MarginLayoutParams.
        return (view.layoutParams as ViewGroup.MarginLayoutParams).marginStart
    }

    private fun initializeLinkPaint(): Paint {
        val paint = Paint()
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = resources.getDimension(R.dimen.canvass_link_background_stroke_width)
        // A secondaryTextColor of 0 counts as unset and falls back to the default boundary colour.
        // Any other value is used as a colour resource id.
        paint.color = if (customTheme.secondaryTextColor != 0) {
            ContextCompat.getColor(context, customTheme.secondaryTextColor)
        } else {
            ContextCompat.getColor(context, R.color.canvass_link_background_boundary_color)
        }
        return paint
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawReplyMessageLeftBorder(canvas)

        // The border is drawn only when the URL is visible. Its right edge is rightOfLayout, and
        // every edge is pushed out by LINK_IMAGE_BORDER_PADDING.
        if (findViewById<TextView>(R.id.link_url).visibility != View.GONE) {
            canvas.drawRect(
                    (leftOfLinkLayout - LINK_IMAGE_BORDER_PADDING).toFloat(),
                    (topOfLinkLayout - LINK_IMAGE_BORDER_PADDING).toFloat(),
                    (rightOfLayout + LINK_IMAGE_BORDER_PADDING).toFloat(),
                    (bottomOfLinkLayout + LINK_IMAGE_BORDER_PADDING).toFloat(),
                    linkPaint)
        }
    }

    /**
     * Follows onMeasure's order, so each child lands at the offset its height was measured for. It
     * also fills the preview-edge fields that onDraw reads.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var paddingLeft = paddingStart
        val commentsHeaderLayoutDimensions = layoutCommentsHeader(paddingTop, paddingLeft, r, l)
        var heightUsed = commentsHeaderLayoutDimensions.heightUsed
        var rightOfImage = 0

        // The preview box starts after the header column plus the author image's end margin.
        leftOfLinkLayout = commentsHeaderLayoutDimensions.widthUsed + authorImageMarginEnd

        heightUsed = layoutCommentsTextView(commentsHeaderLayoutDimensions.widthUsed, heightUsed)

        if (findViewById<ImageView>(R.id.link_image).visibility != View.GONE) {
            layoutView(findViewById(R.id.link_image), commentsHeaderLayoutDimensions.widthUsed,
                    heightUsed, findViewById<ImageView>(R.id.link_image).measuredWidth,
                    findViewById<ImageView>(R.id.link_image).measuredHeight)
            // paddingLeft becomes the start padding plus the image's measured width, which shifts
            // the caption and URL to the right of the image.
            rightOfImage = findViewById<ImageView>(R.id.link_image).measuredWidth
            paddingLeft += rightOfImage
            topOfLinkLayout = findViewById<ImageView>(R.id.link_image).top
        } else {
            // Without an image, the box top sits LINK_IMAGE_TOP_MARGIN below the comment text,
            // matching the fixed box height used in onMeasure.
            topOfLinkLayout = LINK_IMAGE_TOP_MARGIN + heightUsed
        }

        var heightUsedForPreview = heightUsed
        var usedWidth = commentsHeaderLayoutDimensions.widthUsed + getStartMarginsForView(findViewById(R.id.link_caption))

        usedWidth = usedWidth + paddingLeft

        if (findViewById<TextView>(R.id.link_caption).visibility != View.GONE
                || findViewById<TextView>(R.id.link_url).visibility != View.GONE) {
            val linkImagePreviewHeight = findViewById<TextView>(R.id.link_caption).measuredHeight +
                    findViewById<TextView>(R.id.link_url).measuredHeight

            // if the link text is shorter than the image size, move it down so the text will be centered
            if (LINK_IMAGE_SIZE - linkImagePreviewHeight > 0) {
                // Example: with LINK_IMAGE_SIZE 60 and text of 20 + 16 = 36, the text moves down
                // (60 - 36) / 2 = 12 pixels. Text taller than the image is not shifted.
                heightUsedForPreview += (LINK_IMAGE_SIZE - linkImagePreviewHeight) / 2
            }
            if (findViewById<TextView>(R.id.link_caption).visibility != View.GONE) {
                layoutView(findViewById(R.id.link_caption), usedWidth,
                        heightUsedForPreview, findViewById<TextView>(R.id.link_caption).measuredWidth,
                        findViewById<TextView>(R.id.link_caption).measuredHeight)
            }
            // Advances past the caption and its margins, so the URL sits directly below it.
            heightUsedForPreview += getMeasuredHeightWithMargins(findViewById(R.id.link_caption))
            if (findViewById<TextView>(R.id.link_url).visibility != View.GONE) {
                layoutView(findViewById(R.id.link_url), usedWidth,
                        heightUsedForPreview, findViewById<TextView>(R.id.link_url).measuredWidth,
                        findViewById<TextView>(R.id.link_url).measuredHeight)
            }
        }

        val noLinkPreview = findViewById<ImageView>(R.id.link_image).visibility == View.GONE && findViewById<TextView>(R.id.link_caption).visibility == View.GONE &&
                findViewById<TextView>(R.id.link_url).visibility == View.GONE

        // This is the preview bottom. With no preview it is just the text bottom, text-only uses
        // the fixed box from topOfLinkLayout, and otherwise it is heightUsed plus the taller
        // column, as in onMeasure.
        val linkPreviewHeight =  when {
            noLinkPreview -> {
                // no preview present
                heightUsed
            }
            findViewById<ImageView>(R.id.link_image).visibility == View.GONE -> {
                // image preview not present
                topOfLinkLayout + LINK_IMAGE_SIZE
            }
            else -> {
                heightUsed + max(
                        getMeasuredHeightWithMargins(findViewById(R.id.link_image)),
                        getMeasuredHeightWithMargins(findViewById(R.id.link_caption))
                                + getMeasuredHeightWithMargins(findViewById(R.id.link_url)))
            }
        }

        // The background selector covers the whole preview box, out to rightOfLayout.
        if (!noLinkPreview) {
            // The selector spans from leftOfLinkLayout to rightOfLayout and from the box top to
            // the preview bottom. It is not laid out when no preview shows.
            val linkLayoutWidth = rightOfLayout - leftOfLinkLayout
            val linkLayoutHeight = linkPreviewHeight - topOfLinkLayout

            layoutView(findViewById(R.id.link_background_selector), leftOfLinkLayout, topOfLinkLayout, linkLayoutWidth, linkLayoutHeight)
        }
        // Set even when there is no preview, so the sections below always start at this bottom.
        bottomOfLinkLayout = linkPreviewHeight

        var heightForUserLabelsAndFooter = bottomOfLinkLayout

        // The remaining inherited sections stack in the same order as in onMeasure, each returning
        // the new bottom for the next.
        heightForUserLabelsAndFooter = layoutCommentsUserLabels(commentsHeaderLayoutDimensions.widthUsed, heightForUserLabelsAndFooter)
        heightForUserLabelsAndFooter = layoutCommentsFooter(commentsHeaderLayoutDimensions.widthUsed, heightForUserLabelsAndFooter)
        heightForUserLabelsAndFooter = layoutCommentsTypingIndicator(commentsHeaderLayoutDimensions.widthUsed, heightForUserLabelsAndFooter)
        layoutCommentsShowMoreReplies(commentsHeaderLayoutDimensions.widthUsed, heightForUserLabelsAndFooter)

    }
}
