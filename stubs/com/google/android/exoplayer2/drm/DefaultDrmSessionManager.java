// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.drm;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Opens DRM sessions for content of its scheme. The host's media DRM cannot decrypt, so a session
 * opens without keys and the listener is told of the error.
 */
public class DefaultDrmSessionManager<T extends ExoMediaCrypto> implements DrmSessionManager<T> {
  private final UUID uuid;
  private final Handler eventHandler;
  private final DefaultDrmSessionEventListener eventListener;
  private final List<DrmSession<T>> sessions = new ArrayList<>();

  public DefaultDrmSessionManager(UUID uuid, FrameworkMediaDrm mediaDrm, HttpMediaDrmCallback callback,
      @Nullable HashMap<String, String> optionalKeyRequestParameters, Handler eventHandler,
      DefaultDrmSessionEventListener eventListener, boolean multiSession, int initialDrmRequestRetryCount,
      boolean playClearSamplesWithoutKeys) {
    this.uuid = uuid;
    this.eventHandler = eventHandler;
    this.eventListener = eventListener;
  }

  @Override
  public boolean canAcquireSession(DrmInitData drmInitData) {
    return drmInitData != null && uuid.equals(drmInitData.schemeUuid);
  }

  @Override
  public DrmSession<T> acquireSession(Looper playbackLooper, DrmInitData drmInitData) {
    DrmSession<T> session = () -> DrmSession.STATE_ERROR;
    sessions.add(session);
    if (eventHandler != null && eventListener != null) {
      eventHandler.post(() -> {
        eventListener.onDrmSessionAcquired();
        eventListener.onDrmSessionManagerError(new IllegalStateException("no media DRM on this host"));
      });
    }
    return session;
  }

  @Override
  public void releaseSession(DrmSession<T> drmSession) {
    if (sessions.remove(drmSession) && eventHandler != null && eventListener != null) {
      eventHandler.post(eventListener::onDrmSessionReleased);
    }
  }

  @Override
  public void releaseAllSessions() {
    sessions.clear();
  }
}
