package com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.annotationEnum

/** Click actions the annotation page can post. */
enum class ClickActionsE(val attributeName: String) {
    OPEN_URL("openUrl"),
    FULLSCREEN_LANDSCAPE("fullscreenLandscape"),
    DONE("done")
}
