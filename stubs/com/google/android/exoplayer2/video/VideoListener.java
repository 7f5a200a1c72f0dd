// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.video;

/** Told of the video's size and of the frames shown. */
public interface VideoListener {
  default void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {}

  default void onSurfaceSizeChanged(int width, int height) {}

  default void onRenderedFirstFrame() {}

  /** Every frame shown, not only the first. */
  default void onRenderedFrame() {}
}
