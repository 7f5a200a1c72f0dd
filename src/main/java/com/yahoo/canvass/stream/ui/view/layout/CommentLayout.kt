/*
 * Measures, places and themes the parts of one comment row: an optional title, the author header,
 * the comment text with its expand control, user labels, a typing indicator, footer counts and a
 * view-all-replies link. Each getMeasured* method measures one section with
 * measureChildWithMargins and returns its height. The matching layout* method then places the same
 * children from those measured sizes, so a section has to be measured before it is laid out. The
 * layout calls record the row's edges, which drawReplyMessageLeftBorder later reads to draw a
 * vertical line beside replies.
 */
package com.yahoo.canvass.stream.ui.view.layout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.yahoo.canvass.R
import com.yahoo.canvass.api.CustomTheme
import com.yahoo.canvass.stream.data.service.CanvassInjector
import com.yahoo.canvass.stream.ui.view.enums.ScreenName
import com.yahoo.canvass.stream.utils.CanvassParamsProvider
import com.yahoo.canvass.stream.utils.DisplayUtils
import com.yahoo.canvass.stream.utils.ThemeUtils

import kotlinx.android.extensions.LayoutContainer

/**
 * Custom view group that measures and lays out a comment's header, text and footer.
 */
abstract class CommentLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null): ViewGroup(context, attrs), LayoutContainer {

    /**
     * Fetched from the injected stream component during init; declared var so it can be reassigned
     * after construction.
     */
    var customTheme: CustomTheme
    /**
     * Set by layoutCommentsHeader to the author name's x position plus the name's horizontal
     * margins; drawReplyMessageLeftBorder subtracts the reply indent from it to find the border's
     * x.
     */
    var leftOfLayout: Int = 0
    /**
     * Set by layoutCommentsHeader to the right bound passed in minus commentsMargin.
     */
    var rightOfLayout: Int = 0
    /**
     * Top padding handed to layoutCommentsHeader; the reply border starts authorImageMarginTop
     * below it.
     */
    private var topOfLayout: Int = 0
    /**
     * Overwritten by the footer, view-all-replies and typing-indicator layout calls, so whichever
     * of them runs last decides where the reply border ends.
     */
    private var bottomOfLayout: Int = 0
    val authorImageMarginEnd: Int
    private val authorImageMarginTop: Int
    val commentsMargin: Int
    private val replyDividerMarginEnd: Int
    private val commentsTextMarginTop: Int
    private val commentsTitleMarginEnd: Int
    /**
     * The false initializer writes the backing field directly, so it skips the setter's screen
     * check and image resize.
     */
    private var isReply: Boolean = false
        set(value) {
            // replies are only indented on the screens that show them in a thread
            val screenName = CanvassParamsProvider.MutableParams.screenName
            // Example: setIsReply(true) on a screen outside these four stores false, so the row
            // keeps the comment-sized author image and gets no indentation.
            field = value && (screenName == ScreenName.REPLIES || screenName == ScreenName.COMMENTS || screenName == ScreenName.DEEPLINK || screenName == ScreenName.REPLY_DEEPLINK)
            // Runs on every assignment, so the author_image child must already exist when
            // setIsReply is called.
            setAuthorImageSize()
        }
    /**
     * Built on the first reply-border draw; initializePaint is open, so a subclass override
     * decides the stroke.
     */
    private val paint: Paint by lazy {
        initializePaint()
    }

    /**
     * Each margin is resolved once, at construction, to a pixel size.
     */
    init {
        authorImageMarginTop = context.resources.getDimensionPixelSize(R.dimen.canvass_comments_header_margin)
        authorImageMarginEnd = context.resources.getDimensionPixelSize(R.dimen.canvass_input_margin)
        commentsMargin = context.resources.getDimensionPixelSize(R.dimen.canvass_comments_margin)
        replyDividerMarginEnd = context.resources.getDimensionPixelSize(R.dimen.canvass_reply_divider_margin)
        commentsTextMarginTop = context.resources.getDimensionPixelSize(R.dimen.canvass_text_margin_top)
        commentsTitleMarginEnd = context.resources.getDimensionPixelSize(R.dimen.canvass_title_margin_end)

        customTheme = CanvassInjector.getDaggerStreamComponent().customTheme()
    }

    /**
     * Only changes the author image's layout params; the new size takes effect on the next measure
     * pass.
     */
    private fun setAuthorImageSize() {
        val imageSize: Int = if (isReply) {
            R.dimen.canvass_replies_author_image_size
        } else {
            R.dimen.canvass_comments_author_image_size
        }
        val newImageSize = resources.getDimensionPixelSize(imageSize)
        val authorImage = findViewById<ImageView>(R.id.author_image)
        authorImage.layoutParams.height = newImageSize
        authorImage.layoutParams.width = newImageSize
    }

    /**
     * Returns the offset unchanged for non-replies; for replies it adds the DisplayUtils
     * indentation plus replyDividerMarginEnd. Example: offset 16, indentation 48, margin 8 gives
     * 72, so addIndentIfReply(0) yields the indent width alone.
     */
    fun addIndentIfReply(offset: Int): Int {
        var offsetReturn = offset
        if (isReply) {
            offsetReturn += DisplayUtils.getLeftPositionForReplyIndentation(context) + replyDividerMarginEnd
        }
        return offsetReturn
    }

    /**
     * Draws nothing for non-replies; it reads the positions recorded by the layout calls, so it
     * must run after layoutCommentsHeader and the call that last set bottomOfLayout.
     */
    fun drawReplyMessageLeftBorder(canvas: Canvas) {
        if (isReply) {
            // Example: top 0, authorImageMarginTop 12, bottom 300, commentsMargin 16 draws from y
            // 12 to y 284.
            val startY = topOfLayout + authorImageMarginTop.toFloat()
            val stopY = bottomOfLayout - commentsMargin.toFloat()
            // Start and stop x are equal, so the line is vertical; leftOfLayout 200 with an indent
            // of 72 puts it at x 128.
            val startX = leftOfLayout - addIndentIfReply(0).toFloat()
            val stopX = leftOfLayout - addIndentIfReply(0).toFloat()
            canvas.drawLine(startX, startY, stopX, stopY, paint)
        }
    }

    /**
     * Every child gets MarginLayoutParams, so the casts in the measuring and layout helpers
     * succeed.
     */
    override fun generateDefaultLayoutParams(): LayoutParams {
        return MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    }

    override fun generateLayoutParams(attrs: AttributeSet): LayoutParams {
        return MarginLayoutParams(context, attrs)
    }

    /**
     * Walks the footer left to right, measuring each visible count in the width left after the
     * ones before it. The reply icon is measured whatever its visibility, and only its height with
     * margins is returned, so the counts never change the footer height.
     */
    fun getMeasuredCommentsFooterSize(parentWidthMeasureSpec: Int, parentHeightMeasureSpec: Int, widthUsed: Int): Int {
        var maxHeight = 0
        var currentWidthUsed = widthUsed

        val thumbsUpCount = findViewById<TextView>(R.id.thumbs_up_count)
        if (thumbsUpCount.visibility != View.GONE) {
            measureChildWithMargins(thumbsUpCount, parentWidthMeasureSpec, currentWidthUsed, parentHeightMeasureSpec, 0)
            currentWidthUsed += getMeasuredWidthWithMargins(thumbsUpCount)
        }

        val thumbsDownCount = findViewById<TextView>(R.id.thumbs_down_count)
        if (thumbsDownCount.visibility != View.GONE) {
            measureChildWithMargins(thumbsDownCount, parentWidthMeasureSpec, currentWidthUsed, parentHeightMeasureSpec, 0)
            currentWidthUsed += getMeasuredWidthWithMargins(thumbsDownCount)
        }

        val replyIcon = findViewById<TextView>(R.id.reply_icon)
        measureChildWithMargins(replyIcon, parentWidthMeasureSpec, currentWidthUsed, parentHeightMeasureSpec, 0)
        currentWidthUsed += getMeasuredWidthWithMargins(replyIcon)
        maxHeight = getMeasuredHeightWithMargins(replyIcon)
        return maxHeight
    }

    /**
     * Returns widthUsed, the width taken up to the end of the author image, and heightUsed, the
     * title's height plus the author name's height, each with margins.
     */
    fun getMeasuredCommentsHeaderSize(parentWidthMeasureSpec: Int, parentHeightMeasureSpec: Int): CustomLayoutDimensions {
        var maxHeight = 0
        var currentWidthUsed = 0

        var adjustedWidthMeasureSpec = parentWidthMeasureSpec

        val dimensions = CustomLayoutDimensions()

        if (isReply) {
            // Keeps the spec's mode and shrinks only its size by the indent, for example EXACTLY
            // 1080 with an indent of 72 becomes EXACTLY 1008.
            adjustedWidthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(parentWidthMeasureSpec) - addIndentIfReply(0), MeasureSpec.getMode(parentWidthMeasureSpec))
        }

        val commentTitle = findViewById<TextView>(R.id.comment_title)
        // Only a VISIBLE title is measured; its height becomes the heightUsed for every item on
        // the author row below it.
        if (commentTitle != null && commentTitle.visibility == View.VISIBLE) {
            measureChildWithMargins(commentTitle, adjustedWidthMeasureSpec, currentWidthUsed, parentHeightMeasureSpec, 0)
            maxHeight += getMeasuredHeightWithMargins(commentTitle)
        }

        val authorImage = findViewById<ImageView>(R.id.author_image)
        measureChildWithMargins(authorImage, adjustedWidthMeasureSpec, currentWidthUsed, parentHeightMeasureSpec, maxHeight)
        currentWidthUsed += getMeasuredWidthWithMargins(authorImage)

        // Records where the text column after the author image begins, for the caller to reuse.
        dimensions.widthUsed = currentWidthUsed

        // Created time, more options and share each consume width in turn before the author name
        // is measured.
        val createdTime = findViewById<TextView>(R.id.created_time)
        measureChildWithMargins(createdTime, adjustedWidthMeasureSpec, currentWidthUsed, parentHeightMeasureSpec, maxHeight)
        currentWidthUsed += getMeasuredWidthWithMargins(createdTime)

        val moreOptions = findViewById<ImageView>(R.id.more_options)
        measureChildWithMargins(moreOptions, adjustedWidthMeasureSpec, currentWidthUsed, parentHeightMeasureSpec, maxHeight)
        currentWidthUsed += getMeasuredWidthWithMargins(moreOptions)

        val commentsShare = findViewById<ImageView>(R.id.comments_share)
        if (commentsShare != null && commentsShare.visibility == View.VISIBLE) {
            measureChildWithMargins(commentsShare, adjustedWidthMeasureSpec, currentWidthUsed, parentHeightMeasureSpec, maxHeight)
            currentWidthUsed += getMeasuredWidthWithMargins(commentsShare)
        }

        // Measured last, so the author name gets only the width the image, time and icons leave
        // over.
        val authorName = findViewById<TextView>(R.id.author_name)
        measureChildWithMargins(authorName, adjustedWidthMeasureSpec, currentWidthUsed, parentHeightMeasureSpec, maxHeight)

        // Only the name's height counts for the author row; a taller image or icon is not
        // reflected in heightUsed.
        maxHeight += getMeasuredHeightWithMargins(authorName)
        dimensions.heightUsed = maxHeight

        return dimensions
    }

    /**
     * Replies add the DisplayUtils indentation to the width used and reserve commentsTextMarginTop
     * above the text. Non-replies add commentsMargin instead. The returned height includes that
     * top margin for replies, matching the shift layoutCommentsTextView applies.
     */
    fun getMeasuredCommentsTextViewSize(parentWidthMeasureSpec: Int, parentHeightMeasureSpec: Int, widthUsedIn: Int): Int {
        var maxHeight = 0
        var currentWidthUsed = widthUsedIn

        val commentText = findViewById<TextView>(R.id.comment_text)
        if (commentText.visibility != View.GONE) {
            if (isReply) {
                currentWidthUsed += DisplayUtils.getLeftPositionForReplyIndentation(context)
                measureChildWithMargins(commentText, parentWidthMeasureSpec, currentWidthUsed, parentHeightMeasureSpec, 0 + commentsTextMarginTop)
            } else {
                currentWidthUsed += commentsMargin
                measureChildWithMargins(commentText, parentWidthMeasureSpec, currentWidthUsed, parentHeightMeasureSpec, 0)
            }

            maxHeight += getMeasuredHeightWithMargins(commentText)

            if (isReply) {
                maxHeight += commentsTextMarginTop
            }
        }

        val expand = findViewById<TextView>(R.id.expand)
        if (expand != null && expand.visibility != View.GONE) {
            // Measured with the caller's widthUsedIn rather than the indented width, and below the
            // text height measured so far.
            measureChildWithMargins(expand, parentWidthMeasureSpec, widthUsedIn, parentHeightMeasureSpec, maxHeight)
            maxHeight += getMeasuredHeightWithMargins(expand)
        }
        return maxHeight
    }

    /**
     * Returns 0 unless both views exist and neither is GONE; otherwise it returns the taller of
     * the two with margins. Example: a 24-pixel gif with 4 pixels of margin and a 20-pixel count
     * give 28.
     */
    fun getMeasuredCommentsTypingIndicatorSize(parentWidthMeasureSpec: Int, parentHeightMeasureSpec: Int, widthUsedIn: Int): Int {
        var maxHeight = 0
        var currentWidthUsed = widthUsedIn

        val typingIndicatorLoaderGif = findViewById<ImageView>(R.id.typing_indicator_loader_gif)
        val typingIndicatorUserCount = findViewById<TextView>(R.id.typing_indicator_user_count)
        if (typingIndicatorLoaderGif != null && typingIndicatorUserCount != null) {
            if (typingIndicatorLoaderGif.visibility != View.GONE && typingIndicatorUserCount.visibility != View.GONE) {
                measureChildWithMargins(typingIndicatorLoaderGif, parentWidthMeasureSpec, currentWidthUsed, parentHeightMeasureSpec, 0)
                currentWidthUsed += getMeasuredWidthWithMargins(typingIndicatorLoaderGif)

                measureChildWithMargins(typingIndicatorUserCount, parentWidthMeasureSpec, currentWidthUsed, parentHeightMeasureSpec, 0)
                maxHeight += Math.max(getMeasuredHeightWithMargins(typingIndicatorLoaderGif), getMeasuredHeightWithMargins(typingIndicatorUserCount))
            }
        }
        return maxHeight
    }

    /**
     * Returns 0 when the row has no labels list or the list is GONE.
     */
    fun getMeasuredCommentsUserLabelsSize(parentWidthMeasureSpec: Int, parentHeightMeasureSpec: Int, widthUsedIn: Int): Int {
        var maxHeight = 0

        val commentUserLabelsRecyclerView = findViewById<RecyclerView>(R.id.comment_user_labels_recycler_view)
        if (commentUserLabelsRecyclerView == null) {
            return maxHeight
        }

        if (commentUserLabelsRecyclerView.visibility != View.GONE) {
            measureChildWithMargins(commentUserLabelsRecyclerView, parentWidthMeasureSpec, widthUsedIn, parentHeightMeasureSpec, 0)
            maxHeight += getMeasuredHeightWithMargins(commentUserLabelsRecyclerView)
        }

        return maxHeight
    }

    /**
     * The child must be non-null and carry MarginLayoutParams; otherwise the cast throws.
     */
    fun getMeasuredHeightWithMargins(child: View?): Int {
        val lp = child?.layoutParams as MarginLayoutParams
        return child.measuredHeight + lp.topMargin + lp.bottomMargin
    }

    /**
     * Returns 0 when the link is missing or GONE; otherwise its height with margins.
     */
    fun getMeasuredViewAllRepliesSize(parentWidthMeasureSpec: Int, parentHeightMeasureSpec: Int, widthUsed: Int): Int {
        var maxHeight = 0
        val viewAllReplies = findViewById<TextView>(R.id.view_all_replies)
        if (viewAllReplies == null) {
            return maxHeight
        }
        if (viewAllReplies.visibility != View.GONE) {
            measureChildWithMargins(viewAllReplies, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, 0)
            maxHeight += getMeasuredHeightWithMargins(viewAllReplies)
        }
        return maxHeight
    }

    /**
     * Each side takes the larger of the absolute and relative margin. Example: width 40,
     * leftMargin 0, marginStart 8, rightMargin 4, marginEnd 0 gives 52.
     */
    fun getMeasuredWidthWithMargins(child: View?): Int {
        val lp = child?.layoutParams as MarginLayoutParams
        return child.measuredWidth + Math.max(lp.leftMargin, lp.marginStart) + Math.max(lp.rightMargin, lp.marginEnd)
    }

    /**
     * A stroke-style paint whose width comes from a dimension and whose color is the themed
     * divider color.
     */
    open fun initializePaint(): Paint {
        val paint = Paint()
        with(paint) {
            style = Paint.Style.STROKE
            strokeWidth = resources.getDimension(R.dimen.canvass_reply_divider_width)
            color = ThemeUtils.getDividerColor(context)
        }
        return paint
    }

    /**
     * Lays out the visible items side by side from left. It returns top plus the reply icon's
     * height with margins, also stored as bottomOfLayout, even when the icon is GONE.
     */
    fun layoutCommentsFooter(left: Int, top: Int): Int {
        var currentLeft = left

        val thumbsUpCount = findViewById<TextView>(R.id.thumbs_up_count)
        if (thumbsUpCount.visibility != View.GONE) {
            layoutView(thumbsUpCount, currentLeft, top, thumbsUpCount.measuredWidth, thumbsUpCount.measuredHeight)
            currentLeft += getMeasuredWidthWithMargins(thumbsUpCount)
        }

        val thumbsDownCount = findViewById<TextView>(R.id.thumbs_down_count)
        if (thumbsDownCount.visibility != View.GONE) {
            layoutView(thumbsDownCount, currentLeft, top, thumbsDownCount.measuredWidth, thumbsDownCount.measuredHeight)
            currentLeft += getMeasuredWidthWithMargins(thumbsDownCount)
        }

        val replyIcon = findViewById<TextView>(R.id.reply_icon)
        if (replyIcon.visibility != View.GONE) {
            layoutView(replyIcon, currentLeft, top, replyIcon.measuredWidth, replyIcon.measuredHeight)
        }

        bottomOfLayout = top + getMeasuredHeightWithMargins(replyIcon)
        return bottomOfLayout
    }

    /**
     * Argument order is top padding, start padding, right, left. r minus l gives the view width,
     * used in local coordinates as the right edge for the trailing icons.
     */
    fun layoutCommentsHeader(paddingTop: Int, paddingStart: Int, r: Int, l: Int): CustomLayoutDimensions {
        var currentTop = paddingTop
        var currentLeft = paddingStart

        val dimensions = CustomLayoutDimensions()
        topOfLayout = paddingTop

        currentLeft = addIndentIfReply(currentLeft)

        if (isReply) {
            // For replies, widthUsed is the already indented left plus replyDividerMarginEnd once
            // more.
            dimensions.widthUsed = replyDividerMarginEnd + currentLeft
        }

        val commentTitle = findViewById<TextView>(R.id.comment_title)
        if (commentTitle != null && commentTitle.visibility != View.GONE) {
            // The title is placed commentsTitleMarginEnd narrower than it was measured.
            layoutView(commentTitle, currentLeft, currentTop, commentTitle.measuredWidth - commentsTitleMarginEnd, commentTitle.measuredHeight)
            currentTop += getMeasuredHeightWithMargins(commentTitle)
        }

        val authorImage = findViewById<ImageView>(R.id.author_image)
        layoutView(authorImage, currentLeft, currentTop, authorImage.measuredWidth, authorImage.measuredHeight)
        currentLeft += getMeasuredWidthWithMargins(authorImage)

        if (!isReply) {
            // For non-replies, widthUsed is the x just after the author image, matching the header
            // measurement.
            dimensions.widthUsed = currentLeft
        }

        val authorName = findViewById<TextView>(R.id.author_name)
        layoutView(authorName, currentLeft, currentTop, authorName.measuredWidth, authorName.measuredHeight)
        // Adding the width with margins and removing the bare width leaves currentLeft plus the
        // name's horizontal margins.
        leftOfLayout = currentLeft + getMeasuredWidthWithMargins(authorName) - authorName.measuredWidth
        currentLeft += getMeasuredWidthWithMargins(authorName)

        val createdTime = findViewById<TextView>(R.id.created_time)
        layoutView(createdTime, currentLeft, currentTop, createdTime.measuredWidth, createdTime.measuredHeight)

        // Example: l 0, r 1080, share 48 wide with margins and more options 40 put share at x 1032
        // and more options at x 992.
        var moreOptionsAndShareLeft = r - l

        val commentsShare = findViewById<ImageView>(R.id.comments_share)
        val moreOptions = findViewById<ImageView>(R.id.more_options)
        if (commentsShare.visibility == View.VISIBLE) {
            moreOptionsAndShareLeft -= getMeasuredWidthWithMargins(commentsShare)
            // Share is centered vertically within the band the more-options icon would take from
            // currentTop.
            layoutView(commentsShare, moreOptionsAndShareLeft, currentTop + getMeasuredHeightWithMargins(moreOptions) / 2 - getMeasuredHeightWithMargins(commentsShare) / 2, commentsShare.measuredWidth, commentsShare.measuredHeight)
        }

        moreOptionsAndShareLeft -= getMeasuredWidthWithMargins(moreOptions)
        // Reads authorName.top, so the name must already be laid out; the icon is centered on the
        // name's vertical middle.
        layoutView(moreOptions, moreOptionsAndShareLeft, authorName.top + authorName.measuredHeight / 2 - moreOptions.measuredHeight / 2, moreOptions.measuredWidth, moreOptions.measuredHeight)

        rightOfLayout = r - commentsMargin

        // The bottom of the author row, margins included, where the next section can start.
        dimensions.heightUsed = currentTop + getMeasuredHeightWithMargins(authorName)
        return dimensions
    }

    /**
     * Does nothing when the link is missing or GONE; otherwise it also records bottomOfLayout.
     */
    fun layoutCommentsShowMoreReplies(left: Int, top: Int) {
        val viewAllReplies = findViewById<TextView>(R.id.view_all_replies)
        if (viewAllReplies == null) {
            return
        }
        if (viewAllReplies.visibility != View.GONE) {
            layoutView(viewAllReplies, left, top, viewAllReplies.measuredWidth, viewAllReplies.measuredHeight)
            bottomOfLayout = top + getMeasuredHeightWithMargins(viewAllReplies)
        }
    }

    /**
     * For replies the top moves down by commentsTextMarginTop first, mirroring the measurement;
     * returns the y below the text and the expand control.
     */
    fun layoutCommentsTextView(left: Int, topIn: Int): Int {
        var top = topIn

        if (isReply) {
            top += commentsTextMarginTop
        }

        val commentText = findViewById<TextView>(R.id.comment_text)
        if (commentText.visibility != View.GONE) {
            layoutView(commentText, left, top, commentText.measuredWidth, commentText.measuredHeight)
            top += getMeasuredHeightWithMargins(commentText)
        }

        val expand = findViewById<TextView>(R.id.expand)
        if (expand != null && expand.visibility != View.GONE) {
            layoutView(expand, left, top, expand.measuredWidth, expand.measuredHeight)
            top += getMeasuredHeightWithMargins(expand)
        }

        return top
    }

    /**
     * Places the gif and, right of it, the user count. It returns bottomOfLayout, which keeps an
     * earlier call's value when the indicator is missing or hidden.
     */
    fun layoutCommentsTypingIndicator(left: Int, top: Int): Int {
        val typingIndicatorLoaderGif = findViewById<ImageView>(R.id.typing_indicator_loader_gif)
        val typingIndicatorUserCount = findViewById<TextView>(R.id.typing_indicator_user_count)
        if (typingIndicatorLoaderGif != null && typingIndicatorUserCount != null) {
            if (typingIndicatorLoaderGif.visibility != View.GONE && typingIndicatorUserCount.visibility != View.GONE) {
                layoutView(typingIndicatorLoaderGif, left, top, typingIndicatorLoaderGif.measuredWidth, typingIndicatorLoaderGif.measuredHeight)
                layoutView(typingIndicatorUserCount, left + getMeasuredWidthWithMargins(typingIndicatorLoaderGif), top, typingIndicatorUserCount.measuredWidth, typingIndicatorUserCount.measuredHeight)
                bottomOfLayout = top + getMeasuredHeightWithMargins(typingIndicatorUserCount)
            }
        }
        return bottomOfLayout
    }

    /**
     * Returns top unchanged when the list is missing or GONE, so the next section starts at the
     * same y.
     */
    fun layoutCommentsUserLabels(left: Int, top: Int): Int {
        val commentUserLabelsRecyclerView = findViewById<RecyclerView>(R.id.comment_user_labels_recycler_view)
        if (commentUserLabelsRecyclerView == null || commentUserLabelsRecyclerView.visibility == View.GONE) {
            return top
        }
        layoutView(commentUserLabelsRecyclerView, left, top, commentUserLabelsRecyclerView.measuredWidth, commentUserLabelsRecyclerView.measuredHeight)
        return top + getMeasuredHeightWithMargins(commentUserLabelsRecyclerView)
    }

    /**
     * Applies only the start-side margin, the larger of leftMargin and marginStart, and the top
     * margin. Width and height are taken as passed rather than from measurement, so a caller may
     * shrink a child.
     */
    fun layoutView(child: View?, left: Int, top: Int, width: Int, height: Int) {
        val lp = child?.layoutParams as MarginLayoutParams
        val childLeft = left + Math.max(lp.leftMargin, lp.marginStart)
        val childTop = top + lp.topMargin
        child.layout(
                childLeft, childTop,
                childLeft + width, childTop + height
        )
    }

    /**
     * Goes through the property setter, so the screen check and author image resize both happen.
     */
    fun setIsReply(isReply: Boolean) {
        this.isReply = isReply
    }

    /**
     * Needs all listed children to exist; colors are read from ThemeUtils on each call.
     */
    fun setupHeaderAndFooterViews() {
        // setting background and text colors for header and footer of comments
        val titleColor = ThemeUtils.getPrimaryTextColor(context)
        val subheadingColor = ThemeUtils.getSecondaryTextColor(context)
        this.setBackgroundColor(ThemeUtils.getCardBackgroundColor(this.context))
        findViewById<TextView>(R.id.author_name).setTextColor(titleColor)
        findViewById<TextView>(R.id.comment_title).setTextColor(titleColor)
        findViewById<TextView>(R.id.created_time).setTextColor(subheadingColor)
        findViewById<TextView>(R.id.comment_text).setTextColor(titleColor)
        val replyIcon = findViewById<TextView>(R.id.reply_icon)
        replyIcon.setTextColor(subheadingColor)
        // applying themes to reply and more options icon
        val porterDuffColorFilter = PorterDuffColorFilter(subheadingColor, PorterDuff.Mode.SRC_ATOP)
        // Index 0 is the start drawable; mutate keeps the filter on this drawable instead of on
        // state shared with other users of the same resource.
        val replyIconCompound = replyIcon.compoundDrawablesRelative[0].mutate()
        replyIconCompound.setColorFilter(porterDuffColorFilter)
        // Mutated for the same reason before tinting, so other views showing this drawable keep
        // their color.
        val moreOptionsIcon = findViewById<ImageView>(R.id.more_options).drawable.mutate()
        moreOptionsIcon.setColorFilter(porterDuffColorFilter)
    }
}
