/*
 * Bridges a video player's callbacks and telemetry events into a behavior graph, where each
 * callback becomes a moment update inside its own graph action. Three chained behaviors turn those
 * moments into a play-intention state and a progress state, and then into a combined playback
 * state. A fourth behavior logs each change of that playback state back to the player as a side
 * effect. The init block wires these behaviors, registers the listener with the player, and then
 * announces this extent to the global all-players extent.
 */
package com.valsatec.mobile.client.android.behaveg

import com.dratemex.mobile.client.android.analytics.events.corevideo.PlaybackState
import com.dratemex.mobile.client.android.analytics.events.corevideo.PlaybackStateChangedEvent
import com.dratemex.mobile.client.android.analytics.events.player.AnalyticsCollector
import com.dratemex.mobile.client.android.analytics.events.player.PlayerReleasedEvent
import com.dratemex.mobile.client.android.analytics.events.player.PlayingEvent
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent
import com.dratemex.mobile.client.android.analytics.events.player.VideoErrorEvent
import com.dratemex.mobile.client.android.analytics.events.player.VideoProgressEvent
import com.dratemex.mobile.client.android.analytics.events.playerui.PlayPauseTapEvent
import com.dratemex.mobile.client.android.player.VDMSPlayer
import com.dratemex.mobile.client.android.player.listeners.VDMSPlayerListener
import com.dratemex.mobile.client.android.om.CollectorTelemetryListener
import com.valsatec.behaviorgraph.Extent
import com.valsatec.behaviorgraph.Graph
import com.valsatec.behaviorgraph.Moment
import com.valsatec.behaviorgraph.State

class VDMSPlayerExtent @JvmOverloads constructor(
    val vdmsPlayer: VDMSPlayer,
    graph: Graph = Globals.graph
) : Extent<VDMSPlayerExtent>(graph) {

    /**
     * INITIAL holds until the first progress-start or progress-stop moment arrives; the other two
     * values record whether playback is actually advancing.
     */
    enum class PlaybackProgressState {
        PROGRESSING,
        NOTPROGRESSING,
        INITIAL
    }

    /**
     * INITIAL holds until the first play, autoplay, pause tap, error or completion moment.
     */
    enum class PlaybackPlayIntentionState {
        PAUSED,
        RESUMED,
        INITIAL
    }

    val playbackProgressStateEvent: State<PlaybackProgressState> = State(this, PlaybackProgressState.INITIAL)
    val videoProgressMomentEvent: Moment<VideoProgressEvent> = Moment(this)
    val renderedFirstFrameMomentEvent: Moment<Any?> = Moment(this)
    val stalledMomentEvent: Moment<Any?> = Moment(this)
    val pausedMomentEvent: Moment<Any?> = Moment(this)
    val videoErrorMomentEvent: Moment<VideoErrorEvent> = Moment(this)
    val playCompleteMomentEvent: Moment<Any?> = Moment(this)
    val playbackPlayIntentionStateEvent: State<PlaybackPlayIntentionState> = State(this, PlaybackPlayIntentionState.INITIAL, "playbackPlayIntentionStateEvent")
    val playTapMomemtEvent: Moment<PlayPauseTapEvent> = Moment(this)
    val autoPlayMomentEvent: Moment<PlayingEvent> = Moment(this)
    val pauseTapMomemtEvent: Moment<PlayPauseTapEvent> = Moment(this)
    /**
     * Starts as UNKNOWN, and only the combining behavior in init sets it, to PLAYING, WAITING or
     * PAUSED.
     */
    val playbackStateStateEvent: State<PlaybackState> = State(this, PlaybackState.UNKNOWN)
    /**
     * Telemetry is routed through double dispatch: the event calls the collector overload that
     * matches its own type. The collector is declared after this field, but the listener is only
     * registered at the end of init, so the collector is already set when callbacks arrive.
     */
    val vdmsPlayerListener: VDMSPlayerListener = object: VDMSPlayerListener {
        override fun onEvent(event: TelemetryEvent) {
            event.processTelemetryEvent(analyticsCollector)
        }

        override fun onPaused() {
            // Each callback opens its own graph action so that the moment update and the behaviors
            // that demand it run together in one transaction; these moments carry no payload, so
            // null is passed.
            graph.action("onPaused") {
                pausedMomentEvent.update(null)
            }
        }

        override fun onPlayComplete() {
            graph.action("onPlayComplete") {
                playCompleteMomentEvent.update(null)
            }
        }

        override fun onRenderedFirstFrame() {
            graph.action("onRenderedFirstFrame") {
                renderedFirstFrameMomentEvent.update(null)
            }
        }

        override fun onStall() {
            graph.action("onStall") {
                stalledMomentEvent.update(null)
            }
        }
    }

    /**
     * Holds one overload per telemetry event type, and each turns its event into a moment or
     * global update.
     */
    val analyticsCollector: AnalyticsCollector = object: com.dratemex.mobile.client.android.om.CollectorTelemetryListener {
        override fun processTelemetryEvent(playerReleasedEvent: PlayerReleasedEvent) {
            graph.action("PlayerReleasedEvent") {
                // this@VDMSPlayerExtent is needed because a bare this here would refer to the
                // collector object.
                Globals.allPlayersExtent.playerExtentJustRemoved.update(this@VDMSPlayerExtent)
            }
        }

        override fun processTelemetryEvent(videoProgressEvent: VideoProgressEvent) {
            graph.action("VideoProgressEvent") {
                videoProgressMomentEvent.update(videoProgressEvent)
            }
        }

        override fun processTelemetryEvent(playPauseTapEvent: PlayPauseTapEvent) {
            // Only the exact action string "play" counts as a play tap; any other value, including
            // an unknown one, is treated as a pause tap.
            if (playPauseTapEvent.action == "play") {
                graph.action("playPauseTapEvent") {
                    playTapMomemtEvent.update(playPauseTapEvent)
                }
            } else {
                graph.action("playPauseTapEvent") {
                    pauseTapMomemtEvent.update(playPauseTapEvent)
                }
            }
        }

        // A PlayingEvent is handled as autoplay, so it sets the intention to RESUMED just as a
        // play tap does.
        override fun processTelemetryEvent(playingEvent: PlayingEvent) {
            graph.action("autoPlayMomentEvent") {
                autoPlayMomentEvent.update(playingEvent)
            }
        }


        override fun processTelemetryEvent(videoErrorEvent: VideoErrorEvent) {
            graph.action("videoErrorMomentEvent") {
                videoErrorMomentEvent.update(videoErrorEvent)
            }
        }

    }

    init {
        // The play checks come before the pause checks, so if both kinds of moment update in the
        // same action, the intention becomes RESUMED.
        makeBehavior(
            listOf(playTapMomemtEvent, autoPlayMomentEvent, pauseTapMomemtEvent, videoErrorMomentEvent, playCompleteMomentEvent),
            listOf(playbackPlayIntentionStateEvent)
        ) {
            if (playTapMomemtEvent.justUpdated || autoPlayMomentEvent.justUpdated) {
                playbackPlayIntentionStateEvent.update(PlaybackPlayIntentionState.RESUMED, true)
            } else if (pauseTapMomemtEvent.justUpdated || videoErrorMomentEvent.justUpdated || playCompleteMomentEvent.justUpdated) {
                playbackPlayIntentionStateEvent.update(PlaybackPlayIntentionState.PAUSED, true)
            }
        }

        // Errors and completion are demanded here and by the intention behavior, so one error
        // moment sets NOTPROGRESSING and PAUSED in the same action.
        makeBehavior(
            listOf(videoProgressMomentEvent, renderedFirstFrameMomentEvent, pausedMomentEvent, playCompleteMomentEvent, stalledMomentEvent, videoErrorMomentEvent),
            listOf(playbackProgressStateEvent)
        ) {
            if (videoProgressMomentEvent.justUpdated || renderedFirstFrameMomentEvent.justUpdated) {
                playbackProgressStateEvent.update(PlaybackProgressState.PROGRESSING, true)
            } else if (pausedMomentEvent.justUpdated || playCompleteMomentEvent.justUpdated || stalledMomentEvent.justUpdated || videoErrorMomentEvent.justUpdated) {
                playbackProgressStateEvent.update(PlaybackProgressState.NOTPROGRESSING, true)
            }
        }

        // Example: after a play tap the intention is RESUMED while progress is still
        // NOTPROGRESSING, which gives WAITING; the next progress moment then gives PLAYING. If
        // either input is still INITIAL, no branch matches and the state stays UNKNOWN.
        makeBehavior(
            listOf(playbackPlayIntentionStateEvent, playbackProgressStateEvent),
            listOf(playbackStateStateEvent)
        ) {
            if (playbackPlayIntentionStateEvent.justUpdated || playbackProgressStateEvent.justUpdated) {
                if (PlaybackProgressState.PROGRESSING == playbackProgressStateEvent.value && PlaybackPlayIntentionState.RESUMED == playbackPlayIntentionStateEvent.value) {
                    playbackStateStateEvent.update(PlaybackState.PLAYING, true)
                } else if (PlaybackProgressState.NOTPROGRESSING == playbackProgressStateEvent.value && PlaybackPlayIntentionState.RESUMED == playbackPlayIntentionStateEvent.value) {
                    playbackStateStateEvent.update(PlaybackState.WAITING, true)
                } else if (PlaybackProgressState.NOTPROGRESSING == playbackProgressStateEvent.value && PlaybackPlayIntentionState.PAUSED == playbackPlayIntentionStateEvent.value) {
                    playbackStateStateEvent.update(PlaybackState.PAUSED, true)
                } else if (PlaybackProgressState.PROGRESSING == playbackProgressStateEvent.value && PlaybackPlayIntentionState.PAUSED == playbackPlayIntentionStateEvent.value) {
                    // progressing while paused leaves the playback state unchanged
                }

            }
        }

        // This behavior supplies nothing and only logs changes back to the player.
        makeBehavior(
            listOf(playbackStateStateEvent),
            null
        ) {
            if (playbackStateStateEvent.justUpdated) {
                // The value and traceValue are copied into locals before the side effect, so the
                // logged event holds the values from this action.
                val value = playbackStateStateEvent.value
                val traceValue = playbackStateStateEvent.traceValue
                sideEffect("sendPlaybackStateChangedEvent") {
                    vdmsPlayer.logEvent(PlaybackStateChangedEvent(value, traceValue))
                }
            }
        }

        // Registration comes after every behavior is defined, so no player callback can update
        // moments before the wiring is complete.
        vdmsPlayer.addVDMSPlayerListener(vdmsPlayerListener)

        // Announcing the new extent in its own action lets behaviors on the global all-players
        // extent react to it.
        Globals.action("playerExtentJustAdded") {
            Globals.allPlayersExtent.playerExtentJustAdded.update(this)
        }
    }
}
