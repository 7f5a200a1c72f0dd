/*
 * When the player finishes preparing, stores the video duration on the placement, starts a seek to
 * position 1 and marks the placement as seeking until the seek-complete callback clears it.
 */
package com.quatador.mobile.ads.sponsoredmoments.ui;

import android.media.MediaPlayer;

public class PreparedListener implements MediaPlayer.OnPreparedListener {
    public final VideoSurfaceListener listener;
    public PreparedListener(VideoSurfaceListener listener) {
       this.listener = listener;
    }
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        listener.placement.videoDuration = mediaPlayer.getDuration();
        listener.placement.seekToVideoAd(1L);
        listener.placement.isSeeking = true;
    }
}
