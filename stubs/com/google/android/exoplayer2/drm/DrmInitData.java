// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.drm;

import java.util.UUID;

/** The DRM scheme a stream's content is protected with. */
public final class DrmInitData {
  public final UUID schemeUuid;

  public DrmInitData(UUID schemeUuid) {
    this.schemeUuid = schemeUuid;
  }
}
