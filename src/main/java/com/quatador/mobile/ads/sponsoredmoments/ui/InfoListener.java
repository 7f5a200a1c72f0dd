/*
 * Hides the listener's container once the media player reports that video rendering has started,
 * so the container covers the surface only until frames appear.
 */
package com.quatador.mobile.ads.sponsoredmoments.ui;

import android.media.MediaPlayer;
import android.view.View;

public class InfoListener implements MediaPlayer.OnInfoListener {
    public final VideoSurfaceListener listener;
    public InfoListener(VideoSurfaceListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            listener.container.setVisibility(View.GONE);
            // True marks this info code as handled; every other code returns false.
            return true;
        }
        return false;
    }
}
