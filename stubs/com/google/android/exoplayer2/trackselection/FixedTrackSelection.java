// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.trackselection;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.source.TrackGroup;

/** Always the one track it was made with. */
public final class FixedTrackSelection extends BaseTrackSelection {

  /** Makes fixed selections of a definition's first track. */
  public static final class Factory {
    /** The factory's method, as the shrinker merged it into a static helper. */
    public static TrackSelection createTrackSelection(Factory factory, TrackSelection.Definition definition) {
      return new FixedTrackSelection(definition.group, definition.tracks[0]);
    }
  }

  public FixedTrackSelection(TrackGroup group, int track) {
    super(group, track);
  }

  @Override
  public int getSelectedIndex() {
    return 0;
  }

  @Override
  public int getSelectionReason() {
    return SELECTION_REASON_INITIAL;
  }

  @Nullable
  @Override
  public Object getSelectionData() {
    return null;
  }

  @Override
  public void updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long availableDurationUs) {}
}
