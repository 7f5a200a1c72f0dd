/*
 * Shows an ad-skip countdown and then a skip button, driven by play-time ticks from the bound
 * player. bind moves playTimeListener from the old player to the new one, resets colours, hides
 * the view and clears its text. On each tick the listener reads the current break item's
 * allowSkipOffset in seconds and either shows "skip in N" text or a clickable skip label with an
 * icon. The player field is shared by bind, the tick listener and the click handler, so clicks act
 * on whichever player is bound when they happen.
 */
package com.dratemex.mobile.client.android.player.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.dratemex.mobile.client.android.analytics.events.player.AdSkipButtonTapEvent;
import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.InteractionConfig;
import com.dratemex.mobile.client.android.player.VDMSPlayer;
import com.dratemex.mobile.client.android.player.listeners.PlaybackPlayTimeChangedListener;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

import java.util.concurrent.TimeUnit;

public class SkippableAdControlView extends AppCompatTextView implements IPlayerControl {

    public VDMSPlayer player;

    /**
     * PlaybackPlayTimeChangedListener that updates the state of the skippable ad control.
     *
     * All of the functionality happens on the onPlayTimeChanged callback.
     */
    public PlaybackPlayTimeChangedListener playTimeListener = new PlaybackPlayTimeChangedListener.Base() {
        @Override
        public void onPlayTimeChanged(long currentTimeMs, long maxTimeMs) {
            // Each tick starts from hidden and unclickable, so the view stays that way unless a
            // branch below shows it again: for example, no break item, no config, or an offset of
            // zero or less.
            setVisibility(GONE);
            setOnClickListener(null);
            if (maxTimeMs > currentTimeMs && player != null) {
                BreakItem currentBreakItem = player.getCurrentBreakItem();
                // Clears any skip icon left by an earlier tick before deciding what to show.
                setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                if (currentBreakItem != null && currentBreakItem.getConfig() != null) {
                    InteractionConfig currentBreakItemConfig = currentBreakItem.getConfig();
                    // Converts the offset from seconds to milliseconds; for example, 5.5 becomes
                    // 5500, and any fraction of a millisecond is dropped by the cast.
                    long millisecondsToSkip = (long) (currentBreakItemConfig.getAllowSkipOffset() * 1000);
                    if (currentBreakItemConfig.getAllowSkipOffset() > 0) {
                        if (currentTimeMs < millisecondsToSkip) {
                            // Add one to the value so that the text doesn't say Skip ad in 0
                            long secondsUntilSkip =
                                    TimeUnit.MILLISECONDS
                                            .toSeconds(millisecondsToSkip - currentTimeMs) + 1;
                            // With an offset of 5 s at 1200 ms played, 3800 ms remain, so
                            // toSeconds gives 3 and the text shows 4; at 4001 ms, 999 ms remain,
                            // which gives 0 and shows 1.
                            setText(getResources().getString(R.string.vdms_skip_ad_in,
                                    secondsUntilSkip));
                            setVisibility(VISIBLE);
                        } else {
                            setText(R.string.vdms_skip_ad);
                            setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                    R.drawable.ic_skip_next, 0);
                            setVisibility(VISIBLE);
                            // A new listener is attached on every tick past the offset, and the
                            // next tick removes it first, so at most one is set at a time.
                            setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ViewSwazzledHooks.OnClickListener._preOnClick(this, view);
                                    performSkip();
                                }

                                private void performSkip() {
                                    // The player field is read when the click happens, so this
                                    // checks that it is still bound after any later bind(null).
                                    if (player != null) {
                                        player.skipAd();
                                        player.logEvent(
                                                new AdSkipButtonTapEvent(player.getCurrentMediaItem(),
                                                        player.getCurrentBreakItem()));
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
    };

    public SkippableAdControlView(Context context) {
        super(context);
    }

    public SkippableAdControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkippableAdControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void bind(@Nullable VDMSPlayer player) {
        // Colours are set on every bind, not in the constructors.
        setBackgroundColor(getResources().getColor(R.color.vdms_play_orb_color));
        setTextColor(getResources().getColor(R.color.skip_ad_text_color));

        // Detaches from the previous player first, so its ticks no longer change this view.
        if (this.player != null) {
            this.player.removePlaybackPlayTimeChangedListener(playTimeListener);
        }
        // Hides the view and clears its text, so nothing from the previous player shows before the
        // new player's first tick.
        setVisibility(GONE);
        setText("");

        this.player = player;
        if (this.player != null) {
            this.player.addPlaybackPlayTimeChangedListener(playTimeListener);
        }
    }

    @Override
    public boolean isValidPlayer(VDMSPlayer player) {
        return PlayerControlUtil.isPlayerAvailable(this, player);
    }

    @Override
    public PlayerView parentPlayerView() {
        return PlayerControlUtil.findPlayerView(this);
    }

}
