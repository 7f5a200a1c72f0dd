/*
 * Keeps a player's playback in step with Android audio focus. bind attaches a playback listener
 * that asks for focus when playback starts or the volume ends above zero, and gives focus up when
 * playback completes or the volume drops to zero. The request result and later focus changes
 * become play or pause calls on autoPlayControls, and two flags remember whether playback should
 * restart once focus returns. One of two inner handlers makes the platform calls, chosen once by
 * OS level.
 */
package com.dratemex.mobile.client.android.player.ui.behaviors

import android.content.Context
import android.media.AudioFocusRequest
import android.media.AudioManager
import androidx.annotation.RequiresApi
import com.dratemex.mobile.client.android.player.VDMSPlayer
import com.dratemex.mobile.client.android.player.listeners.PlaybackEventListener
import com.dratemex.mobile.client.android.player.ui.PlaybackUseCase
import com.dratemex.mobile.client.android.player.ui.PlayerRepository
import com.dratemex.mobile.client.android.player.ui.PlayerView
import com.dratemex.mobile.client.android.player.ui.util.OSUtils

class AudioManagingRule(
        private val autoPlayControls: AutoManagedPlayerViewBehavior.AutoPlayControls,
        private val playbackUseCase: PlaybackUseCase = DEFAULT_USECASE,
        context: Context
) : AutoManagedPlayerViewBehavior.Rule {

    companion object {
        val DEFAULT_USECASE: PlaybackUseCase = PlaybackUseCase.VIDEO
    }

    private val playbackEventListener: PlaybackEventListener
    private var vdmsPlayer: VDMSPlayer? = null
    private val audioFocusHandler: IAudioManagingRule

    /**
     * play=true only requests focus, while false always releases it. For example, onAudioChanged
     * going from 0.5 to 0 gives volumeEnd 0, so focus is abandoned even if the engine keeps
     * playing.
     */
    private fun updateAudioFocus(play: Boolean) {
        if (play) {
            // Request audio focus if playback is about to start presently and volume is not 0.
            val player = vdmsPlayer
            // With no player bound, a stopped engine or a muted player, nothing is requested, so
            // no play or pause follows.
            if (player != null && player.engineState.inPlayingState() && !player.isMuted) {
                audioFocusHandler.grabAudioFocus()
            }
        } else {
            audioFocusHandler.releaseAudioFocus()
        }
    }

    /**
     * Set when a request returns DELAYED, so that a later AUDIOFOCUS_GAIN starts playback.
     */
    private var focusRequestDelayed = false
    /**
     * Taken from the engine state at the moment of loss, so that a later gain resumes only what
     * was actually playing.
     */
    private var wasPlayingBeforeFocusLoss = false

    init {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val audioFocusChangeListener = object : AudioManager.OnAudioFocusChangeListener {
            override fun onAudioFocusChange(focusChange: Int) {
                when (focusChange) {
                    // On a short loss the code records whether the player was playing and pauses
                    // it; any pending delayed request is dropped.
                    AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                        wasPlayingBeforeFocusLoss = vdmsPlayer?.engineState?.inPlayingState() ?: false
                        focusRequestDelayed = false

                        autoPlayControls.pause()
                    }

                    AudioManager.AUDIOFOCUS_GAIN -> {
                        // Gain restarts playback only if a delayed request or a transient loss
                        // left something to resume. Both flags are cleared, so a second gain does
                        // nothing.
                        if (focusRequestDelayed || wasPlayingBeforeFocusLoss) {
                            focusRequestDelayed = false
                            wasPlayingBeforeFocusLoss = false

                            autoPlayControls.play()
                        }
                    }

                    // A permanent loss clears both flags, so no later gain restarts playback. The
                    // pause is skipped when the repository allows concurrent video playback.
                    AudioManager.AUDIOFOCUS_LOSS -> {
                        focusRequestDelayed = false
                        wasPlayingBeforeFocusLoss = false

                        if (!PlayerRepository.INSTANCE.isConcurrentVideoPlaybackAllowed()) {
                            autoPlayControls.pause()
                        }
                    }

                    // Only the audio use case pauses here. For video and cast nothing happens; on
                    // API 26+ their requests set willPauseWhenDucked to false, so the system
                    // lowers the volume itself.
                    AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                        if (playbackUseCase == PlaybackUseCase.AUDIO) {
                            wasPlayingBeforeFocusLoss = vdmsPlayer?.engineState?.inPlayingState() ?: false
                            autoPlayControls.pause()
                        }
                    }
                }
            }
        }

        // This listener can call updateAudioFocus because audioFocusHandler is assigned later in
        // this same init, before any bind can attach the listener.
        playbackEventListener = object : PlaybackEventListener {
            override fun onAudioChanged(currentPositionMs: Long, voluemBegin: Float, volumeEnd: Float) {
                super.onAudioChanged(currentPositionMs, voluemBegin, volumeEnd)
                updateAudioFocus(volumeEnd > 0)
            }

            override fun onPlayComplete() {
                super.onPlayComplete()
                updateAudioFocus(false)
            }

            override fun onPlaying() {
                super.onPlaying()
                updateAudioFocus(true)
            }
        }

        // Comes after the focus change listener is built, since both handlers take it.
        audioFocusHandler = if (OSUtils.isOreoOrGreater()) {
            AudioFocusHandlerPostAPI26(audioManager, audioFocusChangeListener, playbackUseCase)
        } else {
            AudioFocusHandlerPreApi26(audioManager, audioFocusChangeListener)
        }
    }

    /**
     * The old player's listener is removed first, so a rebind never leaves two players driving
     * focus. Binding null only detaches. Binding a player asks for focus at once, which succeeds
     * only if it is already playing and unmuted.
     */
    override fun bind(player: VDMSPlayer?) {
        vdmsPlayer?.removePlaybackEventListener(playbackEventListener)
        vdmsPlayer = player

        if (player != null) {
            updateAudioFocus(true)
            vdmsPlayer?.addPlaybackEventListener(playbackEventListener)
        }
    }

    /**
     * This rule never blocks playback; it acts only through autoPlayControls.
     */
    override fun videoCanPlay(): Boolean {
        return true
    }

    override fun onViewAttachedToWindow(playerView: PlayerView) {
    }

    override fun onViewDetachedFromWindow(playerView: PlayerView) {
    }

    private inner class AudioFocusHandlerPreApi26(private val audioManager: AudioManager, private val focusChangeListener: AudioManager.OnAudioFocusChangeListener) : IAudioManagingRule {
        override fun grabAudioFocus() {
            // Requests full focus on the music stream; releaseAudioFocus abandons it with the same
            // listener.
            val audioFocusResult = audioManager.requestAudioFocus(focusChangeListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN)
            // GRANTED plays, FAILED pauses, and DELAYED only sets the flag and waits for
            // AUDIOFOCUS_GAIN in the listener.
            when (audioFocusResult) {
                AudioManager.AUDIOFOCUS_REQUEST_GRANTED -> {
                    autoPlayControls.play()
                }

                AudioManager.AUDIOFOCUS_REQUEST_FAILED -> {
                    autoPlayControls.pause()
                }

                AudioManager.AUDIOFOCUS_REQUEST_DELAYED -> {
                    focusRequestDelayed = true
                }
            }
        }

        override fun releaseAudioFocus() {
            audioManager.abandonAudioFocus(focusChangeListener)
        }
    }

    @RequiresApi(26)
    private inner class AudioFocusHandlerPostAPI26(private val audioManager: AudioManager, audioFocusChangeListener: AudioManager.OnAudioFocusChangeListener, playbackUseCase: PlaybackUseCase) : IAudioManagingRule {
        /**
         * Built once and kept, because abandonAudioFocusRequest must receive the same object that
         * was requested.
         */
        @RequiresApi(26)
        val focusRequest: AudioFocusRequest

        init {
            // The three branches differ only in the attributes taken from the use case and in
            // willPauseWhenDucked, which is true just for audio. All accept delayed gain, which is
            // what lets a request return DELAYED.
            focusRequest = when (playbackUseCase) {
                PlaybackUseCase.VIDEO -> {
                    AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                            .setAudioAttributes(playbackUseCase.audioAttributes)
                            .setAcceptsDelayedFocusGain(true)
                            .setWillPauseWhenDucked(false)
                            .setOnAudioFocusChangeListener(audioFocusChangeListener)
                            .build()
                }

                PlaybackUseCase.AUDIO -> {
                    AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                            .setAudioAttributes(playbackUseCase.audioAttributes)
                            .setAcceptsDelayedFocusGain(true)
                            .setWillPauseWhenDucked(true) // Temporary lowering of volume uses AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
                            .setOnAudioFocusChangeListener(audioFocusChangeListener)
                            .build()
                }

                PlaybackUseCase.CAST -> {
                    AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                            .setAudioAttributes(playbackUseCase.audioAttributes)
                            .setAcceptsDelayedFocusGain(true)
                            .setWillPauseWhenDucked(false)
                            .setOnAudioFocusChangeListener(audioFocusChangeListener)
                            .build()
                }
            }
        }

        override fun grabAudioFocus() {
            val audioFocusResult = audioManager.requestAudioFocus(focusRequest)
            when (audioFocusResult) {
                AudioManager.AUDIOFOCUS_REQUEST_GRANTED -> {
                    autoPlayControls.play()
                }

                AudioManager.AUDIOFOCUS_REQUEST_FAILED -> {
                    autoPlayControls.pause()
                }

                AudioManager.AUDIOFOCUS_REQUEST_DELAYED -> {
                    focusRequestDelayed = true
                }
            }
        }

        override fun releaseAudioFocus() {
            audioManager.abandonAudioFocusRequest(focusRequest)
        }
    }
}
