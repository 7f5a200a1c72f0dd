// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2;

/** Playback speed and pitch. */
public final class PlaybackParameters {
  public static final PlaybackParameters DEFAULT = new PlaybackParameters(1f, 1f);

  public final float speed;
  public final float pitch;

  public PlaybackParameters(float speed, float pitch) {
    this.speed = speed;
    this.pitch = pitch;
  }

  public PlaybackParameters(float speed) {
    this(speed, 1f);
  }
}
