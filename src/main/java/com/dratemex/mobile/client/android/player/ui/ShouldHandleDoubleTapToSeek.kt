package com.dratemex.mobile.client.android.player.ui

/** Class representing double tap to seek status:
 *  either a double tap should not seek, or it should and carries the [ViewTapArea]
 *  that has been tapped */
sealed class ShouldHandleDoubleTapToSeek {
    /**
     * A single object is enough because the negative case carries no data.
     */
    object No : ShouldHandleDoubleTapToSeek()
    class Yes(val viewTapArea: ViewTapArea) : ShouldHandleDoubleTapToSeek()
}
