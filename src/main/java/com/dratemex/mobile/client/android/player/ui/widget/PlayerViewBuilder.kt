/*
 * build creates the view, applies the stored layout parameters and then calls buildErrorView,
 * which adds an error view centred at its own content size. Both methods are open, so a subclass
 * can change either step; the overlay is always added after the parameters are set.
 */
package com.dratemex.mobile.client.android.player.ui.widget

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import com.dratemex.mobile.client.android.player.ui.ErrorHandlingView
import com.dratemex.mobile.client.android.player.ui.PlayerView

/** Builds a [PlayerView] in code, laid out with the given parameters, with its error overlay. */
open class PlayerViewBuilder(val context: Context, val layoutParams: FrameLayout.LayoutParams) {

    open fun build(): PlayerView {
        val playerView = PlayerView(context)
        playerView.layoutParams = layoutParams
        buildErrorView(playerView)
        return playerView
    }

    open fun buildErrorView(playerView: PlayerView) {
        val errorView = ErrorHandlingView(context).apply {
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        }
        playerView.addView(errorView)
    }
}
