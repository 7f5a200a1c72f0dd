// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.text.TextRenderer;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.video.VideoFrameMetadataListener;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The player. It has no decoders here: it prepares the media source, learns its timeline and
 * tracks, selects tracks, and moves the playback position along the clock while it plays, window
 * after window, through buffering, ready and ended, telling its listeners as real playback would.
 * A period's unplayed ad group at its start (a preroll) plays first, ad by ad, from the source's ad periods.
 * Each tick while it plays, the selected video track's frame at the position goes to the frame metadata listener.
 */
public class SimpleExoPlayer implements ExoPlayer, MediaSource.SourceInfoRefreshListener,
    TrackSelector.InvalidationListener {
  private static final long TICK_MS = 100;

  private final Handler handler;
  private final Renderer[] renderers;
  private final int[] rendererTrackTypes;
  private final TrackSelector trackSelector;
  private final LoadControl loadControl;
  @Nullable private final BandwidthMeter bandwidthMeter;
  private final DefaultAllocator allocator = new DefaultAllocator(64 * 1024);

  private final CopyOnWriteArraySet<Player.EventListener> listeners = new CopyOnWriteArraySet<>();
  private final CopyOnWriteArraySet<VideoListener> videoListeners = new CopyOnWriteArraySet<>();
  private final CopyOnWriteArraySet<VideoRendererEventListener> videoDebugListeners = new CopyOnWriteArraySet<>();
  private final CopyOnWriteArraySet<MetadataOutput> metadataOutputs = new CopyOnWriteArraySet<>();
  private final CopyOnWriteArraySet<TextOutput> textOutputs = new CopyOnWriteArraySet<>();
  @Nullable private VideoFrameMetadataListener videoFrameMetadataListener;

  @Nullable private MediaSource mediaSource;
  private Timeline timeline = Timeline.EMPTY;
  @Nullable private Object manifest;
  private int playbackState = STATE_IDLE;
  private boolean playWhenReady;
  private int repeatMode = REPEAT_MODE_OFF;
  private PlaybackParameters playbackParameters = PlaybackParameters.DEFAULT;
  @Nullable private ExoPlaybackException playbackError;
  private float volume = 1f;
  @Nullable private Surface surface;
  private boolean renderedFirstFrame;

  private int windowIndex;
  private long basePositionMs;
  private long baseRealtimeMs;
  private int adGroupIndex = C.INDEX_UNSET;
  private int adIndexInAdGroup = C.INDEX_UNSET;
  @Nullable private Object playedPrerollUid;

  @Nullable private MediaPeriod period;
  private TrackGroupArray trackGroups = TrackGroupArray.EMPTY;
  private TrackSelectionArray trackSelections;

  private final Runnable tick = this::doTick;

  /**
   * The context and the DRM session manager are not used, and the factory is handed only the
   * handler and a text output; ExoPlayer passes the DRM session manager and its own video, audio,
   * text and metadata listeners to the renderers factory, so its renderers can decrypt and report
   * events.
   */
  public SimpleExoPlayer(Context context, RenderersFactory renderersFactory, TrackSelector trackSelector,
      LoadControl loadControl, @Nullable BandwidthMeter bandwidthMeter,
      @Nullable DrmSessionManager<FrameworkMediaCrypto> drmSessionManager, Looper looper) {
    this.handler = new Handler(looper);
    this.renderers = renderersFactory.createRenderers(handler, cues -> {
      for (TextOutput output : textOutputs) {
        output.onCues(cues);
      }
    });
    this.rendererTrackTypes = new int[renderers.length];
    for (int i = 0; i < renderers.length; i++) {
      rendererTrackTypes[i] = renderers[i].getTrackType();
    }
    this.trackSelections = new TrackSelectionArray(new TrackSelection[renderers.length]);
    this.trackSelector = trackSelector;
    this.loadControl = loadControl;
    this.bandwidthMeter = bandwidthMeter;
    trackSelector.init(this);
  }

  // Listeners.

  @Override
  public void addListener(Player.EventListener listener) {
    if (listener != null) listeners.add(listener);
  }

  @Override
  public void removeListener(Player.EventListener listener) {
    listeners.remove(listener);
  }

  public void addVideoListener(VideoListener listener) {
    videoListeners.add(listener);
  }

  public void removeVideoListener(VideoListener listener) {
    videoListeners.remove(listener);
  }

  /**
   * Listeners added here and through addMetadataOutput are kept but never called anywhere in this
   * stub, whereas ExoPlayer forwards its video renderer's decoder events and its metadata
   * renderer's output to them.
   */
  public void addVideoDebugListener(VideoRendererEventListener listener) {
    videoDebugListeners.add(listener);
  }

  public void removeVideoDebugListener(VideoRendererEventListener listener) {
    videoDebugListeners.remove(listener);
  }

  public void addMetadataOutput(MetadataOutput output) {
    metadataOutputs.add(output);
  }

  public void removeMetadataOutput(MetadataOutput output) {
    metadataOutputs.remove(output);
  }

  public void addTextOutput(TextOutput output) {
    textOutputs.add(output);
  }

  public void removeTextOutput(TextOutput output) {
    textOutputs.remove(output);
  }

  public void setVideoFrameMetadataListener(VideoFrameMetadataListener listener) {
    videoFrameMetadataListener = listener;
  }

  public void clearVideoFrameMetadataListener(VideoFrameMetadataListener listener) {
    if (videoFrameMetadataListener == listener) videoFrameMetadataListener = null;
  }

  // Surfaces and volume.

  public void setVideoSurface(@Nullable Surface surface) {
    this.surface = surface;
    maybeRenderFirstFrame();
  }

  public void clearVideoSurface() {
    surface = null;
  }

  public void clearVideoSurface(Surface surface) {
    if (this.surface == surface) this.surface = null;
  }

  /**
   * The holder's surface is read once and no callback is added to the holder, so later creation or
   * destruction of that surface is not noticed; ExoPlayer registers a SurfaceHolder.Callback and
   * follows the surface as it changes.
   */
  public void setVideoSurfaceHolder(@Nullable SurfaceHolder holder) {
    setVideoSurface(holder == null ? null : holder.getSurface());
  }

  public void clearVideoSurfaceHolder(SurfaceHolder holder) {
    if (holder != null) clearVideoSurface(holder.getSurface());
  }

  public void setVideoSurfaceView(@Nullable SurfaceView surfaceView) {
    setVideoSurfaceHolder(surfaceView == null ? null : surfaceView.getHolder());
  }

  public void clearVideoSurfaceView(SurfaceView surfaceView) {
    if (surfaceView != null) clearVideoSurfaceHolder(surfaceView.getHolder());
  }

  /**
   * No SurfaceTextureListener is set on the view, so a texture that becomes available after this
   * call is never used and the surface stays null; ExoPlayer listens to the view and attaches its
   * texture when it appears.
   */
  public void setVideoTextureView(@Nullable TextureView textureView) {
    if (textureView != null && textureView.getSurfaceTexture() != null) {
      setVideoSurface(new Surface(textureView.getSurfaceTexture()));
    } else {
      setVideoSurface(null);
    }
  }

  /**
   * The argument is ignored and the surface is cleared whatever view is passed, even null or a
   * view that was never set; ExoPlayer clears only when the given view is the one currently set.
   */
  public void clearVideoTextureView(TextureView textureView) {
    surface = null;
  }

  @Nullable
  public Surface getVideoSurface() {
    return surface;
  }

  public void setVolume(float volume) {
    this.volume = Math.max(0f, Math.min(1f, volume));
  }

  public float getVolume() {
    return volume;
  }

  // Preparing.

  @Override
  public void prepare(MediaSource mediaSource) {
    prepare(mediaSource, true, true);
  }

  @Override
  public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
    releaseMediaSource();
    playbackError = null;
    adGroupIndex = adIndexInAdGroup = C.INDEX_UNSET;
    if (resetPosition) {
      windowIndex = 0;
      basePositionMs = 0;
      playedPrerollUid = null;
    }
    if (resetState) {
      timeline = Timeline.EMPTY;
      manifest = null;
    }
    this.mediaSource = mediaSource;
    renderedFirstFrame = false;
    setPlaybackState(STATE_BUFFERING);
    TransferListener transferListener = bandwidthMeter == null ? null : bandwidthMeter.getTransferListener();
    mediaSource.prepareSource(this, transferListener);
    scheduleTick();
  }

  @Override
  public void onSourceInfoRefreshed(MediaSource source, Timeline timeline, @Nullable Object manifest) {
    if (source != mediaSource) {
      return;
    }
    boolean first = this.timeline.isEmpty();
    this.timeline = timeline;
    this.manifest = manifest;
    for (Player.EventListener listener : listeners) {
      listener.onTimelineChanged(timeline, manifest,
          first ? TIMELINE_CHANGE_REASON_PREPARED : TIMELINE_CHANGE_REASON_DYNAMIC);
    }
    if (!timeline.isEmpty() && windowIndex >= timeline.getWindowCount()) {
      windowIndex = timeline.getWindowCount() - 1;
    }
    maybePreparePeriod();
  }

  @Override
  public void onTrackSelectionsInvalidated() {
    if (period != null) {
      selectTracks();
    }
  }

  /** Once the current window's length is known, its period is loaded and its tracks selected. */
  private void maybePreparePeriod() {
    if (timeline.isEmpty() || mediaSource == null || playbackState == STATE_IDLE) {
      return;
    }
    Timeline.Window window = timeline.getWindow(windowIndex, new Timeline.Window());
    boolean known = window.durationUs != C.TIME_UNSET || window.isSeekable;
    if (!known) {
      return;
    }
    if (period == null) {
      Timeline.Period timelinePeriod = timeline.getPeriod(window.firstPeriodIndex, new Timeline.Period(), true);
      if (!isPlayingAd() && basePositionMs == 0 && !timelinePeriod.uid.equals(playedPrerollUid)
          && timelinePeriod.getAdGroupCount() > 0 && timelinePeriod.getAdGroupTimeUs(0) == 0
          && !timelinePeriod.hasPlayedAdGroup(0) && timelinePeriod.getAdCountInAdGroup(0) > 0) {
        adGroupIndex = 0;
        adIndexInAdGroup = 0;
        for (Player.EventListener listener : listeners) { // the move into the ad is told, as after an ad
          listener.onPositionDiscontinuity(DISCONTINUITY_REASON_AD_INSERTION);
        }
      }
      if (isPlayingAd() && timelinePeriod.getAdDurationUs(adGroupIndex, adIndexInAdGroup) == C.TIME_UNSET) {
        return; // the ad's media is still loading
      }
      period = mediaSource.createPeriod(new MediaSource.MediaPeriodId(timelinePeriod.uid, adGroupIndex,
          adIndexInAdGroup, C.INDEX_UNSET), allocator, C.msToUs(basePositionMs));
      trackGroups = period.getTrackGroups();
      selectTracks();
      loadControl.onPrepared();
    }
    if (playbackState == STATE_BUFFERING) {
      rebase();
      setPlaybackState(STATE_READY);
      maybeRenderFirstFrame();
    }
  }

  private void selectTracks() {
    trackSelections = trackSelector.selectTracks(rendererTrackTypes, trackGroups);
    for (Player.EventListener listener : listeners) {
      listener.onTracksChanged(trackGroups, trackSelections);
    }
  }

  private void releasePeriod() {
    if (period != null && mediaSource != null) {
      mediaSource.releasePeriod(period);
    }
    period = null;
    trackGroups = TrackGroupArray.EMPTY;
    trackSelections = new TrackSelectionArray(new TrackSelection[renderers.length]);
  }

  private void releaseMediaSource() {
    releasePeriod();
    if (mediaSource != null) {
      mediaSource.releaseSource(this);
      mediaSource = null;
    }
  }

  private void maybeRenderFirstFrame() {
    if (!renderedFirstFrame && surface != null && playbackState == STATE_READY
        && selectionOfType(C.TRACK_TYPE_VIDEO) != null) {
      renderedFirstFrame = true;
      TrackSelection video = selectionOfType(C.TRACK_TYPE_VIDEO);
      Format format = video.getSelectedFormat();
      for (VideoListener listener : videoListeners) {
        if (format.width > 0 && format.height > 0) {
          // The size comes from the selected format as soon as a surface and a ready video
          // selection exist, with a fixed rotation of 0 and pixel ratio of 1f; ExoPlayer reports
          // the size and values of the frames its decoder actually outputs.
          listener.onVideoSizeChanged(format.width, format.height, 0, 1f);
        }
        listener.onRenderedFirstFrame();
      }
    }
  }

  @Nullable
  private TrackSelection selectionOfType(int trackType) {
    for (int i = 0; i < renderers.length && i < trackSelections.length; i++) {
      if (rendererTrackTypes[i] == trackType && trackSelections.get(i) != null) {
        return trackSelections.get(i);
      }
    }
    return null;
  }

  // Playing.

  private void setPlaybackState(int state) {
    if (playbackState != state) {
      playbackState = state;
      for (Player.EventListener listener : listeners) {
        listener.onPlayerStateChanged(playWhenReady, state);
      }
    }
  }

  private boolean isAdvancing() {
    return playWhenReady && playbackState == STATE_READY;
  }

  /** Fixes the position reached so far as the new starting point of the clock. */
  private void rebase() {
    basePositionMs = getCurrentPosition();
    baseRealtimeMs = SystemClock.elapsedRealtime();
  }

  @Override
  public void setPlayWhenReady(boolean playWhenReady) {
    if (this.playWhenReady != playWhenReady) {
      rebase();
      this.playWhenReady = playWhenReady;
      for (Player.EventListener listener : listeners) {
        listener.onPlayerStateChanged(playWhenReady, playbackState);
      }
      scheduleTick();
    }
  }

  @Override
  public boolean getPlayWhenReady() {
    return playWhenReady;
  }

  @Override
  public void setRepeatMode(int repeatMode) {
    if (this.repeatMode != repeatMode) {
      this.repeatMode = repeatMode;
      for (Player.EventListener listener : listeners) {
        listener.onRepeatModeChanged(repeatMode);
      }
    }
  }

  @Override
  public int getRepeatMode() {
    return repeatMode;
  }

  @Override
  public void setPlaybackParameters(@Nullable PlaybackParameters playbackParameters) {
    rebase();
    this.playbackParameters = playbackParameters == null ? PlaybackParameters.DEFAULT : playbackParameters;
    for (Player.EventListener listener : listeners) {
      listener.onPlaybackParametersChanged(this.playbackParameters);
    }
  }

  @Override
  public PlaybackParameters getPlaybackParameters() {
    return playbackParameters;
  }

  @Override
  public void seekToDefaultPosition(int windowIndex) {
    // Position 0 is used instead of the window's defaultPositionUs, so a live or dynamic window
    // starts at its beginning; ExoPlayer seeks to the window's default position here. seekTo
    // likewise maps C.TIME_UNSET, which is negative, to 0 through the Math.max.
    seekTo(windowIndex, 0);
  }

  @Override
  public void seekTo(long positionMs) {
    seekTo(windowIndex, positionMs);
  }

  @Override
  public void seekTo(int windowIndex, long positionMs) {
    if (!timeline.isEmpty() && (windowIndex < 0 || windowIndex >= timeline.getWindowCount())) {
      throw new IllegalSeekPositionException(timeline, windowIndex, positionMs);
    }
    boolean windowChanged = windowIndex != this.windowIndex;
    this.windowIndex = windowIndex;
    basePositionMs = Math.max(0, positionMs);
    baseRealtimeMs = SystemClock.elapsedRealtime();
    if (windowChanged) {
      releasePeriod();
      adGroupIndex = adIndexInAdGroup = C.INDEX_UNSET;
    }
    if (playbackState == STATE_ENDED || (windowChanged && playbackState == STATE_READY)) {
      setPlaybackState(STATE_BUFFERING);
    }
    for (Player.EventListener listener : listeners) {
      listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
    }
    maybePreparePeriod();
    for (Player.EventListener listener : listeners) {
      listener.onSeekProcessed();
    }
    scheduleTick();
  }

  @Override
  public void stop() {
    stop(false);
  }

  @Override
  public void stop(boolean reset) {
    rebase();
    handler.removeCallbacks(tick);
    releaseMediaSource();
    adGroupIndex = adIndexInAdGroup = C.INDEX_UNSET;
    loadControl.onStopped();
    if (reset) {
      timeline = Timeline.EMPTY;
      manifest = null;
      windowIndex = 0;
      basePositionMs = 0;
      playbackError = null;
      for (Player.EventListener listener : listeners) {
        listener.onTimelineChanged(timeline, null, TIMELINE_CHANGE_REASON_RESET);
      }
    }
    setPlaybackState(STATE_IDLE);
  }

  @Override
  public void release() {
    handler.removeCallbacks(tick);
    releaseMediaSource();
    loadControl.onReleased();
    playbackState = STATE_IDLE;
    listeners.clear();
    videoListeners.clear();
    videoDebugListeners.clear();
    metadataOutputs.clear();
    textOutputs.clear();
  }

  private void scheduleTick() {
    handler.removeCallbacks(tick);
    if (playbackState == STATE_BUFFERING || isAdvancing()) {
      handler.postDelayed(tick, TICK_MS);
    }
  }

  private void doTick() {
    if (mediaSource != null && playbackState == STATE_BUFFERING) {
      try {
        mediaSource.maybeThrowSourceInfoRefreshError();
      } catch (IOException e) {
        fail(ExoPlaybackException.createForSource(e));
        return;
      }
    }
    if (playbackState == STATE_READY) {
      renderText();
    }
    if (isAdvancing()) {
      renderFrame();
      long durationMs = getDuration();
      if (durationMs != C.TIME_UNSET && getCurrentPosition() >= durationMs) {
        if (isPlayingAd()) {
          onAdEnded();
        } else {
          onWindowEnded();
        }
      }
    }
    scheduleTick();
  }

  private void renderText() {
    long positionUs = C.msToUs(getCurrentPosition());
    for (Renderer renderer : renderers) {
      if (renderer instanceof TextRenderer) {
        try {
          ((TextRenderer) renderer).render(positionUs, C.msToUs(SystemClock.elapsedRealtime()));
        } catch (ExoPlaybackException e) {
          fail(e);
          return;
        }
      }
    }
  }

  /** While it plays, the video frame at the position is the one about to be shown (one a tick). */
  private void renderFrame() {
    TrackSelection video = selectionOfType(C.TRACK_TYPE_VIDEO);
    if (videoFrameMetadataListener != null && video != null) {
      videoFrameMetadataListener.onVideoFrameAboutToBeRendered(C.msToUs(getCurrentPosition()), System.nanoTime(),
          video.getSelectedFormat());
    }
  }

  private void onWindowEnded() {
    int next = getNextWindowIndex();
    if (repeatMode == REPEAT_MODE_ONE) {
      next = windowIndex;
    }
    if (next == C.INDEX_UNSET) {
      basePositionMs = getDuration();
      baseRealtimeMs = SystemClock.elapsedRealtime();
      setPlaybackState(STATE_ENDED);
      return;
    }
    boolean windowChanged = next != windowIndex;
    windowIndex = next;
    basePositionMs = 0;
    baseRealtimeMs = SystemClock.elapsedRealtime();
    if (windowChanged) {
      releasePeriod();
      setPlaybackState(STATE_BUFFERING);
    }
    for (Player.EventListener listener : listeners) {
      listener.onPositionDiscontinuity(DISCONTINUITY_REASON_PERIOD_TRANSITION);
    }
    maybePreparePeriod();
  }

  /** The next ad of the group plays, or after the last one the content from its start. */
  private void onAdEnded() {
    Timeline.Period timelinePeriod = timeline.getPeriod(getCurrentPeriodIndex(), new Timeline.Period(), true);
    releasePeriod();
    if (adIndexInAdGroup + 1 < timelinePeriod.getAdCountInAdGroup(adGroupIndex)) {
      adIndexInAdGroup++;
    } else {
      playedPrerollUid = timelinePeriod.uid;
      adGroupIndex = adIndexInAdGroup = C.INDEX_UNSET;
    }
    basePositionMs = 0;
    baseRealtimeMs = SystemClock.elapsedRealtime();
    setPlaybackState(STATE_BUFFERING);
    for (Player.EventListener listener : listeners) {
      listener.onPositionDiscontinuity(DISCONTINUITY_REASON_AD_INSERTION);
    }
    maybePreparePeriod();
  }

  private void fail(ExoPlaybackException error) {
    playbackError = error;
    handler.removeCallbacks(tick);
    for (Player.EventListener listener : listeners) {
      listener.onPlayerError(error);
    }
    setPlaybackState(STATE_IDLE);
  }

  // State.

  @Override
  public int getPlaybackState() {
    return playbackState;
  }

  @Nullable
  @Override
  public ExoPlaybackException getPlaybackError() {
    return playbackError;
  }

  @Override
  public int getRendererCount() {
    return renderers.length;
  }

  @Override
  public int getRendererType(int index) {
    return rendererTrackTypes[index];
  }

  @Override
  public TrackGroupArray getCurrentTrackGroups() {
    return trackGroups;
  }

  @Override
  public TrackSelectionArray getCurrentTrackSelections() {
    return trackSelections;
  }

  @Nullable
  @Override
  public Object getCurrentManifest() {
    return manifest;
  }

  @Override
  public Timeline getCurrentTimeline() {
    return timeline;
  }

  @Override
  public int getCurrentPeriodIndex() {
    // Always the window's first period, so a window of several periods reports its first
    // throughout; ExoPlayer reports the period that is actually playing.
    return timeline.isEmpty() ? 0 : timeline.getWindow(windowIndex, new Timeline.Window()).firstPeriodIndex;
  }

  @Override
  public int getCurrentWindowIndex() {
    return windowIndex;
  }

  @Override
  public int getNextWindowIndex() {
    if (timeline.isEmpty()) return C.INDEX_UNSET;
    if (windowIndex + 1 < timeline.getWindowCount()) return windowIndex + 1;
    return repeatMode == REPEAT_MODE_ALL ? 0 : C.INDEX_UNSET;
  }

  @Override
  public int getPreviousWindowIndex() {
    if (timeline.isEmpty()) return C.INDEX_UNSET;
    if (windowIndex > 0) return windowIndex - 1;
    return repeatMode == REPEAT_MODE_ALL ? timeline.getWindowCount() - 1 : C.INDEX_UNSET;
  }

  @Override
  public long getDuration() {
    if (timeline.isEmpty()) return C.TIME_UNSET;
    if (isPlayingAd()) {
      return C.usToMs(timeline.getPeriod(getCurrentPeriodIndex(), new Timeline.Period())
          .getAdDurationUs(adGroupIndex, adIndexInAdGroup));
    }
    return timeline.getWindow(windowIndex, new Timeline.Window()).getDurationMs();
  }

  @Override
  public long getCurrentPosition() {
    long position = basePositionMs;
    if (isAdvancing()) {
      position += (long) ((SystemClock.elapsedRealtime() - baseRealtimeMs) * playbackParameters.speed);
    }
    long durationMs = getDuration();
    return durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
  }

  @Override
  public long getBufferedPosition() {
    // Once a period exists the whole known duration counts as buffered, for example 30000 ms at
    // once for a 30 s window; ExoPlayer reports how far its loading has reached.
    if (period == null) return getCurrentPosition();
    long durationMs = getDuration();
    return durationMs == C.TIME_UNSET ? getCurrentPosition() : durationMs;
  }

  @Override
  public boolean isCurrentWindowDynamic() {
    return !timeline.isEmpty() && timeline.getWindow(windowIndex, new Timeline.Window()).isDynamic;
  }

  @Override
  public boolean isPlayingAd() {
    return adGroupIndex != C.INDEX_UNSET;
  }

  @Override
  public int getCurrentAdGroupIndex() {
    return adGroupIndex;
  }

  @Override
  public int getCurrentAdIndexInAdGroup() {
    return adIndexInAdGroup;
  }

  @Override
  public long getContentDuration() {
    return timeline.isEmpty() ? C.TIME_UNSET : timeline.getWindow(windowIndex, new Timeline.Window()).getDurationMs();
  }

  /** During a preroll the content waits at its start. */
  @Override
  public long getContentPosition() {
    return isPlayingAd() ? 0 : getCurrentPosition();
  }
}
