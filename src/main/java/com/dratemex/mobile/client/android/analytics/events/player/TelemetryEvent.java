package com.dratemex.mobile.client.android.analytics.events.player;

import com.dratemex.mobile.client.android.analytics.PlayerSession;
import com.dratemex.mobile.client.android.analytics.VideoSession;

/**
 * Base of all player telemetry events. Session, playlist position, live and ad state are not
 * constructor arguments. They stay at zero, false or null until the setters run.
 */
public abstract class TelemetryEvent {

    /**
     * Current position in the current playlist.
     */
    private int currentPlaylistPosition;

    private PlayerSession playerSession;

    /**
     * Whether the media content is live
     */
    private boolean isLive;

    /**
     * True if an ad is being played, false otherwise.
     */
    private boolean isPlayingAd;

    /**
     * Raw playback position in milliseconds.
     */
    private long rawCurrentPositionMs;

    /**
     * The video session in which this event was triggered.
     */
    private VideoSession videoSession;

    /**
     * Returns the string form of this event's {@link TelemetryEventType}.
     */
    public abstract String type();

    /**
     * Invokes
     * {@link AnalyticsCollector#processTelemetryEvent(PlayerRequestedEvent)}
     * or
     * {@link AnalyticsCollector#processTelemetryEvent(VideoBitrateChangedEvent)}
     * or other similar methods on the {@link AnalyticsCollector} that know how to process this
     * subclass.
     *
     * @param analyticsCollector The analytics collector.
     */
    public abstract void processTelemetryEvent(AnalyticsCollector analyticsCollector);

    public int getCurrentPlaylistPosition() {
        return currentPlaylistPosition;
    }

    public PlayerSession getPlayerSession() {
        return playerSession;
    }

    /**
     * Holds 0 until setRawCurrentPositionMs is called.
     */
    public long getRawCurrentPositionMs() {
        return rawCurrentPositionMs;
    }

    /**
     * Returns null if setVideoSession was never called.
     */
    public VideoSession getVideoSession() {
        return videoSession;
    }

    public boolean isLive() {
        return isLive;
    }

    public boolean isPlayingAd() {
        return isPlayingAd;
    }

    public void setCurrentPlaylistPosition(int currentPlaylistPosition) {
        this.currentPlaylistPosition = currentPlaylistPosition;
    }

    public void setLive(boolean live) {
        isLive = live;
    }

    public void setPlayerSession(PlayerSession playerSession) {
        this.playerSession = playerSession;
    }

    public void setPlayingAd(boolean playingAd) {
        isPlayingAd = playingAd;
    }

    public void setRawCurrentPositionMs(long rawCurrentPositionMs) {
        this.rawCurrentPositionMs = rawCurrentPositionMs;
    }

    public void setVideoSession(VideoSession videoSession) {
        this.videoSession = videoSession;
    }

    /**
     * Null sessions print as " - " instead of failing. isLive and currentPlaylistPosition are not
     * included.
     */
    @Override
    public String toString() {
        return getClass().getSimpleName() + " Session {" +
                "playerSession=" + (this.playerSession == null ? " - " : this.playerSession.getPlayerSessionId()) +
                ", videoSession=" + (this.videoSession == null ? " - " : this.videoSession.getVideoSessionId()) +
                ", isPlayingAd=" + this.isPlayingAd +
                ", rawCurrentPositionMs=" + this.rawCurrentPositionMs +
                '}';
    }
}
