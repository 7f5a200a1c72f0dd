package com.dratemex.mobile.client.android.player.ui

import android.view.View

/**
 * Follows the system bars of the full-screen player: when the user swipes them in, the player's
 * controls are shown with them (the sticky immersive mode hides the bars again by itself).
 */
class SystemUiVisibilityListener(private val activity: FullscreenVideoActivity) : View.OnSystemUiVisibilityChangeListener {
    override fun onSystemUiVisibilityChange(visibility: Int) {
        if (visibility and View.SYSTEM_UI_FLAG_FULLSCREEN == 0) {
            (activity.playerView.findViewById<View>(R.id.vdms_player_controls) as? ControlsLayout)?.showControls(false)
        }
    }
}
