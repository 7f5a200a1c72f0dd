// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.source;

import java.io.IOException;

/** Progressive media (one file). */
public final class ExtractorMediaSource {
  private ExtractorMediaSource() {}

  /** Told when a load fails. */
  @Deprecated
  public interface EventListener {
    void onLoadError(IOException error);
  }
}
