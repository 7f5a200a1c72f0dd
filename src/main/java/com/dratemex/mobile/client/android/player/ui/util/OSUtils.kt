package com.dratemex.mobile.client.android.player.ui.util

import android.content.Context
import android.content.res.Configuration
import android.os.Build

object OSUtils {

    @JvmStatic
    fun isOreoOrGreater(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    /** Whether the app's current configuration is in night (dark) mode. */
    @JvmStatic
    fun isCurrentlyInNightMode(context: Context): Boolean =
        context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
}
