package com.dratemex.mobile.client.android.player.ui

/** Which half of a view a tap landed in. */
sealed class ViewTapArea {
    object LeftHalf : ViewTapArea()
    object RightHalf : ViewTapArea()
}
