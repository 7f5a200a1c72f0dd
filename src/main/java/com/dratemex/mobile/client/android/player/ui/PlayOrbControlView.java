package com.dratemex.mobile.client.android.player.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.dratemex.mobile.client.android.analytics.events.playerui.PlayPauseTapEvent;
import com.dratemex.mobile.client.android.player.VDMSPlayer;
import com.dratemex.mobile.client.android.player.listeners.PlaybackEventListener;
import com.dratemex.mobile.client.android.player.ui.cast.CastManager;

import java.util.concurrent.TimeUnit;

/**
 * The play/pause button over the video: a tap pauses a playing player and plays any other; the
 * label follows the player's state. While the video is cast it hides, unless it is told to stay
 * shown when casting.
 */
public class PlayOrbControlView extends AppCompatTextView implements IPlayerControl {
    @Nullable
    public VDMSPlayer player;
    public boolean showWhenCasting;

    public final PlaybackEventListener stateListener = new PlaybackEventListener() {
        @Override
        public void onPlaying() {
            update();
        }

        @Override
        public void onPaused() {
            update();
        }

        @Override
        public void onPlayComplete() {
            update();
        }
    };

    public PlayOrbControlView(Context context) {
        this(context, null);
    }

    public PlayOrbControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayOrbControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(v -> toggle());
        update();
    }

    public void showCastIconWhenCasting(boolean shouldShow) {
        showWhenCasting = shouldShow;
        update();
    }

    @Override
    public void bind(@Nullable VDMSPlayer player) {
        if (this.player != null) {
            this.player.removePlaybackEventListener(stateListener);
        }
        this.player = player;
        if (player != null) {
            player.addPlaybackEventListener(stateListener);
        }
        update();
    }

    private boolean isPlaying() {
        return player != null && player.getEngineState().inPlayingState();
    }

    private void toggle() {
        VDMSPlayer p = player;
        if (!isValidPlayer(p)) {
            return;
        }
        boolean play = !isPlaying();
        p.logEvent(new PlayPauseTapEvent(play, TimeUnit.MILLISECONDS.toSeconds(p.getCurrentPositionMs()),
                TimeUnit.MILLISECONDS.toSeconds(p.getDurationWatchedMs())));
        if (play) {
            p.play();
        } else {
            p.pause();
        }
        update();
    }

    private void update() {
        boolean playing = isPlaying();
        setText(getContext().getString(playing ? R.string.vdms_acc_pause : R.string.vdms_acc_play));
        setContentDescription(getText());
        boolean casting = CastManager.Companion.getCastManagerInstance().isCasting();
        setVisibility(casting && !showWhenCasting ? View.GONE : View.VISIBLE);
    }
}
