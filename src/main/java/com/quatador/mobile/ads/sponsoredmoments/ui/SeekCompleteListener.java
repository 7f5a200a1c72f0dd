/*
 * Ends each seek on the placement's player: records a position and clears isSeeking.
 */
package com.quatador.mobile.ads.sponsoredmoments.ui;

import android.media.MediaPlayer;

public class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
    public final VideoSurfaceListener listener;
    public SeekCompleteListener(VideoSurfaceListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        // While lastSeekPosition is 1 or less, a completion beyond 1 is stored there; after that,
        // completions set playbackPosition. E.g. player at 4000 sets lastSeekPosition to 4000; a
        // later seek to 6000 sets playbackPosition to 6000.
        if (listener.placement.lastSeekPosition > 1L) {
            listener.placement.playbackPosition = Math.abs(mediaPlayer.getCurrentPosition());
        } else if (mediaPlayer.getCurrentPosition() > 1L) {
            listener.placement.lastSeekPosition = mediaPlayer.getCurrentPosition();
        }
        listener.placement.isSeeking = false;
    }
}
