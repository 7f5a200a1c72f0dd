// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2;

import java.io.IOException;

/** Media that cannot be parsed. */
public class ParserException extends IOException {
  public ParserException(String message) {
    super(message);
  }
}
