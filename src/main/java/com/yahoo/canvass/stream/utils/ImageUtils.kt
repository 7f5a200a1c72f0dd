/*
 * Builds a solid placeholder drawable from the library's default image background color resource.
 */
package com.yahoo.canvass.stream.utils

import android.content.Context
import android.graphics.drawable.ColorDrawable
import androidx.core.content.ContextCompat
import com.yahoo.canvass.R

object ImageUtils {
    fun getPlaceholderImage(context: Context) : ColorDrawable {
        val color = ContextCompat.getColor(context, R.color.canvass_image_default_background_color)
        return ColorDrawable(color)
    }
}
