/*
 * Switches the player to a full-screen activity when the device is turned to landscape while video
 * plays with sound. An orientation listener is enabled when the view attaches to a window and
 * disabled when it detaches, so rotation is only watched while the view is attached. Each reported
 * angle is mapped to an orientation. Only landscape or reverse landscape, with a bound player and
 * outside FullscreenVideoActivity, logs a toggle event and calls launchFullScreenActivity, which
 * subclasses can override to change how full screen is entered.
 */
package com.dratemex.mobile.client.android.player.ui.behaviors

import android.app.Activity
import android.content.pm.ActivityInfo
import android.util.AttributeSet
import android.view.OrientationEventListener
import androidx.fragment.app.Fragment
import com.dratemex.mobile.client.android.analytics.events.player.ScreenModeUpdateEvent
import com.dratemex.mobile.client.android.analytics.events.playerui.FullScreenToggleEvent
import com.dratemex.mobile.client.android.analytics.util.ScreenModeE
import com.dratemex.mobile.client.android.player.VDMSPlayer
import com.dratemex.mobile.client.android.player.ui.FullscreenVideoActivity
import com.dratemex.mobile.client.android.player.ui.PlayerView
import com.dratemex.mobile.client.android.player.ui.util.ActivityUtil
import java.lang.ref.WeakReference

open class FullScreenPlayerViewBehavior @JvmOverloads constructor(playerView: PlayerView,
                                                                   attrs: AttributeSet?,
                                                             fragmentRef: WeakReference<Fragment>? = null,
                                                             keepScreenOnSpecAttrOverride: KeepScreenOnSpec? = null,
                                                             activity: Activity? = ActivityUtil.scanForActivity(playerView.context))
    : BasicPlayerViewBehavior(playerView, attrs, fragmentRef, keepScreenOnSpecAttrOverride, activity) {
    
    /**
     * Built from the view's context; it reports nothing until enable is called in
     * onAttachedToWindow.
     */
    private val orientationListener: OrientationEventListener = object : OrientationEventListener(playerView.context) {
        override fun onOrientationChanged(orientationAngle: Int) {
            val orientation = ActivityUtil.angleToOrientation(orientationAngle)
            // The hosting activity is looked up anew on each callback instead of using the
            // constructor argument.
            val currentActivity = ActivityUtil.scanForActivity(playerView.context)

            val player = playerView.player
            // Excluding FullscreenVideoActivity keeps rotation inside full screen from launching
            // it again.
            if (currentActivity != null &&
                    player != null &&
                    !(currentActivity is FullscreenVideoActivity) &&
                    orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED &&
                    (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)) {
                // A paused, stopped or muted player does not enter full screen on rotation.
                if (player.engineState.inPlayingState() && !player.isMuted) {
                    // The event carries the playhead in seconds, divided down from milliseconds,
                    // and the GES action.
                    player.logEvent(FullScreenToggleEvent(true, player.currentPositionMs / 1000, FullScreenToggleEvent.FullScreenToggleAction.GES))
                    launchFullScreenActivity(player)
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        orientationListener.enable()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        orientationListener.disable()
    }

    /**
     * Starts FullscreenVideoActivity for this player, then records the switch to full-screen mode.
     */
    open fun launchFullScreenActivity(player: VDMSPlayer) {
        playerView.context.startActivity(FullscreenVideoActivity.create(playerView.context, player, false))
        player.logEvent(ScreenModeUpdateEvent(ScreenModeE.FULLSCREEN))
    }
}
