/*
 * Holds per-video values, most of them passed through plain setters and getters, plus a few
 * derived ones. Watch time grows by elapsed-realtime gaps between calls to
 * incrementDurationWatched; the caller's flag decides whether a gap counts as ad or content time,
 * and totals are reported in whole seconds. A seek opens a scrub with onSeekStart and closes it
 * with setScrubEnd, and these two positions decide whether a scrub is pending. Stalls add up
 * through onStallComplete into a count and a total time.
 */
package com.dratemex.mobile.client.android.analytics;

import java.util.UUID;

/**
 * State of one video (one media item) inside a player session: timings, buffering, seeking and the
 * values the beacons report. The decorator keeps it up to date from the events it sees.
 */
public class VideoSession extends Session {

    /**
     * Each instance gets its own random id; the decorator's parcel constructor replaces it with
     * the saved one.
     */
    private String videoSessionId = UUID.randomUUID().toString();
    private boolean isAutoplay;
    private boolean isMuted;
    private String experienceMode;
    private long currentPositionMs;
    /**
     * Stays -1 until the decorator sets it on a content change.
     */
    private long loadTimeStartMs = -1;
    private long durationWatchedMs;
    private long adDurationWatchedMs;
    /**
     * A value of -1 means no tick has happened yet, so the next incrementDurationWatched call only
     * records the time.
     */
    private long lastWatchTickMs = -1;
    private boolean bufferInProgress;
    private boolean seekInProgress;
    private boolean seekCompleteWasCalled;
    private boolean bufferCompleteWasCalled;
    private long scrubBufferStart;
    private long scrubBufferTime;
    /**
     * Scrub positions use -1 to mean unset; isScrubEventPending reads both of them.
     */
    private long scrubStart = -1;
    private long scrubEnd = -1;
    private long singleStallTimeStartMs;
    private long totalStallTimeMs;
    private int stallCount;
    private boolean hasPopout;

    public String getVideoSessionId() {
        return videoSessionId;
    }

    public void setVideoSessionId(String videoSessionId) {
        this.videoSessionId = videoSessionId;
    }

    public boolean isAutoplay() {
        return isAutoplay;
    }

    public void setAutoplay(boolean autoplay) {
        isAutoplay = autoplay;
    }

    public void setIsMuted(boolean muted) {
        isMuted = muted;
    }

    /** "0" when muted, "1" otherwise, as the beacons send the sound state. */
    public String getMuteLevel() {
        return isMuted ? "0" : "1";
    }

    public String getExperienceMode() {
        return experienceMode;
    }

    public void setExperienceMode(String experienceMode) {
        this.experienceMode = experienceMode;
    }

    public long getCurrentPositionMs() {
        return currentPositionMs;
    }

    public void setCurrentPositionMs(long currentPositionMs) {
        this.currentPositionMs = currentPositionMs;
    }

    public long getLoadTimeStartMs() {
        return loadTimeStartMs;
    }

    public void setLoadTimeStartMs(long loadTimeStartMs) {
        this.loadTimeStartMs = loadTimeStartMs;
    }

    /**
     * Adds the time since the previous call to the content or ad watch time. The first call only
     * starts the clock.
     */
    public void incrementDurationWatched(boolean isPlayingAd) {
        long now = android.os.SystemClock.elapsedRealtime();
        // For example, ticks at 1000 ms and 1250 ms with isPlayingAd false add 250 ms to content
        // time, and 1250 becomes the new base.
        if (lastWatchTickMs >= 0) {
            long delta = now - lastWatchTickMs;
            if (isPlayingAd) {
                adDurationWatchedMs += delta;
            } else {
                durationWatchedMs += delta;
            }
        }
        lastWatchTickMs = now;
    }

    public long getDurationWatchedSecs() {
        // Integer division drops the remainder, so 2999 ms is reported as 2 seconds.
        return durationWatchedMs / 1000;
    }

    public long getAdDurationWatchedSecs() {
        return adDurationWatchedMs / 1000;
    }

    public boolean isBufferInProgress() {
        return bufferInProgress;
    }

    public void setBufferInProgress(boolean bufferInProgress) {
        this.bufferInProgress = bufferInProgress;
    }

    public boolean isSeekInProgress() {
        return seekInProgress;
    }

    public void setSeekInProgress(boolean seekInProgress) {
        this.seekInProgress = seekInProgress;
    }

    public boolean getSeekCompleteWasCalled() {
        return seekCompleteWasCalled;
    }

    public void setSeekCompleteWasCalled(boolean seekCompleteWasCalled) {
        this.seekCompleteWasCalled = seekCompleteWasCalled;
    }

    public boolean getBufferCompleteWasCalled() {
        return bufferCompleteWasCalled;
    }

    public void setBufferCompleteWasCalled(boolean bufferCompleteWasCalled) {
        this.bufferCompleteWasCalled = bufferCompleteWasCalled;
    }

    public long getScrubBufferStart() {
        return scrubBufferStart;
    }

    public void setScrubBufferStart(long scrubBufferStart) {
        this.scrubBufferStart = scrubBufferStart;
    }

    public long getScrubBufferTime() {
        return scrubBufferTime;
    }

    public void setScrubBufferTime(long scrubBufferTime) {
        this.scrubBufferTime = scrubBufferTime;
    }

    /** A seek started: a scrub event is pending until setScrubEnd. */
    public void onSeekStart(long seekStartPositionMs) {
        // Clears the completion flags and the scrub end so that nothing from an earlier seek
        // carries over.
        seekInProgress = true;
        seekCompleteWasCalled = false;
        bufferCompleteWasCalled = false;
        scrubStart = seekStartPositionMs;
        scrubEnd = -1;
    }

    public void setScrubEnd(long scrubEndPositionMs) {
        scrubEnd = scrubEndPositionMs;
    }

    public long getScrubStart() {
        return scrubStart;
    }

    public long getScrubEnd() {
        return scrubEnd;
    }

    public boolean isScrubEventPending() {
        // True from onSeekStart until setScrubEnd stores a non-negative end. For example,
        // onSeekStart(30000) makes this true, and setScrubEnd(45000) then makes it false. Before
        // any seek, the -1 start makes it false.
        return scrubStart >= 0 && scrubEnd < 0;
    }

    public long getSingleStallTimeStartMs() {
        return singleStallTimeStartMs;
    }

    public void setSingleStallTimeStartMs(long singleStallTimeStartMs) {
        this.singleStallTimeStartMs = singleStallTimeStartMs;
    }

    public void onStallComplete(long stallDurationMs) {
        // Every call counts as one stall, even when the duration is zero.
        stallCount++;
        totalStallTimeMs += stallDurationMs;
    }

    public int getStallCount() {
        return stallCount;
    }

    public long getTotalStallTimeMs() {
        return totalStallTimeMs;
    }

    public boolean hasPopout() {
        return hasPopout;
    }

    public void setHasPopout(boolean hasPopout) {
        this.hasPopout = hasPopout;
    }
}
