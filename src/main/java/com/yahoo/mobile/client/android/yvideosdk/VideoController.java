package com.yahoo.mobile.client.android.yvideosdk;

/**
 * Playback controls and video facts that a toolbox offers to its callers.
 */
public interface VideoController {

    void play();

    void pause();

    void seek(long positionMs);

    boolean isPlaying();

    boolean getIsMuted();

    void setMuted(boolean muted);

    long getCurrentPosition();

    long getDuration();

    int getVideoWidth();

    int getVideoHeight();

    /**
     * Marks this video as the one the user chose; it then plays alone.
     */
    void setIsActive(boolean active);
}
