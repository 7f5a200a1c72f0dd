package com.valsatec.mobile.client.android.opss.util

/**
 * Simply decides whether to show the overlay or not. There could be cases where the overlay is
 * visible but we choose to show/hide it on certain state changes, such as orientation.
 */
internal object DebugOverlayShowHelper {
    /**
     * Simple flag to decide whether to show the overlay or not.
     */
    private var showOverlay = false

    /**
     * Simple flag to decide whether to show the overlay only on orientation changes without showing
     * it in other instances.
     */
    var isShowOnlyForOrientationChange = false

    @JvmStatic
    fun setShouldShowOverlay(shouldShowOverlay: Boolean) {
        showOverlay = shouldShowOverlay
    }

    @JvmStatic
    fun shouldShowOverlay(): Boolean = showOverlay
}
