/*
 * Shows a list whose height is capped at the screen height minus a themed top margin. After each
 * measure it reports whether the list reached that cap.
 */
package com.mellabex.arsdk.ui.views

import android.annotation.TargetApi
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ListView
import com.mellabex.arsdk.R

@TargetApi(24)
class LicensesListView: ListView {

    /**
     * Top margin in pixels from the container_top_margin attribute, 0 when unset.
     */
    private val containerTopMargin: Float

    var onMeasured: ((isAtTop: Boolean) -> Unit)? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): this(context, attrs, defStyleAttr, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        val array = context.theme.obtainStyledAttributes(attrs, R.styleable.LicensesListView, 0, 0)
        try {
            containerTopMargin = array.getDimension(R.styleable.LicensesListView_container_top_margin, 0f)
        } finally {
            array.recycle()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Example: a 1920 px screen and a 200.5 px margin give 1719.5, truncated to 1719.
        val maxHeight = (resources.displayMetrics.heightPixels - containerTopMargin).toInt()

        // AT_MOST lets a short list measure smaller than the cap. The parent's height spec is
        // ignored.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST))

        val wantedHeight = measuredHeight

        layoutParams.apply {
            height = wantedHeight
            // Assigning the params back stores the measured height as a fixed layout height and
            // requests a new layout.
            layoutParams = this
        }
        // Passes true only when the measured height reached the cap.
        onMeasured?.invoke(this.layoutParams.height >= maxHeight)
    }
}
