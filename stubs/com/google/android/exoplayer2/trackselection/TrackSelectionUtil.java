// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.trackselection;

/** Helpers for making track selections. */
public final class TrackSelectionUtil {
  private TrackSelectionUtil() {}

  /** Makes an adaptive selection for a definition. */
  public interface AdaptiveTrackSelectionFactory {
    TrackSelection createAdaptiveTrackSelection(TrackSelection.Definition definition);
  }
}
