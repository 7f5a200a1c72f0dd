// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.drm;

/** The device has no media DRM for the scheme asked for. */
public final class UnsupportedDrmException extends Exception {
  public UnsupportedDrmException(String message) {
    super(message);
  }
}
