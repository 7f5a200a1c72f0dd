/*
 * Connects a video player's telemetry stream to an Open Measurement ad session for a single break
 * item. Construction builds a publisher chain: a client-side publisher and a log publisher feed a
 * multiplexer, and the factory wraps that multiplexer in a proxy. Construction then registers an
 * inner listener on the player. The listener turns each telemetry event type into a publisher
 * call. The first matching ad start loads and starts the session, progress raises each quartile
 * once, pause and play toggle the paused state, and stall data is stored until the buffer
 * finishes. Completion, player release or an exception unregisters the listener, and once finished
 * is set every later event is logged and dropped.
 */
package com.dratemex.mobile.client.android.om.clientsideom

import android.util.Log
import android.view.View

import com.iab.omid.library.verizonmedia.adsession.video.InteractionType
import com.iab.omid.library.verizonmedia.adsession.video.PlayerState
import com.iab.omid.library.verizonmedia.adsession.video.Position
import com.dratemex.mobile.client.android.analytics.events.AdStartEvent
import com.dratemex.mobile.client.android.analytics.events.player.AdCompleteTelemetryEvent
import com.dratemex.mobile.client.android.analytics.events.player.AdMoreInfoButtonTapEvent
import com.dratemex.mobile.client.android.analytics.events.player.BufferFinishEvent
import com.dratemex.mobile.client.android.analytics.events.player.BufferStartEvent
import com.dratemex.mobile.client.android.analytics.events.player.ContainerLayoutChangedEvent
import com.dratemex.mobile.client.android.analytics.events.player.EventSourceType
import com.dratemex.mobile.client.android.analytics.events.player.PauseRequestedEvent
import com.dratemex.mobile.client.android.analytics.events.player.PlayerReleasedEvent
import com.dratemex.mobile.client.android.analytics.events.player.PlayingEvent
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent
import com.dratemex.mobile.client.android.analytics.events.player.VideoProgressEvent
import com.dratemex.mobile.client.android.analytics.events.player.VideoStalledEvent
import com.dratemex.mobile.client.android.analytics.events.player.VideoWarnEvent
import com.dratemex.mobile.client.android.analytics.events.player.VolumeChangedEvent
import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem
import com.dratemex.mobile.client.android.om.CollectorTelemetryListener
import com.dratemex.mobile.client.android.om.OMBatsErrorUtil
import com.dratemex.mobile.client.android.om.OMEventPublisher
import com.dratemex.mobile.client.android.om.OMEventPublisherToLog
import com.dratemex.mobile.client.android.om.PlayerStateClassifier
import com.dratemex.mobile.client.android.om.common.OMFactory
import com.dratemex.mobile.client.android.om.customOMRefId
import com.dratemex.mobile.client.android.player.VDMSPlayer
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiBreakItem

/**
 * Holds the session state for one break item. containerLayoutChangedEvent keeps the latest layout
 * event, so onStart can report a player state that was seen before the ad started.
 */
class ClientSideOmAdSessionWrapper(val breakItem: BreakItem, val vdmsPlayer: VDMSPlayer,
                                   var containerView: View, val omFactory: OMFactory,
                                   var containerLayoutChangedEvent: ContainerLayoutChangedEvent?) {

    private val playerStateClassifier = PlayerStateClassifier()
    /**
     * Null means no state has been reported yet, so a first classification of NORMAL is not sent.
     */
    private var lastPlayerState: PlayerState? = null

    val localTelemetryListener = LocalTelemetryListener()
    val omEventPublisher : OMEventPublisher

    /**
     * Set by pause and cleared by resumed, so a resume is reported only after a reported pause.
     */
    var paused: Boolean = false
    /**
     * The quartile flags make each quartile fire once, even though progress events repeat.
     */
    var firstQuartileReported = false
    var midpointReported = false
    var thirdQuartileReported = false
    /**
     * The stall values are copied from the last VideoStalledEvent and sent on the next
     * BufferFinishEvent. They start at 0 and keep the last stall's values.
     */
    var stallCurrentPlayTimeMs = 0L
    var stallTimeAfterStartMs = 0L
    var stallVideoTimeoutMs = 0L
    /**
     * Prevents loading and starting twice. On the error path it also decides whether onFinish is
     * called.
     */
    private var adStartedAlready = false
    /**
     * Once true, onEvent drops every event.
     */
    private var finished = false

    init {
        //
        // Set up all the listeners that we need.
        //
        val secondaryOMEventPublishers = arrayListOf<OMEventPublisher>()
        secondaryOMEventPublishers.add(ClientSideOmEventPublisher(breakItem, vdmsPlayer))
        // The cast throws if breakItem is not a SapiBreakItem, so construction fails for any other
        // break type.
        val omRefId = (breakItem as SapiBreakItem).customOMRefId
        secondaryOMEventPublishers.add(OMEventPublisherToLog(omRefId))
        val clientSideMux  =
            omFactory.createClientSideOmEventMulitplexer(secondaryOMEventPublishers, vdmsPlayer,
                omRefId)
        omEventPublisher = omFactory.createOmEventPublisherProxy(clientSideMux)
        // Registered last, so the publisher already exists when the first event arrives.
        vdmsPlayer.addTelemetryListener(localTelemetryListener)
    }

    fun adInfoClicked() {
        omEventPublisher.adUserInteraction(InteractionType.CLICK)
    }

    fun bufferStarted() {
        omEventPublisher.onBufferStart()
    }

    fun  onBufferFinish(currentPlayTimeMs: Long, timeAfterStallStartMs:Long, videoTimeoutMs: Long) {
        omEventPublisher.onBufferFinish(currentPlayTimeMs, timeAfterStallStartMs, videoTimeoutMs)
    }

    /**
     * Called only from the ad start handler, right before onStart, so the session is created
     * before anything is reported to it.
     */
    fun onLoaded() {
        omEventPublisher.createSession()
        omEventPublisher.onNonSkippableAdLoaded(true, Position.PREROLL)
    }

    fun onStart(adStartEvent: AdStartEvent) {
        // This is integer division: 15500 ms becomes 15, which is passed as 15.0 seconds.
        val duration = adStartEvent.durationMs/1000
        containerView = containerView
        // The view is registered before the layout state and the start are reported.
        omEventPublisher.registerAdView(containerView!!)
        val currentPositionMs = vdmsPlayer.currentPositionMs
        // Replays a layout event that arrived before the start. Because lastPlayerState is kept, a
        // state that was already reported is not sent again.
        if (containerLayoutChangedEvent != null) {
            possiblyUpdatePlayerState(containerLayoutChangedEvent!!)
        }
        omEventPublisher.onStart(duration.toFloat(), vdmsPlayer!!.audioLevel)
        omEventPublisher.impressionOccurred()
        // Set only after the impression, so an earlier failure leaves the error path skipping
        // onFinish.
        adStartedAlready = true
    }

    fun onVolumeChanged(volumeBegin: Float, volumeEnd: Float) {
        omEventPublisher.onVolumeChanged(volumeBegin, volumeEnd)
    }

    fun pause() {
        paused = true
        omEventPublisher.onPaused()
    }

    /**
     * Reports only transitions. For example, a first NORMAL sends nothing and a first FULLSCREEN
     * is sent. A repeated FULLSCREEN sends nothing, and a following NORMAL is sent.
     */
    fun possiblyUpdatePlayerState(containerLayoutChangedEvent: ContainerLayoutChangedEvent) {
        val newState = playerStateClassifier.classify(containerLayoutChangedEvent)
        if (lastPlayerState == null) {
            // Initial case
            if (newState != PlayerState.NORMAL) {
                omEventPublisher.onPlayerStateChanged(newState)
                lastPlayerState = newState;
            } // else, no change from initial-state so no need to report.
        } else if (lastPlayerState != newState) {
            omEventPublisher.onPlayerStateChanged(newState)
            lastPlayerState = newState;
        }
    }

    /**
     * A PlayingEvent during normal playback is dropped; only a resume after a pause is reported.
     */
    fun resumed() {
        if (paused) {
            omEventPublisher.onResumed()
            paused = false
        }
    }

    /**
     * Each handler below maps one telemetry event type to a call on the wrapper or the publisher.
     */
    inner class LocalTelemetryListener : CollectorTelemetryListener {

        override fun onEvent(event: TelemetryEvent) {
            if (finished) {
                // If we have finished, ignore the event.
                Log.w(TAG, "Finished but received event:" + event)
                return
            }
            // Any exception ends the session and is logged as a warning event. If the ad never
            // started, the listener is only unregistered. Otherwise finished is set and onFinish
            // runs, and the listener is unregistered even if onFinish throws.
            try {
                Log.v(TAG, "processing event:" + event)
                super.onEvent(event)
            } catch (e: Exception) {
                vdmsPlayer.logEvent(VideoWarnEvent(OMBatsErrorUtil.OM_WARN_CODE.toString(), e,
                    EventSourceType.OM_AD_SRC))
                Log.e(TAG, "Exception processing for ${event.toString()}", e)
                try {
                    // Only if we have not finished, try to finish.
                    if (!finished) {
                        // If we have not started yet, do not call OM finish
                        if (!adStartedAlready) {
                            finished = true
                            vdmsPlayer.removeTelemetryListener(localTelemetryListener)
                        } else {
                            // If we have started, call OM finish.
                            try {
                                finished = true;
                                omEventPublisher.onFinish()
                            } finally {
                                vdmsPlayer.removeTelemetryListener(localTelemetryListener)
                            }
                        }
                    }
                } catch (e2: Exception) {
                    vdmsPlayer.logEvent(VideoWarnEvent(OMBatsErrorUtil.OM_WARN_CODE.toString(), e2,
                        EventSourceType.OM_AD_SRC))
                    Log.e(TAG, "Error in Error finish() processing for" + event, e2)
                }
            }
        }

        /**
         * Sends complete and then finish. The finally block makes sure finished is set and
         * onFinish runs even if onComplete throws.
         */
        override fun processTelemetryEvent(adCompleteTelemetryEvent: AdCompleteTelemetryEvent) {
            Log.d(TAG, "OmCSAdSessionWrapper adCompleted Event")
            try {
                omEventPublisher.onComplete()
            } finally {
                finished = true
                omEventPublisher.onFinish()
            }
            vdmsPlayer.removeTelemetryListener(localTelemetryListener)
        }

        /**
         * A progress event with no break item is ignored. Quartile progress above 0, 1 and 2
         * triggers first quartile, midpoint and third quartile. A jump straight to 3 sends all
         * three in order in one event.
         */
        override fun processTelemetryEvent(videoProgressEvent: VideoProgressEvent) {
            val eventBreakItem = videoProgressEvent!!.breakItem
            if (eventBreakItem != null) {
                // The cast throws for any break item that is not a SapiBreakItem, and onEvent's
                // catch then ends the session.
                val highestQuartileAdProgess = (eventBreakItem as SapiBreakItem)
                    .highestQuartileAdProgess
                if (!firstQuartileReported && highestQuartileAdProgess.value > 0) {
                    omEventPublisher.onFirstQuartile()
                    firstQuartileReported = true
                }
                if (!midpointReported && highestQuartileAdProgess.value > 1) {
                    omEventPublisher.onMidpoint()
                    midpointReported = true
                }
                if (!thirdQuartileReported && highestQuartileAdProgess.value > 2) {
                    omEventPublisher.onThirdQuartile()
                    thirdQuartileReported = true
                }
            }
        }

        /**
         * Ignored after the first start and for any other break item. Otherwise the session is
         * loaded and then started.
         */
        override fun processTelemetryEvent(adStartEvent: AdStartEvent) {
            val newAdBreakItem = adStartEvent.breakItem
            // The session is only loaded and started once.
            if (adStartedAlready == true) {
                return;
            }
            if (newAdBreakItem != breakItem) {
                return
            }
            onLoaded()
            onStart(adStartEvent)
        }

        override fun processTelemetryEvent(volumeChangedEvent: VolumeChangedEvent) {
            onVolumeChanged(volumeChangedEvent!!.volumeBegin, volumeChangedEvent!!.volumeEnd)
        }

        override fun processTelemetryEvent(aContainerLayoutChangedEvent
                                           : ContainerLayoutChangedEvent) {
            // Stored so that onStart can replay it when the layout changed before the ad started.
            containerLayoutChangedEvent = aContainerLayoutChangedEvent
            possiblyUpdatePlayerState(aContainerLayoutChangedEvent)
        }

        override fun processTelemetryEvent(pauseRequestedEvent: PauseRequestedEvent) {
            pause()
        }

        override fun processTelemetryEvent(playingEvent: PlayingEvent) {
            resumed()
        }

        override fun processTelemetryEvent(bufferStartEvent: BufferStartEvent) {
            bufferStarted()
        }

        override fun processTelemetryEvent(bufferFinishEvent: BufferFinishEvent) {
            // The event's own fields are not read; the values stored from the last stall are sent.
            onBufferFinish(stallCurrentPlayTimeMs, stallTimeAfterStartMs, stallVideoTimeoutMs)
        }

        override fun processTelemetryEvent(videoStalledEvent: VideoStalledEvent) {
            // Only stored here. Nothing is reported until the buffer finishes.
            stallCurrentPlayTimeMs = videoStalledEvent!!.currentPlayTimeMs
            stallTimeAfterStartMs = videoStalledEvent.timeAfterStallStartMs
            stallVideoTimeoutMs = videoStalledEvent.videoTimeoutMs
        }

        override fun processTelemetryEvent(adMoreInfoButtonTapEvent: AdMoreInfoButtonTapEvent) {
            adInfoClicked()
        }

        override fun processTelemetryEvent(playerReleasedEvent: PlayerReleasedEvent) {
            // Unregisters without setting finished or calling onFinish, so the session gets no
            // finish from this path.
            vdmsPlayer.removeTelemetryListener(localTelemetryListener)
        }

    }

    companion object {
        /**
         * The tag used by every log call in this class.
         */
        const val TAG = "OmClientAdSessionWpper"
    }
}
