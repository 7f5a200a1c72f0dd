package com.dratemex.mobile.client.android.player.ui.gl360videosurface;

import android.content.Context;

import com.dratemex.mobile.client.android.player.ui.TextureViewPlaybackSurface;

/**
 * The playback surface of 360 video. No GL sphere renderer is built here: the video is shown flat
 * on a texture view, as the plain stand-in for the 360 renderer.
 */
public class GL360PlaybackSurface extends TextureViewPlaybackSurface {
    public GL360PlaybackSurface(Context context) {
        super(context);
    }
}
