// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.drm;

import java.util.UUID;

/** The platform's media DRM for one scheme. This host has none that can decrypt, so no session ever gets keys. */
public final class FrameworkMediaDrm {
  public final UUID uuid;

  private FrameworkMediaDrm(UUID uuid) {
    this.uuid = uuid;
  }

  public static FrameworkMediaDrm newInstance(UUID uuid) throws UnsupportedDrmException {
    if (uuid == null) {
      throw new UnsupportedDrmException("no DRM scheme");
    }
    return new FrameworkMediaDrm(uuid);
  }
}
