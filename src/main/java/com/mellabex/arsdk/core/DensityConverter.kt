package com.mellabex.arsdk.core

import android.content.res.Resources
import android.util.TypedValue

/**
 * Converts density-independent pixels with the display's own metrics.
 */
object DensityConverter {
    fun dpToPx(dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics)
}
