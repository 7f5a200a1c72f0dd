/*
 * Reports whether a jump to a playlist item worked, with an enum detail whose text describes the
 * outcome.
 */
package com.dratemex.mobile.client.android.player

/**
 * Nothing here ties success to the chosen detail, so callers must keep them consistent.
 */
data class JumpToVideoStatus(val success: Boolean, val statusDetail: StatusDetail) {
    enum class StatusDetail(val attributeName: String) {
        PLAYER_IS_NULL("player was null"),
        ITEM_OUTSIDE_PLAYLIST("item requested is outside the playlist"),
        CALL_WAS_SUCCESSFUL("jumping to a specific video in playlist was successful"),
        PLAYER_FAILS_TO_JUMP("player fails to jump to requested position")
    }
}
