// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2;

/** Renders the media of one track type (video, audio, text, metadata). */
public interface Renderer {
  int getTrackType();
}
