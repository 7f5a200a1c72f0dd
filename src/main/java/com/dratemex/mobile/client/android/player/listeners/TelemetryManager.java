/*
 * Turns player callbacks (playback, quality, cue and video-API) into telemetry event objects and
 * queues each one on a handler. When the handler runs it, the event is stamped with ad, live,
 * playlist-index and last-position state and passed to the event decorator. Buffer and seek
 * callbacks also keep timing state in the decorator's video session: a buffer start records a
 * timestamp that the matching buffer completion turns into a stall or scrub-buffer duration. Two
 * flags here, playbackBegun and firstFrameRendered, gate that timing, and an active-session seek
 * start clears firstFrameRendered until the next rendered frame.
 */
package com.dratemex.mobile.client.android.player.listeners;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.android.exoplayer2.Timeline;
import com.dratemex.android.exoplayer2.abr.AbrAnalytics;
import com.dratemex.mobile.client.android.HandlerExtensionsKt;
import com.dratemex.mobile.client.android.SafeRunnable;
import com.dratemex.mobile.client.android.analytics.TelemetryEventDecorator;
import com.dratemex.mobile.client.android.analytics.VideoSession;
import com.dratemex.mobile.client.android.analytics.events.AdStartEvent;
import com.dratemex.mobile.client.android.analytics.events.player.BufferFinishEvent;
import com.dratemex.mobile.client.android.analytics.events.player.BufferStartEvent;
import com.dratemex.mobile.client.android.analytics.events.player.ContentChangedEvent;
import com.dratemex.mobile.client.android.analytics.events.player.EventSourceType;
import com.dratemex.mobile.client.android.analytics.events.player.FirstFrameRenderedEvent;
import com.dratemex.mobile.client.android.analytics.events.player.MetadataCueEvent;
import com.dratemex.mobile.client.android.analytics.events.player.NetworkRequestEvent;
import com.dratemex.mobile.client.android.analytics.events.player.PauseRequestedEvent;
import com.dratemex.mobile.client.android.analytics.events.player.PlayRequestedEvent;
import com.dratemex.mobile.client.android.analytics.events.player.PlaybackBegunEvent;
import com.dratemex.mobile.client.android.analytics.events.player.PlayerInitializedEvent;
import com.dratemex.mobile.client.android.analytics.events.player.PlayerLoadedEvent;
import com.dratemex.mobile.client.android.analytics.events.player.PlayerSizeAvailableEvent;
import com.dratemex.mobile.client.android.analytics.events.player.PlayingEvent;
import com.dratemex.mobile.client.android.analytics.events.player.SeekCompletedEvent;
import com.dratemex.mobile.client.android.analytics.events.player.SeekRequestedEvent;
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent;
import com.dratemex.mobile.client.android.analytics.events.player.VideoAbrEvent;
import com.dratemex.mobile.client.android.analytics.events.player.VideoApiEvent;
import com.dratemex.mobile.client.android.analytics.events.player.VideoBitrateChangedEvent;
import com.dratemex.mobile.client.android.analytics.events.player.VideoCompletedEvent;
import com.dratemex.mobile.client.android.analytics.events.player.VideoErrorEvent;
import com.dratemex.mobile.client.android.analytics.events.player.VideoIncompleteEvent;
import com.dratemex.mobile.client.android.analytics.events.player.VideoIncompleteWithBreakItemEvent;
import com.dratemex.mobile.client.android.analytics.events.player.VideoPreparedEvent;
import com.dratemex.mobile.client.android.analytics.events.player.VideoPreparingEvent;
import com.dratemex.mobile.client.android.analytics.events.player.VideoProgressEvent;
import com.dratemex.mobile.client.android.analytics.events.player.VideoStalledEvent;
import com.dratemex.mobile.client.android.analytics.events.player.VideoStartedEvent;
import com.dratemex.mobile.client.android.analytics.events.player.VolumeChangedEvent;
import com.dratemex.mobile.client.android.mediaitemprovider.api.VideoAPITelemetryListener;
import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.PlayerDimensions;
import com.dratemex.mobile.client.android.mediaitemprovider.data.text.Cue;
import com.dratemex.mobile.client.android.player.PlaybackParameters;
import com.dratemex.mobile.client.android.player.VDMSPlayerImpl;
import com.dratemex.mobile.client.android.player.cue.CueAnalyticsInformation;
import com.dratemex.mobile.client.android.player.data.StreamSyncData;
import com.dratemex.mobile.client.android.player.error.VDMSPlayerError;
import com.dratemex.mobile.client.android.player.event.VideoPlayerErrorEvent;

import java.util.List;

import telemetrydefaults.ApiCallListenerDefaults;

import listenerdefaults.CueListenerDefaults;
import listenerdefaults.PlaybackEventListenerDefaults;

/**
 * Listens to the player's playback, QoS and cue events and forwards them as telemetry events to a
 * {@link TelemetryEventDecorator}.
 */
public class TelemetryManager implements PlaybackEventListener, QoSEventListener,
                                         PlaybackPerformanceListener, PlaybackPlayTimeChangedListener,
                                         CueListener, VideoAPITelemetryListener<MediaItem> {

    /**
     * Receives every forwarded event and also supplies the video and player sessions that hold
     * stall, seek, mute and dimension state.
     */
    public TelemetryEventDecorator eventDecorator; // Decorator for collecting analytics.
    /**
     * Source of the current media item, break item, bitrates, duration and ad/live state, read
     * both when an event is built and again when it is dispatched.
     */
    public VDMSPlayerImpl player;
    /**
     * Written by onPlayTimeChanged and onSeekComplete and read inside the posted runnable, so an
     * event carries the value current at dispatch time, not at creation time.
     */
    public long lastPositionMs;
    /**
     * Set by onPlaybackBegun and never cleared in this class; until then stall tracking is skipped
     * unless a scrub is pending.
     */
    public boolean playbackBegun = false;
    /**
     * Set by onRenderedFirstFrame and cleared by onSeekStart while a session is active; while
     * false, shouldSkipStallTracking returns true.
     */
    public boolean firstFrameRendered = false;
    /**
     * Defaults to the main looper, so events reach the decorator on the main thread in the order
     * they were posted.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Creates a new TelemetryManager
     * @param player The VDMSPlayer that will produce the telemetry
     * @param eventDecorator The event decorator that will forward the telemetry along
     */
    public TelemetryManager(VDMSPlayerImpl player, TelemetryEventDecorator eventDecorator){
        // Most callbacks dereference both references without checks; only a few guard against a
        // null player.
        this.eventDecorator = eventDecorator;
        this.player = player;
    }

    // For testing purposes only.
    @VisibleForTesting
    public TelemetryManager(VDMSPlayerImpl player, TelemetryEventDecorator eventDecorator, Handler handler) {
        this.eventDecorator = eventDecorator;
        this.player = player;
        // Replaces the main-looper handler so a test can control when posted events run.
        this.handler = handler;
    }

    public final VideoSession getVideoSession() {
        // No session is cached here; each call asks the decorator, so callers see whatever session
        // it currently holds.
        return eventDecorator.getVideoSession();
    }

    /**
     * Stall tracking is skipped before playback has begun (unless a scrub is pending) and until
     * the first frame has been rendered.
     * @return True if we should skip analysis, false otherwise.
     */
    public final boolean shouldSkipStallTracking() {
        // Example: before onPlaybackBegun with no scrub pending, the first clause is true and
        // tracking is skipped; after a seek, with a scrub pending but firstFrameRendered cleared,
        // the second clause still skips until the next frame renders.
        return (!playbackBegun && !isScrubPending()) ||
                !firstFrameRendered;
    }

    public final boolean isScrubPending() {
        // Reads the session without a null check; every call site in this class sits inside an
        // isSessionActive check, where the session is known to be non-null.
        return getVideoSession().isScrubEventPending();
    }

    public final boolean isSessionActive() {
        // Both conditions must hold: a session object exists and the decorator reports it active.
        // Buffer and seek timing run only then.
        return getVideoSession() != null && (eventDecorator.isSessionActive());
    }

    @Override
    public void onAudioChanged(long currentPositionMs, float leftChannel, float rightChannel) {
        // The volume event is always forwarded first, before any mute bookkeeping.
        updateAndForwardToAnalytics(new VolumeChangedEvent(player.getCurrentMediaItem(),
                player.getCurrentBreakItem(),
                currentPositionMs,
                leftChannel,
                rightChannel));

        // Muted state follows the right channel alone. Example: left 0.0 and right 0.5 make
        // unmuted true; left 0.5 and right 0.0 make muted and currentlyMuted true; both 0.5 or
        // both 0.0 match neither.
        boolean currentlyMuted = rightChannel < 0.0001f;
        boolean unmuted = leftChannel < 0.0001f && rightChannel > 0.0001f;
        boolean muted = leftChannel > 0.0001f && rightChannel < 0.0001f;

        // Written on every call, so the session reflects the latest right-channel level even when
        // no progress event follows.
        getVideoSession().setIsMuted(currentlyMuted);

        MediaItem mediaItem = player.getCurrentMediaItem();

        // A VolumeChange progress event is sent only when one channel is under the threshold and
        // the other above it.
        if(unmuted || muted) {
            updateAndForwardToAnalytics(new VideoProgressEvent(mediaItem,
                    player.getCurrentBreakItem(),
                    currentPositionMs,
                    player.getDurationMs(),
                    player.getCurrentIndicatedBitRateBps(),
                    player.getCurrentObservedBitRateBps(),
                    player.getMaxBitrateBps(),
                    player.getBufferedDurationMs(),
                    VideoProgressEvent.ProgressEventReason.VolumeChange));
        }
    }

    @Override
    public void onBitRateChanged(long lastBitRate, long currentBitRate) {
        // The event takes the current bitrate first and the previous one second, the reverse of
        // this callback's parameter order.
        updateAndForwardToAnalytics(new VideoBitrateChangedEvent(currentBitRate, lastBitRate));
    }

    @Override
    public void onBitRateSample(long previousCumulativeBytes, long previousMeasuredTransferDuration, int bitRateMbps, long accumulatedMeasuredTransferDuration){
        // Samples skip the handler and go straight to the decorator on the caller's thread without
        // becoming an event.
        eventDecorator.onBitRateSample(previousCumulativeBytes, previousMeasuredTransferDuration,
                bitRateMbps, accumulatedMeasuredTransferDuration);
    }

    @Override
    public void onBufferComplete() {
        // The decorator is told before any checks, so this runs even when the tracking below
        // returns early.
        eventDecorator.onBufferComplete();

        if(isSessionActive()) {
            // An early return here also skips the BufferFinishEvent at the end, so no finish event
            // is forwarded in that case.
            if (shouldSkipStallTracking()) {
                return;
            }

            // Ignores a completion with no recorded buffer start, for example one whose start
            // arrived while tracking was skipped.
            if (!getVideoSession().isBufferInProgress()) {
                return;
            }

            getVideoSession().setBufferInProgress(false);

            // With a scrub pending the buffer time counts toward the scrub. Example: a scrub
            // buffer started at 10000 ms elapsed and completing at 10750 ms gives 750 ms of scrub
            // buffer time.
            if (isScrubPending()) {
                long scrubCompleteTime = SystemClock.elapsedRealtime();
                long scrubTimeDuration = scrubCompleteTime - getVideoSession().getScrubBufferStart();

                getVideoSession().setScrubBufferTime(scrubTimeDuration);

                // The seek complete was not called and the buffer has completed, so set the buffer complete time.
                if(!getVideoSession().getSeekCompleteWasCalled()) {
                    // Seek and buffer completion can arrive in either order; whichever comes first
                    // sets its own flag only while the other's flag is still unset, mirroring
                    // onSeekComplete.
                    getVideoSession().setBufferCompleteWasCalled(true);
                }
            } else {
                long now = SystemClock.elapsedRealtime();
                // Example: a stall started at 5000 ms elapsed and completing at 6200 ms passes a
                // 1200 ms duration to onStallComplete.
                long bufferDuration = now - getVideoSession().getSingleStallTimeStartMs();
                getVideoSession().onStallComplete(bufferDuration);

                // Reset Stall Time
                getVideoSession().setSingleStallTimeStartMs(0L);
            }
        }

        // Reached when no session is active or after the timing above has been recorded.
        updateAndForwardToAnalytics(new BufferFinishEvent());
    }

    @Override
    public void onBufferStart() {
        // As in onBufferComplete, the decorator is told first regardless of session state.
        eventDecorator.onBufferStart();

        if(isSessionActive()) {
            // Returning here also skips the BufferStartEvent below.
            if (shouldSkipStallTracking()) {
                return;
            }

            // Lets onBufferComplete accept the matching completion instead of ignoring it.
            getVideoSession().setBufferInProgress(true);

            // The timestamp goes to one of two slots chosen by scrub state; onBufferComplete picks
            // the slot to subtract from with the same scrub test.
            if (isScrubPending()) {
                // elapsedRealtime keeps counting through device sleep and ignores wall-clock
                // changes, so the differences are true elapsed durations.
                long scrubStartTime = SystemClock.elapsedRealtime();
                getVideoSession().setScrubBufferStart(scrubStartTime);
            } else {
                long start = SystemClock.elapsedRealtime();
                getVideoSession().setSingleStallTimeStartMs(start);
            }
        }

        updateAndForwardToAnalytics(new BufferStartEvent());
    }

    @Override
    public void onContentChanged(int newIndex, MediaItem mediaItem, BreakItem breakItem) {
        // Forwarded as is; no session state changes.
        updateAndForwardToAnalytics(new ContentChangedEvent(newIndex, mediaItem, breakItem));
    }

    @Override
    public void onCueEnter(List<Cue> cues, long positionMs) {
        // One metadata event per cue in list order; an empty list forwards nothing.
        for (Cue cue : cues) {
            updateAndForwardToAnalytics(new MetadataCueEvent(cue));
        }
    }

    @Override
    public void onInitialized() {
        // onInitialized yields a PlayerLoadedEvent, while onInitializing below yields a
        // PlayerInitializedEvent; both are stamped at callback time.
        updateAndForwardToAnalytics(new PlayerLoadedEvent(SystemClock.elapsedRealtime()));
    }

    @Override
    public void onInitializing() {
        updateAndForwardToAnalytics(new PlayerInitializedEvent(SystemClock.elapsedRealtime()));
    }

    @Override
    public void onNetworkRequestCompleted(Uri uri, long requestLength, long wallTime){
        // Latency comes from wallTime; a null uri gives a null URI string rather than an
        // exception.
        updateAndForwardToAnalytics(new NetworkRequestEvent().setLatency(wallTime).setUri(uri == null ? null : uri.toString()));
    }

    @Override
    public void onPaused() {
        // The timestamp is taken when the callback arrives, not when the handler later runs the
        // event.
        updateAndForwardToAnalytics(new PauseRequestedEvent(player.getCurrentMediaItem(),
                                                            player.getCurrentBreakItem(),
                                                            SystemClock.elapsedRealtime()));
    }

    @Override
    public void onPlayComplete() {
        // No completion event is sent without a player and a current media item.
        if(player != null && player.getCurrentMediaItem() != null){
            updateAndForwardToAnalytics(new VideoCompletedEvent(player.getCurrentMediaItem(),
                    player.getCurrentBreakItem(),
                    SystemClock.elapsedRealtime()));
        }
    }

    @Override
    public void onPlayIncomplete(){
        if(player != null && player.getCurrentMediaItem() != null){
            // Sent only with a current media item and tagged as coming from the video source.
            updateAndForwardToAnalytics(new VideoIncompleteEvent(player.getCurrentMediaItem(),
                    player.getCurrentBreakItem(),
                    SystemClock.elapsedRealtime(),
                    EventSourceType.VIDEO_SRC));
        }
    }

    @Override
    public void onPlayRequest() {
        updateAndForwardToAnalytics(new PlayRequestedEvent(SystemClock.elapsedRealtime()));
    }

    @Override
    public void onPlayTimeChanged(long currentPositionMs, long durationMs) {
        // Progress counts only once the position reaches the tick interval. Example: with a 1000
        // ms interval, a tick at 400 ms only updates lastPositionMs, while one at 1000 ms adds
        // watched duration and, if a media item is loaded, sends a progress event.
        long clockTickInterval = player.getPlaybackClockTickIntervalMs();
        if(currentPositionMs >= clockTickInterval){
            // The watched-duration counter receives the player's ad flag with each increment.
            eventDecorator.getVideoSession().incrementDurationWatched(player.isPlayingAd());
            MediaItem mediaItem = player.getCurrentMediaItem();

            if(mediaItem != null) {
                updateAndForwardToAnalytics(new VideoProgressEvent(mediaItem,
                        player.getCurrentBreakItem(),
                        currentPositionMs,
                        durationMs,
                        player.getCurrentIndicatedBitRateBps(),
                        player.getCurrentObservedBitRateBps(),
                        player.getMaxBitrateBps(),
                        player.getBufferedDurationMs()));
            }
        }

        // Updated even below the interval, so later events carry this position.
        lastPositionMs = currentPositionMs;
    }

    @Override
    public void onPlaybackBegun() {
        // Set before the event is queued; once a frame has also rendered, the next buffer start
        // can be timed.
        playbackBegun = true;
        updateAndForwardToAnalytics(new PlaybackBegunEvent(SystemClock.elapsedRealtime()));
    }

    @Override
    public void onPlaybackFatalErrorEncountered(String errorCode, String errorDescription) {
        // The final true marks the error fatal; the non-fatal callback below builds the same event
        // with false.
        updateAndForwardToAnalytics(new VideoErrorEvent(player.getCurrentMediaItem(),
                                                        player.getCurrentBreakItem(),
                                                        errorCode,
                                                        errorDescription,
                                                        true));
    }

    @Override
    public void onPlaybackNonFatalErrorEncountered(String errorCode, String errorDescription) {
        updateAndForwardToAnalytics(new VideoErrorEvent(player.getCurrentMediaItem(),
                                                        player.getCurrentBreakItem(),
                                                        errorCode,
                                                        errorDescription,
                                                        false));
    }

    @Override
    public void onPlayerErrorEncountered(@NonNull VDMSPlayerError playerError) {
        // Wraps the structured player error instead of separate code and description strings.
        updateAndForwardToAnalytics(new VideoPlayerErrorEvent(player.getCurrentMediaItem(),
                                                              player.getCurrentBreakItem(),
                                                              playerError));
    }

    @Override
    public void onPlayerSizeAvailable(long width, long height) {
        // Dimensions go into the player session immediately on this thread, while the event
        // follows through the handler; both use the sizes cast to int.
        eventDecorator.getPlayerSession().setPlayerDimensions(new PlayerDimensions((int) width, (int) height));
        updateAndForwardToAnalytics(new PlayerSizeAvailableEvent((int) width, (int) height));
    }

    @Override
    public void onPlaying() {
        updateAndForwardToAnalytics(new PlayingEvent(player.getCurrentMediaItem(),
                                                     player.getCurrentBreakItem()));
    }

    @Override
    public void onPrepared() {
        updateAndForwardToAnalytics(new VideoPreparedEvent(SystemClock.elapsedRealtime()));
    }

    @Override
    public void onPreparing() {
        // Also records whether the player will start playing as soon as it is ready.
        if(player != null && player.getCurrentMediaItem() != null){
            updateAndForwardToAnalytics(new VideoPreparingEvent(player.getCurrentMediaItem(),
                    player.getCurrentBreakItem(),
                    SystemClock.elapsedRealtime(),
                    player.getPlayWhenReady()));
        }
    }

    @Override
    public void onRenderedFirstFrame() {
        // Set before any check, so stall tracking resumes even when no media item is loaded.
        firstFrameRendered = true;
        if(player != null && player.getCurrentMediaItem() != null) {
            // An ad frame yields an ad start event and content yields a video start event with
            // current bitrates; only one of the two is sent.
            if (player.isPlayingAd()) {
                updateAndForwardToAnalytics(new AdStartEvent(player.getCurrentMediaItem(),
                                                             player.getCurrentBreakItem(),
                                                             player.getDurationMs(),
                                                             SystemClock.elapsedRealtime()));
            } else {
                updateAndForwardToAnalytics(new VideoStartedEvent(player.getCurrentMediaItem(),
                        player.getCurrentBreakItem(),
                        player.getDurationMs(),
                        SystemClock.elapsedRealtime(),
                        player.getCurrentIndicatedBitRateBps(),
                        player.getCurrentObservedBitRateBps(),
                        player.getMaxBitrateBps(),
                        null));
            }
        }

        // Sent on every call, unlike the start events above.
        updateAndForwardToAnalytics(new FirstFrameRenderedEvent(player.getCurrentMediaItem(),
                player.getCurrentBreakItem(), player.getDurationMs()));
    }

    @Override
    public void onSeekComplete(long currentPositionMs) {
        // Forwarded before any session check, so it is sent even without an active session.
        updateAndForwardToAnalytics(new SeekCompletedEvent(currentPositionMs));

        if(isSessionActive()) {
            boolean inProgress = getVideoSession().isSeekInProgress();

            // Returning here also skips the lastPositionMs update at the end.
            if (!inProgress) {
                return;
            }

            getVideoSession().setSeekInProgress(false);

            // Note the scrub end position here.
            getVideoSession().setScrubEnd(currentPositionMs);

            // If the buffer complete was not called, then set the seek complete flag.
            if(!getVideoSession().getBufferCompleteWasCalled()){
                // Mirror of the flag handshake in onBufferComplete.
                getVideoSession().setSeekCompleteWasCalled(true);
            }
        }

        // Reached only when no session is active or a seek was in progress.
        lastPositionMs = currentPositionMs;
    }

    @Override
    public void onSeekStart(long positionFrom, long positionTo) {
        // Forwarded unconditionally with the requested from and to positions.
        updateAndForwardToAnalytics(new SeekRequestedEvent(positionFrom, positionTo));

        if(isSessionActive()) {
            // The recorded start comes from the player's current position, not from positionFrom.
            long seekStartTime = player.getCurrentPositionMs();
            // With firstFrameRendered cleared after this, buffer events are not timed until
            // onRenderedFirstFrame runs again.
            getVideoSession().onSeekStart(seekStartTime);

            // Mark the first frame as not rendered.
            firstFrameRendered=false;
        }
    }

    @Override
    public void onSelectedTrackUpdated(AbrAnalytics abrAnalyticsData) {
        // A null analytics object yields an empty-string payload.
        updateAndForwardToAnalytics(new VideoAbrEvent(abrAnalyticsData != null ? abrAnalyticsData.toJSON().toString() : ""));
    }

    @Override
    public void onStallTimedOut(long stallRecoveryCount, long stallRecoveryPosition, long stallRecoveryTime) {
        // Forwards the recovery count, position and time, tagged as coming from the video source.
        updateAndForwardToAnalytics(new VideoStalledEvent(stallRecoveryCount, stallRecoveryPosition, stallRecoveryTime, EventSourceType.VIDEO_SRC));
    }

    @Override
    public void onVideoApiCalled(MediaItem mediaItem, String endPointUrl, long networkLatency,
                                 int responseCode, String responseMsg, String rawString) {
        // True only when the whole chain is present: a non-null item with a source, a non-empty
        // source item list and a non-empty manifest; a null item short-circuits to false.
        boolean hasHlsPre = mediaItem != null
                && mediaItem.getSource() != null
                && mediaItem.getSource().getSourceItemList() != null
                && mediaItem.getSource().getSourceItemList().size() > 0
                && !TextUtils.isEmpty(mediaItem.getSource().getManifest());
        // A null item sends nothing.
        if (mediaItem != null) {
            // Marked as a success event; the response message is passed to setResponseLength.
            updateAndForwardToAnalytics(new VideoApiEvent(mediaItem)
                    .setRequestUrl(endPointUrl)
                    .setNetworkLatency(networkLatency)
                    .setRawString(rawString)
                    .setStatusCode(responseCode)
                    .setResponseLength(responseMsg)
                    .setHasHlsPre(hasHlsPre)
                    .setError(false));
        }
    }

    @Override
    public void onVideoApiError(MediaItem mediaItem, String errorCode, String errorDescription) {
        if (mediaItem != null) {
            // Error variant carrying only the code and details, with no URL or latency.
            updateAndForwardToAnalytics(new VideoApiEvent(mediaItem)
                    .setError(true)
                    .setErrorCode(errorCode)
                    .setErrorDetails(errorDescription));
        }
    }

    /**
     * Every event passes through here. The runnable fills the ad, position, live and
     * playlist-index fields when the handler runs it, reading player state and lastPositionMs at
     * that moment, then hands the event to the decorator.
     */
    public void updateAndForwardToAnalytics(final TelemetryEvent event) {
        HandlerExtensionsKt.safePost(handler, new SafeRunnable() {
            @Override
            public void safeRun() {
                // These player getters run on the handler's thread, not the thread that reported
                // the callback.
                event.setPlayingAd(player.isPlayingAd());
                event.setRawCurrentPositionMs(lastPositionMs);
                event.setLive(player.isLive());
                event.setCurrentPlaylistPosition(player.getCurrentVideoIndex());

                eventDecorator.onEvent(event);
            }
        });
    }

    @Override
    public void onPlayIncomplete(MediaItem mediaItem, BreakItem breakItem) {
        // Without a break item nothing is sent; this overload never forwards the plain incomplete
        // event.
        if(breakItem != null){
            updateAndForwardToAnalytics(new VideoIncompleteWithBreakItemEvent(mediaItem, breakItem, SystemClock.elapsedRealtime()));
        }
    }

    /**
     * Markers are dropped; no telemetry for this callback.
     */
    @Override
    public void onAtlasMarkers(String markers) {
    }

    @Override
    public void onAudioApiCalled(MediaItem mediaItem, String endPointUrl, long networkLatency,
                                 int responseCode, String responseMsg, String rawString) {
        // Delegates to the shared default, passing this listener.
        ApiCallListenerDefaults.onAudioApiCalled(this, mediaItem, endPointUrl, networkLatency, responseCode,
                responseMsg, rawString);
    }

    @Override
    public void onAudioApiError(MediaItem mediaItem, String errorCode, String errorDescription) {
        // Delegates to the shared default, passing this listener.
        ApiCallListenerDefaults.onAudioApiError(this, mediaItem, errorCode, errorDescription);
    }

    /**
     * No telemetry for cached-playlist availability.
     */
    @Override
    public void onCachedPlaylistAvailable(boolean available) {
    }

    @Override
    public void onContentSkipped(MediaItem skippedItem, MediaItem nextItem) {
        // Delegates to the shared default, passing this listener.
        PlaybackEventListenerDefaults.onContentSkipped(this, skippedItem, nextItem);
    }

    @Override
    public void onCueAnalyticsInformation(CueAnalyticsInformation information) {
        // Delegates to the shared cue default, passing this listener.
        CueListenerDefaults.onCueAnalyticsInformation(this, information);
    }

    @Override
    public void onCueEnter(List cues, long positionMs, int index) {
        // The raw-list overload with an index delegates to the default, while the typed
        // two-argument overload above forwards metadata events.
        CueListenerDefaults.onCueEnter(this, cues, positionMs, index);
    }

    @Override
    public void onCueExit(List cues, int index) {
        // Delegates to the shared cue default.
        CueListenerDefaults.onCueExit(this, cues, index);
    }

    @Override
    public void onCueReceived(List cues) {
        // Delegates to the shared cue default.
        CueListenerDefaults.onCueReceived(this, cues);
    }

    @Override
    public void onCueSkipped(List cues, long fromPositionMs, long toPositionMs) {
        // Delegates to the shared cue default with the skipped range.
        CueListenerDefaults.onCueSkipped(this, cues, fromPositionMs, toPositionMs);
    }

    /**
     * No telemetry for retries after a fatal error.
     */
    @Override
    public void onFatalErrorRetry() {
    }

    /**
     * Per-frame callbacks are ignored.
     */
    @Override
    public void onFrame() {
    }

    /**
     * No telemetry for the idle state.
     */
    @Override
    public void onIdle() {
    }

    /**
     * No telemetry for interruptions.
     */
    @Override
    public void onPlayInterrupted() {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters parameters) {
        // Delegates to the shared playback default.
        PlaybackEventListenerDefaults.onPlaybackParametersChanged(this, parameters);
    }

    /**
     * Size telemetry comes from onPlayerSizeAvailable; this callback is ignored.
     */
    @Override
    public void onSizeAvailable(long width, long height) {
    }

    /**
     * Stall timing is driven by onBufferStart and onBufferComplete, not by this callback.
     */
    @Override
    public void onStall() {
    }

    /**
     * Loaded sync data is ignored; only the rendered callback below is delegated.
     */
    @Override
    public void onStreamSyncDataLoaded(StreamSyncData streamSyncData) {
    }

    @Override
    public void onStreamSyncDataRendered(StreamSyncData streamSyncData) {
        // Delegates to the shared playback default.
        PlaybackEventListenerDefaults.onStreamSyncDataRendered(this, streamSyncData);
    }

    /**
     * Timeline changes produce no telemetry.
     */
    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
    }
}
