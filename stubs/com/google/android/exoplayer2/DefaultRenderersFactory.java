// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.text.TextRenderer;

import java.util.ArrayList;

/** One renderer each for video, audio, text and metadata; subclasses may build other text renderers. */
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
  public Renderer[] createRenderers(Handler eventHandler, TextOutput textRendererOutput) {
    ArrayList<Renderer> renderers = new ArrayList<>();
    // The renderers built here only report their track type and decode nothing; the stored
    // extension renderer mode is never read, unlike the library, which adds extension renderers
    // when the mode is on or preferred.
    renderers.add(() -> C.TRACK_TYPE_VIDEO);
    renderers.add(() -> C.TRACK_TYPE_AUDIO);
    buildTextRenderers(context, textRendererOutput, eventHandler.getLooper(), extensionRendererMode, renderers);
    renderers.add(() -> C.TRACK_TYPE_METADATA);
    return renderers.toArray(new Renderer[0]);
  }

  public void buildTextRenderers(Context context, TextOutput output, Looper outputLooper, int extensionRendererMode,
      ArrayList<Renderer> out) {
    out.add(new TextRenderer(output, outputLooper));
  }
}
