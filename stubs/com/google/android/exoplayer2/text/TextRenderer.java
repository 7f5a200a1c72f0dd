// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.text;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Renderer;

import java.util.Collections;

/**
 * Renders captions to its output, on the output's looper. This host has no subtitle decoder, so
 * no cue is ever decoded: rendering clears the output's cues once.
 */
public class TextRenderer implements Renderer {
  @Deprecated
  public interface Output extends TextOutput {}

  private final TextOutput output;
  private final Handler outputHandler;
  private boolean cleared;

  public TextRenderer(TextOutput output, Looper outputLooper) {
    this.output = output;
    this.outputHandler = new Handler(outputLooper);
  }

  @Override
  public int getTrackType() {
    return C.TRACK_TYPE_TEXT;
  }

  public void render(long positionUs, long elapsedRealtimeUs) throws ExoPlaybackException {
    if (!cleared) {
      cleared = true;
      outputHandler.post(() -> output.onCues(Collections.emptyList()));
    }
  }

  public boolean isEnded() {
    return false;
  }
}
