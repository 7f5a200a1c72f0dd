package com.dratemex.mobile.client.android.player.ui

/** Told, for each double tap, whether it should seek and on which half of the view it landed. */
interface TappedAreaDispatcher {
    fun dispatch(state: ShouldHandleDoubleTapToSeek)
}
