// Stand-in for the Open Measurement (OMID) partner SDK build com.iab.omid.library.verizonmedia,
// which no registry serves.
// Reports the video events of a session (start, quartiles, pause, volume...).
package com.iab.omid.library.verizonmedia.adsession.video;

import com.iab.omid.library.verizonmedia.adsession.AdSession;

public final class VideoEvents {
    private final AdSession adSession;

    private VideoEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    public static VideoEvents createVideoEvents(AdSession adSession) {
        if (adSession == null) {
            throw new IllegalArgumentException("ad session is required");
        }
        return new VideoEvents(adSession);
    }

    private void record(String event) {
        adSession.recordEvent(event);
    }

    public void start(float duration, float videoPlayerVolume) {
        if (duration <= 0) {
            throw new IllegalArgumentException("duration must be positive");
        }
        record("start duration=" + duration + " volume=" + videoPlayerVolume);
    }

    public void firstQuartile() {
        record("firstQuartile");
    }

    public void midpoint() {
        record("midpoint");
    }

    public void thirdQuartile() {
        record("thirdQuartile");
    }

    public void complete() {
        record("complete");
    }

    public void pause() {
        record("pause");
    }

    public void resume() {
        record("resume");
    }

    public void bufferStart() {
        record("bufferStart");
    }

    public void bufferFinish() {
        record("bufferFinish");
    }

    public void skipped() {
        record("skipped");
    }

    /**
     * No volume is checked here or in start, while the OMID SDK rejects a volume outside 0 to 1.
     */
    public void volumeChange(float videoPlayerVolume) {
        record("volumeChange " + videoPlayerVolume);
    }

    public void playerStateChange(PlayerState playerState) {
        record("playerStateChange " + playerState);
    }

    public void adUserInteraction(InteractionType interactionType) {
        record("adUserInteraction " + interactionType);
    }
}
