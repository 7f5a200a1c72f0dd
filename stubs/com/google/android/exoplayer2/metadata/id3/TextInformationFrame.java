// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.metadata.id3;

import androidx.annotation.Nullable;

/** A text information ID3 frame (TXXX and the like). */
public final class TextInformationFrame extends Id3Frame {
  @Nullable public final String description;
  public final String value;

  public TextInformationFrame(String id, @Nullable String description, String value) {
    super(id);
    this.description = description;
    this.value = value;
  }
}
