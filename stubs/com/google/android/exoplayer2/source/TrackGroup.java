// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import java.util.Arrays;

/** Tracks of one piece of content that the player may switch between (e.g. video bitrates). */
public final class TrackGroup {
  public final int length;
  private final Format[] formats;

  public TrackGroup(Format... formats) {
    this.formats = formats;
    this.length = formats.length;
  }

  public Format getFormat(int index) {
    return formats[index];
  }

  public int indexOf(Format format) {
    for (int i = 0; i < formats.length; i++) {
      if (format == formats[i]) return i;
    }
    return C.INDEX_UNSET;
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof TrackGroup && Arrays.equals(formats, ((TrackGroup) obj).formats);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(formats);
  }
}
