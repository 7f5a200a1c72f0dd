// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2;

import androidx.annotation.Nullable;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/** A player: its states and what it tells its listeners. */
public interface Player {
  int STATE_IDLE = 1;
  int STATE_BUFFERING = 2;
  int STATE_READY = 3;
  int STATE_ENDED = 4;

  int REPEAT_MODE_OFF = 0;
  int REPEAT_MODE_ONE = 1;
  int REPEAT_MODE_ALL = 2;

  int DISCONTINUITY_REASON_PERIOD_TRANSITION = 0;
  int DISCONTINUITY_REASON_SEEK = 1;
  int DISCONTINUITY_REASON_SEEK_ADJUSTMENT = 2;
  int DISCONTINUITY_REASON_AD_INSERTION = 3;
  int DISCONTINUITY_REASON_INTERNAL = 4;

  int TIMELINE_CHANGE_REASON_PREPARED = 0;
  int TIMELINE_CHANGE_REASON_RESET = 1;
  int TIMELINE_CHANGE_REASON_DYNAMIC = 2;

  interface EventListener {
    default void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {}

    default void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {}

    default void onLoadingChanged(boolean isLoading) {}

    default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {}

    default void onRepeatModeChanged(int repeatMode) {}

    default void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}

    default void onPlayerError(ExoPlaybackException error) {}

    default void onPositionDiscontinuity(int reason) {}

    default void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}

    default void onSeekProcessed() {}
  }

  void addListener(EventListener listener);

  void removeListener(EventListener listener);

  int getPlaybackState();

  @Nullable
  ExoPlaybackException getPlaybackError();

  void setPlayWhenReady(boolean playWhenReady);

  boolean getPlayWhenReady();

  void setRepeatMode(int repeatMode);

  int getRepeatMode();

  void seekToDefaultPosition(int windowIndex);

  void seekTo(long positionMs);

  void seekTo(int windowIndex, long positionMs);

  void setPlaybackParameters(@Nullable PlaybackParameters playbackParameters);

  PlaybackParameters getPlaybackParameters();

  void stop();

  void stop(boolean reset);

  void release();

  int getRendererCount();

  int getRendererType(int index);

  TrackGroupArray getCurrentTrackGroups();

  TrackSelectionArray getCurrentTrackSelections();

  @Nullable
  Object getCurrentManifest();

  Timeline getCurrentTimeline();

  int getCurrentPeriodIndex();

  int getCurrentWindowIndex();

  int getNextWindowIndex();

  int getPreviousWindowIndex();

  long getDuration();

  long getCurrentPosition();

  long getBufferedPosition();

  boolean isCurrentWindowDynamic();

  boolean isPlayingAd();

  int getCurrentAdGroupIndex();

  int getCurrentAdIndexInAdGroup();

  long getContentDuration();

  long getContentPosition();
}
