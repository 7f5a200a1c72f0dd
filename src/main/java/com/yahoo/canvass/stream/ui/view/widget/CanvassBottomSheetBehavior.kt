/*
 * Adds no behaviour to Material's BottomSheetBehavior. Its companion finds the instance attached
 * to a CoordinatorLayout child, throwing rather than returning null when none fits.
 */
package com.yahoo.canvass.stream.ui.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * The bottom-sheet behaviour of the SDK's sheet screens, set on the sheet in their layouts.
 */
class CanvassBottomSheetBehavior<V : View>(context: Context, attrs: AttributeSet?) : BottomSheetBehavior<V>(context, attrs) {

    /**
     * Abstract alias of Material's callback type, so subclasses can be written against this
     * class's name.
     */
    abstract class BottomSheetCallback : BottomSheetBehavior.BottomSheetCallback()

    companion object {
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <V : View> from(view: V): CanvassBottomSheetBehavior<V> {
            // Throws when the view's layout params are not CoordinatorLayout's, meaning the view
            // is not a direct child of one.
            val params = view.layoutParams as? CoordinatorLayout.LayoutParams
                ?: throw IllegalArgumentException("The view is not a child of CoordinatorLayout")
            // The cast to V is unchecked. A plain BottomSheetBehavior attached instead of this
            // subclass fails here too.
            return params.behavior as? CanvassBottomSheetBehavior<V>
                ?: throw IllegalArgumentException("The view is not associated with CanvassBottomSheetBehavior")
        }
    }
}
