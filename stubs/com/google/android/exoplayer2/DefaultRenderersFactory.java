// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2;

import android.content.Context;

/** One renderer each for video, audio, text and metadata. */
public class DefaultRenderersFactory implements RenderersFactory {
  public static final int EXTENSION_RENDERER_MODE_OFF = 0;
  public static final int EXTENSION_RENDERER_MODE_ON = 1;
  public static final int EXTENSION_RENDERER_MODE_PREFER = 2;

  protected final Context context;
  protected final int extensionRendererMode;

  public DefaultRenderersFactory(Context context) {
    this(context, EXTENSION_RENDERER_MODE_OFF);
  }

  public DefaultRenderersFactory(Context context, int extensionRendererMode) {
    this.context = context;
    this.extensionRendererMode = extensionRendererMode;
  }

  @Override
  public Renderer[] createRenderers() {
    return new Renderer[] {
        () -> C.TRACK_TYPE_VIDEO, () -> C.TRACK_TYPE_AUDIO, () -> C.TRACK_TYPE_TEXT, () -> C.TRACK_TYPE_METADATA
    };
  }
}
