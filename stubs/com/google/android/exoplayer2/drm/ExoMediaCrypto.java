// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.drm;

/** The crypto object a DRM session decrypts with. */
public interface ExoMediaCrypto {
}
