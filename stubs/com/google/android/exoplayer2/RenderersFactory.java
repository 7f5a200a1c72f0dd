// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2;

import android.os.Handler;

import com.google.android.exoplayer2.text.TextOutput;

/** Makes the renderers of a player; text renderers send their cues to the given output. */
public interface RenderersFactory {
  Renderer[] createRenderers(Handler eventHandler, TextOutput textRendererOutput);
}
