package com.dratemex.mobile.client.android.player.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;
import com.dratemex.mobile.client.android.player.VDMSPlayer;
import com.dratemex.mobile.client.android.player.listeners.VDMSPlayerListener;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

/**
 * A View that skips the player ahead (or behind if negative) a certain amount of milliseconds.
 *
 */
public class SkipControlView extends AppCompatImageView implements IPlayerControl {

    /**
     * The default skip amount; with 0 a click does nothing.
     */
    public static final int ZERO_VALUE = 0;
    public long skipAmountMS;
    public VDMSPlayer player;
    public boolean permanentlyInvisible;

    public final VDMSPlayerListener playerListener = new SkipControlPlayerListener();

    public final UiTelemetryManager telemetryManager = new UiTelemetryManager();

    public SkipControlView(Context context) {
        this(context, null);
    }

    public SkipControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkipControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The skip amount comes from the XML attribute and defaults to 0. The TypedArray is
        // recycled in finally so it is released even if reading fails.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SkipControlView);
        try {
            // Load attributes
            skipAmountMS = a.getInt(R.styleable.SkipControlView_skipAmountMS, ZERO_VALUE);
        } finally {
            a.recycle();
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewSwazzledHooks.OnClickListener._preOnClick(this, view);
                skipAhead();
            }

            private void skipAhead() {
                // With no bound player or a zero amount, a click neither seeks nor logs telemetry.
                if (player == null || skipAmountMS == 0) return;
                long currentPosition = player.getCurrentPositionMs();
                // The target is clamped to the range [0, duration]. For example, at 5000 ms with
                // -10000 the result is 0. At 55000 ms with +10000 and a 60000 ms duration the
                // result is 60000.
                long newPosition = Math.max(0, currentPosition + skipAmountMS);
                newPosition = Math.min(player.getDurationMs(), newPosition);
                player.seek(newPosition);
                telemetryManager.logPlaybackSkip(player, skipAmountMS);
            }
        });
    }

    /**
     * Binds this control to the given VDMSPlayer object.
     * @param newPlayer current player.
     */
    @Override
    public void bind(VDMSPlayer newPlayer) {
        // The listener is removed from the previous player first so that player stops driving this
        // view's visibility.
        VDMSPlayer oldPlayer = player;
        if (oldPlayer != null) {
            oldPlayer.removeVDMSPlayerListener(playerListener);
        }

        player = newPlayer;
        if (player != null) {
            player.addVDMSPlayerListener(playerListener);
        }

        // Visibility is recomputed at once, so binding null hides the view.
        updateVisibility();
    }

    public long getSkipAmountMS() {
        return skipAmountMS;
    }

    public boolean isPermanentlyInvisible() {
        return permanentlyInvisible;
    }

    /**
     * Explicitly disallow displaying this view on screen.
     * @param permanentlyInvisible true if this control should be hidden permanently or not.
     */
    public void setPermanentlyInvisible(boolean permanentlyInvisible) {
        // This value is read only by updateVisibility, so it takes effect on the next bind,
        // playback start or content change.
        this.permanentlyInvisible = permanentlyInvisible;
    }

    /**
     * Sets the amount to skip video. This amount is measured in milliseconds.
     * @param skipAmountMS how much time to skip.
     */
    public void setSkipAmountMS(long skipAmountMS) {
        this.skipAmountMS = skipAmountMS;
    }

    /**
     * If the player is live, the SkipControlView will never be shown. If the player is not live
     * then the default visibility settings will apply.
     *
     * @param visibility Visibility to set this View
     */
    @Override
    public void setVisibility(int visibility) {
        // A live player turns a VISIBLE request into GONE. Other values pass through unchanged.
        if (visibility == View.VISIBLE && player != null && player.isLive()) {
            super.setVisibility(View.GONE);
        } else {
            super.setVisibility(visibility);
        }
    }

    public final void updateVisibility() {
        int state;
        if (player != null && !isPermanentlyInvisible())
            state = (player.isLive()) ? View.GONE : View.VISIBLE;
        else
            state = View.GONE;

        // This calls super directly, since the live check is already part of state.
        super.setVisibility(state);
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
     * Live status can change with new content, so visibility is re-evaluated on playback start and
     * content changes.
     */
    public class SkipControlPlayerListener implements VDMSPlayerListener {
        @Override
        public void onPlaybackBegun() {
            updateVisibility();
        }

        @Override
        public void onContentChanged(int index, MediaItem mediaItem, BreakItem breakItem) {
            updateVisibility();
        }
    }
}
