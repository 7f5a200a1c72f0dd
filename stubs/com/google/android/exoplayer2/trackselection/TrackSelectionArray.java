// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.trackselection;

import androidx.annotation.Nullable;

/** One track selection (or none) per renderer. */
public final class TrackSelectionArray {
  public final int length;
  private final TrackSelection[] trackSelections;

  public TrackSelectionArray(TrackSelection... trackSelections) {
    this.trackSelections = trackSelections;
    this.length = trackSelections.length;
  }

  @Nullable
  public TrackSelection get(int index) {
    return trackSelections[index];
  }

  public TrackSelection[] getAll() {
    return trackSelections.clone();
  }
}
