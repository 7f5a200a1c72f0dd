package com.dratemex.mobile.client.android.analytics.util

/** The player's screen mode, by the name that analytics and the annotation page use. */
enum class ScreenModeE(val attributeName: String) {
    WINDOWED("windowed"),
    FULLSCREEN("fullscreen")
}
