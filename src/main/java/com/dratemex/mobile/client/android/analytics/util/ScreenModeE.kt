package com.dratemex.mobile.client.android.analytics.util

/**
 * Screen mode of the player; attributeName is the experience mode text of the video session.
 */
enum class ScreenModeE(val attributeName: String) {
    WINDOWED("windowed"),
    FULLSCREEN("fullscreen")
}
