// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.drm;

public interface DefaultDrmSessionEventListener {
  default void onDrmSessionAcquired() {}

  default void onDrmKeysLoaded() {}

  default void onDrmSessionManagerError(Exception error) {}

  default void onDrmKeysRestored() {}

  default void onDrmKeysRemoved() {}

  default void onDrmSessionReleased() {}
}
