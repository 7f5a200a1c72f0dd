// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2;

import androidx.annotation.Nullable;

/** What one track of a stream holds: its id, bitrate, picture size and language. */
public final class Format {
  /** A value that is not set or not known. */
  public static final int NO_VALUE = -1;

  @Nullable public final String id;
  public final int bitrate;
  public final int width;
  public final int height;
  @Nullable public final String language;
  /** The track's MIME type (video/..., audio/..., text/...), or null when not known. */
  @Nullable public final String sampleMimeType;

  public Format(@Nullable String id, int bitrate, int width, int height, @Nullable String language) {
    this(id, null, bitrate, width, height, language);
  }

  public Format(@Nullable String id, @Nullable String sampleMimeType, int bitrate, int width, int height,
      @Nullable String language) {
    this.id = id;
    this.sampleMimeType = sampleMimeType;
    this.bitrate = bitrate;
    this.width = width;
    this.height = height;
    this.language = language;
  }

  @Override
  public String toString() {
    return "Format(" + id + ", " + sampleMimeType + ", " + bitrate + ", [" + width + ", " + height + "], " + language + ")";
  }
}
