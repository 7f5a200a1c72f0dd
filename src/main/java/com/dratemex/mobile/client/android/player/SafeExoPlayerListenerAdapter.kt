/*
 * Wraps a nullable listener of the same ExoplayerListenerAdapter base type and passes each player,
 * media-source, DRM, decoder and rendering callback on to it. Every forwarded call runs inside
 * runSafely, so an Exception thrown by the wrapped listener is logged and swallowed rather than
 * unwinding into the code that raised the event. The proxy is the only mutable state: each
 * callback reads it at call time, and release() clears it so later callbacks do nothing. A null
 * proxy at construction has the same effect from the start. With @JvmOverloads, Java callers can
 * omit the logger and get TinyLoggerBase.INSTANCE.
 */
package com.dratemex.mobile.client.android.player

import android.net.Uri
import android.view.Surface

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.decoder.DecoderCounters
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.text.Cue
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.dratemex.android.exoplayer2.abr.AbrAnalytics
import com.dratemex.mobile.client.android.log.TinyLogger
import com.dratemex.mobile.client.android.log.TinyLoggerBase

import java.io.IOException

/**
 * Forwards listener events to a proxy listener, catching and logging any exception
 * the proxy throws so that it never reaches the caller.
 */
class SafeExoPlayerListenerAdapter @JvmOverloads constructor(
    private var proxy: ExoplayerListenerAdapter?,
    private val tinyLogger: TinyLogger = TinyLoggerBase.INSTANCE
) : ExoplayerListenerAdapter() {

    /**
     * Shared guard for every forwarding method. It catches Exception only, so an Error such as
     * OutOfMemoryError still propagates to the caller. For example, if the proxy's onCues throws
     * IllegalStateException, it is logged under TAG, onCues returns normally, and the next event
     * is still forwarded.
     */
    private fun runSafely(function: () -> Unit) {
        try {
            // The lambda reads proxy when it runs, not when it is built. A release() between two
            // events therefore takes effect on the very next event.
            function()
        } catch (e: Exception) {
            // The failure is logged and not rethrown. A maintainer who needs proxy errors to stop
            // playback must change this catch, because the caller never learns of them.
            tinyLogger.logE(TAG, "SafeExoPlayerListenerAdapter Top level event handler caught", e)
        }
    }

    override fun onAtlasMarkersChanged(markers: String) {
        // Each override below follows the same pattern. If proxy is null, the safe call skips the
        // method and nothing is logged, because no exception occurs.
        runSafely { proxy?.onAtlasMarkersChanged(markers) }
    }

    override fun onAudioDecoderInitialized(decoderName: String, initializedTimestampMs: Long, initializationDurationMs: Long) {
        runSafely { proxy?.onAudioDecoderInitialized(decoderName, initializedTimestampMs, initializationDurationMs) }
    }

    override fun onAudioDisabled(decoderCounters: DecoderCounters) {
        runSafely { proxy?.onAudioDisabled(decoderCounters) }
    }

    override fun onAudioEnabled(decoderCounters: DecoderCounters) {
        runSafely { proxy?.onAudioEnabled(decoderCounters) }
    }

    override fun onAudioInputFormatChanged(format: Format) {
        runSafely { proxy?.onAudioInputFormatChanged(format) }
    }

    override fun onAudioSessionId(audioSessionId: Int) {
        runSafely { proxy?.onAudioSessionId(audioSessionId) }
    }

    override fun onAudioSinkUnderrun(bufferSize: Int, bufferSizeMs: Long, elapsedSinceLastFeedMs: Long) {
        runSafely { proxy?.onAudioSinkUnderrun(bufferSize, bufferSizeMs, elapsedSinceLastFeedMs) }
    }

    override fun onBandwidthSample(elapsedMs: Int, bytes: Long, bitrate: Long) {
        runSafely { proxy?.onBandwidthSample(elapsedMs, bytes, bitrate) }
    }

    override fun onCues(list: List<Cue>) {
        runSafely { proxy?.onCues(list) }
    }

    /**
     * mediaPeriodId is nullable here and is passed on unchanged. The proxy must handle null
     * itself.
     */
    override fun onDownstreamFormatChanged(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, mediaLoadData: MediaSourceEventListener.MediaLoadData) {
        runSafely { proxy?.onDownstreamFormatChanged(windowIndex, mediaPeriodId, mediaLoadData) }
    }

    override fun onDrmKeysLoaded() {
        runSafely { proxy?.onDrmKeysLoaded() }
    }

    override fun onDrmKeysRemoved() {
        runSafely { proxy?.onDrmKeysRemoved() }
    }

    override fun onDrmKeysRestored() {
        runSafely { proxy?.onDrmKeysRestored() }
    }

    override fun onDrmSessionAcquired() {
        runSafely { proxy?.onDrmSessionAcquired() }
    }

    /**
     * The exception passed in is forwarded as an argument and is not logged here. Only an
     * exception the proxy throws while handling it reaches the catch in runSafely.
     */
    override fun onDrmSessionManagerError(e: Exception) {
        runSafely { proxy?.onDrmSessionManagerError(e) }
    }

    override fun onDrmSessionReleased() {
        runSafely { proxy?.onDrmSessionReleased() }
    }

    override fun onDroppedFrames(count: Int, elapsedMs: Long) {
        runSafely { proxy?.onDroppedFrames(count, elapsedMs) }
    }

    override fun onLoadCanceled(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, loadEventInfo: MediaSourceEventListener.LoadEventInfo, mediaLoadData: MediaSourceEventListener.MediaLoadData) {
        runSafely { proxy?.onLoadCanceled(windowIndex, mediaPeriodId, loadEventInfo, mediaLoadData) }
    }

    override fun onLoadCompleted(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, loadEventInfo: MediaSourceEventListener.LoadEventInfo, mediaLoadData: MediaSourceEventListener.MediaLoadData) {
        runSafely { proxy?.onLoadCompleted(windowIndex, mediaPeriodId, loadEventInfo, mediaLoadData) }
    }

    /**
     * This is one of two onLoadError overloads. This one carries the full load context and the
     * wasCanceled flag, and each overload forwards only to the proxy overload with the same
     * signature.
     */
    override fun onLoadError(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, loadEventInfo: MediaSourceEventListener.LoadEventInfo, mediaLoadData: MediaSourceEventListener.MediaLoadData, error: IOException, wasCanceled: Boolean) {
        runSafely { proxy?.onLoadError(windowIndex, mediaPeriodId, loadEventInfo, mediaLoadData, error, wasCanceled) }
    }

    /**
     * The single-argument overload is forwarded separately. An event raised through one overload
     * does not trigger the other.
     */
    override fun onLoadError(error: IOException) {
        runSafely { proxy?.onLoadError(error) }
    }

    override fun onLoadStarted(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, loadEventInfo: MediaSourceEventListener.LoadEventInfo, mediaLoadData: MediaSourceEventListener.MediaLoadData) {
        runSafely { proxy?.onLoadStarted(windowIndex, mediaPeriodId, loadEventInfo, mediaLoadData) }
    }

    override fun onLoadingChanged(isLoading: Boolean) {
        runSafely { proxy?.onLoadingChanged(isLoading) }
    }

    override fun onMediaPeriodCreated(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId) {
        runSafely { proxy?.onMediaPeriodCreated(windowIndex, mediaPeriodId) }
    }

    override fun onMediaPeriodReleased(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId) {
        runSafely { proxy?.onMediaPeriodReleased(windowIndex, mediaPeriodId) }
    }

    override fun onMetadata(metadata: Metadata) {
        runSafely { proxy?.onMetadata(metadata) }
    }

    override fun onNetworkRequestCompleted(uri: Uri, requestStartTimeMs: Long, latencyMs: Long) {
        runSafely { proxy?.onNetworkRequestCompleted(uri, requestStartTimeMs, latencyMs) }
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
        runSafely { proxy?.onPlaybackParametersChanged(playbackParameters) }
    }

    /**
     * A playback error delivered here is only forwarded. If the proxy throws while handling it,
     * that second exception is logged and the player still sees a normal return.
     */
    override fun onPlayerError(e: ExoPlaybackException) {
        runSafely { proxy?.onPlayerError(e) }
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        runSafely { proxy?.onPlayerStateChanged(playWhenReady, playbackState) }
    }

    override fun onPositionDiscontinuity(reason: Int) {
        runSafely { proxy?.onPositionDiscontinuity(reason) }
    }

    override fun onReadingStarted(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId) {
        runSafely { proxy?.onReadingStarted(windowIndex, mediaPeriodId) }
    }

    override fun onRenderedFirstFrame() {
        runSafely { proxy?.onRenderedFirstFrame() }
    }

    /**
     * This is the second onRenderedFirstFrame overload. The surface may be null and is passed on
     * unchanged. The no-argument overload above is forwarded on its own.
     */
    override fun onRenderedFirstFrame(surface: Surface?) {
        runSafely { proxy?.onRenderedFirstFrame(surface) }
    }

    override fun onRenderedFrame() {
        runSafely { proxy?.onRenderedFrame() }
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
        runSafely { proxy?.onRepeatModeChanged(repeatMode) }
    }

    override fun onSeekProcessed() {
        runSafely { proxy?.onSeekProcessed() }
    }

    override fun onSelectedTrackUpdated(abrAnalytics: AbrAnalytics) {
        runSafely { proxy?.onSelectedTrackUpdated(abrAnalytics) }
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
        runSafely { proxy?.onShuffleModeEnabledChanged(shuffleModeEnabled) }
    }

    override fun onSurfaceSizeChanged(width: Int, height: Int) {
        runSafely { proxy?.onSurfaceSizeChanged(width, height) }
    }

    /**
     * manifest is typed Any? and is passed through without a cast, so the proxy is responsible for
     * interpreting it.
     */
    override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {
        runSafely { proxy?.onTimelineChanged(timeline, manifest, reason) }
    }

    override fun onTracksChanged(trackGroupArray: TrackGroupArray, trackSelectionArray: TrackSelectionArray) {
        runSafely { proxy?.onTracksChanged(trackGroupArray, trackSelectionArray) }
    }

    override fun onUpstreamDiscarded(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId, mediaLoadData: MediaSourceEventListener.MediaLoadData) {
        runSafely { proxy?.onUpstreamDiscarded(windowIndex, mediaPeriodId, mediaLoadData) }
    }

    override fun onVideoDecoderInitialized(decoderName: String, initializedTimestampMs: Long, initializationDurationMs: Long) {
        runSafely { proxy?.onVideoDecoderInitialized(decoderName, initializedTimestampMs, initializationDurationMs) }
    }

    override fun onVideoDisabled(decoderCounters: DecoderCounters) {
        runSafely { proxy?.onVideoDisabled(decoderCounters) }
    }

    override fun onVideoEnabled(decoderCounters: DecoderCounters) {
        runSafely { proxy?.onVideoEnabled(decoderCounters) }
    }

    override fun onVideoFrameAboutToBeRendered(presentationTimeUs: Long, releaseTimeNs: Long, format: Format) {
        runSafely { proxy?.onVideoFrameAboutToBeRendered(presentationTimeUs, releaseTimeNs, format) }
    }

    override fun onVideoInputFormatChanged(format: Format) {
        runSafely { proxy?.onVideoInputFormatChanged(format) }
    }

    override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
        runSafely { proxy?.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio) }
    }

    /**
     * These two callbacks have empty bodies. They are never forwarded to the proxy and are not
     * wrapped in runSafely, so they behave the same before and after release().
     */
    override fun onLightrayEnabled(enabled: Boolean) {}
    override fun onLightrayError(reason: String?) {}

    /**
     * Drops the proxy so that no further events are forwarded.
     */
    fun release() {
        // After this, every forwarding method becomes a no-op through the safe call on proxy.
        // Nothing here restores the proxy, so a released adapter stays silent.
        proxy = null
    }

    companion object {
        /**
         * Tag passed to tinyLogger.logE for every exception caught in runSafely.
         */
        const val TAG = "SafeExoPlayerListenerAd"
    }
}
