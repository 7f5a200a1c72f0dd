// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.trackselection;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.source.TrackGroupArray;

/** Picks, for each renderer of a player, the tracks it plays out of the groups the media offers. */
public abstract class TrackSelector {
  /** The player, told when the selections must be made again. */
  public interface InvalidationListener {
    void onTrackSelectionsInvalidated();
  }

  @Nullable private InvalidationListener listener;

  public final void init(InvalidationListener listener) {
    this.listener = listener;
  }

  /** @param rendererTrackTypes the track type of each renderer, in the player's order */
  public abstract TrackSelectionArray selectTracks(int[] rendererTrackTypes, TrackGroupArray trackGroups);

  protected final void invalidate() {
    if (listener != null) {
      listener.onTrackSelectionsInvalidated();
    }
  }
}
