package com.dratemex.mobile.client.android.player.ui

/** The size of the view taps are measured against. */
interface DimensionProvider {
    fun viewHeight(): Int
    fun viewWidth(): Int
}
