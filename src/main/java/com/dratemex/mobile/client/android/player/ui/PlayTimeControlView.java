package com.dratemex.mobile.client.android.player.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.dratemex.mobile.client.android.player.VDMSPlayer;
import com.dratemex.mobile.client.android.player.listeners.PlaybackPlayTimeChangedListener;

/** A text control showing a time of the bound player's playback, updated as the play time changes. */
public abstract class PlayTimeControlView extends AppCompatTextView implements IPlayerControl {
    @Nullable
    public VDMSPlayer player;
    public final PlaybackPlayTimeChangedListener playTimeChangedListener = new PlaybackPlayTimeChangedListener() {
        @Override
        public void onPlayTimeChanged(long currentPositionMs, long durationMs) {
            setPlaybackText(currentPositionMs, durationMs);
        }
    };

    public PlayTimeControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bind(@Nullable VDMSPlayer player) {
        if (this.player != null) {
            this.player.removePlaybackPlayTimeChangedListener(playTimeChangedListener);
        }
        this.player = player;
        if (player != null) {
            player.addPlaybackPlayTimeChangedListener(playTimeChangedListener);
            setPlaybackText(player.getCurrentPositionMs(), player.getDurationMs());
        }
    }

    /** Shows the time for the given position and duration (milliseconds). */
    public abstract void setPlaybackText(long currentPosition, long totalDuration);
}
