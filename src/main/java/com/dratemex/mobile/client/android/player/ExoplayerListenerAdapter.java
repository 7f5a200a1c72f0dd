/*
 * Listener adapter that implements the ExoPlayer player, video, bandwidth, media source, audio and
 * video renderer, extractor, text, metadata, DRM and frame metadata interfaces plus the data
 * source and switch manager listeners, giving each callback a body. Every body is empty except the
 * DRM key callbacks and the DRM session manager error, which write an info line to Logcat, so a
 * subclass overrides just the callbacks it needs to observe. No callback forwards to another, and
 * the class keeps no state.
 */
package com.dratemex.mobile.client.android.player;

import android.net.Uri;
import android.util.Log;
import android.view.Surface;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.drm.DefaultDrmSessionEventListener;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextRenderer;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.YDataSourceListener;
import com.google.android.exoplayer2.video.VideoFrameMetadataListener;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.dratemex.android.exoplayer2.abr.AbrAnalytics;
import com.dratemex.android.exoplayer2.abr.YSwitchManagerListener;

import java.io.IOException;
import java.util.List;

public class ExoplayerListenerAdapter implements Player.EventListener, VideoListener,
        BandwidthMeter.EventListener, MediaSourceEventListener, AudioRendererEventListener,
        VideoRendererEventListener, ExtractorMediaSource.EventListener,
        YDataSourceListener, AdaptiveMediaSourceEventListener, YSwitchManagerListener,
        TextRenderer.Output, MetadataOutput, DefaultDrmSessionEventListener,
        VideoFrameMetadataListener {
    /**
     * Full class name used as the log tag; only the DRM callbacks below write with it.
     */
    private static final String TAG =
            "com.dratemex.mobile.client.android.player.ExoplayerListenerAdapter";

    /**
     * The audio renderer callbacks from here to onAudioSinkUnderrun are empty; a subclass must
     * override each one it wants, since none calls another.
     */
    @Override
    public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
    }

    @Override
    public void onAudioDisabled(DecoderCounters counters) {
    }

    @Override
    public void onAudioEnabled(DecoderCounters counters) {
    }

    @Override
    public void onAudioInputFormatChanged(Format format) {
    }

    @Override
    public void onAudioSessionId(int audioSessionId) {
    }

    @Override
    public void onAudioSinkUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
    }

    /**
     * Receives the elapsed time in ms, the bytes moved in that span and the current bitrate
     * estimate; ignored by default.
     */
    @Override
    public void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate) {
    }

    /**
     * One of several media source callbacks here whose MediaPeriodId is marked nullable, so an
     * override must handle a null period.
     */
    @Override
    public void onDownstreamFormatChanged(int trackType, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData loadData) {
    }

    /**
     * The three DRM key callbacks log only their own name at info level, as they receive no
     * arguments.
     */
    @Override
    public void onDrmKeysLoaded() {
        Log.i(TAG, "onDrmKeysLoaded");
    }

    @Override
    public void onDrmKeysRemoved() {
        Log.i(TAG, "onDrmKeysRemoved");
    }

    @Override
    public void onDrmKeysRestored() {
        Log.i(TAG, "onDrmKeysRestored");
    }

    @Override
    public void onDrmSessionAcquired() {
    }

    @Override
    public void onDrmSessionManagerError(Exception e) {
        // Logs the message but not the stack trace, so an exception without a message shows as
        // "onDrmSessionManagerError null".
        Log.i(TAG, "onDrmSessionManagerError " + e.getMessage());
    }

    @Override
    public void onDrmSessionReleased() {
    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {
    }

    /**
     * Left empty like the other data source callbacks, so neither the enabled flag nor the error
     * string is recorded anywhere.
     */
    @Override
    public void onLightrayEnabled(boolean enabled) {
    }

    @Override
    public void onLightrayError(String error) {
    }

    /**
     * The load lifecycle callbacks (canceled, completed, started) are empty; a subclass that
     * tracks loads must override all three to see each outcome.
     */
    @Override
    public void onLoadCanceled(int trackType, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
    }

    @Override
    public void onLoadCompleted(int trackType, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData loadData) {
    }

    @Override
    public void onLoadStarted(int trackType, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData loadData) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onMediaPeriodCreated(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
    }

    @Override
    public void onMediaPeriodReleased(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
    }

    @Override
    public void onMetadata(Metadata metadata) {
    }

    @Override
    public void onAtlasMarkersChanged(String atlasMarkers) {
    }

    @Override
    public void onCues(List<Cue> cues) {
    }

    @Override
    public void onNetworkRequestCompleted(Uri uri, long elapsedMs, long bytes) {
    }

    @Override
    public void onPlaybackParametersChanged(com.google.android.exoplayer2.PlaybackParameters playbackParameters) {
    }

    /**
     * The one-argument ExtractorMediaSource.EventListener overload, separate from the six-argument
     * media source onLoadError below; overriding one does not cover the other.
     */
    @Override
    public void onLoadError(IOException error) {
    }

    @Override
    public void onLoadError(int trackType, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
    }

    /**
     * Player state changes, playback errors, position discontinuities and repeat mode changes are
     * all dropped here, so an error reaches no code unless a subclass overrides onPlayerError.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onReadingStarted(int trackType, MediaSource.MediaPeriodId mediaPeriodId) {
    }

    /**
     * The no-argument overload comes from VideoListener and the Surface overload below from
     * VideoRendererEventListener; both are empty, so a subclass may need to override both.
     */
    @Override
    public void onRenderedFirstFrame() {
    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {
    }

    @Override
    public void onRenderedFrame() {
    }

    @Override
    public void onSeekProcessed() {
    }

    /**
     * Adaptive switching statistics passed in AbrAnalytics are ignored.
     */
    @Override
    public void onSelectedTrackUpdated(AbrAnalytics stats) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
    }

    /**
     * Receives the new timeline with its manifest object and change reason; nothing is kept, so
     * timeline updates are lost unless overridden.
     */
    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onUpstreamDiscarded(int trackType, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
    }

    @Override
    public void onVideoDisabled(DecoderCounters counters) {
    }

    @Override
    public void onVideoEnabled(DecoderCounters counters) {
    }

    @Override
    public void onVideoInputFormatChanged(Format format) {
    }

    /**
     * Width and height are given before the unapplied rotation and the pixel aspect ratio are
     * applied, so an override that sizes a view needs all four values.
     */
    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    /**
     * Called once per frame about to be rendered, so an override runs very often and should return
     * quickly.
     */
    @Override
    public void onVideoFrameAboutToBeRendered(long presentationTimeUs, long releaseTimeNs, Format format) {
    }
}
