// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.metadata.id3;

import com.google.android.exoplayer2.metadata.Metadata;

/** One ID3 frame, by its four-letter id. */
public abstract class Id3Frame implements Metadata.Entry {
  public final String id;

  public Id3Frame(String id) {
    this.id = id;
  }
}
