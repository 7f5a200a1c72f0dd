/*
 * Turns player telemetry into Comscore streaming calls through two chained behaviors in a behavior
 * graph. The player listener pushes each event into telemetryEventMoment inside a graph action.
 * The first behavior maps the event to a PlaybackState, setting Comscore metadata for starts along
 * the way. The second behavior turns that state into notifyPlay, notifyPause or notifyEnd. The
 * extent detaches its listener and leaves the graph on FINISHED, or when input data for a start
 * event cannot be built, and resumePending carries pause state from one event to the next.
 */
package com.dratemex.mobile.client.android.comscore

import android.util.Log
import com.comscore.streaming.ContentMetadata
import com.comscore.streaming.StreamingAnalytics
import com.dratemex.mobile.client.android.analytics.TelemetryListener
import com.dratemex.mobile.client.android.analytics.events.AdStartEvent
import com.dratemex.mobile.client.android.analytics.events.player.AbstractLiveInStreamBreakItemEvent
import com.dratemex.mobile.client.android.analytics.events.player.AdCompleteTelemetryEvent
import com.dratemex.mobile.client.android.analytics.events.player.ContentChangedEvent
import com.dratemex.mobile.client.android.analytics.events.player.LiveInStreamBreakItemEndedEvent
import com.dratemex.mobile.client.android.analytics.events.player.LiveInStreamBreakItemStartedEvent
import com.dratemex.mobile.client.android.analytics.events.player.PauseRequestedEvent
import com.dratemex.mobile.client.android.analytics.events.player.PlayerReleasedEvent
import com.dratemex.mobile.client.android.analytics.events.player.PlayingEvent
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEventWithMediaItem
import com.dratemex.mobile.client.android.analytics.events.player.VideoCompletedEvent
import com.dratemex.mobile.client.android.analytics.events.player.VideoErrorEvent
import com.dratemex.mobile.client.android.analytics.events.player.VideoStartedEvent
import com.dratemex.mobile.client.android.comscore.ComscoreExtent.PlaybackState.*
import com.dratemex.mobile.client.android.comscore.data.ComscoreDataType
import com.dratemex.mobile.client.android.comscore.extensions.createComscoreInputData
import com.dratemex.mobile.client.android.player.VDMSPlayer
import com.valsatec.behaviorgraph.Extent
import com.valsatec.behaviorgraph.Graph
import com.valsatec.behaviorgraph.Moment
import com.valsatec.behaviorgraph.exception.BehaviorGraphException
import com.valsatec.mobile.client.android.behaveg.Globals

/**
 * A BehaviorGraph Extent responsible for sending telemetry to Comscore
 *
 */
class ComscoreExtent constructor(
        private val vdmsPlayer: VDMSPlayer,
        private val currentGraph: Graph,
        private var comscoreStreamingAnalytics: StreamingAnalytics,
        private val snoopyEmitter: SnoopyEmitter
) : Extent<ComscoreExtent>(currentGraph) {

    /**
     * Uses the shared Globals.graph when no graph is passed in.
     */
    constructor(vdmsPlayer: VDMSPlayer, comscoreStreamingAnalytics: StreamingAnalytics, snoopyEmitter: SnoopyEmitter) : this(vdmsPlayer, Globals.graph, comscoreStreamingAnalytics, snoopyEmitter)

    /**
     * Wraps every incoming event in its own graph action, because a moment can only be updated
     * inside an action; the listener is registered in init and removed on FINISHED or when input
     * data is missing.
     */
    private val localTelemetryListener = object : TelemetryListener {
        override fun onEvent(event: TelemetryEvent) {
            currentGraph.action("updatingTelemetryResource") {
                telemetryEventMoment.update(event)
            }
        }
    }

    // region Moments Definition
    val telemetryEventMoment: Moment<TelemetryEvent> = Moment(extent = this)
    /**
     * Private because only the first behavior below updates it; the second behavior reacts to it,
     * so the mapping from event to Comscore call happens in two steps.
     */
    private val playbackStateMoment: Moment<PlaybackState> = Moment(extent = this)
    // endregion Moments Definition

    // region Variable Definition
    private var resumePending: Boolean = false
    // endregion Variable Definition

    /**
     * Define Playback States when the VDMSPlayer play a content or an ad
     */
    enum class PlaybackState {
        /** Default state when neither a content nor an ad has started */
        NOT_STARTED,
        /** Transition state when a pause occurs */
        PAUSED,
        /** Transition state when playback resumes after a pause */
        PLAYING,
        /** Transition state to inform that an ad is starting */
        AD_START,
        /** Transition state to inform that an ad has completed */
        AD_COMPLETE,
        /** Transition state to inform that a content is starting */
        VIDEO_START,
        /** Transition state to inform that a content has completed */
        VIDEO_COMPLETE,
        /** Final state when the player is released or a video error occurs */
        FINISHED
    }

    /**
     * The order here is: register the listener, define both behaviors, then add the extent to the
     * graph inside an action.
     */
    init {

        vdmsPlayer.addTelemetryListener(localTelemetryListener)

        // Listing playbackStateMoment as a consequent is what lets this behavior update it; the
        // second behavior depends on it.
        makeBehavior(antecedents = listOf(telemetryEventMoment),
                consequents = listOf(playbackStateMoment)) {
            // Skips runs where the event moment did not fire in the current action, so a stale
            // event value is never mapped again.
            if (!telemetryEventMoment.justUpdated) {
                return@makeBehavior
            }
            val telemetryEvent: TelemetryEvent? = telemetryEventMoment.value
            try {
                when (telemetryEvent) {
                    is VideoStartedEvent -> {
                        // A null result from createComscoreInputData means no usable input data;
                        // the extent then stops listening and leaves the graph without changing
                        // state or notifying Comscore.
                        createComscoreInputData(telemetryEvent as TelemetryEventWithMediaItem)?.let {
                            inputs ->
                                sideEffect("videoContentMetadata") {
                                    // This side effect is queued before the second behavior's
                                    // notifyPlay side effect, so Comscore receives the content
                                    // metadata before play is reported.
                                    val data = inputs.buildFor(ComscoreDataType.CONTENT)
                                    comscoreStreamingAnalytics.setMetadata(ContentMetadata.Builder()
                                            .mediaType(data.contentType)
                                            .customLabels(data.transformForComscore())
                                            .build())
                                }
                                playbackStateMoment.update(value = VIDEO_START)
                        } ?: run {
                            vdmsPlayer.removeTelemetryListener(localTelemetryListener)
                            removeFromGraph()
                        }

                    }

                    is AdStartEvent -> {
                        createComscoreInputData(telemetryEvent as TelemetryEventWithMediaItem)?.let {
                            inputs ->
                            sideEffect("csaiAdMetadata") {
                                // Client-side ads follow the same path as content but build
                                // CSAI_AD data and move to AD_START.
                                val data = inputs.buildFor(ComscoreDataType.CSAI_AD)
                                comscoreStreamingAnalytics.setMetadata(ContentMetadata.Builder()
                                        .mediaType(data.contentType)
                                        .customLabels(data.transformForComscore())
                                        .build())
                            }
                            playbackStateMoment.update(value = AD_START)
                        } ?: run {
                            vdmsPlayer.removeTelemetryListener(localTelemetryListener)
                            removeFromGraph()
                        }

                    }

                    is LiveInStreamBreakItemStartedEvent -> {
                        // Live break items are cast to AbstractLiveInStreamBreakItemEvent rather
                        // than TelemetryEventWithMediaItem and build SSAI_AD data.
                        createComscoreInputData(telemetryEvent as AbstractLiveInStreamBreakItemEvent)?.let {
                            inputs ->
                            sideEffect("ssaiAdMetadata") {
                                val data = inputs.buildFor(ComscoreDataType.SSAI_AD)
                                comscoreStreamingAnalytics.setMetadata(ContentMetadata.Builder()
                                        .mediaType(data.contentType)
                                        .customLabels(data.transformForComscore())
                                        .build())
                            }
                            playbackStateMoment.update(value = AD_START)
                        } ?: run {
                            vdmsPlayer.removeTelemetryListener(localTelemetryListener)
                            removeFromGraph()
                        }
                    }

                    is ContentChangedEvent -> {
                        /* Only live content that is not playing an ad starts a content */
                        if (telemetryEvent.isLive && !telemetryEvent.isPlayingAd) {
                            // Reached only for live content with no ad playing; any other
                            // ContentChangedEvent leaves the state unchanged.
                            createComscoreInputData(telemetryEvent as TelemetryEventWithMediaItem)?.let {
                                inputs ->
                                sideEffect("contentMetadata") {
                                    val data = inputs.buildFor(ComscoreDataType.CONTENT)
                                    comscoreStreamingAnalytics.setMetadata(ContentMetadata.Builder()
                                            .mediaType(data.contentType)
                                            .customLabels(data.transformForComscore())
                                            .build())
                                }
                                playbackStateMoment.update(value = VIDEO_START)
                            } ?: run {
                                vdmsPlayer.removeTelemetryListener(localTelemetryListener)
                                removeFromGraph()
                            }
                        }
                    }

                    is PlayingEvent -> {
                        /* Only report PLAYING when resuming after a pause */
                        if (resumePending) {
                            // For the sequence pause, playing, playing, the result is PAUSED, then
                            // PLAYING, then nothing, because the flag is cleared after the first
                            // resume. A PlayingEvent with no earlier pause is ignored, since the
                            // start state has already sent notifyPlay.
                            playbackStateMoment.update(value = PLAYING)
                            resumePending = false
                        }
                    }

                    is VideoCompletedEvent -> {
                        // Both completions below end up calling notifyEnd, but only this one makes
                        // the second behavior replace the StreamingAnalytics instance.
                        playbackStateMoment.update(value = VIDEO_COMPLETE)
                    }

                    is AdCompleteTelemetryEvent,
                    is LiveInStreamBreakItemEndedEvent -> {
                        // Client-side ad completion and the end of a live break item are treated
                        // the same way.
                        playbackStateMoment.update(value = AD_COMPLETE)
                    }

                    is PauseRequestedEvent -> {
                        // The flag is set before the state update, so the next PlayingEvent
                        // reports the resume exactly once.
                        resumePending = true
                        playbackStateMoment.update(value = PAUSED)
                    }

                    is PlayerReleasedEvent, is VideoErrorEvent -> {
                        // A player release and a video error both end tracking for good; the
                        // second behavior then detaches the extent.
                        playbackStateMoment.update(value = FINISHED)
                    }
                }
            } catch (e: BehaviorGraphException) {
                // Exceptions from the graph during mapping are logged as a warning inside a side
                // effect instead of being rethrown, so the behavior finishes normally.
                sideEffect("behaviorGraphException"){
                    snoopyEmitter.logSnoopyWarning(e)
                    Log.w(tag, "BehaviorGraphException: $e")
                }
            }
        }

        // Has no consequents: this behavior only produces side effects and, on FINISHED, removes
        // the extent.
        makeBehavior(antecedents = listOf(playbackStateMoment)){
            if (!playbackStateMoment.justUpdated) {
                return@makeBehavior
            }

            // NOT_STARTED and a null value fall through to the empty else branch, so nothing is
            // sent to Comscore.
            when(val playbackState: PlaybackState? = playbackStateMoment.value){

                // An ad start, a content start and a resume after a pause all map to notifyPlay.
                AD_START,
                VIDEO_START,
                PLAYING -> {
                    sideEffect("analyticsContentStartToComscore") {
                        comscoreStreamingAnalytics.notifyPlay()
                        Log.d(tag, "invoked comscoreAnalytics.notifyPlay()")
                    }
                }

                AD_COMPLETE -> {
                    sideEffect("analyticsContentEndToComscore") {
                        comscoreStreamingAnalytics.notifyEnd()
                        Log.d(tag, "invoked comscoreAnalytics.notifyEnd() $comscoreStreamingAnalytics")
                    }
                }

                // AD_COMPLETE and VIDEO_COMPLETE share the side-effect name but run different
                // code.
                VIDEO_COMPLETE ->{
                    sideEffect("analyticsContentEndToComscore") {
                        comscoreStreamingAnalytics.notifyEnd()
                        Log.d(tag, "invoked comscoreAnalytics.notifyEnd() $comscoreStreamingAnalytics")
                        // After notifyEnd, a fresh StreamingAnalytics instance replaces the old
                        // one, which is why the field is a var. Later setMetadata and notify calls
                        // from both behaviors go to the new instance.
                        comscoreStreamingAnalytics = StreamingAnalytics()
                        Log.d(tag, "new StreamingAnalytics Instance: $comscoreStreamingAnalytics")
                    }
                }

                PAUSED -> {
                   sideEffect("analyticsContentPauseToComscore") {
                        comscoreStreamingAnalytics.notifyPause()
                        Log.d(tag, "invoked comscoreAnalytics.notifyPause() $comscoreStreamingAnalytics")
                    }
                }


                // Only this state tears the extent down from inside the graph.
                FINISHED -> {
                    sideEffect("analyticsEndToComscore") {
                        comscoreStreamingAnalytics.notifyEnd()
                        Log.d(tag, "Player Released Started: $comscoreStreamingAnalytics")
                    }
                    // Runs in the behavior itself rather than in the side effect, so the listener
                    // and extent are removed during the same graph update; later player events no
                    // longer reach this extent.
                    vdmsPlayer.removeTelemetryListener(localTelemetryListener)
                    removeFromGraph()
                }

                else -> {}

            }

        }

        // The extent joins the graph inside an action, after both behaviors are defined.
        currentGraph.action("addingComscoreExtent") {
            addToGraph()
        }
    }

    companion object {
        /**
         * Log tag used by every Log call in this class.
         */
        const val tag = "ComscoreExtent"
    }
}
