/*
 * Lays out clickable tag chips in rows inside a RelativeLayout, wrapping to a new row when the
 * next chip would pass the recorded width. Tag texts arrive through addTags. If the view has not
 * been laid out yet they are only stored, and the first global layout pass replays them. While
 * drawing, each chip is highlighted from the selections held in the JalviRexStore, which
 * initJalviRexStore supplies. Selection changes go through addTagToSelectedTags and
 * removeTagFromSelectedTags. These keep selectedTags and log an analytics event carrying the tag's
 * position from indexOfTag.
 */
package com.yahoo.canvass.widget.jalvirex.ui.view.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.quatador.mobile.analytics.Config
import com.yahoo.canvass.R
import com.yahoo.canvass.stream.data.service.CanvassInjector
import com.yahoo.canvass.stream.utils.Analytics
import com.yahoo.canvass.widget.jalvirex.store.JalviRexStore
import com.yahoo.canvass.widget.jalvirex.ui.view.Tag
import com.yahoo.canvass.widget.trendingtags.ui.view.listener.TagClickListener
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import app.jalvirex.ui.TagViewClickListener

class TagView
@JvmOverloads
constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0, defStyleRes: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr, defStyleRes) {

    // Chip texts kept so they can be replayed after layout; only a non-empty addTags call replaces
    // them.
    val tags: MutableList<Tag> = mutableListOf()
    private lateinit var layoutInflater: LayoutInflater
    private var cornerRadius: Int = 0

    // Provide default values
    private var lineMargin: Int = 0
    private var tagMargin: Int = 0
    private var textPaddingStart = 0
    private var textPaddingEnd = 0
    private var textPaddingTop = 0
    private var textPaddingBottom = 0
    private var viewWidth: Int = 0
    internal var clickListener: TagClickListener? = null
    // Set by the first global layout callback and never reset, so the deferred replay happens only
    // once.
    private var isLaidOut: Boolean = false // Convenient way to check if this view is laid out
    internal var jalviRexStore: JalviRexStore? = null
    // Texts selected through this view, never holding duplicates or empty strings; this list is
    // separate from the store's selectedTags, which drive highlighting.
    internal val selectedTags: MutableList<String> = mutableListOf()

    init {
        layoutInflater = context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val obs = viewTreeObserver
        // The listener stays registered, but isLaidOut turns every later callback into a no-op;
        // the first one draws any tags stored before the view had a size.
        obs?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (!isLaidOut) {
                    isLaidOut = true
                    if (tags.isNotEmpty()) {
                        addTags(tags.map { it.text })
                    }
                }
            }
        })
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TagView, defStyleAttr,
            defStyleRes)
        // Each value comes from the XML attribute when it is set, otherwise from the resource
        // default rounded to whole pixels; toInt then truncates the float.
        lineMargin = typedArray
            .getDimension(R.styleable.TagView_lineMargin,
                context.resources.getDimension(R.dimen.canvass_tag_view_line_margin).roundToLong().toFloat()).toInt()
        tagMargin = typedArray
            .getDimension(R.styleable.TagView_tagMargin,
                context.resources.getDimension(R.dimen.canvass_tag_view_tag_margin).roundToLong().toFloat()).toInt()

        textPaddingStart = typedArray.getDimension(R.styleable.TagView_textPaddingStart,
            context.resources.getDimension(R.dimen.canvass_tag_view_padding).roundToLong().toFloat()).toInt()
        textPaddingEnd = typedArray.getDimension(R.styleable.TagView_textPaddingEnd,
            context.resources.getDimension(R.dimen.canvass_tag_view_padding).roundToLong().toFloat()).toInt()
        textPaddingTop = typedArray.getDimension(R.styleable.TagView_textPaddingTop,
            context.resources.getDimension(R.dimen.canvass_tag_view_padding).roundToLong().toFloat()).toInt()
        textPaddingBottom = typedArray.getDimension(R.styleable.TagView_textPaddingBottom,
            context.resources.getDimension(R.dimen.canvass_tag_view_padding).roundToLong().toFloat()).toInt()

        typedArray.recycle()

        cornerRadius = context.resources.getDimension(R.dimen.canvass_tag_view_corner_radius).roundToInt()
    }

    // Keeps only a positive measured width, so a zero measure leaves the previous width for
    // addTags to wrap against.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        if (measuredWidth <= 0) {
            return
        }
        viewWidth = measuredWidth
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // While viewWidth is 0, every chip fails the fit test in addTags and starts its own row.
        viewWidth = w
    }

    // Builds a new drawable for every chip so each chip carries its own state; selected and
    // pressed share the highlight color, and all other states get the normal color.
    private fun getBackgroundSelector(): Drawable {
        val bg = StateListDrawable()
        val normal = GradientDrawable()
        normal.setColor(ContextCompat.getColor(context, R.color.canvass_tag_background_normal_color))
        normal.cornerRadius = cornerRadius.toFloat()
        val selected = GradientDrawable()
        val bgColor = R.color.canvass_tag_background_highlight_color
        selected.setColor(ContextCompat.getColor(context, bgColor))
        selected.cornerRadius = cornerRadius.toFloat()
        bg.addState(intArrayOf(android.R.attr.state_selected), selected)
        val pressed = GradientDrawable()
        pressed.setColor(ContextCompat.getColor(context, bgColor))
        pressed.cornerRadius = cornerRadius.toFloat()
        bg.addState(intArrayOf(android.R.attr.state_pressed), pressed)
        // StateListDrawable uses the first state set that matches, so the empty catch-all has to
        // be added after selected and pressed.
        bg.addState(intArrayOf(), normal)
        return bg
    }

    fun setOnTagClickListener(clickListener: TagClickListener?) {
        this.clickListener = clickListener
    }

    // Searches the store's formatted strings, not this view's tags, and returns the first
    // null-safe exact match; it gives -1 when the store is null, empty or lacks the text.
    fun indexOfTag(tag: String?): Int {
        var index = -1
        val tags = jalviRexStore?.jalviRexAsFormattedStrings ?: emptyList()

        if (tags.isNotEmpty()) {
            val size = tags.size
            for (i in 0 until size) {
                val text = tags[i]
                if (TextUtils.equals(text, tag)) {
                    index = i
                    break
                }
            }
        }
        return index
    }

    // Marks the tag as selected and logs the tap
    fun addTagToSelectedTags(tag: String) {
        // Empty text and repeats are ignored, so the same selection is never logged twice; cpos is
        // the count after adding, e.g. 3 when a third tag is selected.
        if (!TextUtils.isEmpty(tag) && !selectedTags.contains(tag)) {
            selectedTags.add(tag)
            val params = Analytics.populateCommonParamsForJalviRex(selectedTags, tag)
            params["selected_tag"] = tag
            params["cpos"] = selectedTags.size
            params["pos"] = indexOfTag(tag)
            Analytics.logEvent("canvass_side_convo_tag_tap", true, Config.EventTrigger.TAP, params)
        }
    }

    // Unmarks the selected tag and logs the removal
    fun removeTagFromSelectedTags(tag: String) {
        // Only a tag currently in selectedTags is removed and logged; cpos is the count left, e.g.
        // 2 after one of three is removed.
        if (!TextUtils.isEmpty(tag) && selectedTags.contains(tag)) {
            selectedTags.remove(tag)
            val params = Analytics.populateCommonParamsForJalviRex(selectedTags, tag)
            params["selected_tag"] = tag
            params["cpos"] = selectedTags.size
            params["pos"] = indexOfTag(tag)
            Analytics.logEvent("canvass_side_convo_tag_remove_tap", true, Config.EventTrigger.TAP, params)
        }
    }

    // initJalviRexStore must run first, because the store is dereferenced with !! below and a
    // null store throws.
    fun addTags(incomingTags: List<String>) {
        // An empty list keeps the earlier tags and draws nothing; a non-empty list replaces them
        // entirely.
        if (incomingTags.isNotEmpty()) {
            tags.clear()
            for (tag in incomingTags) {
                tags.add(Tag(tag))
            }
        }
        // Before the first layout the tags are only stored; the global layout listener calls back
        // here later.
        if (incomingTags.isEmpty() || !isLaidOut || tags.isEmpty()) {
            return
        }

        visibility = View.VISIBLE
        // Chips are rebuilt on every call, and clearing first keeps the new ids 1..n from clashing
        // with those of the earlier chips.
        removeAllViews()

        // mLineY is the width used so far on the current row; mLastRowId and mLastItemId hold the
        // id of the row's first chip.
        var mLineY = paddingLeft.toFloat() + paddingRight
        var mLastRowId = 1
        var mLastItemId = 1
        var mId = 1
        for (tag in tags) {
            val item = layoutInflater.inflate(R.layout.canvass_tagview_item, this, false)
            item.visibility = View.VISIBLE
            // Ids run 1, 2, 3 in order, which RIGHT_OF mId - 1 depends on.
            item.id = mId
            item.background = getBackgroundSelector()

            val tagView = item.findViewById<TextView>(R.id.tv_tag_item_contain)
            tagView.visibility = View.VISIBLE
            tagView.text = tag.text
            //Set text margin
            val params = tagView.layoutParams as LinearLayout.LayoutParams
            params.setMargins(textPaddingStart, textPaddingTop, textPaddingEnd, textPaddingBottom)
            tagView.layoutParams = params

            //Highlight this tagView if it contains a tag already selected and saved in JalviRexStore.
            jalviRexStore!!.selectedTags.forEach { tag ->
                if (tagView.text.toString().contains(tag)) {
                    tagView.isSelected = true
                    item.isSelected = true
                }
            }

            item.setOnClickListener(TagViewClickListener(this, item, tagView))
            // Calculate tag width
            val mLineItemWidth = (tagView.paint.measureText(tag.text) + textPaddingStart + textPaddingEnd).toFloat()

            val lp = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            lp.bottomMargin = lineMargin

            // Example with no padding, tagMargin 8 and chip widths 100 and 120: chip 1 aligns to
            // row 1 and leaves mLineY at 100; chip 2 sits right of chip 1 with margin 8 and ends
            // at 228. A chip that no longer fits, with the width offset added, goes below the
            // previous row's first chip and resets mLineY.
            if (viewWidth <= mLineY + mLineItemWidth + context.resources.getDimension(
                    R.dimen.canvass_tag_view_layout_width_offset).roundToLong()) {
                // Not enough room left: start a new row below the previous one
                lp.addRule(BELOW, mLastItemId)
                mLastRowId = mId
                mLastItemId = mId
                mLineY = paddingLeft.toFloat() + paddingRight
            } else {
                // Place on the current row
                lp.addRule(ALIGN_TOP, mLastRowId)
                // A row's first chip gets no RIGHT_OF rule and no left margin.
                if (mId != mLastRowId) {
                    lp.addRule(RIGHT_OF, mId - 1)
                    lp.leftMargin = tagMargin
                    mLineY += tagMargin.toFloat()
                }
            }

            mLineY += mLineItemWidth
            addView(item, lp)
            mId++
        }
    }

    // Fetches the store from the injector only once; later calls keep the existing instance.
    fun initJalviRexStore() {
        if (jalviRexStore == null) {
            jalviRexStore = CanvassInjector.getDaggerStreamComponent().jalviRexStore()
        }
    }
}
