// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2;

/** A seek to a window the timeline does not have. */
public final class IllegalSeekPositionException extends IllegalStateException {
  public final Timeline timeline;
  public final int windowIndex;
  public final long positionMs;

  public IllegalSeekPositionException(Timeline timeline, int windowIndex, long positionMs) {
    super("window " + windowIndex + " of " + timeline.getWindowCount());
    this.timeline = timeline;
    this.windowIndex = windowIndex;
    this.positionMs = positionMs;
  }
}
