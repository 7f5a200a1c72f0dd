/*
 * Shortens the view's text so it fits its lines and ends with a styled, clickable "more" label.
 * initialize builds that label once as a span that sets its color, makes it bold and reports a
 * MORE event with the current message to the listener when clicked. Each measure pass checks
 * whether the full text fits the line budget. When it does not, the text is ellipsized against a
 * budget narrowed by the label's width, and the ellipsis character is replaced by the label. Until
 * initialize has run, measuring leaves the text unchanged.
 */
package com.yahoo.canvass.widget.carousel.ui.view.views

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatTextView
import com.yahoo.canvass.R
import com.yahoo.canvass.stream.data.entity.message.Message
import com.yahoo.canvass.widget.carousel.ui.enums.CarouselEventType
import com.yahoo.canvass.widget.carousel.ui.listener.CarouselEventListener

/**
 * Displays truncated text on the carousel view with more button in the end.
 */
class MoreEllipsizedTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    AppCompatTextView(context, attrs, defStyleAttr) {
    /**
     * The leading space keeps the label apart from the last word once it replaces the ellipsis.
     */
    private val moreText: String = " ${context.getString(R.string.canvass_more).trim()}"
    /**
     * Reused across measure passes and cleared before each rebuild.
     */
    private val ellipsizedBuilder = SpannableStringBuilder()
    private var moreTextSpan: SpannableString? = null
    var carouselEventListener: CarouselEventListener? = null
    var message: Message? = null

    /**
     * Initializes carousel view.
     *
     * @param carouselEventListener The interface for the carousel view to react. Handlers reaction for the event on messages.
     * @param message The item for which the event is triggered.
     * @param moreTextColor The color code for the more text to be applied.
     */
    fun initialize(carouselEventListener: CarouselEventListener?, message: Message?, @ColorInt moreTextColor: Int) {
        this.carouselEventListener = carouselEventListener
        this.message = message
        val moreTextSpan = SpannableString(moreText)
        moreTextSpan.setSpan(ForegroundColorSpan(moreTextColor), 0, moreText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        moreTextSpan.setSpan(StyleSpan(Typeface.BOLD), 0, moreText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        moreTextSpan.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                // Reads the listener and message fields at click time, so later assignments to
                // them take effect without rebuilding the span.
                this@MoreEllipsizedTextView.carouselEventListener?.onMessageClicked(
                    CarouselEventType.MORE,
                    this@MoreEllipsizedTextView.message
                )
            }

            override fun updateDrawState(textPaint: TextPaint) {
                textPaint.isUnderlineText = false // Override to remove underline from text
            }
        }, 0, moreText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        this.moreTextSpan = moreTextSpan
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        if (moreTextSpan == null) {
            return
        }

        // The width left for text on one line after compound padding.
        val availableWidth = measuredWidth.toFloat() - compoundPaddingStart - compoundPaddingEnd
        // Treats all lines as one strip: a 280 px line with maxLines 3 gives a budget of 840 px.
        // If ellipsizing changes nothing, the text fits and is kept as set.
        val noTruncatedText = TextUtils.ellipsize(text, paint, availableWidth * maxLines, ellipsize).toString()

        if (noTruncatedText != text.toString()) {
            // Reserves room for the label on every line: with a 40 px label, (280 - 40) * 3 = 720
            // px.
            val truncatedText =
                TextUtils.ellipsize(text, paint, (availableWidth - paint.measureText(moreText)) * maxLines, ellipsize)
            val ellipsisPosition = truncatedText.lastIndexOf(Typography.ellipsis)

            // When no ellipsis character is found, the text is left as set.
            if (ellipsisPosition >= 0 && ellipsisPosition + 1 <= truncatedText.length) {
                ellipsizedBuilder.clear()
                setText(ellipsizedBuilder.append(truncatedText).replace(ellipsisPosition, ellipsisPosition + 1, moreTextSpan))
            }
        }
    }
}
