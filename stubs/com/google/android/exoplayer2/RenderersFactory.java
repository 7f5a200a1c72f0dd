// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2;

/** Makes the renderers of a player. */
public interface RenderersFactory {
  Renderer[] createRenderers();
}
