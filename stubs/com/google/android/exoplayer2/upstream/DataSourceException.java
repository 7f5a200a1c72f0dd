// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public class DataSourceException extends IOException {
  /** The position read from lies beyond the end of the resource. */
  public static final int POSITION_OUT_OF_RANGE = 0;

  public final int reason;

  public DataSourceException(int reason) {
    this.reason = reason;
  }
}
