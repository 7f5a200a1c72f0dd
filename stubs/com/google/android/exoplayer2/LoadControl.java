// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2;

/** Decides how much media the player buffers, and when it may start playing. */
public interface LoadControl {
  void onPrepared();

  void onStopped();

  void onReleased();

  long getBackBufferDurationUs();

  boolean retainBackBufferFromKeyframe();

  boolean shouldContinueLoading(long bufferedDurationUs, float playbackSpeed);

  boolean shouldStartPlayback(long bufferedDurationUs, float playbackSpeed, boolean rebuffering);
}
