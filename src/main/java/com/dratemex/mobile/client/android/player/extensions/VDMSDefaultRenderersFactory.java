/*
 * Builds the player's renderers through ExoPlayer's DefaultRenderersFactory, passing it the
 * context and extension renderer mode, and keeps the DRM session manager and player configuration
 * it was given in public final fields.
 */
package com.dratemex.mobile.client.android.player.extensions;

import android.content.Context;

import com.dratemex.mobile.client.android.player.PlayerConfig;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;

/** The renderers of the player's engine, made with the player's DRM session manager and configuration. */
public class VDMSDefaultRenderersFactory extends DefaultRenderersFactory {
    public final DrmSessionManager<FrameworkMediaCrypto> drmSessionManager;
    public final PlayerConfig playerConfig;

    /**
     * Both stored values are kept exactly as passed, null included, and being final they cannot be
     * swapped later; a different manager or configuration needs a new factory.
     */
    public VDMSDefaultRenderersFactory(Context context, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
                                       int extensionRendererMode, PlayerConfig playerConfig) {
        super(context, extensionRendererMode);
        this.drmSessionManager = drmSessionManager;
        this.playerConfig = playerConfig;
    }
}
