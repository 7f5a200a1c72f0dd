// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.mediacodec;

/** Queries of the device's codecs. */
public final class MediaCodecUtil {
  private MediaCodecUtil() {}

  /** The device's codec list could not be read. */
  public static class DecoderQueryException extends Exception {
    public DecoderQueryException(Throwable cause) {
      super(cause);
    }
  }
}
