package com.dratemex.mobile.client.android.player.ui.util

import android.widget.TextView

import com.dratemex.mobile.client.android.player.ui.R

import kotlin.jvm.JvmStatic

object ViewUtils {
    @JvmStatic
    fun setColorBasedOnMode(textView: TextView) {
        // convenience method to set the text color based on the current night mode
        if (OSUtils.isCurrentlyInNightMode(textView.context)) {
            // The colour is resolved on each call, so this must be called again after the night
            // mode changes.
            textView.setTextColor(textView.resources.getColor(R.color.color_text_dark_mode))
        } else {
            textView.setTextColor(textView.resources.getColor(R.color.color_text_light_mode))
        }
    }
}
