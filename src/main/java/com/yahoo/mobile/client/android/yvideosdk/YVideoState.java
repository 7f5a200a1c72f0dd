/*
 * An immutable value of seven fields: the input options, the content and ad positions in
 * milliseconds, the duration, whether an ad was playing, and the mute and playing flags.
 * captureVideoState fills only the position of the stream then playing. YVideoPlayerBuilder.into
 * reads isCurrentStreamAnAd to choose which position to seek to.
 */
package com.yahoo.mobile.client.android.yvideosdk;

import com.yahoo.mobile.client.android.yvideosdk.api.data.InputOptions;

/**
 * A snapshot of a player, taken by YVideoPlayer.captureVideoState, from which
 * YVideoSdk.loadVideoWithState builds an equal player again.
 */
public class YVideoState {

    private final InputOptions inputOptions;
    private final long contentPlayPosition;
    private final long adPlayPosition;
    private final long duration;
    /**
     * Selects which of the two positions holds the captured value; the other is 0.
     */
    private final boolean currentStreamAnAd;
    private final boolean muted;
    private final boolean playing;

    public YVideoState(InputOptions inputOptions, long contentPlayPosition, long adPlayPosition,
                       long duration, boolean currentStreamAnAd, boolean muted, boolean playing) {
        this.inputOptions = inputOptions;
        this.contentPlayPosition = contentPlayPosition;
        this.adPlayPosition = adPlayPosition;
        this.duration = duration;
        this.currentStreamAnAd = currentStreamAnAd;
        this.muted = muted;
        this.playing = playing;
    }

    public InputOptions getInputOptions() {
        return inputOptions;
    }

    public long getContentPlayPosition() {
        return contentPlayPosition;
    }

    public long getAdPlayPosition() {
        return adPlayPosition;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isCurrentStreamAnAd() {
        return currentStreamAnAd;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isPlaying() {
        return playing;
    }
}
