/*
 * Keeps playback in step with a shared clock by computing, for each rendered video frame, how far
 * the frame's time is from a target and then correcting it: pausing when ahead, seeking forward
 * when far behind, or briefly changing playback speed. The target distance comes from the media
 * item's SyncConfig, or from an offset sent by a web-socket sync server once that server switches
 * the client to server mode. The inner listener is registered with the player in init and removed
 * in clear(). It shares all of its state with the outer class and with two runnables that the
 * main-looper handler runs later. Sync stays inactive until stream sync data is rendered, and each
 * frame correction also needs the playback-start markers set in onPlaybackBegun.
 */
package com.dratemex.mobile.client.android.player.sync

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.android.exoplayer2.Format
import com.google.gson.Gson
import com.dratemex.mobile.client.android.SafeRunnable
import com.dratemex.mobile.client.android.analytics.events.player.PlayerSyncDebugInfo
import com.dratemex.mobile.client.android.analytics.events.player.SyncDebugInfoEvent
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEventWithMediaItem
import com.dratemex.mobile.client.android.analytics.events.player.VideoSyncEvent
import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem
import com.dratemex.mobile.client.android.mediaitemprovider.data.SyncConfig
import com.dratemex.mobile.client.android.player.PlaybackParameters
import com.dratemex.mobile.client.android.player.PlayerConfig
import com.dratemex.mobile.client.android.player.VDMSPlayer
import com.dratemex.mobile.client.android.player.data.StreamSyncData
import com.dratemex.mobile.client.android.player.listeners.VDMSPlayerListener
import com.dratemex.mobile.client.android.player.util.MediaItemInteractionUtil
import com.dratemex.mobile.client.android.safePost
import com.dratemex.mobile.client.android.safePostDelayed
import com.dratemex.video.serverSync.ServerSyncOffsetPublisherFactory
import com.dratemex.video.serverSync.SyncServerResponse
import com.dratemex.video.serverSync.publisher.ServerSyncOffsetPublisher
import com.dratemex.video.serverSync.publisher.ServerSyncOffsetPublisherImpl
import com.dratemex.mobile.client.android.analytics.events.player.VideoSyncEvent.SyncStrategy
import java.util.UUID
import kotlin.math.abs

/**
 * The SyncManager is responsible for keeping the video stream synchronized with the wall clock
 * time. It computes an offset from the stream sync data or from a sync server and adjusts
 * playback speed, pauses or seeks to keep the stream in sync.
 */
open class SyncManager(
    val context: Context,
    val player: VDMSPlayer
) : ServerSyncOffsetPublisherImpl.ServerSyncOffsetListener {

    // fixed correction added to every computed offset.
    private var androidSyncOffset: Long = PlayerConfig.DEFAULT.androidSyncOffsetMs

    /**
     * If sync is enabled, this indicates whether we should connect to the
     * sync server or use a client side synchronization only.
     */
    private var useServerSync: Boolean = PlayerConfig.DEFAULT.useServerSync

    /**
     * Set once the sync server tells the client to switch to client-server sync.
     */
    private var usingServerSync = false

    /**
     * True while a playback-speed correction is running; the frame handler starts no new speed
     * change while it is set. playbackParameterRunnable, pauseRunnable, resetSync, the pause and
     * seek branches and newly rendered sync data all clear it.
     */
    var tryingToSyncUsingPlaybackSpeed = false

    /**
     * The currently loaded stream sync information extracted from the playing stream.
     *
     */
    private lateinit var currentSyncData: StreamSyncData

    /**
     * Based upon receiving a new asset or change to asset configuration, sync configuration
     * maybe modified.  Once modified the last value of the media item is recorded for use
     * with later computation of configuration change.
     */
    private var lastMediaItem: MediaItem<*, *, *, *, *, *>? = null

    /**
     * Refreshed from player.isLive() on content change, playback start and first frame; it selects
     * whether frame times are based on the program date time and which branch of computeOffset
     * applies.
     */
    private var live: Boolean = false

    /**
     * If configured to use Server based synchronization, the publisher is responsible for
     * accessing the web-socket services for sync.
     */
    private var publisher: ServerSyncOffsetPublisher? = null

    /** Difference between the current time and the program date time of the last rendered frame. */
    private var liveLatencyMs: Long = 0

    private val logTag = "SyncManager"

    /**
     * The same instance is registered in init and unregistered in clear(), so it must not be
     * replaced between the two.
     */
    private var listener = LocalVDMSPlayerListener()

    /** A single threaded handler is used to serialize synchronization actions and scheduling.  */
    private val handler: Handler = Handler(Looper.getMainLooper())

    /** Set when stream sync data is missing; sync is reset until new sync data is rendered.  */
    var stopSync = true

    /** The sync configuration provides tuning values for synchronization, taken from the
     * current media item.
     */
    private var syncConfig: SyncConfig = SyncConfig()

    // strategy currently in use: playback-speed adjustment, pause-playback or seek-to.
    private var strategy = SyncStrategy.NONE

    // the playback parameters last reported by the player
    private var reportedPlaybackParameters = PlaybackParameters()

    // the actual playback parameters sent to the player
    private var pendingPlaybackParameters = PlaybackParameters()

    /**
     *  Video session id of the last telemetry event.
     */
    private var videoSessionId: String = ""

    /**
     *  ID of the media item of the last telemetry event.
     */
    private var mediaItemId = ""

    /**
     *  Uniquely identifies this client to the sync server.
     */
    private var viewerId = UUID.randomUUID().toString()

    /**
     * Target offset received from the sync server.
     */
    private var serverSuggestedOffset = Long.MAX_VALUE

    /**
     * Computes the offset for the given frame time, either from the offset suggested by
     * the sync server or from the configured distance behind the live edge.
     */
    open fun computeOffset(framePDTMs: Long): Long {
        // A positive result means playback is closer to the target than allowed (too far ahead),
        // and a negative one means it lags. Example for client mode: behindLiveEdgeMs 10000, now
        // 1,000,000, frame PDT 985,000 gives a latency of 15000, so with androidSyncOffset 0 the
        // result is 10000 - 15000 = -5000 (behind).
        if (usingServerSync) {
            when {
                // Long.MAX_VALUE marks that no server offset has arrived yet. Returning 0 makes
                // the frame handler stop early, so no correction happens until the server answers.
                // liveLatencyMs is not updated on this path, so onPlayTimeChanged keeps sending
                // the last value it had.
                serverSuggestedOffset == Long.MAX_VALUE -> {
                    return 0L
                }

                !live -> {
                    // For non-live content the frame time is a playback position in ms, and
                    // liveLatencyMs is left unchanged.
                    return serverSuggestedOffset + framePDTMs
                }
                else -> {
                    // In live server mode the server's offset takes the place of behindLiveEdgeMs
                    // in the same formula used below.
                    liveLatencyMs = getCurrentTimeMs() - framePDTMs
                    return serverSuggestedOffset - liveLatencyMs + androidSyncOffset
                }
            }
        }

        // Reached only when server sync is not active, which includes the time before the server's
        // switch message arrives.
        liveLatencyMs = getCurrentTimeMs() - framePDTMs
        return syncConfig.behindLiveEdgeMs - liveLatencyMs + androidSyncOffset
    }

    inner class LocalVDMSPlayerListener : VDMSPlayerListener.Base() {
        /**
         * The -1 values mean "not yet known"; the frame handler ignores every frame until
         * onPlaybackBegun sets both start markers.
         */
        private var playbackStartWallTimeMs: Long = -1
        private var playbackStartPositionMs: Long = -1
        /**
         * Base program date time from the last rendered sync data; live frames are skipped while
         * it is still -1.
         */
        private var programDateTimeMs: Long = -1
        /**
         * This field and the two below hold the last frame computation only so that
         * logSyncDebugInfo can report them.
         */
        private var framePdtSeconds: Long = -1
        private var offsetMs: Long = 0
        private var frameTimeMs: Long = 0
        private fun elapsedSince(timeMs: Long) =
            (getCurrentTimeMs() - timeMs)
        /**
         * Set when the seek strategy fires and cleared by onRenderedFirstFrame, so frames rendered
         * before the seek completes cannot start another correction.
         */
        private var seekInProgress = false
        override fun onContentChanged(index: Int, b: MediaItem<*, *, *, *, *, *>?, br: BreakItem?) {
            super.onContentChanged(index, b, br)
            b?.apply {
                // Only a media item that is not the same as the last one starts a new server
                // connection; a repeated content callback for the same item reuses the existing
                // publisher.
                if (lastMediaItem == null || !isSameAs(lastMediaItem as MediaItem<*, *, *, *, *, *>)) {
                    // Inside b?.apply this syncConfig is the new item's nullable config, not the
                    // manager's field, so the connection follows the incoming item's settings.
                    syncConfig?.let {
                        if (it.syncEnabled && useServerSync) {
                            // Sends "leave" on any old socket and resets serverSuggestedOffset and
                            // usingServerSync, so the new item starts in client mode with no
                            // server offset until the new server reports.
                            disconnectServer()

                            // start-new connection / servicepublisher
                            it.apply {
                                Log.d(logTag, "${mediaItemIdentifier.id} opening new connection")
                                // This manager is passed as the listener, so the switch message
                                // and target offsets from this connection arrive in
                                // onSyncMessageReceivedSwitchToClientServerSync and
                                // onTargetOffsetReceived.
                                publisher = ServerSyncOffsetPublisherFactory.create(
                                    syncSessionId,
                                    viewerId,
                                    this@SyncManager,
                                    PlayerConfig.DEFAULT.okHttpClient,
                                    PlayerConfig.DEFAULT.w3ServerUrl
                                )
                                publisher?.connectWebSocket(b.mediaItemIdentifier.id)
                            }
                        }
                    }
                }
            }
            // Stored even when b is null, so the next content change is compared with this value.
            lastMediaItem = b
            lastMediaItem?.apply {
                // Copies the item's config into the manager field; when the item or its config is
                // null, the previous config stays in effect.
                syncConfig?.let {
                    this@SyncManager.syncConfig = it
                }
            }
            live = player.isLive()
        }

        /**
         * Records the media item id and video session id only for the debug info events.
         */
        override fun onEvent(telemetryEvent: TelemetryEvent) {
            super.onEvent(telemetryEvent)
            if (telemetryEvent is TelemetryEventWithMediaItem) {
                telemetryEvent.mediaItem?.let {
                    it.mediaItemIdentifier?.let {
                        mediaItemId = it.id
                    }
                }
            }
            telemetryEvent.videoSession?.let {
                videoSessionId = it.videoSessionId
            }
        }

        /***
         * Publishes the current client offset (live latency minus the fixed correction)
         * to the sync server.
         */
        @SuppressLint("LongLogTag")
        override fun onPlayTimeChanged(currentPositionMS: Long, totalDurationMS: Long) {
            // Sends only after computeOffset has seen a positive latency. Example: latency 15000
            // and androidSyncOffset 200 send "co":14800 with each play-time tick, followed by a
            // debug info event.
            if (liveLatencyMs > 0L) {
                var clientOffsetMs = liveLatencyMs - androidSyncOffset
                publisher?.socketSend(
                    "{\"act\":\"update\",\"state\":\"pb\",\"co\":$clientOffsetMs}",
                    { receive: Boolean ->
                        Log.i(
                            logTag,
                            "socketSend result = $receive"
                        )
                    })
                logSyncDebugInfo()
            }
        }

        /**
         * Exact comparison against the speed last reported by the player, not against the speed
         * that was requested.
         */
        private fun isNormalSpeed() = reportedPlaybackParameters.playbackSpeed.equals(1.0f)

        @SuppressLint("LongLogTag")
        override fun onPlaybackBegun() {
            super.onPlaybackBegun()
            // These markers open the gate in onVideoFrameAboutToBeRendered; before this call no
            // frame is corrected.
            playbackStartPositionMs = player.getCurrentPositionMs()
            playbackStartWallTimeMs = getCurrentTimeMs()
            live = player.isLive()
            Log.d(logTag, "onPlaybackBegan $playbackStartPositionMs")
            logSyncDebugInfo()
        }

        @SuppressLint("LongLogTag")
        override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
            super.onPlaybackParametersChanged(playbackParameters)
            // record reported
            Log.d(
                logTag,
                "playbackparameters changed to ${playbackParameters.playbackSpeed}  $this"
            )
            // The frame handler compares this with pendingPlaybackParameters, so a requested speed
            // counts as applied only after the player reports it here.
            reportedPlaybackParameters = playbackParameters
        }

        override fun onRenderedFirstFrame() {
            super.onRenderedFirstFrame()
            // The first frame after a seek ends the seek guard, so the next frames can be
            // corrected again.
            seekInProgress = false
            live = player.isLive()
            Log.d(logTag, "rendered First Frame ")
        }

        @SuppressLint("LongLogTag")
        override fun onStreamSyncDataLoaded(data: StreamSyncData?) {
            super.onStreamSyncDataLoaded(data)
            // Missing sync data stops sync: resetSync restores normal speed and resumes playback
            // if a sync pause was active.
            if (data == null) {
                Log.d(logTag, "onStreamSyncDataLoaded null : Stopping sync")
                stopSync = true
                player.logEvent(VideoSyncEvent(syncMode, "none"))
                resetSync()
            } else {
                Log.d(logTag, "onStreamSyncDataLoaded content")
                logSyncDebugInfo()
            }
        }

        @SuppressLint("LongLogTag")
        override fun onStreamSyncDataRendered(data: StreamSyncData?) {
            super.onStreamSyncDataLoaded(data)
            if (data == null) {
                Log.d(logTag, "onStreamSyncDataRendered null : Stopping sync")
                stopSync = true
                player.logEvent(VideoSyncEvent(syncMode, "none"))
                resetSync()
            } else {
                // Rendered data re-enables sync and clears the speed flag, so the next frame can
                // choose a new correction based on this PDT.
                stopSync = false
                tryingToSyncUsingPlaybackSpeed = false
                Log.d(
                    logTag,
                    "StreamSyncData PDT ${data.programDataTimeMs} extra ${data.extraMs} segment ${data.segmentTsMs}"
                )
                currentSyncData = data
                programDateTimeMs = data.programDataTimeMs
                logSyncDebugInfo()
            }
        }

        @SuppressLint("LongLogTag")
        override fun onVideoFrameAboutToBeRendered(
            presentationTimeUs: Long,
            releaseTimeNs: Long,
            format: Format?
        ) {
            // check if new sync configuration effective w/ current last mediaitem
            lastMediaItem?.let { media ->
                media.syncConfig?.apply {
                    if (!this.equals(syncConfig)) {
                        syncConfig = this
                    }
                }
            }

            // Frames are skipped before playback start, at presentation time 0, during a seek,
            // when sync is disabled, or for live content with no PDT yet.
            if (playbackStartPositionMs == -1L || playbackStartWallTimeMs == -1L ||
                presentationTimeUs == 0L || seekInProgress || !syncConfig.syncEnabled || (live && programDateTimeMs == -1L)
            ) {
                return
            }

            // stopSync starts true, so until sync data is rendered every eligible frame calls
            // resetSync and does nothing else.
            if (stopSync) {
                resetSync()
                return
            }

            // Dividing microseconds by 1000 gives milliseconds despite the field name. Example:
            // 5,000,000 µs gives 5000, and a live PDT of 1,000,000 then gives a frame time of
            // 1,005,000.
            framePdtSeconds = presentationTimeUs / 1000
            frameTimeMs = when {
                live -> programDateTimeMs + framePdtSeconds
                else -> framePdtSeconds
            }
            offsetMs = computeOffset(frameTimeMs)

            // While a requested speed is not yet confirmed by the player, the offset is computed
            // (for debug info) but no action is taken.
            if (!pendingPlaybackParameters.equals(reportedPlaybackParameters)) {
                // we haven't received confirmation until playback speed goes through.
                return
            }

            // Zero comes from computeOffset while the server offset is still unknown, or when the
            // offset is exactly on target.
            if (offsetMs == 0L) {
                return
            }

            // low thres
            if (abs(offsetMs) < syncConfig.syncAccuracyMs) {
                // Inside the accuracy window the only action is to undo a speed change that is
                // still running.
                if (!isNormalSpeed()) {
                    Log.d(logTag, "resetting playbackspeed $offsetMs")
                    player.logEvent(VideoSyncEvent(syncMode, "none"))
                    resetSync()
                }

                strategy = SyncStrategy.NONE
            } else if (syncConfig.pauseOnAhead && offsetMs > syncConfig.pauseToPullbackThresholdMs) {
                // Ahead by more than the pull-back threshold: playback pauses for offsetMs ms.
                // Example: offset 3000 with threshold 2000 pauses for 3 s, and then pauseRunnable
                // resumes playback. The item is marked user-paused before the pause, and
                // pauseRunnable unmarks it.
                Log.d(logTag, "playback to pause for $offsetMs")
                tryingToSyncUsingPlaybackSpeed = false
                strategy = SyncStrategy.PAUSE

                handler.safePost(object : SafeRunnable() {
                    override fun safeRun() {
                        player.getCurrentMediaItem()?.let {
                            setUserPaused(it, true)
                        }
                        player.pause()
                    }
                })

                // Removing first keeps a single scheduled resume, and each new pause restarts the
                // delay.
                handler.removeCallbacks(pauseRunnable)
                handler.safePostDelayed(pauseRunnable, offsetMs)

                player.logEvent(
                    VideoSyncEvent(
                        syncMode, "pause",
                        abs(offsetMs), 1.0f,
                        elapsedSince(frameTimeMs),
                        syncConfig.behindLiveEdgeMs,
                        player.getBufferedDurationMs(),
                        getCurrentTimeMs(), System.currentTimeMillis()
                    )
                )
            } else if (syncConfig.seekToCatchUp && offsetMs < -syncConfig.seekThresholdMs &&
                player.getBufferedDurationMs() > abs(offsetMs)
            ) {
                // Far behind, with enough buffer to cover the jump. Example: offset -8000,
                // threshold 5000 and 10000 ms buffered lead to a seek of position + 8000. The
                // guard then blocks frames until the first frame after the seek.
                seekInProgress = true
                tryingToSyncUsingPlaybackSpeed = false
                if (!isNormalSpeed()) {
                    resetSync()
                }

                strategy = SyncStrategy.SEEK
                player.logEvent(
                    VideoSyncEvent(
                        syncMode, "seek",
                        abs(offsetMs), 1.0f,
                        elapsedSince(frameTimeMs),
                        syncConfig.behindLiveEdgeMs,
                        player.getBufferedDurationMs(),
                        getCurrentTimeMs(), System.currentTimeMillis()
                    )
                )
                player.seek(
                    player.getCurrentPositionMs() +
                        abs(offsetMs)
                )
            } else if (!tryingToSyncUsingPlaybackSpeed) {
                // Used when no other branch applies and no speed correction is running. The
                // duration is chosen so that the speed change makes up the offset. Example: offset
                // -2000 at fastForwardRate 1.1 gives avgChange 0.1 and 20000 ms; offset 1000 at
                // slowDownRate 0.9 gives 10000 ms.
                var playbackSpeed = if (offsetMs > 0L) {
                    syncConfig.slowDownRate
                } else {
                    syncConfig.fastForwardRate
                }
                var avgChange = if (offsetMs > 0L) {
                    1 - syncConfig.slowDownRate
                } else {
                    syncConfig.fastForwardRate - 1
                }
                Log.d(logTag, "playback using playback speed $playbackSpeed offset $offsetMs")
                strategy = SyncStrategy.PLAYBACKRATE
                tryingToSyncUsingPlaybackSpeed = true

                val duration = (abs(offsetMs) / avgChange).toLong()

                player.logEvent(
                    VideoSyncEvent(
                        syncMode, "pr",
                        abs(duration), playbackSpeed,
                        elapsedSince(frameTimeMs),
                        syncConfig.behindLiveEdgeMs,
                        player.getBufferedDurationMs(),
                        getCurrentTimeMs(), System.currentTimeMillis()
                    )
                )
                // Set before the request, so later frames wait at the confirmation check until the
                // player reports this speed.
                pendingPlaybackParameters =
                    PlaybackParameters(playbackSpeed)
                player.setPlaybackParameter(
                    pendingPlaybackParameters
                )

                // The runnable restores speed 1.0 after the computed duration; removing the old
                // one first keeps only one reset pending.
                handler.removeCallbacks(playbackParameterRunnable)
                handler.safePostDelayed(playbackParameterRunnable, duration)
            }
        }

        /**
         * Method to dump useful sync information for analysis after event collection..
         *
         */
        fun logSyncDebugInfo() {
            // Debug info is sent only while sync is enabled in the current config.
            if (!syncConfig.syncEnabled) {
                return
            }

            player?.let { p ->
                val media = player?.getCurrentMediaItem()
                val breakItem = player?.getCurrentBreakItem()
                val syncInfo = PlayerSyncDebugInfo(
                    playbackStartPositionMs,
                    playbackStartWallTimeMs,
                    programDateTimeMs,
                    framePdtSeconds,
                    frameTimeMs,
                    offsetMs,
                    0.2f,
                    strategy.toString(),
                    videoSessionId,
                    mediaItemId,
                    liveLatencyMs
                )
                p.logEvent(SyncDebugInfoEvent(media, breakItem, syncInfo))
            }
        }
    }

    /**
     * PlaybackParameter Runnable is used to reset the playback speed to normal.
     */
    var playbackParameterRunnable: SafeRunnable = object : SafeRunnable() {
        // Clearing the pending parameters and the flag lets the next confirmed frame choose a new
        // correction.
        override fun safeRun() {
            pendingPlaybackParameters = PlaybackParameters()
            player.logEvent(VideoSyncEvent(syncMode, "none"))
            player.setPlaybackParameter(pendingPlaybackParameters)
            Log.d(logTag, "Runnable resetting back to 1.0")
            tryingToSyncUsingPlaybackSpeed = false
        }
    }

    /**
     * Resumes playback after a sync pause.
     */
    var pauseRunnable: SafeRunnable = object : SafeRunnable() {
        // Unmarks the user pause set by the pause strategy before resuming, then lets speed
        // corrections run again.
        override fun safeRun() {
            player.logEvent(VideoSyncEvent(syncMode, "none"))
            player.getCurrentMediaItem()?.let {
                setUserPaused(it, false)
            }
            player.play()
            tryingToSyncUsingPlaybackSpeed = false
        }
    }

    fun setUserPaused(mediaItem: MediaItem<*, *, *, *, *, *>, isPaused: Boolean) {
        MediaItemInteractionUtil.setUserPaused(mediaItem, isPaused)
    }

    fun isUserError(mediaItem: MediaItem<*, *, *, *, *, *>): Boolean {
        return MediaItemInteractionUtil.isUserError(mediaItem)
    }

    /**
     * Cancels both scheduled runnables and restores default speed; if the player is paused, it is
     * resumed unless the current item has a user-facing error.
     */
    private fun resetSync() {
        handler.removeCallbacks(pauseRunnable)
        handler.removeCallbacks(playbackParameterRunnable)
        pendingPlaybackParameters = PlaybackParameters()
        player.setPlaybackParameter(pendingPlaybackParameters)
        if (player.engineState.inPausedState()) {
            player.getCurrentMediaItem()?.let {
                setUserPaused(it, false)

                if (isUserError(it)) {
                    Log.d(logTag, "return due to some user facing error")
                    // This leaves only the let block; the check below repeats the error test to
                    // decide whether to play.
                    return@let
                }
            }

            // Plays when there is no current item or the item has no user error.
            if (player.getCurrentMediaItem()?.let { isUserError(it) } != true) player.play()
        }

        strategy = SyncStrategy.NONE
        tryingToSyncUsingPlaybackSpeed = false
    }

    /**
     * The configured NTP clock is used when there is one, so offsets are measured against it
     * rather than the device clock.
     */
    fun getCurrentTimeMs() =
        PlayerConfig.DEFAULT.ntpClock?.getCurrentTimeMs()
            ?: System.currentTimeMillis()

    /**
     * Resetting lastMediaItem makes the next content change count as a new item and open a fresh
     * connection; the offset returns to its "unknown" value.
     */
    fun disconnectServer() {
        publisher?.let {
            it.socketSend(
                "{\"act\":\"leave\"}",
                { receive: Boolean ->
                    Log.i(
                        logTag,
                        "socketSendresult = $receive"
                    )
                }
            )
            it.disconnect()
        }
        lastMediaItem = null
        publisher = null
        serverSuggestedOffset = Long.MAX_VALUE
        usingServerSync = false
    }

    /**
     * Sent with every VideoSyncEvent to show which kind of offset drove the action.
     */
    val syncMode: String
        get() = if (usingServerSync) "server" else "client"

    /**
     * Cancels pending resume and speed-reset runnables before dropping the server and
     * unregistering the listener from all four player listener lists.
     */
    fun clear() {
        handler.removeCallbacks(pauseRunnable)
        handler.removeCallbacks(playbackParameterRunnable)
        disconnectServer()
        player.removeVideoFrameMetaDataListener(listener)
        player.removePlaybackEventListener(listener)
        player.removeTelemetryListener(listener)
        player.removePlaybackPlayTimeChangedListener(listener)
    }

    /**
     * Runs after the fields above are initialized, so the listener, the handler and both runnables
     * exist before any player callback can arrive.
     */
    init {
        player.addVideoFrameMetaDataListener(listener)
        player.addPlaybackEventListener(listener)
        player.addTelemetryListener(listener)
        player.addPlaybackPlayTimeChangedListener(listener)
    }

    /**
     * disconnectServer resets it to false.
     */
    override fun onSyncMessageReceivedSwitchToClientServerSync() {
        // From here on computeOffset uses the server branch until disconnectServer resets the
        // flag.
        Log.d(logTag, "onSyncMessageReceivedSwitchToClientServerSync")
        usingServerSync = true
    }

    override fun onTargetOffsetReceived(serverCommand: String) {
        try {
            // On a parse failure the catch below only logs, and the previous serverSuggestedOffset
            // stays in use.
            var sync = Gson().fromJson<SyncServerResponse>(
                serverCommand,
                SyncServerResponse::class.java
            )
            serverSuggestedOffset = sync.offset
            Log.d(logTag, "serverSuggestedOffsetInSeconds = $serverSuggestedOffset")
        } catch (e: Exception) {
            Log.d("Remote onResponse", e.message ?: "server returned no error")
        }
    }
}
