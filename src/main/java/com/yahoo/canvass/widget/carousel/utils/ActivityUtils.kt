package com.yahoo.canvass.widget.carousel.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

object ActivityUtils {
    /**
     * The activity a view's context belongs to, unwrapping context wrappers; null when there is none.
     */
    @JvmStatic
    fun getActivity(context: Context?): Activity? {
        var c = context
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }
}
