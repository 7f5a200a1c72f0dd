/*
 * A swipe-to-refresh layout whose spinner color and spinner background color come from XML
 * attributes, or default to the app's main color and white. Styleable index 1 holds the indicator
 * color and index 0 holds the background. Each value may be a literal color or a color resource.
 * When no attributes are passed, both defaults are applied directly.
 */
package com.yahoo.mobile.common.views

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.yahoo.mobile.client.android.newsabu.R

class ABUSwipeRefreshLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : SwipeRefreshLayout(context, attrs) {

    init {
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ABUSwipeRefreshLayout)
            val indicatorColor = typedArray.resolveColor(1, ContextCompat.getColor(context, com.seven.news.R.color.yahoo_color_main))
            setColorSchemeColors(indicatorColor)

            val progressBackground = typedArray.resolveColor(0, Color.WHITE)
            setProgressBackgroundColorSchemeColor(progressBackground)
            // The TypedArray must be recycled after its last read. Reading from it after this call
            // is not allowed.
            typedArray.recycle()
        } ?: run {
            val indicatorColor = ContextCompat.getColor(context, com.seven.news.R.color.yahoo_color_main)
            setColorSchemeColors(indicatorColor)

            setProgressBackgroundColorSchemeColor(Color.WHITE)
        }
    }

    // Returns the color at the index, either given directly or as a color resource, else the default
    @ColorInt
    private fun TypedArray.resolveColor(index: Int, @ColorInt defaultColor: Int): Int {
        try {
            // -1 is the marker for "not a literal color". Only then is the attribute tried as a
            // resource id, and the default is used if that also reports -1.
            var resolvedColor = getColor(index, -1)
            if (resolvedColor != -1) {
                return resolvedColor
            }
            resolvedColor = defaultColor

            var indicatorResourceId = getResourceId(index, -1)
            if (indicatorResourceId != -1) {
                resolvedColor = ContextCompat.getColor(context, indicatorResourceId)
            }

            return resolvedColor
        } catch (e: Exception) { return defaultColor }
    }
}
