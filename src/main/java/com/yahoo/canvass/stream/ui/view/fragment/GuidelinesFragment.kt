/*
 * Shows the community guidelines screen: after setting the status bar colour and toolbar title,
 * setup fills two text views with bulleted lists built from string resources. Each item is
 * appended to a SpannableStringBuilder and gets a BulletSpan covering exactly its own range, with
 * newlines between items. Items three and four of the violations list are also bold from their
 * first period to the end.
 */
package com.yahoo.canvass.stream.ui.view.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.BulletSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.yahoo.canvass.R

import kotlinx.android.synthetic.main.canvass_fragment_guidelines.*

class GuidelinesFragment : BaseFragment() {
    companion object {
        fun newInstance(): GuidelinesFragment = GuidelinesFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.canvass_fragment_guidelines, container, false)
    }

    override
    fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setStatusBarColor()
        customizeToolbar(getString(R.string.canvass_guideline_title))
        setup()
    }

    private fun setup() {
        // guideline practice spans
        val spanTextLineOne = SpannableStringBuilder(getString(R.string.canvass_best_practices_text_line_1))
        spanTextLineOne.setSpan(
                BulletSpan(resources.getDimensionPixelSize(R.dimen.canvass_comments_margin)), 0, spanTextLineOne.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The newline is appended after the span is set, and the next start index is read after
        // it, so every bullet begins at its own paragraph; SPAN_EXCLUSIVE_EXCLUSIVE keeps later
        // appends from widening earlier spans.
        spanTextLineOne.append("\n")
        val beginTextLineTwo = spanTextLineOne.length
        spanTextLineOne.append(getString(R.string.canvass_best_practices_text_line_2))
        spanTextLineOne.setSpan(
                BulletSpan(resources.getDimensionPixelSize(R.dimen.canvass_comments_margin)), beginTextLineTwo, spanTextLineOne.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // SPANNABLE buffer type keeps the bullet spans when the text is set.
        guideline_practices_text.setText(spanTextLineOne, TextView.BufferType.SPANNABLE)

        // guideline violations spans
        val spanTextViolationOne = SpannableStringBuilder(getString(R.string.canvass_violation_1))
        spanTextViolationOne.setSpan(
                BulletSpan(resources.getDimensionPixelSize(R.dimen.canvass_comments_margin)), 0, spanTextViolationOne.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanTextViolationOne.append("\n")
        val beginTextViolationTwo = spanTextViolationOne.length
        spanTextViolationOne.append(getString(R.string.canvass_violation_2))
        spanTextViolationOne.setSpan(
                BulletSpan(resources.getDimensionPixelSize(R.dimen.canvass_comments_margin)), beginTextViolationTwo, spanTextViolationOne.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        spanTextViolationOne.append("\n")
        val beginTextViolationThree = spanTextViolationOne.length
        val text3 = getString(R.string.canvass_violation_3)
        // The offset is computed before appending, as the current length plus the period's index
        // in text3. For example, with length 40 and the period at 12, bold runs from 52 to the
        // end. With no period, indexOf gives -1 and bold starts on the preceding newline.
        val violation3BoldStartTextIndex = spanTextViolationOne.length + text3.indexOf(".")
        spanTextViolationOne.append(text3)
        spanTextViolationOne.setSpan(
                BulletSpan(resources.getDimensionPixelSize(R.dimen.canvass_comments_margin)), beginTextViolationThree, spanTextViolationOne.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanTextViolationOne.setSpan(
                StyleSpan(Typeface.BOLD), violation3BoldStartTextIndex, spanTextViolationOne.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        spanTextViolationOne.append("\n")
        val beginTextViolationFour = spanTextViolationOne.length
        val text4 = getString(R.string.canvass_violation_4)
        // Same offset arithmetic as item three, applied to the fourth violation.
        val violation4BoldStartTextIndex = spanTextViolationOne.length + text4.indexOf(".")
        spanTextViolationOne.append(text4)
        spanTextViolationOne.setSpan(
                BulletSpan(resources.getDimensionPixelSize(R.dimen.canvass_comments_margin)), beginTextViolationFour, spanTextViolationOne.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanTextViolationOne.setSpan(
                StyleSpan(Typeface.BOLD), violation4BoldStartTextIndex, spanTextViolationOne.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        spanTextViolationOne.append("\n")
        val beginTextViolationFive = spanTextViolationOne.length
        spanTextViolationOne.append(getString(R.string.canvass_violation_5))
        spanTextViolationOne.setSpan(
                BulletSpan(resources.getDimensionPixelSize(R.dimen.canvass_comments_margin)), beginTextViolationFive, spanTextViolationOne.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        spanTextViolationOne.append("\n")
        val beginTextViolationSix = spanTextViolationOne.length
        spanTextViolationOne.append(getString(R.string.canvass_violation_6))
        spanTextViolationOne.setSpan(
                BulletSpan(resources.getDimensionPixelSize(R.dimen.canvass_comments_margin)), beginTextViolationSix, spanTextViolationOne.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Assigned through the text property, unlike the practices list above.
        guideline_violations_text.text = spanTextViolationOne
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
