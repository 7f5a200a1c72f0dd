// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.drm;

/** Crypto of the platform's media DRM. */
public final class FrameworkMediaCrypto implements ExoMediaCrypto {
}
