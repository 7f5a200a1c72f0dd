/*
 * Turns player telemetry for one live in-stream ad break item into Open Measurement reporting. The
 * wrapper builds one publisher from a list of four publishers (OM, BATS, log, OPSS), which the
 * factory's multiplexer and proxy combine. onLoaded creates the session. onStart registers the
 * container view, records where the ad began in the stream, subscribes LocalTelemetryListener to
 * the player and signals start and impression. After that, the listener turns player events into
 * quartiles, buffering, volume, pause/resume and player-state changes. finishSession ends
 * reporting once, driven by the shared flags started, completed and finished, and detaches the
 * listener.
 */
package com.dratemex.mobile.client.android.om

import android.util.Log
import android.view.View

import com.iab.omid.library.verizonmedia.adsession.Partner
import com.iab.omid.library.verizonmedia.adsession.video.PlayerState
import com.iab.omid.library.verizonmedia.adsession.video.Position
import com.dratemex.mobile.client.android.analytics.events.player.AbstractLiveInStreamBreakItemEvent
import com.dratemex.mobile.client.android.analytics.events.player.BufferFinishEvent
import com.dratemex.mobile.client.android.analytics.events.player.BufferStartEvent
import com.dratemex.mobile.client.android.analytics.events.player.ContainerLayoutChangedEvent
import com.dratemex.mobile.client.android.analytics.events.player.ContainerViewChangedEvent
import com.dratemex.mobile.client.android.analytics.events.player.EventSourceType
import com.dratemex.mobile.client.android.analytics.events.player.LiveInStreamBreakItemEndedEvent
import com.dratemex.mobile.client.android.analytics.events.player.LiveInStreamBreakItemStartedEvent
import com.dratemex.mobile.client.android.analytics.events.player.OMDisabledEvent
import com.dratemex.mobile.client.android.analytics.events.player.PauseRequestedEvent
import com.dratemex.mobile.client.android.analytics.events.player.PlayerReleasedEvent
import com.dratemex.mobile.client.android.analytics.events.player.PlayingEvent
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent
import com.dratemex.mobile.client.android.analytics.events.player.VideoCompletedEvent
import com.dratemex.mobile.client.android.analytics.events.player.VideoErrorEvent
import com.dratemex.mobile.client.android.analytics.events.player.VideoIncompleteEvent
import com.dratemex.mobile.client.android.analytics.events.player.VideoOMErrorEvent
import com.dratemex.mobile.client.android.analytics.events.player.VideoProgressEvent
import com.dratemex.mobile.client.android.analytics.events.player.VideoStalledEvent
import com.dratemex.mobile.client.android.analytics.events.player.VideoWarnEvent
import com.dratemex.mobile.client.android.analytics.events.player.VolumeChangedEvent
import com.dratemex.mobile.client.android.mediaitemprovider.data.LiveInStreamBreakItem
import com.dratemex.mobile.client.android.mediaitemprovider.data.OMCustomReferenceData
import com.dratemex.mobile.client.android.om.common.OMFactory
import com.dratemex.mobile.client.android.player.VDMSPlayer

/**
 * Wrapper for an Open Measurement AdSession for a live in stream play back
 */
internal class OMAdSessionWrapper(
        val partner: Partner,
        abstractLiveInStreamBreakItemEvent: AbstractLiveInStreamBreakItemEvent,
        private val vdmsPlayer: VDMSPlayer,
        private val omFactory: OMFactory
) {


    /**
     * Position reached at the previous progress update, relative to adStartedPositionMS.
     * trackProgress compares it with the new position, so a milestone fires only when playback
     * crosses it.
     */
    private var lastPositionMS = 0L

    /**
     * Last played player state.
     */
    var lastPlayerState: PlayerState? = null

    /**
     * Set only as the last step but one of onStart. finishSession reads it to skip onFinish for a
     * session that never started.
     */
    private var started = false
    /**
     * True once onComplete was published or an end event tied off completion. It keeps onComplete
     * from being sent twice and stops the end handlers from tracking progress again.
     */
    var completed = false
    /**
     * Once true, onEvent drops every event and finishSession returns at once, so finishing happens
     * at most once.
     */
    var finished = false

    /**
     * The stream normalized position that started the ad
     */
    var adStartedPositionMS = 0L

    /**
     * Highest milestone published so far: 0 for none, 1, 2 or 3 for first, mid and third quartile.
     * A seek back below a threshold can therefore not fire it again.
     */
    var quartileReached = 0

    /**
     * Current container view for the ad
     */
    var containerView: View? = null

    /**
     * values associated with a stall, used to fire BufferFinished events
     */
    var stallCurrentPlayTimeMs = 0L
    /**
     * Copied from the last VideoStalledEvent and handed to onBufferFinish. If no stall arrived
     * before a buffer finish, they are still zero or hold an older stall's values.
     */
    private var stallTimeAfterStartMs = 0L
    private var stallVideoTimeoutMs = 0L

    /**
     * Item for this ad  play back
     */
    val breakItem: LiveInStreamBreakItem = abstractLiveInStreamBreakItemEvent.liveInStreamBreakItem

    /**
     * Reference data provided by the ad break event
     */
    val referenceData: OMCustomReferenceData = abstractLiveInStreamBreakItemEvent.omCustomReferenceData

    /**
     * listener to player telemetry events
     */
    val telemetryListener = LocalTelemetryListener()

    /**
     * Maps container layout events to a PlayerState for updatePlayerState.
     */
    private val stateClassifier = omFactory.createPlayerStateClassifier()

    /**
     * The OM publisher instance is both a list entry and the argument given to the BATS publisher.
     * The list order is OM, BATS, log, OPSS.
     */
    private val eventPublisher: OMEventPublisher =
            omFactory.createOmEventPublisherProxy(
                    omFactory.createOmEventMulitplexer(
                            OMEventPublisherToOM(breakItem,
                                    partner, referenceData, vdmsPlayer, omFactory).let {
                                arrayListOf(
                                        it,
                                        OMEventPublisherToBATS(referenceData, vdmsPlayer, it),
                                        OMEventPublisherToLog(referenceData.toString()),
                                        OMEventPublisherToOPSS(referenceData, vdmsPlayer))
                            }, vdmsPlayer, referenceData))

    /**
     * Used for the warn and error events below. When its player is null, the safe call skips
     * logging entirely.
     */
    private val batsLogger = omFactory.createBatsLogger(vdmsPlayer, referenceData)

    /**
     * Sanity check to make sure we are running on the main thread
     */
    private val mainThreadAsserter = omFactory.createMainThreadAsserter()

    /**
     * Added to the player in onStart and removed by finishSession. All its handlers run only while
     * finished is false.
     */
    internal inner class LocalTelemetryListener : CollectorTelemetryListener {


        // Set by a pause request and cleared by the next PlayingEvent. Because of this, onResumed
        // is published only after a pause, and other PlayingEvents are ignored.
        var paused = false

        /**
         * log all exceptions
         */
        fun logException(e: Exception, contextInfo: String) {

            // Logs to logcat and also reports a VideoWarnEvent carrying the exception and context
            // together with the logger's sticky parameters.
            Log.e(TAG, contextInfo, e)
            batsLogger.player?.logEvent(
                    VideoWarnEvent("${OMBatsErrorUtil.OM_WARN_CODE}",
                            "${OMBatsErrorUtil.EXCEPTION} throwable: $e contextInfo: $contextInfo",
                            EventSourceType.OM_AD_SRC, batsLogger.eventCreator.buildStickyParameters()))
        }


        // Exceptions from the thread check or from handling are logged and force the session to
        // finish. A second failure while finishing is logged too, so no exception escapes back to
        // the player.
        override fun onEvent(event: TelemetryEvent) {


            if (finished) {
                Log.w(TAG,"Finished but received event:$event")
                return
            }

            try {
                // Runs inside the try, so a failed main-thread check takes the same log-and-finish
                // path.
                mainThreadAsserter.assertMainThread()

                Log.v(TAG,"processing event:$event")

                super.onEvent(event)
            } catch (e: Exception) {
                logException(e, "$event")
                try {
                    finishSession()
                } catch (e: Exception) {
                    logException(e, "Error in Error finish() processing for" + event)
                }
            }
        }


        // Same tie-off as the ended handler. Nested finally blocks make sure lastPositionMS and
        // completed are set, and finishSession runs, even if trackProgress throws. Example:
        // duration 30000, last position 20000 gives trackProgress(30000), which publishes third
        // quartile (22500) and complete.
        override fun processTelemetryEvent(event: LiveInStreamBreakItemStartedEvent) {

            Log.w(TAG,"started event found in Wrapper.")

            // this should never happen but if it does we tie it
            // off if needed
            try {
                if (completed.not()) {
                    try {
                        val durationMS = breakItem.durationMS
                        try {
                            trackProgress(durationMS)
                        } finally {
                            lastPositionMS = durationMS
                        }
                    } finally {
                        completed = true
                    }
                }
            } finally {
                try {
                    finishSession()
                } catch (e: Exception) {
                    logException(e, "exception during onFinish")
                }
            }
        }

        // Reports any milestones still uncrossed up to the full duration, then finishes the
        // session whatever happens.
        override fun processTelemetryEvent(event: LiveInStreamBreakItemEndedEvent) {

            // tie off completion if it has not been reached yet
            try {
                if (completed.not()) {
                    try {
                        val durationMS = breakItem.durationMS
                        try {
                            trackProgress(durationMS)
                        } finally {
                            lastPositionMS = durationMS
                        }
                    } finally {
                        completed = true
                    }
                }
            } finally {
                try {
                    finishSession()
                } catch (e: Exception) {
                    logException(e, "exception during onFinish")
                }
            }
        }

        // Finishes without tying off completion, so no missing quartiles or complete are
        // published.
        override fun processTelemetryEvent(event: VideoIncompleteEvent) {
            // we must finish the session if its not touched our hand must be forced
            finishSession()
        }

        // Ties off completion unless trackProgress already published it, then finishes even if
        // tracking threw.
        override fun processTelemetryEvent(event: VideoCompletedEvent) {

            // check to see if completion is already been handled somehow
            // if not handle it
            try {
                if (completed.not()) {
                    try {
                        val durationMS = breakItem.durationMS
                        try {
                            trackProgress(durationMS)
                        } finally {
                            lastPositionMS = durationMS
                        }
                    } finally {
                        completed = true
                    }
                }
            } finally {
                try {
                    finishSession()
                } catch (e: Exception) {
                    logException(e, "exception during onFinish")
                }
            }
        }

        // Finishes without tying off completion.
        override fun processTelemetryEvent(event: PlayerReleasedEvent) {

            // we must finish the session if its not touched our hand must be forced
            finishSession()
        }

        override fun processTelemetryEvent(event: BufferStartEvent) {
            eventPublisher.onBufferStart()
        }

        override fun processTelemetryEvent(event: BufferFinishEvent) {
            // Passes the values saved by the most recent VideoStalledEvent.
            eventPublisher.onBufferFinish(stallCurrentPlayTimeMs, stallTimeAfterStartMs, stallVideoTimeoutMs)
        }

        override fun processTelemetryEvent(event: VideoStalledEvent) {
            // Only stores the stall values; nothing is published until BufferFinishEvent.
            stallCurrentPlayTimeMs = event.currentPlayTimeMs
            stallTimeAfterStartMs = event.timeAfterStallStartMs
            stallVideoTimeoutMs = event.videoTimeoutMs
        }

        // Example: ad started at 120000, player at 127500, so position 7500. With a 30000 duration
        // that is the first quartile. lastPositionMS is updated even if trackProgress throws.
        override fun processTelemetryEvent(event: VideoProgressEvent) {
            // need to subtract start value to normalize .
            val position = (event.currentPositionMs - adStartedPositionMS)
            try {
                trackProgress(position)
            } finally {
                lastPositionMS = position
            }
        }

        override fun processTelemetryEvent(event: VolumeChangedEvent) {
            eventPublisher.onVolumeChanged(event.volumeBegin, event.volumeEnd)
        }

        // Reports a VideoOMErrorEvent noting whether the error is fatal, then finishes regardless
        // of that flag.
        override fun processTelemetryEvent(event: VideoErrorEvent) {

            with(batsLogger) {
                player?.logEvent(
                        VideoOMErrorEvent(
                                "${OMBatsErrorUtil.OM_ERROR_CODE}",
                                "${OMBatsErrorUtil.OM_AD_PLAYBACK_ERROR} isFatal: ${event.isFatal}",
                                EventSourceType.OM_AD_SRC))
            }
            // We must assume that this is the end
            finishSession()
        }

        override fun processTelemetryEvent(event: ContainerLayoutChangedEvent) {
            updatePlayerState(event)
        }

        // A null view is ignored and keeps the current one. A view is registered again only when
        // it differs from the current container view.
        override fun processTelemetryEvent(event: ContainerViewChangedEvent) {
            val view = event.view
            if (view == null) {
                Log.d(TAG,"null view in ContainerViewChangedEvent")
            } else {
                if (containerView != view) {
                    containerView = view
                    eventPublisher.registerAdView(view)
                }
            }
        }

        // Finishes without tying off completion.
        override fun processTelemetryEvent(event: OMDisabledEvent) {
            finishSession()
        }

        override fun processTelemetryEvent(event: PauseRequestedEvent) {
            paused = true;
            eventPublisher.onPaused()
        }

        override fun processTelemetryEvent(event: PlayingEvent) {
            if (paused) {
                paused = false
                eventPublisher.onResumed()
            }
        }

    }

    /**
     * finishes the session and cleans up the listeners
     */
    private fun finishSession() {
        // Idempotent, because every path first checks or sets finished.
        if (finished) {
            return
        }
        // The publisher is not asked to finish here; only the listener is removed.
        if (started.not()) {
            // we never started so don't call onFinish, this is a no op video ad.
            finished = true;

            vdmsPlayer.removeTelemetryListener(telemetryListener)
            return
        }

        // finished is set before onFinish, so if onFinish throws, the session is not retried and
        // the listener is still removed in finally.
        try {
            finished = true
            eventPublisher.onFinish()
        } finally {
            vdmsPlayer.removeTelemetryListener(telemetryListener)
        }
    }

    /**
     * The first classification is published only when it is not NORMAL. Later ones are published
     * only when they differ by identity from the last state. lastPlayerState is updated either
     * way.
     */
    private fun updatePlayerState(event: ContainerLayoutChangedEvent) {
        val newState = stateClassifier.classify(event)
        lastPlayerState.let {
            if (it == null) {
                if (newState !== PlayerState.NORMAL) {
                    eventPublisher.onPlayerStateChanged(newState)
                }
            } else {
                if (it !== newState) {
                    eventPublisher.onPlayerStateChanged(newState)
                }
            }
        }
        lastPlayerState = newState

    }

    /**
     * Thresholds use integer division: a duration of 30000 gives 7500, 15000 and 22500, and a
     * duration of 10 gives 2, 5 and 7. A jump from 5000 to 31000 fires all four events in order in
     * one call. Any caller must update lastPositionMS afterwards.
     */
    internal fun trackProgress(position: Long) {

        val quartile = breakItem.durationMS / 4
        val halfWay = breakItem.durationMS / 2
        val thirdQuartile = quartile + halfWay

        if (lastPositionMS < quartile && position >= quartile && quartileReached < 1) {
            quartileReached = 1
            eventPublisher.onFirstQuartile()
        }

        if (lastPositionMS < halfWay && position >= halfWay && quartileReached < 2) {
            quartileReached = 2
            eventPublisher.onMidpoint()
        }

        if (lastPositionMS < thirdQuartile && position >= thirdQuartile && quartileReached < 3) {
            quartileReached = 3
            eventPublisher.onThirdQuartile()
        }

        // With a zero duration, every threshold is 0, and nothing fires unless lastPositionMS is
        // negative.
        if (lastPositionMS < breakItem.durationMS && position >= breakItem.durationMS && !completed) {
            completed = true
            eventPublisher.onComplete()
        }
    }

    /**
     * Creates the OM session and reports a non-skippable midroll load through the publisher;
     * onStart then registers the view and starts on that same publisher.
     */
    fun onLoaded() {
        eventPublisher.createSession()
        eventPublisher.onNonSkippableAdLoaded(
                true, Position.MIDROLL)
    }

    /**
     * Start a open measurement ad session
     * @param liveInStreamBreakItemStartedEvent started event for this session
     * @param containerView view we will be rendering in
     * @param containerLayoutChangedEvent current layout of the container
     */
    fun onStart(liveInStreamBreakItemStartedEvent: LiveInStreamBreakItemStartedEvent, containerView: View?,
                containerLayoutChangedEvent: ContainerLayoutChangedEvent) {

        // The session is finished and an exception thrown before the listener is added, so started
        // and finished both stay false.
        if (containerView == null) {
            Log.w(TAG,"container view was null")
            // We must finish the session if no view
            eventPublisher.onFinish()
            throw java.lang.IllegalArgumentException(
                    "containerView was null")
        }
        // register the view then we can start
        this.containerView = containerView
        eventPublisher.registerAdView(containerView)

        // Quartile calculations and cross partner normalization need an adjusted time
        adStartedPositionMS = liveInStreamBreakItemStartedEvent.adStartedPositionMS

        // The listener is added before the initial state and onStart are published. started
        // becomes true only after onStart returns, so if onStart throws, later finishing skips
        // onFinish.
        vdmsPlayer.addTelemetryListener(telemetryListener)
        updatePlayerState(containerLayoutChangedEvent)
        // Uses breakItem.duration, while progress tracking uses breakItem.durationMS.
        eventPublisher.onStart(breakItem.duration, liveInStreamBreakItemStartedEvent.playerAudioLevel)
        started = true
        eventPublisher.impressionOccurred()
    }

    /**
     * Finishes the session and stops listening to the player
     */
    fun release() {
        // Safe to call repeatedly or after the session already finished, since finishSession
        // returns early.
        finishSession()
    }

    companion object {

        // logcat tag for OM wrapper.
        private const val TAG = "OMAdSessionWrapper"
    }
}
