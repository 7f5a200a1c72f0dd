package com.dratemex.mobile.client.android.sapiMediaItemProvider.utils

import android.hardware.display.DisplayManager
import android.view.Display

import com.dratemex.mobile.client.android.sapiMediaItemProvider.config.SapiMediaItemProviderConfig

object DisplayUtil {
    /**
     * Returns whether an external display is connected.
     */
    @JvmStatic
    fun isExternalDisplayConnected(displayManager: DisplayManager): Boolean {
        // A null display list counts as an external display being connected.
        if (displayManager.displays == null) {
            return true
        }

        // With multi display checking enabled, look for a display flagged with Display.FLAG_PRESENTATION
        // instead of only counting the displays.
        return if (SapiMediaItemProviderConfig.getInstance().isMultiDisplayCheckSupported) {
            // Only a display with the presentation flag counts. Otherwise any second display does,
            // e.g. two displays give true.
            displayManager.displays.find {
                it.flags and Display.FLAG_PRESENTATION != 0
            } != null
        } else displayManager.displays.size > 1
    }
}
