// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.drm;

import android.os.Looper;

/** Hands out DRM sessions for protected content. */
public interface DrmSessionManager<T extends ExoMediaCrypto> {
  boolean canAcquireSession(DrmInitData drmInitData);

  DrmSession<T> acquireSession(Looper playbackLooper, DrmInitData drmInitData);

  void releaseSession(DrmSession<T> drmSession);

  void releaseAllSessions();
}
