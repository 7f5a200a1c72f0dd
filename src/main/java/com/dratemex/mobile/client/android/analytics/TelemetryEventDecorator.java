/*
 * Sits between the event sources and the broadcaster. onEvent first updates the current video
 * session and the active flag from the event's kind, then stamps the event with both sessions and
 * forwards it. A ContentChangedEvent starts a fresh VideoSession, so every later event carries the
 * new session id. Callers also report when buffering starts and ends and send bit-rate samples;
 * these are kept as values that can be read back. Only the player session, the video session id
 * and the active flag survive parceling, and the broadcaster has to be set again after restoring.
 */
package com.dratemex.mobile.client.android.analytics;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.dratemex.mobile.client.android.analytics.events.player.ContentChangedEvent;
import com.dratemex.mobile.client.android.analytics.events.player.NotInPopoutEvent;
import com.dratemex.mobile.client.android.analytics.events.player.PlayRequestedEvent;
import com.dratemex.mobile.client.android.analytics.events.player.PlayerReleasedEvent;
import com.dratemex.mobile.client.android.analytics.events.player.PopoutBeginEvent;
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent;
import com.dratemex.mobile.client.android.analytics.events.player.VideoProgressEvent;
import com.dratemex.mobile.client.android.analytics.events.player.VolumeChangedEvent;
import com.dratemex.mobile.client.android.analytics.events.playerui.ExperienceUpdateEvent;
import com.dratemex.mobile.client.android.log.Breadcrumbing;

/**
 * Stamps each event with the player session and the current video session, keeps the sessions up
 * to date from the events, and hands the event on to the broadcaster.
 */
public class TelemetryEventDecorator implements TelemetryListener, Parcelable, Breadcrumbing {

    /**
     * This is null after restoring from a parcel until setTelemetryEventBroadcaster is called;
     * until then onEvent still updates the sessions but forwards nothing.
     */
    private TelemetryEventBroadcaster telemetryEventBroadcaster;
    private PlayerSession playerSession = new PlayerSession();
    private VideoSession videoSession = new VideoSession();
    private boolean sessionActive;
    private long bitRateSampleBytes;
    private long bitRateSampleDurationMs;
    private int lastBitRateMbps;
    /**
     * A value of -1 means no buffering period is open; onBufferComplete adds time only while this
     * holds a start time.
     */
    private long bufferStartMs = -1;
    private long totalBufferMs;

    public TelemetryEventDecorator(TelemetryEventBroadcaster telemetryEventBroadcaster) {
        this.telemetryEventBroadcaster = telemetryEventBroadcaster;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: player session, video session
     * id, then active flag. The restored video session is a new one that keeps only the saved id.
     */
    protected TelemetryEventDecorator(Parcel in) {
        playerSession = in.readParcelable(PlayerSession.class.getClassLoader());
        if (playerSession == null) {
            playerSession = new PlayerSession();
        }
        videoSession.setVideoSessionId(in.readString());
        sessionActive = in.readByte() != 0;
    }

    public void setTelemetryEventBroadcaster(TelemetryEventBroadcaster telemetryEventBroadcaster) {
        this.telemetryEventBroadcaster = telemetryEventBroadcaster;
    }

    public PlayerSession getPlayerSession() {
        return playerSession;
    }

    public VideoSession getVideoSession() {
        return videoSession;
    }

    public boolean isSessionActive() {
        return sessionActive;
    }

    @Override
    public void onEvent(@NonNull TelemetryEvent event) {
        // Each event takes at most one branch. A content change keeps only the autoplay choice of
        // the old video session; everything else, including the id, starts new.
        if (event instanceof ContentChangedEvent) {
            boolean autoplay = videoSession.isAutoplay();
            videoSession = new VideoSession();
            videoSession.setAutoplay(autoplay);
            videoSession.setLoadTimeStartMs(SystemClock.elapsedRealtime());
            sessionActive = true;
        } else if (event instanceof PlayRequestedEvent) {
            sessionActive = true;
        } else if (event instanceof PlayerReleasedEvent) {
            sessionActive = false;
        } else if (event instanceof VolumeChangedEvent) {
            // The session counts as muted only when the final volume is exactly 0f. A volume of
            // 0.0 gives mute level "0", while 0.01 counts as unmuted.
            videoSession.setIsMuted(((VolumeChangedEvent) event).getVolumeEnd() == 0f);
        } else if (event instanceof ExperienceUpdateEvent) {
            videoSession.setExperienceMode(((ExperienceUpdateEvent) event).getExperienceMode());
        } else if (event instanceof PopoutBeginEvent) {
            videoSession.setHasPopout(true);
        } else if (event instanceof NotInPopoutEvent) {
            videoSession.setHasPopout(false);
        } else if (event instanceof VideoProgressEvent) {
            videoSession.setCurrentPositionMs(((VideoProgressEvent) event).getCurrentPositionMs());
        }
        // Stamping happens after the updates above, so a ContentChangedEvent already carries the
        // new video session.
        event.setPlayerSession(playerSession);
        event.setVideoSession(videoSession);
        if (telemetryEventBroadcaster != null) {
            telemetryEventBroadcaster.onEvent(event);
        }
    }

    /**
     * Only the latest sample is kept, overwriting the previous one; the bit rate is returned
     * unchanged by getLastBitRateMbps.
     */
    public void onBitRateSample(long previousCumulativeBytes, long previousMeasuredTransferDuration,
                                int bitRateMbps, long accumulatedMeasuredTransferDuration) {
        bitRateSampleBytes = previousCumulativeBytes;
        bitRateSampleDurationMs = accumulatedMeasuredTransferDuration;
        lastBitRateMbps = bitRateMbps;
    }

    public int getLastBitRateMbps() {
        return lastBitRateMbps;
    }

    public void onBufferStart() {
        bufferStartMs = SystemClock.elapsedRealtime();
    }

    public void onBufferComplete() {
        // A completion with no open start is ignored, and the start is reset so a repeated
        // completion adds nothing. For example, a start at 5000 ms and a completion at 7500 ms add
        // 2500 ms to the total.
        if (bufferStartMs >= 0) {
            totalBufferMs += SystemClock.elapsedRealtime() - bufferStartMs;
            bufferStartMs = -1;
        }
    }

    public long getTotalBufferMs() {
        return totalBufferMs;
    }

    /**
     * Resets the per-video state but keeps the player session and the last bit-rate sample. Unlike
     * a content change, this does not carry over autoplay.
     */
    public void clear() {
        videoSession = new VideoSession();
        sessionActive = false;
        bufferStartMs = -1;
        totalBufferMs = 0;
    }

    @NonNull
    @Override
    public String getBreadcrumb() {
        return "TelemetryEventDecorator: " + playerSession.getBreadcrumb()
                + " videoSession: " + videoSession.getVideoSessionId();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(playerSession, flags);
        dest.writeString(videoSession.getVideoSessionId());
        dest.writeByte((byte) (sessionActive ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TelemetryEventDecorator> CREATOR = new Creator<TelemetryEventDecorator>() {
        @Override
        public TelemetryEventDecorator createFromParcel(Parcel in) {
            return new TelemetryEventDecorator(in);
        }

        @Override
        public TelemetryEventDecorator[] newArray(int size) {
            return new TelemetryEventDecorator[size];
        }
    };
}
