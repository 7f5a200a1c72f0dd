package com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.annotationEnum

/** Keys of the player context handed to the annotation page at init. */
enum class PlayerContextKeys(val attributeName: String) {
    PLAYER_SESSION_ID("playerSessionId"),
    VIDEO_SESSION_ID("videoSessionId"),
    UUID("uuid")
}
