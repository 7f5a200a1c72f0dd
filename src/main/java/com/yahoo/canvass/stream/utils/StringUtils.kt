/*
 * Turns comment text into tags and styled text. parseAndAddTags pulls #word and $word tokens out
 * of a string, adds the caller's tag lists, and strips the leading sign through cleanUpTags.
 * getHighlightedComment walks the text and uses isStartTagging to find a '#' at the start of a
 * word. It colours each matching tag as a clickable span that reports to the listener. Both paths
 * share one regex and a length floor, so a tag needs at least 4 characters including its sign.
 */
package com.yahoo.canvass.stream.utils

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.text.Html
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View

import androidx.core.content.ContextCompat

import com.yahoo.canvass.R
import com.yahoo.canvass.stream.data.entity.message.Meta
import com.yahoo.canvass.stream.ui.view.listener.ActionIconsClickedListener

import java.util.StringTokenizer
import java.util.regex.Pattern

object StringUtils {
    /**
     * Matches '#' followed by word characters, or '$' followed by a non-digit word character and
     * then word characters, so "$1abc" does not match.
     */
    private const val TAG_PARSING_REGEX = "#[\\w]+|[$][^\\d\\W][\\w]*"
    /**
     * Tags must be longer than this, counting the sign: "#abc" (4) passes, "#ab" (3) does not.
     */
    private const val HASHTAG_MIN_NUM_OF_CHARACTERS = 3

    private val pattern = Pattern.compile(TAG_PARSING_REGEX)
    @JvmStatic
    fun parseAndAddTags(str: String, intersectionWithTags: List<String>?, unionWithTags: List<String>?, selectedTags: List<String>?): Array<String> {
        val tags = ArrayList<String>()
        // Splits on whitespace, so each token is a whole word and the sign must be its first
        // character.
        val token = StringTokenizer(str)

        while (token.hasMoreTokens()) {
            val tempToken = token.nextToken()
            if (!tempToken.startsWith("#") && !tempToken.startsWith("$")) {// Only tokens starting with # or $ can hold tags.
                continue
            }

            // Check the string against the regEx for matches, stopping at the first one that is too short.
            val matcher = pattern.matcher(tempToken)
            while (matcher.find() && matcher.group().length > HASHTAG_MIN_NUM_OF_CHARACTERS) {
                tags.add(matcher.group())
            }
        }

        // Caller lists are appended as given, with no deduplication, and cleanUpTags also strips a
        // leading sign from them.
        intersectionWithTags?.let {
            tags.addAll(intersectionWithTags)
        }

        unionWithTags?.let {
            tags.addAll(unionWithTags)
        }

        selectedTags?.let {
            tags.addAll(it)
        }

        return cleanUpTags(tags).toTypedArray()
    }

    @JvmStatic
    fun cleanUpTags(tags: List<String>): ArrayList<String> {
        val cleanTags = ArrayList<String>()

        // Strips one leading '#' or '$' from each tag, keeping order and duplicates.
        for (tag in tags) {
            val tagBuilder = StringBuilder(tag)

            if (tagBuilder.isNotEmpty() && tagBuilder.indexOf("#") == 0 || tagBuilder.indexOf("$") == 0) {
                tagBuilder.deleteCharAt(0)
            }

            cleanTags.add(tagBuilder.toString())
        }

        return cleanTags
    }

    @JvmStatic
    fun getHighlightedComment(context: Context, str: String, listener: ActionIconsClickedListener?): SpannableStringBuilder {
        val stringBuilder = SpannableStringBuilder()
        var index = 0
        // Copies str one character at a time, except that a tag run is appended as one piece.
        while (index < str.length) {
            val caretPos = index
            if (isStartTagging(str, caretPos)) {
                var endIndex = caretPos
                // A tag runs until the next space or newline, so tabs and punctuation stay inside
                // it.
                while (endIndex < str.length && (str[endIndex] != ' ' && str[endIndex] != '\n')) {
                    ++endIndex
                }

                // For "hi #tech now" at index 3, endIndex is 8 and tag is "#tech", which is long
                // enough and matches, so it gets both spans.
                val tag = str.substring(caretPos, endIndex)
                val spannableString = SpannableString(tag)

                // Checking length of tag string before running the regular expression
                if (endIndex - caretPos > HASHTAG_MIN_NUM_OF_CHARACTERS && pattern.matcher(tag).matches()) {
                    spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.canvass_tag_text_highlight_color)), 0, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    spannableString.setSpan(object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            listener?.onCommentTagsClicked(tag)
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            // Clickable spans are underlined by default; this keeps the tag
                            // coloured but not underlined.
                            ds.isUnderlineText = false
                        }
                    }, 0, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }

                stringBuilder.append(spannableString)
                // Set to one before endIndex because of the ++index below, so the next pass starts
                // at the space or newline that ended the tag, or the loop ends.
                index = endIndex - 1
            } else {
                stringBuilder.append(str[caretPos])
            }
            ++index
        }

        return stringBuilder
    }

    /**
     * Only '#' starts a highlight here, never '$', and only at the start of the text or after a
     * space or newline.
     */
    fun isStartTagging(str: String, pos: Int): Boolean {
        return pos in str.indices && str[pos] == '#' && (pos == 0 || str[pos - 1] == ' ' || str[pos - 1] == '\n')
    }

    @JvmStatic
    fun getHighlightedAuthorName(meta: Meta?, content: String): SpannableString {
        val name = SpannableString(content)
        if (meta == null) return name

        var canHighlightName = 0

        meta.mentions?.let {
            if (it.isNotEmpty()) {
                it.forEach { mention ->
                    val label = mention.label
                    // A blank label anywhere in mentions returns the name unstyled, even if an
                    // earlier label matched.
                    if (label.isNullOrBlank()) {
                        return name
                    } else {
                        // The label is compared from index 1, skipping the first character of
                        // content: for "@bob hi" and label "bob" this gives 4, which bolds "@bob".
                        // A later match overwrites an earlier one.
                        if (content.startsWith(label, 1)) {
                            canHighlightName = label.length + 1
                        }
                    }
                }

                if (canHighlightName != 0) {
                    name.setSpan(StyleSpan(Typeface.BOLD), 0, canHighlightName, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    return name
                }
            }
        }

        return name
    }

    @JvmStatic
    fun fromHtml(source: String?): String {
        if (source == null) {
            return ""
        }

        // FROM_HTML_MODE_COMPACT is used from API 24; older versions use the one-argument call,
        // and both return plain text with markup removed.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(source, Html.FROM_HTML_MODE_COMPACT).toString()
        } else {
            Html.fromHtml(source).toString()
        }
    }
}
