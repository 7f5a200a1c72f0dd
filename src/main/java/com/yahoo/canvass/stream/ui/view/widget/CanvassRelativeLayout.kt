/*
 * Layout that takes the left, right and bottom system window insets as its own padding and passes
 * only the top inset on to its children.
 */
package com.yahoo.canvass.stream.ui.view.widget

import android.content.Context
import android.graphics.Insets
import android.os.Build
import android.util.AttributeSet
import android.view.WindowInsets
import android.widget.RelativeLayout

import kotlin.jvm.JvmOverloads

class CanvassRelativeLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
        defStyleRes: Int = 0) : RelativeLayout(context, attrs, defStyleAttr, defStyleRes) {
    /**
     * Example: insets left 0, top 24, right 0, bottom 48 give padding (0, 0, 0, 48), and children
     * see only top 24.
     */
    override fun onApplyWindowInsets(windowInsets: WindowInsets): WindowInsets? {
        val apiLevel = Build.VERSION.SDK_INT
        // Set all the insets as padding, except the top one
        setPadding(windowInsets.systemWindowInsetLeft, 0, windowInsets.systemWindowInsetRight,
                windowInsets.systemWindowInsetBottom)
        // Q and later rebuild the insets with the builder, and older levels use
        // replaceSystemWindowInsets, for the same result.
        return if (apiLevel >= Build.VERSION_CODES.Q) {
            val systemInsets = Insets.of(0, windowInsets.systemWindowInsetTop, 0, 0)
            WindowInsets.Builder(windowInsets).setSystemWindowInsets(systemInsets).build()
        } else {
            windowInsets.replaceSystemWindowInsets(0, windowInsets.systemWindowInsetTop, 0, 0)
        }
    }
}
