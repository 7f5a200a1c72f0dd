// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

/** A player of media sources. */
public interface ExoPlayer extends Player {
  void prepare(MediaSource mediaSource);

  void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState);
}
