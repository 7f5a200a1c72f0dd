// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.mediacodec;

/** A renderer that decodes with the device's codecs. */
public final class MediaCodecRenderer {
  private MediaCodecRenderer() {}

  /** No decoder could be set up for a format. */
  public static class DecoderInitializationException extends Exception {
    public final String mimeType;
    public final String decoderName;
    /** Whether the format needed a secure (DRM) decoder. */
    public final boolean secureDecoderRequired;

    public DecoderInitializationException(String mimeType, String decoderName, boolean secureDecoderRequired,
        Throwable cause) {
      super("Decoder init failed: " + decoderName + ", " + mimeType, cause);
      this.mimeType = mimeType;
      this.decoderName = decoderName;
      this.secureDecoderRequired = secureDecoderRequired;
    }
  }
}
