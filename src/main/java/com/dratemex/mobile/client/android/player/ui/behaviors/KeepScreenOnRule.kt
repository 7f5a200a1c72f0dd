/*
 * Keeps the activity's screen on while a bound player plays, and for WhenPlayingAndNotMuted only
 * while it is also unmuted. bind assigns the player, whose setter moves the playback listener from
 * the old player to the new one, releases any hold the old one had and takes one for the new
 * player if needed. Playing, paused and mute-change callbacks recheck the condition and call
 * toggleScreen, which passes only changes to the shared YVideoScreenOnManager on the UI thread, so
 * each hold is counted there once.
 */
package com.dratemex.mobile.client.android.player.ui.behaviors

import android.app.Activity
import android.util.Log
import com.dratemex.mobile.client.android.SafeRunnable
import com.dratemex.mobile.client.android.player.ui.util.UiThreadUtils
import com.dratemex.mobile.client.android.player.VDMSPlayer
import com.dratemex.mobile.client.android.player.listeners.PlaybackEventListener
import com.dratemex.mobile.client.android.player.ui.PlayerView
import java.lang.ref.WeakReference

//listens to playback state & determines whether the screen should be kept on.
class KeepScreenOnRule(activity: Activity,
                       keepScreenOnSpec: KeepScreenOnSpec,
                       val screenManager: YVideoScreenOnManager = YVideoScreenOnManager.instance)
    : AutoManagedPlayerViewBehavior.Rule {
    inner class PlaybackListener : PlaybackEventListener {
        override fun onPlaying() {
            toggleScreen(isScreenOnNeeded())
        }

        override fun onPaused() {
            toggleScreen(isScreenOnNeeded())
        }

        override fun onAudioChanged(playheadMs: Long, volume: Float, prevVolume: Float) {
            // With WhenPlaying, volume changes never affect the screen.
            if (!sensitiveToMuteStatus) {
                return
            }

            player?.apply {
                // Only a real flip of mute state rechecks; a volume change that stays muted or
                // unmuted does nothing.
                if (playerMuted != this.isMuted) {
                    playerMuted = this.isMuted
                    toggleScreen(isScreenOnNeeded())
                }
            } ?: Log.w(TAG, "onAudioChanged but player is null in ${this@KeepScreenOnRule}")
        }
    }

    /**
     * Held weakly so the rule does not keep the activity alive; once cleared, the manager receives
     * null and changes nothing.
     */
    private val activityRef = WeakReference(activity)
    private val playbackListener = PlaybackListener()
    private val sensitiveToMuteStatus = when(keepScreenOnSpec) {
        KeepScreenOnSpec.WhenPlayingAndNotMuted -> true
        KeepScreenOnSpec.WhenPlaying -> false
        // Constructing the rule with Never throws, so callers may only create it for the other two
        // specs.
        KeepScreenOnSpec.Never -> throw IllegalArgumentException("cannot accept NEVER as a spec")
    }

    private var playerMuted = false
    private var player: VDMSPlayer? = null
        set(value) {
            field?.run {
                removePlaybackEventListener(playbackListener)
                //reset to defaults
                if (lastForcePlaying) {
                    toggleScreen(false)
                }
            }
            field = value
            field?.apply {
                // Seeds the mute cache from the new player so onAudioChanged compares against its
                // real state.
                playerMuted = this.isMuted
                this.addPlaybackEventListener(playbackListener)
                if (isScreenOnNeeded()) {
                    toggleScreen(true)
                }
            }
        }

    override fun videoCanPlay() = true

    override fun onViewDetachedFromWindow(playerView: PlayerView) {
    }

    override fun onViewAttachedToWindow(playerView: PlayerView) {
    }

    override fun bind(player: VDMSPlayer?) {
        this.player = player
    }

    /**
     * False with no player; under WhenPlayingAndNotMuted, a player that is playing but muted also
     * gives false.
     */
    private fun isScreenOnNeeded() = player?.let {
        (!sensitiveToMuteStatus || !it.isMuted) && it.engineState.inPlayingState()
    } ?: false

    private var lastForcePlaying = false
    private fun toggleScreen(keepScreenOn: Boolean) {
        // A request for the state already applied is dropped, keeping one manager request per
        // hold.
        if (lastForcePlaying == keepScreenOn) {
            return
        }

        UiThreadUtils.runOnUiThread(object : SafeRunnable() {
            override fun safeRun() {
                screenManager.toggleKeepScreenOn(activityRef.get(), keepScreenOn)
                lastForcePlaying = keepScreenOn
            }
        })
    }

    companion object {
        val TAG = "KeepScreenOnRule"
    }

    override fun toString() = "$TAG(activity=${activityRef.get()}, isSensitiveToMuteStatus=$sensitiveToMuteStatus, isPlayerMuted=$playerMuted, lastForcePlaying=$lastForcePlaying, player=$player)"
}
