// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.text;

import java.util.List;

public interface TextOutput {
  void onCues(List<Cue> cues);
}
