package com.dratemex.mobile.client.android.player.ui.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ActivityInfo
import android.view.OrientationEventListener

object ActivityUtil {

    /** The activity a (possibly wrapped) context belongs to, or null. */
    @JvmStatic
    fun scanForActivity(context: Context?): Activity? {
        var current = context
        while (current != null) {
            if (current is Activity) {
                return current
            }
            current = (current as? ContextWrapper)?.baseContext
        }
        return null
    }

    /**
     * The screen orientation a device angle (from an [OrientationEventListener]) stands for: within
     * 30 degrees of upright, upside down or either side. Angles between those, and an unknown angle,
     * give SCREEN_ORIENTATION_UNSPECIFIED.
     */
    @JvmStatic
    fun angleToOrientation(angle: Int): Int = when {
        angle == OrientationEventListener.ORIENTATION_UNKNOWN -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        angle >= 330 || angle <= 30 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        angle in 60..120 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
        angle in 150..210 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
        angle in 240..300 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        else -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }
}
