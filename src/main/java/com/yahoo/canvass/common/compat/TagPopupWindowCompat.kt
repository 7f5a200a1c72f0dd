/*
 * Sets a PopupWindow's outside-touch flag and, on API 21 and older, also replaces the popup's
 * background with an empty BitmapDrawable.
 */
package com.yahoo.canvass.common.compat

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.widget.PopupWindow

@Suppress("MemberVisibilityCanBePrivate", "unused")
object TagPopupWindowCompat {
    @JvmStatic
    fun setOutsideTouchable(popupWindow: PopupWindow, outsideTouchable: Boolean) {
        popupWindow.isOutsideTouchable = outsideTouchable

        // On API 21 and below, an empty background drawable is set as well.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            @Suppress("DEPRECATION")
            popupWindow.setBackgroundDrawable(BitmapDrawable(null as? Resources, null as? Bitmap))
        }
    }
}
