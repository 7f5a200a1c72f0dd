// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.text;

/** Renders captions to its output. */
public class TextRenderer {
  @Deprecated
  public interface Output extends TextOutput {}
}
