// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.source;

import java.io.IOException;

/** The playback position fell behind the live window of a live stream. */
public final class BehindLiveWindowException extends IOException {
  public BehindLiveWindowException() {
    super();
  }
}
