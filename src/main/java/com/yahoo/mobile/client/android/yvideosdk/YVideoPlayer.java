/*
 * Wraps one toolbox as the app's player, and every call forwards to it: the toolbox holds the
 * engine, the status and the presentation, so the player keeps no state of its own. The
 * constructor registers the player with its toolbox, which then passes the player to listener
 * callbacks. Window state and control visibility go through the toolbox's current presentation.
 * Without one, window state falls back to windowed and the control calls do nothing.
 * captureVideoState packs the toolbox's current values into a YVideoState from which the player
 * can be rebuilt.
 */
package com.yahoo.mobile.client.android.yvideosdk;

import androidx.annotation.Nullable;

import com.yahoo.mobile.client.android.yvideosdk.callback.YVideoListener;
import com.yahoo.mobile.client.android.yvideosdk.ui.presentation.VideoPresentation;

/**
 * The app's handle on one video: playback, mute, position, controls and the presentation (inline or
 * fullscreen) that shows it. Everything runs through its toolbox.
 */
public class YVideoPlayer {

    /**
     * These are the values of getPlaybackStatus and of YVideoListener.onPlaybackStatusChanged. The
     * toolbox sets them from the engine's playback events, and only STATUS_ERROR is reported again
     * when it repeats.
     */
    public static final int STATUS_ERROR = -1;
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_PREPARING = 1;
    public static final int STATUS_PREPARED = 2;
    public static final int STATUS_PLAYING = 3;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_COMPLETED = 6;
    public static final int STATUS_INITIALIZING = 7;

    public enum WindowState {
        WINDOWED,
        FULLSCREEN
    }

    private final YVideoToolboxWithActivity toolbox;

    public YVideoPlayer(YVideoToolboxWithActivity toolbox) {
        this.toolbox = toolbox;
        // The toolbox skips its listener callbacks while it has no player, so this registration is
        // what makes them fire.
        toolbox.setPlayer(this);
    }

    public YVideoToolboxWithActivity getToolbox() {
        return toolbox;
    }

    public VideoPresentation getPresentation() {
        return toolbox.getPresentation();
    }

    public WindowState getWindowState() {
        VideoPresentation presentation = getPresentation();
        return presentation == null ? WindowState.WINDOWED : presentation.getWindowState();
    }

    public void setVideoListener(@Nullable YVideoListener listener) {
        toolbox.setVideoListener(listener);
    }

    public int getPlaybackStatus() {
        return toolbox.getPlaybackStatus();
    }

    public void loadVideo() {
        toolbox.loadVideo();
    }

    public void play() {
        toolbox.play();
    }

    public void pause() {
        toolbox.pause();
    }

    public void mute() {
        toolbox.setMuted(true);
    }

    public void unmute() {
        toolbox.setMuted(false);
    }

    public long getDuration() {
        return toolbox.getDuration();
    }

    public long getPlaybackPosition() {
        return toolbox.getCurrentPosition();
    }

    public void setPlaybackPosition(long positionMs) {
        toolbox.seek(positionMs);
    }

    /**
     * "live" for a live stream, else "video".
     */
    public String getContentType() {
        return toolbox.isLive() ? "live" : "video";
    }

    public void showPlayerControls() {
        VideoPresentation presentation = getPresentation();
        if (presentation != null) {
            presentation.setControlsVisible(true);
        }
    }

    public void hidePlayerControls() {
        VideoPresentation presentation = getPresentation();
        if (presentation != null) {
            presentation.setControlsVisible(false);
        }
    }

    /**
     * Snapshot from which YVideoSdk.loadVideoWithState builds this video again.
     */
    public YVideoState captureVideoState() {
        boolean ad = toolbox.isPlayingAd();
        long position = toolbox.getCurrentPosition();
        // Only the stream now playing has a position, so it goes into either the content slot or
        // the ad slot and the other is 0. For example, an ad at 4000 ms gives content 0 and ad
        // 4000.
        return new YVideoState(toolbox.getInputOptions(), ad ? 0 : position, ad ? position : 0,
                toolbox.getDuration(), ad, toolbox.getIsMuted(), toolbox.isPlaying());
    }
}
