// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.text;

import androidx.annotation.Nullable;

/** One caption to show: its text. */
public class Cue {
  @Nullable public final CharSequence text;

  public Cue(@Nullable CharSequence text) {
    this.text = text;
  }
}
