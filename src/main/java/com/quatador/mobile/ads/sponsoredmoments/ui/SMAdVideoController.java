/*
 * Mutes or unmutes the placement's video by setting both channels of its current MediaPlayer to 0
 * or 1; when the placement has no player yet, the call does nothing.
 */
package com.quatador.mobile.ads.sponsoredmoments.ui;

import android.media.MediaPlayer;

/**
 * Sound control of the placement's video ad player.
 */
public class SMAdVideoController {
    private final SMAdPlacement placement;

    public SMAdVideoController(SMAdPlacement placement) {
        this.placement = placement;
    }

    public void mute() {
        setVolume(0f);
    }

    public void unmute() {
        setVolume(1f);
    }

    private void setVolume(float volume) {
        MediaPlayer player = placement.mediaPlayer;
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }
}
