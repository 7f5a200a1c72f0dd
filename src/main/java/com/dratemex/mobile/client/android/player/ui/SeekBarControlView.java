/*
 * A seek bar control that mirrors a bound player's position and duration and turns user drags into
 * seeks. bind detaches listeners from any previous player, chooses ordinary or live scrubbing mode
 * from the current media item, sets the starting progress, then registers three listeners.
 * Play-time updates redraw progress, QoS seek events time a user's seek for telemetry, and content
 * changes refresh ad break markers. In ordinary mode progress and max are the player's
 * milliseconds. In live scrubbing they are seconds counted from eventStart, and seekToPoint
 * converts them back to absolute milliseconds. Scrub start, progress and end are reported to
 * PlayerScrubManager.
 */
package com.dratemex.mobile.client.android.player.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.SeekBar;

import com.dratemex.mobile.client.android.analytics.events.playerui.ScrubEventType;
import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;
import com.dratemex.mobile.client.android.player.VDMSPlayer;
import com.dratemex.mobile.client.android.player.listeners.PlaybackEventListener;
import com.dratemex.mobile.client.android.player.listeners.PlaybackPlayTimeChangedListener;
import com.dratemex.mobile.client.android.player.listeners.QoSEventListener;
import com.dratemex.mobile.client.android.player.ui.accessibility.UIAccessibilityUtil;
import com.dratemex.mobile.client.android.player.ui.widget.BaseOnSeekBarChangeListener;
import com.dratemex.mobile.client.android.player.ui.widget.MarkedSeekBar;
import com.dratemex.mobile.client.android.player.ui.widget.PlayerScrubManager;
import com.dratemex.mobile.client.android.player.util.MediaItemInteractionUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

@SuppressWarnings({"unused", "WeakerAccess"})
public class SeekBarControlView extends MarkedSeekBar implements IPlayerControl {
    // Null means unbound, and most handlers return early in that case.
    public VDMSPlayer player;
    public final PlayTimeListener playTimeListener = new PlayTimeListener();
    public final UiTelemetryManager telemetryManager = new UiTelemetryManager();
    // Receives scrub start, progress and end for the bound player, so other listeners registered
    // there can react to drags on this bar.
    public final PlayerScrubManager scrubManager = PlayerScrubManager.getInstance();
    public final QoSSeekListener qosSeekListener = new QoSSeekListener();
    public final ContentChangeListener contentChangeListener = new ContentChangeListener();

    public AccessibilityManager accessibilityManager;

    // SystemClock.elapsedRealtime() when a seek began during a user scrub, or -1 when none has.
    public long seekStartTimeMs = -1L;
    // Bar position when touch tracking began; -1 means no user scrub is pending, which makes
    // QoSSeekListener ignore seeks not started from this bar.
    public long scrubPosition = -1L;

    // Live only
    public long eventStart;
    // Seconds of playback added since lastProgress was set; reset to 0 whenever the bar position
    // is rebased.
    public long accumulatedOffset = 0;
    // Base position to which accumulatedOffset is added when drawing live progress.
    public long lastProgress = -1L;
    // Play time in whole seconds at the previous play-time callback, used to measure how far
    // playback moved since then.
    public long lastSyncTimeSec = -1L;
    // True only when the player is live and the media item allows live scrubbing.
    public boolean isLiveScrubbing = false;
    public boolean liveScrubbingAllowed = false;

    public static final long ONE_SECOND_MS = TimeUnit.SECONDS.toMillis(1);
    public static final long TEN_SECONDS_MS = TimeUnit.SECONDS.toMillis(10);

    public SeekBarControlView(Context context) {
        this(context, null);
    }

    public SeekBarControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekBarControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Used to detect touch exploration, where drags arrive without tracking-touch callbacks.
        accessibilityManager = (AccessibilityManager)this.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        this.setOnSeekBarChangeListener(new BaseOnSeekBarChangeListener() {
            // Whether playback was playing or complete when touch began; seekToPoint resumes play
            // once and clears it.
            private boolean wasPlaying;

            // Reports scrub end, rebases the live counters at the chosen position and seeks; in
            // live mode with eventStart 1000 and progress 300 it seeks to 1300 * 1000 = 1300000
            // ms.
            private void seekToPoint(SeekBar seekBar) {
                long progress = seekBar.getProgress();
                scrubManager.onScrubEnd(player, progress, seekBar.getMax());
                lastProgress = progress;
                accumulatedOffset = 0;
                if (isLiveScrubbing) {
                    progress += eventStart;
                    MediaItemInteractionUtil.setLiveSeek(player.getCurrentMediaItem(), true);
                    player.seek(progress * 1000L);
                } else {
                    player.seek(progress);
                }

                if (wasPlaying) {
                    wasPlaying = false;
                    // resume playback that was running when scrubbing started
                    player.play();
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                super.onProgressChanged(seekBar, progress, fromUser);
                // Runs before the null check so the bar is disabled while no player is bound.
                updateEnabledState();
                if (player == null) return;

                // Rebasing here makes the next live play-time tick count on from the bar's new
                // position.
                lastProgress = seekBar.getProgress();
                accumulatedOffset = 0;

                // with touch exploration there is no tracking touch, so seek right away
                if (fromUser && null != accessibilityManager && accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled()) {
                    seekToPoint(seekBar);
                }

                // Only user changes count as scrubbing, so setProgress calls from updateProgress
                // are not reported.
                if (fromUser) {
                    scrubManager.onScrubProgress(player, progress, seekBar.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                super.onStartTrackingTouch(seekBar);
                // Clears seek timing left from an earlier scrub before recording the new start.
                resetScrubState();
                if (player == null) return;
                scrubPosition = seekBar.getProgress();
                lastProgress = seekBar.getProgress();
                accumulatedOffset = 0;
                scrubManager.onScrubStart(player, scrubPosition, seekBar.getMax());
                // A completed stream counts as playing, so dragging back after the end restarts
                // playback.
                wasPlaying = player.getEngineState().inPlayingState() || player.getEngineState().inCompleteState();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                super.onStopTrackingTouch(seekBar);
                if (player == null) {
                    // Without a player there is nothing to seek, so clearing the scrub state keeps
                    // a later seek from being logged as this scrub.
                    resetScrubState();
                    return;
                }

                seekToPoint(seekBar);
            }
        });
    }

    // Returns both scrub fields to their -1 "no scrub" values.
    public final void resetScrubState() {
        seekStartTimeMs = -1L;
        scrubPosition = -1L;
    }

    // Sets max and progress, updates the spoken time remaining and sometimes announces focus.
    public final void updateProgress(int progress, int duration) {
        if (progress == 0 && duration == 0) {
            // avoid a 0/0 seek bar
            this.setMax(1);
            this.setProgress(0);
        } else {
            this.setMax(duration);
            this.setProgress(progress);
        }
        UIAccessibilityUtil.setContentDescriptionTimeRemaining(this, progress, duration);
        // Fires about once every ten seconds: progress 20500 gives 20500 % 10000 = 500 <= 1000, so
        // an event is sent; 25000 gives 5000 and none is; anything under 1000 never is.
        if (progress >= ONE_SECOND_MS && progress % TEN_SECONDS_MS <= ONE_SECOND_MS) {
            this.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        }
    }

    // Redraws progress on each play-time tick and hides the bar for live streams that cannot be
    // scrubbed.
    public class PlayTimeListener extends PlaybackPlayTimeChangedListener.Base {
        @Override
        public void onPlayTimeChanged(long playTimeMs, long durationMs) {
            if(player == null) {
                return;
            }

            // Hide seek bar, if player is live, and live scrubbing is not allowed
            setVisibility(player.isLive() && !liveScrubbingAllowed ? GONE : VISIBLE);

            if (isLiveScrubbing) {
                long systemTimeSec = getCurrentSystemTimeInSec();
                long playTimeSec = playTimeMs / 1000;
                // Example: lastSyncTimeSec 50 and playTimeMs 53000 give playTimeSec 53 and add 3;
                // with lastProgress 300 the bar shows 303 out of now minus eventStart.
                accumulatedOffset += (playTimeSec - lastSyncTimeSec);
                playTimeMs = lastProgress + accumulatedOffset;
                durationMs = systemTimeSec - eventStart;
                lastSyncTimeSec = playTimeSec;
            }
            updateProgress((int)playTimeMs, (int)durationMs);

            // Buffered range is drawn from the shown position in live mode and from the player's
            // position otherwise.
            long secondary = isLiveScrubbing ? playTimeMs : player.getCurrentPositionMs();
            setSecondaryProgress((int)(secondary + player.getBufferedDurationMs()));
        }
    }

    public class QoSSeekListener extends QoSEventListener.Base {
        @Override
        public void onSeekStart(long from, long to) {
            super.onSeekStart(from, to);
            // Only seeks that happen while a user scrub is pending are timed.
            if (scrubPosition != -1L) {
                seekStartTimeMs = SystemClock.elapsedRealtime();
            }
        }

        @Override
        public void onSeekComplete(long to) {
            if (player != null && getVisibility() == VISIBLE && scrubPosition != -1L) {
                long seekCompleteElapsedTimeMs = SystemClock.elapsedRealtime();
                // Time from seek start to completion, logged with the scrub's start and target
                // positions.
                long seekTime = seekCompleteElapsedTimeMs - seekStartTimeMs;
                telemetryManager.logPlaybackScrub(player, seekTime, scrubPosition, to, ScrubEventType.SEEK_BAR);
            }

            // Always cleared, so each scrub is logged at most once.
            resetScrubState();
        }
    }

    public class ContentChangeListener extends PlaybackEventListener.Base {
        @Override
        public void onContentChanged(int currentContentType, MediaItem mediaItem, BreakItem breakItem) {
            updateAdBreaks();
        }
    }

    // Integer division drops the fractional second.
    private long getCurrentSystemTimeInSec() {
        // System.currentTimeMillis() is milliseconds since January 1, 1970.
        return System.currentTimeMillis() / 1000;
    }

    @Override
    public boolean isValidPlayer(VDMSPlayer player) {
        return PlayerControlUtil.isPlayerAvailable(this, player);
    }

    @Override
    public void bind(VDMSPlayer player) {
        // Detaches from the previous player so it no longer drives this view.
        if (this.player != null) {
            this.player.removePlaybackPlayTimeChangedListener(playTimeListener);
            this.player.removeQoSEventListener(qosSeekListener);
            this.player.removePlaybackEventListener(contentChangeListener);
        }

        // Scrub state belongs to the old player and must not leak into telemetry for the new one.
        resetScrubState();

        this.player = player;
        updateEnabledState();
        if (player == null) {
            // Clears any click listener when unbound.
            this.setOnClickListener(null);
            return;
        }

        // Live scrubbing support
        if(null != this.player) {
            MediaItem item = this.player.getCurrentMediaItem();
            // A missing media item means live scrubbing is not allowed.
            liveScrubbingAllowed = item != null ? item.isLiveScrubbingAllowed() : false;
            isLiveScrubbing = (this.player.isLive() && liveScrubbingAllowed);

            if(isLiveScrubbing) {
                eventStart = item.getEventStart();
            }
        }

        // Hide seek bar, if player is live, and live scrubbing is not allowed
        setVisibility(player.isLive() && !liveScrubbingAllowed ? GONE : VISIBLE);

        if(isLiveScrubbing) {
            // Only primes the bar when no live position has been recorded yet; otherwise the
            // existing position stays until the next tick.
            if (lastSyncTimeSec == -1L && lastProgress == -1L) {
                long currentSystemTime = getCurrentSystemTimeInSec();
                // Progress equals max, putting the thumb at the live edge: now 5000 and eventStart
                // 4000 give 1000 of 1000.
                updateProgress((int)(currentSystemTime - eventStart), (int)(currentSystemTime - eventStart));
            }
        } else {
            updateProgress((int) player.getCurrentPositionMs(), (int) player.getDurationMs());
        }

        // Listeners are added only after mode and progress are set, so the first callback sees
        // consistent state.
        player.addPlaybackPlayTimeChangedListener(playTimeListener);
        player.addQoSEventListener(qosSeekListener);
        player.addPlaybackEventListener(contentChangeListener);
    }

    // Moves the bar back to the live edge and clears the live counters;
    // SeekBarLiveBadgeControlView calls it by name through reflection, so renaming it breaks that
    // call.
    public void resetPlay() {
        resetScrubState();
        lastSyncTimeSec = -1L;
        accumulatedOffset = 0;
        lastProgress = getCurrentSystemTimeInSec();
        updateProgress((int)(lastProgress - eventStart), (int)(lastProgress - eventStart));
    }

    @Override
    public PlayerView parentPlayerView() {
        return PlayerControlUtil.findPlayerView(this);
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable drawable = getProgressDrawable();
        if (!isEnabled() && drawable != null) drawable.setAlpha(255);
    }

    // Shows the player's ad break markers, or clears them when there is no player or provider.
    public final void updateAdBreaks() {
        if (player == null) {
            setAdBreaksManager(null);
            return;
        }

        VDMSPlayer.AdBreaksProvider adBreaks = player.getAdBreaks();
        if (adBreaks == null) {
            setAdBreaksManager(null);
            return;
        }

        // The adapter forwards each call to the provider fetched here; a different provider is
        // picked up only on the next updateAdBreaks call.
        setAdBreaksManager(
            new AdBreaksProvider() {
                @Override
                public List<Integer> getAdBreaksTime() {
                    return adBreaks.getAdBreaksTime();
                }

                @Override
                public boolean hasWatchedAdBreak(Integer key) {
                    return adBreaks.hasWatchedAdBreak(key);
                }
            }
        );
    }

    public final void updateEnabledState() {
        // Enabled only with a bound player whose content type is not 1; ad markers are refreshed
        // on every state change.
        setEnabled(player != null && player.getCurrentContentType() != 1);
        updateAdBreaks();
    }
}
