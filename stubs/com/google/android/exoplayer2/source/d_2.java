// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.source;

import androidx.annotation.Nullable;

/** MediaSource's default getTag(), merged by the shrinker into a static helper: a source has no tag unless it sets one. */
public final class d_2 {
  private d_2() {}

  @Nullable
  public static Object a(MediaSource mediaSource) {
    return null;
  }
}
