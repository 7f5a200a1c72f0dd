/*
 * A TextView that switches between a collapsed and an expanded maximum line count on click, and
 * after each layout truncates its text to the visible lines with an ellipsis suffix. Any text set
 * through the public setText is kept as the untruncated original and flags a pending trim. The
 * next onLayout consumes that flag and calls trim. trim picks a cut point from line widths and
 * span boundaries, caches the result for the current state and shows it through the no-argument
 * setText. That setText goes straight to super, so the original stays intact and no further trim
 * is queued.
 */
package com.yahoo.mobile.client.android.yvideosdk.ui.android

import android.content.Context
import android.text.Html
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.CharacterStyle
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.annotation.VisibleForTesting
import com.yahoo.mobile.client.android.yvideosdk.R

abstract class ExpandableVideoTextView : BaseVideoTextView {
    /**
     * Parsed as HTML into mEllipsizeText, so "See more" is drawn bold; this suffix is used while
     * collapsed.
     */
    private val collapsedEllipsizeText = "... <b>See more</b>"
    private val expandedEllipsizeText = "..."

    /**
     * Full text as last given to setText(text, type); every truncation starts from it, never from
     * the displayed text.
     */
    private var mOriginalText: CharSequence? = null
    /**
     * Truncated results cached by trim for the collapsed and expanded states; displayableText
     * reads the one that matches isExpanded.
     */
    private var mCollapsedText: CharSequence? = null
    private var mExpandedText: CharSequence? = null
    private var mBufferType: TextView.BufferType? = null
    private var mCollapseMaxLines = 2
    private var mExpandMaxLines = 5
    @VisibleForTesting
    private var mMaxLines = 2
    private var mEllipsizeText: CharSequence? = null


    /**
     * Set by setText(text, type) and cleared by onLayout, so trimming runs once per new text
     * rather than on every layout pass.
     */
    var logicalChange = false

    private var expandedLineCount = 5
    private var collapsedLineCount = 2

    constructor(context: Context) : super(context) {
        setCustomExpandableAttrs(context, null)
        setEllipsizeTextAndClickListener()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setCustomExpandableAttrs(context, attrs)
        setEllipsizeTextAndClickListener()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        setCustomExpandableAttrs(context, attrs)
        setEllipsizeTextAndClickListener()
    }

    /**
     * Runs after setCustomExpandableAttrs, whose collapse or expand already set the suffix through
     * setMaxLines; the null check then keeps that suffix.
     */
    private fun setEllipsizeTextAndClickListener() {
        if (mEllipsizeText == null) {
            setEllipsizeText(collapsedEllipsizeText)
        }
        setOnClickListener(createOnClickListener())
    }

    private fun setEllipsizeText(ellipsizeText: String?) {
        if (ellipsizeText != null) {
            mEllipsizeText = Html.fromHtml(ellipsizeText)
        }
    }

    /**
     * Click listener that toggles the view between its collapsed and expanded line counts.
     */
    companion object {
        fun createOnClickListener(): View.OnClickListener {
            return View.OnClickListener {
                // The cast assumes the listener is attached only to an ExpandableVideoTextView, as
                // createOnClickListener's callers here do.
                val view = it as ExpandableVideoTextView
                // Toggles between the two counts; if both counts are equal the view always counts
                // as expanded and a click keeps the same count.
                val maxLin =
                    if (view.mMaxLines == view.mExpandMaxLines) {
                        view.mCollapseMaxLines
                    } else {
                        view.mExpandMaxLines
                    }
                view.maxLines = maxLin

                // Setting the original text again raises logicalChange, so the next layout
                // re-trims the text for the new line count.
                view.mOriginalText?.let { itOriginalText ->
                    view.setText(itOriginalText, TextView.BufferType.SPANNABLE)
                }
                view.requestLayout()
            }
        }
    }

    private fun setCustomExpandableAttrs(context: Context, attrs: AttributeSet?) {
        val ta = context.obtainStyledAttributes(
            attrs,
            R.styleable.ExpandableTextView
        )
        val shouldStartCollapsed =
            ta.getBoolean(R.styleable.ExpandableTextView_shouldStartCollapsed, true)
        // Missing attributes read as 0, which setCustomAttrs ignores, keeping the defaults of 2
        // collapsed and 5 expanded lines.
        val collapseMaxLines = ta.getInt(R.styleable.ExpandableTextView_collapseMaxLines, 0)
        val expandMaxLines = ta.getInt(R.styleable.ExpandableTextView_expandMaxLines, 0)
        ta.recycle()
        setCustomAttrs(shouldStartCollapsed, collapseMaxLines, expandMaxLines)
    }

    override fun setText(text: CharSequence, type: TextView.BufferType) {
        logicalChange = true
        mOriginalText = text
        mBufferType = type
        super.setText(text, type)
    }

    public override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Skips layouts not caused by new text; the flag is cleared before trimming, and while the
        // view is GONE the new text is never trimmed.
        if (!logicalChange) {
            return
        }
        logicalChange = false
        if (visibility != View.GONE) {
            trim()
        }
    }

    private fun trim() {
        // Without a layout there are no line metrics to measure, so nothing is cached.
        val viewLayout = viewLayout ?: return
        // Non-null here because onLayout only reaches trim after setText(text, type) stored this
        // value.
        val text = mOriginalText!!
        val spannableStringBuilder =
            if (shouldEllipse(viewLayout)) {
                SpannableStringBuilder(getAdjustedEllipsizeEndText(viewLayout))
            } else text
        if (isExpanded) {
            mExpandedText = spannableStringBuilder
        } else {
            mCollapsedText = spannableStringBuilder
        }
        setText()
    }

    open fun setText() {
        super.setText(displayableText, mBufferType)
    }


    open val displayableText: CharSequence
        get() = if (isExpanded) {
            // The cache for the current state must already have been filled by trim, or this
            // throws.
            mExpandedText!!
        } else {
            mCollapsedText!!
        }

    @VisibleForTesting
    open fun getSuffixWidth(): Int {
        // The extra pixel covers the fraction dropped by toInt, e.g. a suffix measured at 41.6 px
        // counts as 42.
        return Layout.getDesiredWidth(mEllipsizeText, paint).toInt() + 1
    }

    @VisibleForTesting
    open fun shouldEllipse(layout: Layout): Boolean {
        return isExceedMaxLine(layout) || isOutOfBounds(layout)
    }

    @VisibleForTesting
    open val viewLayout: Layout?
        get() = layout

    private fun isExceedMaxLine(layout: Layout): Boolean {
        // A non-positive mMaxLines turns off the line-count check, leaving only the height check.
        return layout.lineCount > mMaxLines && mMaxLines > 0
    }

    private fun isOutOfBounds(layout: Layout): Boolean {
        // True when the laid-out text is taller than the area inside the vertical padding.
        return layout.height > measuredHeight - paddingBottom - paddingTop
    }

    open fun getAdjustedEllipsizeEndText(layout: Layout): CharSequence? {
        val viewTextString = mOriginalText.toString()
        val availableWidth = layout.width
        val maxLineCount =
            computeMaxLineCount(layout)
        val lastLineWidth = layout.getLineWidth(if (maxLineCount == 0) 0 else maxLineCount - 1)
            .toInt()
        var lastLineStart = layout.getLineEnd(if (maxLineCount == 0) 0 else maxLineCount - 1)
        // Clamps the cut point so subSequence stays within the string.
        if (lastLineStart > viewTextString.length) {
            lastLineStart = viewTextString.length - 1
        }
        val suffixWidth = getSuffixWidth()
        val spannableStringBuilder =
            SpannableStringBuilder(
            )
        if (lastLineWidth + suffixWidth > availableWidth) {
            val textOverflowAmount = lastLineWidth + suffixWidth - availableWidth
            val endIndex = viewTextString.subSequence(0, lastLineStart)
            val removeAmount = computeRemovedEllipsizeEndCharacterCount(textOverflowAmount, endIndex)
            val trunkateToIndex = lastLineStart - removeAmount

            spannableStringBuilder.append(
                viewTextString.subSequence(
                    0, trunkateToIndex
                ).toString()
            )
            spannableStringBuilder.append(mEllipsizeText)
        } else {
            spannableStringBuilder.append(viewTextString.subSequence(0, lastLineStart))
            val displayTextString = spannableStringBuilder.toString()
            if (displayTextString.length < viewTextString.length) {
                spannableStringBuilder.append(mEllipsizeText)
            }
        }
        // Makes links in the shown text respond to taps.
        movementMethod = LinkMovementMethod.getInstance()
        return spannableStringBuilder
    }

    val localMaxLines: Int
        @VisibleForTesting get() = mMaxLines


    /**
     * Collects the start and end of every CharacterStyle span so a cut can avoid splitting styled
     * text.
     */
    private fun computeCharacterStyleRanges(input: CharSequence): List<Range<Int>> {
        val sb = SpannableStringBuilder.valueOf(input)
        val spans = sb.getSpans(
            0, input.length,
            CharacterStyle::class.java
        )
        val ranges: MutableList<Range<Int>> = ArrayList()
        if (spans == null || spans.isEmpty()) {
            return ranges
        }
        for (i in spans.indices) {
            val span: CharacterStyle = spans[i]
            val rangeStart = sb.getSpanStart(span)
            val rangeEnd = sb.getSpanEnd(span)
            val range = Range(rangeStart, rangeEnd)
            ranges.add(range)
        }
        return ranges
    }

    /**
     * Returns the first range holding value, or null when none does or the list is empty.
     */
    private fun computeCharacterStyleRange(
        characterStyleRanges: List<Range<Int>>?,
        value: Int
    ): Range<Int>? {
        if (characterStyleRanges == null || characterStyleRanges.isEmpty()) {
            return null
        }
        for (range in characterStyleRanges) {
            if (range.contains(value)) {
                return range
            }
        }
        return null
    }

    /**
     * Counts how many characters must be cut from the end of [text] so that at least
     * [widthDiff] pixels are freed, never cutting inside a styled span.
     */
    open fun computeRemovedEllipsizeEndCharacterCount(
        widthDiff: Int,
        text: CharSequence
    ): Int {
        if (TextUtils.isEmpty(text)) {
            return 0
        }
        val characterStyles = computeCharacterStyleRanges(text)
        var removedWidth = 0
        val trunkatedText = text.toString()
        var character = trunkatedText.codePointCount(0, text.length)
        while (character > 0 && widthDiff >= removedWidth) {
            character--
            var characterIndex = trunkatedText.offsetByCodePoints(0, character)
            val cutBoundary = computeCharacterStyleRange(characterStyles, characterIndex)
            if (cutBoundary != null) {
                characterIndex = cutBoundary.lower
                character = trunkatedText.codePointCount(0, characterIndex)
            }
            removedWidth = Layout.getDesiredWidth(text
                .subSequence(characterIndex, text.length), paint).toInt()
        }
        return text.length - trunkatedText.offsetByCodePoints(0, character)
    }

    @VisibleForTesting
    open fun getWidthDiff(layout: Layout): Int {
        val suffixWidth = getSuffixWidth()
        val availableWidth = layout.width
        val maxLineCount = computeMaxLineCount(layout)
        val lastLineWidth =
            layout.getLineWidth(maxLineCount - 1)
                .toInt()
        layout.getLineEnd(maxLineCount - 1)
        return lastLineWidth + suffixWidth - availableWidth
    }

    open val isExpanded: Boolean
        get() = mMaxLines == mExpandMaxLines

    /**
     * Returns how many lines fit in the padded height, e.g. available 100 px with line bottoms 40,
     * 80 and 120 returns 2; if all fit, the smaller of mMaxLines and the line count.
     */
    private fun computeMaxLineCount(layout: Layout): Int {
        val availableHeight = measuredHeight - paddingTop - paddingBottom
        val numberOfLines = layout.lineCount
        for (i in 0 until numberOfLines) {
            val lineBottom = layout.getLineBottom(i)
            if (availableHeight < lineBottom) {
                return i
            }
        }
        return if (mMaxLines > layout.lineCount) layout.lineCount else mMaxLines
    }

    /**
     * Only stores the count; it takes effect on the next collapse, expand or click.
     */
    open fun setCollapseMaxLines(maxLines: Int) {
        mCollapseMaxLines = maxLines
    }

    open fun setExpandMaxLines(maxLines: Int) {
        mExpandMaxLines = maxLines
    }

    /**
     * Re-setting the original text queues a trim, and requestLayout makes sure onLayout runs to
     * perform it.
     */
    open fun collapse() {
        maxLines = mCollapseMaxLines
        mOriginalText?.let { setText(it, TextView.BufferType.SPANNABLE) }
        requestLayout()
    }

    open fun expand() {
        maxLines = mExpandMaxLines
        mOriginalText?.let { setText(it, TextView.BufferType.SPANNABLE) }
        requestLayout()
    }

    override fun setMaxLines(maxlines: Int) {
        // Recorded after super so isExpanded and the suffix choice follow the new count.
        super.setMaxLines(maxlines)
        mMaxLines = maxlines
        // when expanded (maxlines equal expandmaxlines) use the plain ellipsis, otherwise the
        // "See more" text shown while collapsed
        setEllipsizeText(if (maxlines == mExpandMaxLines) expandedEllipsizeText else collapsedEllipsizeText)
    }

    /**
     * Non-positive counts keep the current values; the final collapse or expand applies the chosen
     * state right away.
     */
    open fun setCustomAttrs(
        shouldStartCollapsed: Boolean,
        collapsedLineCount: Int,
        expandedLineCount: Int
    ) {
        if (collapsedLineCount > 0) {
            mCollapseMaxLines = collapsedLineCount
        }
        if (expandedLineCount > 0) {
            mExpandMaxLines = expandedLineCount
        }
        if (shouldStartCollapsed) {
            collapse()
        } else {
            expand()
        }
    }

    /**
     * Exposes the untruncated text rather than the displayed, shortened one.
     */
    open val originalText: CharSequence?
        get() = mOriginalText

    /**
     * A simple ordered pair of bounds; construction fails unless lower <= upper.
     */
    internal class Range<T : Comparable<T>>(val lower: T, val upper: T) {

        init {
            require(lower <= upper) { "lower must be less than or equal to upper" }
        }

        /**
         * Half-open: lower is inside and upper is not, matching how span end offsets are
         * exclusive.
         */
        operator fun contains(value: T): Boolean {
            return value >= lower && value < upper
        }

    }
}
