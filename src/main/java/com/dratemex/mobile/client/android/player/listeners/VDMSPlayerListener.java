/*
 * Gathers the player's callback interfaces into one type, so a single object can receive playback,
 * quality of service, play time, performance, caption, cue, audio, video track, frame metadata and
 * telemetry callbacks. Every method it inherits from the listener interfaces in this package has
 * an empty default, so an implementer still overrides only what it needs. Its Base keeps one set
 * of VDMSPlayerListener objects and forwards calls from several parent interfaces to that set,
 * instead of going through the per-interface Base classes. Dispatch follows registration order,
 * and a listener added twice is kept once.
 */
package com.dratemex.mobile.client.android.player.listeners;

import android.net.Uri;

import com.dratemex.android.exoplayer2.abr.AbrAnalytics;
import com.dratemex.mobile.client.android.analytics.TelemetryListener;
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent;
import com.dratemex.mobile.client.android.mediaitemprovider.api.VideoAPITelemetryListener;
import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;
import com.dratemex.mobile.client.android.player.MediaTrack;
import com.dratemex.mobile.client.android.player.PlaybackParameters;
import com.dratemex.mobile.client.android.player.cue.CueAnalyticsInformation;
import com.dratemex.mobile.client.android.player.data.StreamSyncData;
import com.dratemex.mobile.client.android.player.error.VDMSPlayerError;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Timeline;

import java.util.List;
import java.util.Map;
import java.util.SortedSet;

/**
 * Every kind of player callback in one listener; {@code VDMSPlayer.addVDMSPlayerListener} registers
 * it for each kind. {@link Base} hands every callback on to the listeners registered with it, so a
 * subclass that wants a few callbacks overrides just those.
 */
public interface VDMSPlayerListener extends PlaybackEventListener, QoSEventListener,
        PlaybackPlayTimeChangedListener, PlaybackPerformanceListener, ClosedCaptionsEventListener,
        CueListener, MultiAudioLanguageListener, MultiAudioTrackListener, VideoTrackListener,
        TelemetryListener, VideoAPITelemetryListener, VideoFrameMetadataListener {

    /**
     * Registered listeners must be full VDMSPlayerListener objects, so an object implementing
     * only, say, QoSEventListener cannot be added here; it belongs on that interface's own Base.
     */
    class Base extends ListenerBase<VDMSPlayerListener> implements VDMSPlayerListener {
        /**
         * onEvent is not one of the callbacks declared in this package's listener interfaces; it
         * is forwarded the same way as the rest.
         */
        @Override
        public void onEvent(TelemetryEvent event) {
            for (VDMSPlayerListener l : listeners) l.onEvent(event);
        }

        /**
         * These one-line overrides mirror PlaybackEventListener.Base but dispatch to this Base's
         * own set, which is separate from the set in PlaybackEventListener.Base, so registering on
         * one does not register on the other.
         */
        @Override public void onInitializing() { for (VDMSPlayerListener l : listeners) l.onInitializing(); }
        @Override public void onInitialized() { for (VDMSPlayerListener l : listeners) l.onInitialized(); }
        @Override public void onPreparing() { for (VDMSPlayerListener l : listeners) l.onPreparing(); }
        @Override public void onPrepared() { for (VDMSPlayerListener l : listeners) l.onPrepared(); }
        @Override public void onPlayRequest() { for (VDMSPlayerListener l : listeners) l.onPlayRequest(); }
        @Override public void onPlaybackBegun() { for (VDMSPlayerListener l : listeners) l.onPlaybackBegun(); }
        @Override public void onPlaying() { for (VDMSPlayerListener l : listeners) l.onPlaying(); }
        @Override public void onPaused() { for (VDMSPlayerListener l : listeners) l.onPaused(); }
        @Override public void onIdle() { for (VDMSPlayerListener l : listeners) l.onIdle(); }
        @Override public void onFrame() { for (VDMSPlayerListener l : listeners) l.onFrame(); }
        @Override public void onRenderedFirstFrame() { for (VDMSPlayerListener l : listeners) l.onRenderedFirstFrame(); }
        @Override public void onPlayComplete() { for (VDMSPlayerListener l : listeners) l.onPlayComplete(); }
        @Override public void onPlayIncomplete() { for (VDMSPlayerListener l : listeners) l.onPlayIncomplete(); }
        /**
         * The two onPlayIncomplete overloads are forwarded separately; a call to one never reaches
         * a listener's override of the other.
         */
        @Override public void onPlayIncomplete(MediaItem mediaItem, BreakItem breakItem) { for (VDMSPlayerListener l : listeners) l.onPlayIncomplete(mediaItem, breakItem); }
        @Override public void onPlayInterrupted() { for (VDMSPlayerListener l : listeners) l.onPlayInterrupted(); }
        @Override public void onContentChanged(int contentType, MediaItem mediaItem, BreakItem breakItem) { for (VDMSPlayerListener l : listeners) l.onContentChanged(contentType, mediaItem, breakItem); }
        @Override public void onContentSkipped(MediaItem mediaItem, MediaItem nextMediaItem) { for (VDMSPlayerListener l : listeners) l.onContentSkipped(mediaItem, nextMediaItem); }
        @Override public void onSizeAvailable(long width, long height) { for (VDMSPlayerListener l : listeners) l.onSizeAvailable(width, height); }
        @Override public void onPlayerSizeAvailable(long width, long height) { for (VDMSPlayerListener l : listeners) l.onPlayerSizeAvailable(width, height); }
        @Override public void onAudioChanged(long currentPositionMs, float previousVolume, float volume) { for (VDMSPlayerListener l : listeners) l.onAudioChanged(currentPositionMs, previousVolume, volume); }
        @Override public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) { for (VDMSPlayerListener l : listeners) l.onPlaybackParametersChanged(playbackParameters); }
        @Override public void onCachedPlaylistAvailable(boolean available) { for (VDMSPlayerListener l : listeners) l.onCachedPlaylistAvailable(available); }
        @Override public void onStreamSyncDataLoaded(StreamSyncData streamSyncData) { for (VDMSPlayerListener l : listeners) l.onStreamSyncDataLoaded(streamSyncData); }
        @Override public void onStreamSyncDataRendered(StreamSyncData streamSyncData) { for (VDMSPlayerListener l : listeners) l.onStreamSyncDataRendered(streamSyncData); }
        /**
         * Error callbacks go out in registration order; if one listener throws, the exception
         * leaves the loop and the listeners after it are not called.
         */
        @Override public void onPlayerErrorEncountered(VDMSPlayerError playerError) { for (VDMSPlayerListener l : listeners) l.onPlayerErrorEncountered(playerError); }
        @Override public void onPlaybackFatalErrorEncountered(String errorCode, String errorMessage) { for (VDMSPlayerListener l : listeners) l.onPlaybackFatalErrorEncountered(errorCode, errorMessage); }
        @Override public void onPlaybackNonFatalErrorEncountered(String errorCode, String errorMessage) { for (VDMSPlayerListener l : listeners) l.onPlaybackNonFatalErrorEncountered(errorCode, errorMessage); }
        @Override public void onFatalErrorRetry() { for (VDMSPlayerListener l : listeners) l.onFatalErrorRetry(); }
        /**
         * Quality of service callbacks from QoSEventListener start here; start and complete calls
         * are forwarded independently, and Base keeps no pairing between them.
         */
        @Override public void onBufferStart() { for (VDMSPlayerListener l : listeners) l.onBufferStart(); }
        @Override public void onBufferComplete() { for (VDMSPlayerListener l : listeners) l.onBufferComplete(); }
        @Override public void onSeekStart(long positionFrom, long positionTo) { for (VDMSPlayerListener l : listeners) l.onSeekStart(positionFrom, positionTo); }
        @Override public void onSeekComplete(long currentPositionMs) { for (VDMSPlayerListener l : listeners) l.onSeekComplete(currentPositionMs); }
        @Override public void onNetworkRequestCompleted(Uri uri, long requestLength, long wallTime) { for (VDMSPlayerListener l : listeners) l.onNetworkRequestCompleted(uri, requestLength, wallTime); }
        /**
         * Play time callbacks relay positions and durations as given, with no clamping or unit
         * conversion.
         */
        @Override public void onPlayTimeChanged(long currentPositionMs, long durationMs) { for (VDMSPlayerListener l : listeners) l.onPlayTimeChanged(currentPositionMs, durationMs); }
        @Override public void onStall() { for (VDMSPlayerListener l : listeners) l.onStall(); }
        @Override public void onStallTimedOut(long stallRecoveryCount, long stallRecoveryPosition, long stallRecoveryTime) { for (VDMSPlayerListener l : listeners) l.onStallTimedOut(stallRecoveryCount, stallRecoveryPosition, stallRecoveryTime); }
        /**
         * Performance callbacks: values pass through untouched, and the manifest stays an Object
         * that each listener must cast for itself.
         */
        @Override public void onBitRateSample(long indicatedBitrateBps, long estimatedBitrateBps, int elapsedMs, long maxBitrateBps) { for (VDMSPlayerListener l : listeners) l.onBitRateSample(indicatedBitrateBps, estimatedBitrateBps, elapsedMs, maxBitrateBps); }
        @Override public void onBitRateChanged(long lastBitRate, long currentBitRate) { for (VDMSPlayerListener l : listeners) l.onBitRateChanged(lastBitRate, currentBitRate); }
        @Override public void onSelectedTrackUpdated(AbrAnalytics abrAnalytics) { for (VDMSPlayerListener l : listeners) l.onSelectedTrackUpdated(abrAnalytics); }
        @Override public void onTimelineChanged(Timeline timeline, Object manifest) { for (VDMSPlayerListener l : listeners) l.onTimelineChanged(timeline, manifest); }
        @Override public void onClosedCaptionsAvailable(boolean available) { for (VDMSPlayerListener l : listeners) l.onClosedCaptionsAvailable(available); }
        @Override public void onCaptionTracksDetection(List<MediaTrack> newTracks) { for (VDMSPlayerListener l : listeners) l.onCaptionTracksDetection(newTracks); }
        /**
         * Two Cue types meet here: ExoPlayer's text Cue for captions and the media item provider's
         * Cue for cue points, so both are written out in full to keep the signatures apart.
         */
        @Override public void onCaptions(List<com.google.android.exoplayer2.text.Cue> cues) { for (VDMSPlayerListener l : listeners) l.onCaptions(cues); }
        @Override public void onCueReceived(List<com.dratemex.mobile.client.android.mediaitemprovider.data.text.Cue> cues) { for (VDMSPlayerListener l : listeners) l.onCueReceived(cues); }
        @Override public void onCueEnter(List<com.dratemex.mobile.client.android.mediaitemprovider.data.text.Cue> cues, long positionMs) { for (VDMSPlayerListener l : listeners) l.onCueEnter(cues, positionMs); }
        /**
         * The three-argument onCueEnter is a separate overload; a listener overriding only the
         * two-argument form never sees calls made through this one.
         */
        @Override public void onCueEnter(List<com.dratemex.mobile.client.android.mediaitemprovider.data.text.Cue> cues, long positionMs, int index) { for (VDMSPlayerListener l : listeners) l.onCueEnter(cues, positionMs, index); }
        @Override public void onCueExit(List<com.dratemex.mobile.client.android.mediaitemprovider.data.text.Cue> cues, int index) { for (VDMSPlayerListener l : listeners) l.onCueExit(cues, index); }
        @Override public void onCueSkipped(List<com.dratemex.mobile.client.android.mediaitemprovider.data.text.Cue> cues, long fromPositionMs, long toPositionMs) { for (VDMSPlayerListener l : listeners) l.onCueSkipped(cues, fromPositionMs, toPositionMs); }
        @Override public void onCueAnalyticsInformation(CueAnalyticsInformation information) { for (VDMSPlayerListener l : listeners) l.onCueAnalyticsInformation(information); }
        /**
         * The sorted language set is handed to every listener as the same object, so if one
         * listener changes it, the listeners called after it see the change.
         */
        @Override public void onMultiAudioLanguageAvailable(SortedSet<String> languages, String selected) { for (VDMSPlayerListener l : listeners) l.onMultiAudioLanguageAvailable(languages, selected); }
        @Override public void onMultiAudioTrackAvailable() { for (VDMSPlayerListener l : listeners) l.onMultiAudioTrackAvailable(); }
        /**
         * The track group map here and the Format below are passed to every listener as the same
         * objects, not copies, along with both timestamps unchanged.
         */
        @Override public void onGroupVideoTracksFound(Map<Integer, List<MediaTrack>> groupTracks) { for (VDMSPlayerListener l : listeners) l.onGroupVideoTracksFound(groupTracks); }
        @Override public void onVideoFrameAboutToBeRendered(long presentationTimeUs, long releaseTimeNs, Format format) { for (VDMSPlayerListener l : listeners) l.onVideoFrameAboutToBeRendered(presentationTimeUs, releaseTimeNs, format); }
        /**
         * Video API telemetry: the endpoint, latency, response code, message and raw response
         * string go to each listener exactly as received.
         */
        @Override public void onVideoApiCalled(MediaItem mediaItem, String endPointUrl, long networkLatency, int responseCode, String responseMsg, String rawString) { for (VDMSPlayerListener l : listeners) l.onVideoApiCalled(mediaItem, endPointUrl, networkLatency, responseCode, responseMsg, rawString); }
        @Override public void onVideoApiError(MediaItem mediaItem, String errorCode, String errorDescription) { for (VDMSPlayerListener l : listeners) l.onVideoApiError(mediaItem, errorCode, errorDescription); }
    }
}
