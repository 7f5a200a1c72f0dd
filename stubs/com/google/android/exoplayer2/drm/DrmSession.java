// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.drm;

/** One acquired DRM session. */
public interface DrmSession<T extends ExoMediaCrypto> {
  int STATE_ERROR = 1;
  int STATE_OPENED = 3;
  int STATE_OPENED_WITH_KEYS = 4;

  int getState();
}
