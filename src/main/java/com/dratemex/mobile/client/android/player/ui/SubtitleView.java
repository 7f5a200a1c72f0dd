/*
 * Draws caption cues for the bound player and keeps a caption track selected. bind moves
 * playerListener from the old player to the new one and clears the shown cues in between. The
 * listener selects the first detected track when none is selected, draws each cue list the player
 * sends, and clears the cues when a CLEAR_VIDEO_SURFACE telemetry event arrives.
 */
package com.dratemex.mobile.client.android.player.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.google.android.exoplayer2.text.Cue;
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent;
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEventType;
import com.dratemex.mobile.client.android.player.MediaTrack;
import com.dratemex.mobile.client.android.player.VDMSPlayer;
import com.dratemex.mobile.client.android.player.listeners.VDMSPlayerListener;
import com.dratemex.mobile.client.android.player.ui.widget.SystemSubtitleLayout;

import java.util.List;

public class SubtitleView extends SystemSubtitleLayout implements IPlayerControl {
    public VDMSPlayer player;

    public final VDMSPlayerListener playerListener = new SubtitlePlayerListener();

    public SubtitleView(Context context) {
        this(context, null);
    }

    public SubtitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubtitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SubtitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void bind(VDMSPlayer newPlayer) {
        VDMSPlayer oldPlayer = player;
        if (oldPlayer != null) {
            oldPlayer.removeVDMSPlayerListener(playerListener);
        }

        // make sure not to render any lingering captions from previous player
        setCues(null);

        player = newPlayer;
        // A null player leaves the view unbound and blank, with no listener registered.
        if (player == null) {
            return;
        }

        player.addVDMSPlayerListener(playerListener);
    }
    @Override
    public boolean isValidPlayer(VDMSPlayer player) {
        return PlayerControlUtil.isPlayerAvailable(this, player);
    }

    @Override
    public PlayerView parentPlayerView() {
        return PlayerControlUtil.findPlayerView(this);
    }

    /**
     * Selects the first caption track when none is selected and renders the player's cues.
     */
    public class SubtitlePlayerListener extends VDMSPlayerListener.Base {
        @Override
        public void onCaptionTracksDetection(List<MediaTrack> newTracks) {
            if (newTracks == null) {
                return;
            }
            // Stops at the first selected track; if any track is already selected, the choice is
            // left alone.
            boolean selected = false;
            for (MediaTrack track : newTracks) {
                if (track.isSelected()) {
                    selected = true;
                    break;
                }
            }
            if (selected) {
                return;
            } else if (!newTracks.isEmpty()) {
                    player.updateWithMediaTrack(newTracks.get(0));
            }
        }

        @Override
        public void onEvent(TelemetryEvent event) {
            // Calls the base handler before doing this class's own work.
            super.onEvent(event);

            TelemetryEventType eventType = TelemetryEventType.fromString(event.type());
            // Types that fromString maps to null end handling here, and in the switch only
            // CLEAR_VIDEO_SURFACE has an effect.
            if (eventType == null) {
                return;
            }

            switch (eventType) {
                case CLEAR_VIDEO_SURFACE:
                    setCues(null);
                    break;
            }
        }

        @Override
        public void onCaptions(List<Cue> cues) {
            setCues(cues);
        }
    }
}
