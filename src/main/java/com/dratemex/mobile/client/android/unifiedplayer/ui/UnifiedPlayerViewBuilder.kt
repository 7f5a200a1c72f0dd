/*
 * Overrides only the error view of PlayerViewBuilder, swapping in a YErrorControlView; every other
 * build step comes from the base builder.
 */
package com.dratemex.mobile.client.android.unifiedplayer.ui

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import com.dratemex.mobile.client.android.player.ui.PlayerView
import com.dratemex.mobile.client.android.player.ui.widget.PlayerViewBuilder

open class UnifiedPlayerViewBuilder(context: Context, layoutParams: FrameLayout.LayoutParams) : PlayerViewBuilder(context, layoutParams)   {

    override fun buildErrorView(playerView: PlayerView) {
        val errorControlView: YErrorControlView = YErrorControlView(context).apply {
            // Wrap-content size with center gravity keeps the error control at its own size in the
            // middle of the player view.
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER
            }
        }
        playerView.addView(errorControlView)
    }
}
