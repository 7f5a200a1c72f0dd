/*
 * On each clock tick, reads the player's position and tells a listener whether playback moved or
 * stalled. A stall starts when two ticks read the same position. Once it lasts at least the
 * config's videoStallTimeout, onStallTimedOut fires, and it fires again on every later tick until
 * the position changes. Exceptions from a tick are logged and swallowed, so the clock keeps
 * running.
 */
package com.dratemex.mobile.client.android.player

import com.dratemex.mobile.client.android.log.TinyLoggerBase
import com.dratemex.mobile.client.android.player.listeners.PlaybackPlayTimeChangedListener
import com.dratemex.mobile.client.android.player.util.Clock

class PlaybackClock(private val vdmsPlayer: VDMSPlayer, var playerConfig: PlayerConfig) :
    Clock.ClockEventListener {

    companion object {
        const val TAG = "PlaybackClock"
    }

    private var playTimeListener: PlaybackPlayTimeChangedListener? = null
    /**
     * -1 means no stall is being timed; it is reset whenever the position changes.
     */
    private var stallStartTimeMs: Long = -1
    /**
     * Starts at -1, so the first tick reports a change unless the position itself reads -1.
     */
    private var lastPlayTimeMs = -1L

    // Reports playtime changes, and tracks how long the player has been stuck with
    // no playtime progress. If that's too long, onStallTimedOut() is called.
    fun checkPlayTime() {
        val determinedPlaytime = vdmsPlayer.currentPositionMs

        if (lastPlayTimeMs != determinedPlaytime) {
            val duration = vdmsPlayer.durationMs
            playTimeListener?.onPlayTimeChanged(determinedPlaytime, duration)
            lastPlayTimeMs = determinedPlaytime
            stallStartTimeMs = -1
        } else {
            playTimeListener?.onStall()
            if (stallStartTimeMs == -1L) {
                stallStartTimeMs = System.currentTimeMillis()
            }
            val videoStallTimeout = playerConfig.videoStallTimeout
            // Example: the stall began at 10000 ms and it is now 13000, so stalledFor is 3000,
            // which fires if the timeout is 3000 or less.
            val stalledFor = System.currentTimeMillis() - stallStartTimeMs
            if (stalledFor >= videoStallTimeout) {
                playTimeListener?.onStallTimedOut(videoStallTimeout, determinedPlaytime, stalledFor)
            }
        }
    }

    fun doRun() {
        try {
            // Request our positions and report progress or stalls
            checkPlayTime()
        } catch (ex: Exception) {
            TinyLoggerBase.logE(TAG, "top level exception handler", ex)
        }
    }

    override fun onTick(name: String?) {
        doRun()
    }

    fun setPlaybackPlayTimeChangedListener(mPlaybackPlayTimeChangedListener: PlaybackPlayTimeChangedListener?) {
        playTimeListener = mPlaybackPlayTimeChangedListener
    }

    fun updatePlayerConfig(playerConfig: PlayerConfig) {
        this.playerConfig = playerConfig
    }
}
