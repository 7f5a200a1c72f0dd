package com.dratemex.mobile.client.android.player.ui;

import androidx.annotation.Nullable;

import com.dratemex.mobile.client.android.analytics.events.playerui.AudioStreamLanguageChangeEvent;
import com.dratemex.mobile.client.android.analytics.events.playerui.ChromeToggleEvent;
import com.dratemex.mobile.client.android.analytics.events.playerui.PlaybackScrubEvent;
import com.dratemex.mobile.client.android.analytics.events.playerui.PlaybackSkipEvent;
import com.dratemex.mobile.client.android.analytics.events.playerui.ScrubEventType;
import com.dratemex.mobile.client.android.analytics.events.playerui.VolumeChangeEvent;
import com.dratemex.mobile.client.android.player.VDMSPlayer;

import java.util.concurrent.TimeUnit;

/** Logs what the user does with the player's controls as telemetry events of the player. */
public class UiTelemetryManager {

    public void logPlaybackScrub(@Nullable VDMSPlayer player, long loadTimeMs, long scrubBeginMs, long scrubEndMs,
                                 ScrubEventType scrubEventType) {
        if (player != null) {
            player.logEvent(new PlaybackScrubEvent(loadTimeMs, scrubBeginMs, scrubEndMs,
                    player.getDurationWatchedMs(), scrubEventType));
        }
    }

    public void logVolumeChange(@Nullable VDMSPlayer player, int volumeBegin, int volumeEnd) {
        if (player != null) {
            player.logEvent(new VolumeChangeEvent(volumeBegin, volumeEnd, positionSecs(player)));
        }
    }

    public void logPlaybackSkip(@Nullable VDMSPlayer player, long skipAmountMs) {
        if (player != null) {
            player.logEvent(new PlaybackSkipEvent(skipAmountMs));
        }
    }

    public void logChromeToggle(@Nullable VDMSPlayer player, boolean isChromeHidden) {
        if (player != null) {
            player.logEvent(new ChromeToggleEvent(isChromeHidden, positionSecs(player)));
        }
    }

    public void logAudioStreamLanguageChange(@Nullable VDMSPlayer player, String oldLanguage, String newLanguage) {
        if (player != null) {
            player.logEvent(new AudioStreamLanguageChangeEvent(oldLanguage, newLanguage, positionSecs(player)));
        }
    }

    private static long positionSecs(VDMSPlayer player) {
        return TimeUnit.MILLISECONDS.toSeconds(player.getCurrentPositionMs());
    }
}
