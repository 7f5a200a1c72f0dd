/*
 * Pauses and resumes the bound VDMSPlayer as the activity that hosts its PlayerView moves through
 * its lifecycle. Attaching the view to a window registers application-wide activity callbacks, and
 * detaching unregisters them. Each callback hands off to a static helper that acts only when the
 * event's activity is the one found from the view's context. Pausing sets canPlay to false and
 * pausedByRule to true. A later start or resume of that activity restarts playback only when
 * pausedByRule is set, and the playback listener pauses again any playback that begins while
 * canPlay is false.
 */
package com.dratemex.mobile.client.android.player.ui.behaviors;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.dratemex.mobile.client.android.player.VDMSPlayer;
import com.dratemex.mobile.client.android.player.listeners.PlaybackEventListener;
import com.dratemex.mobile.client.android.player.ui.PlaybackUseCase;
import com.dratemex.mobile.client.android.player.ui.PlayerView;
import com.dratemex.mobile.client.android.player.ui.audio.AudioPlayerView;
import com.dratemex.mobile.client.android.player.ui.notification.NotificationServiceAction;
import com.dratemex.mobile.client.android.player.ui.util.ActivityUtil;

import java.lang.ref.WeakReference;

import autoplay.AutoPlayRuleDefaults;

/**
 * A {@link AutoManagedPlayerViewBehavior.Rule} which, based on a number of lifecycle actions, will pause and resume the {@link VDMSPlayer}.
 * These actions include:
 * - PlayerView attached/detached to window
 * - PlayerView's activity started/resumed/paused/stopped/destroyed
 */
public class ActivityLifecycleRule implements AutoManagedPlayerViewBehavior.Rule {
    /**
     * Chosen once in the constructor. On API 24 and up, the callbacks also react to start and stop
     * and skip pausing in picture-in-picture mode; on older versions they react only to resume and
     * pause.
     */
    public final Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * One listener instance that bind moves from the old player to the new one.
     */
    public final PlaybackEventListener.Base playbackListener = new AutoPauseListener();

    public final AutoManagedPlayerViewBehavior.AutoPlayControls autoPlayControls;
    public final BackgroundAudioPreferenceManager backgroundAudioPreferences;

    /**
     * Set only between attach and detach, which is also the window in which the callbacks are
     * registered; the static helpers dereference it without a null check.
     */
    public PlayerView playerView;
    public VDMSPlayer player;
    /**
     * False after pauseOnStopped paused playback. videoCanPlay reports it, and AutoPauseListener
     * uses it to stop playback that starts in the meantime.
     */
    public boolean canPlay = true;
    /**
     * Marks a pause made by this rule rather than by the user, so resumePlayback restarts only
     * playback that the rule itself stopped.
     */
    public boolean pausedByRule = false;

    /**
     * Construct.
     *
     * @param autoPlayControls - the controls to use when pausing the player.
     * @param backgroundAudioPreferences - will be used to track if the player should keep
     *                                   playing audio in background for the host app.
     */
    public ActivityLifecycleRule(AutoManagedPlayerViewBehavior.AutoPlayControls autoPlayControls,
                                 BackgroundAudioPreferenceManager backgroundAudioPreferences) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            lifecycleCallbacks = new LifecycleCallbacksApi24();
        } else {
            lifecycleCallbacks = new LifecycleCallbacksPre24();
        }

        this.autoPlayControls = autoPlayControls;
        this.backgroundAudioPreferences = backgroundAudioPreferences;
    }

    @Override
    public void bind(VDMSPlayer player) {
        Log.v("ActivityLifecycleRule", "binding to player:" + player);
        // Detaching the listener from the previous player first keeps a rebind from leaving a
        // stale listener behind; bind(null) just unbinds.
        if (this.player != null) {
            this.player.removePlaybackEventListener(playbackListener);
        }

        this.player = player;
        if (player == null) {
            return;
        }

        this.player.addPlaybackEventListener(playbackListener);
    }

    @Override
    public void onViewAttachedToWindow(PlayerView playerView) {
        Log.v("ActivityLifecycleRule", "onViewAttachedToWindow. PlayerView=" + playerView + "player=" + player);
        // Stored before registering, because every callback reads rule.playerView.
        this.playerView = playerView;
        ((Application)playerView.getContext().getApplicationContext()).registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    @Override
    public void onViewDetachedFromWindow(PlayerView playerView) {
        Log.v("ActivityLifecycleRule", "onViewDetachedFromWindow. PlayerView=" + playerView + "player=" + player);
        // Unregistering here stops the helpers from running once the reference is null.
        this.playerView = null;
        ((Application)playerView.getContext().getApplicationContext()).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    @Override
    public boolean videoCanPlay() {
        return canPlay;
    }

    @Override
    public void fragmentPaused() {
        AutoPlayRuleDefaults.pauseFragment(this);
    }

    @Override
    public void fragmentResumed() {
        AutoPlayRuleDefaults.resumeFragment(this);
    }

    @Override
    public void setFragmentRef(WeakReference fragmentRef) {
        AutoPlayRuleDefaults.setFragmentReference(this, fragmentRef);
    }

    public class AutoPauseListener extends PlaybackEventListener.Base {
        @Override
        public void onPlaying() {
            super.onPlaying();
            // Example: the activity stops and canPlay becomes false, then something starts
            // playback before the activity returns. The listener pauses it and sets pausedByRule,
            // so the next resumePlayback calls play again.
            if (!canPlay) {
                Log.v("ActivityLifecycleRule", "onPlaying...pausing via autoPlayControls.pause()");
                pausedByRule = true;
                autoPlayControls.pause();
            }
        }
    }

    public class LifecycleCallbacksPre24 extends BaseActivityLifecycleCallbacks {

        @Override
        public void onActivityResumed(Activity activity) {
            Log.v("ActivityLifecycleRule", "onActivityResumed(pre24) player=" + player + " activity=" + activity);
            resumePlayback(ActivityLifecycleRule.this, activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Log.v("ActivityLifecycleRule", "onActivityPaused(pre24) player=" + player + " activity=" + activity);
            pauseOnStopped(ActivityLifecycleRule.this, activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Log.v("ActivityLifecycleRule", "onActivityDestroyed(pre24). player= " + player + ", Activity=" + activity);
            removeNotificationOnDestroy(ActivityLifecycleRule.this, activity);
        }
    }

    @RequiresApi(Build.VERSION_CODES.N)
    public class LifecycleCallbacksApi24 extends BaseActivityLifecycleCallbacks {

        @Override
        public void onActivityStarted(Activity activity) {
            Log.v("ActivityLifecycleRule", "onActivityStarted(post24). playerView= " + playerView + ", player= " + player + ", Activity=" + activity);
            resumePlayback(ActivityLifecycleRule.this, activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Called after onActivityStarted has already cleared pausedByRule, so this second call
            // usually only sets canPlay back to true.
            resumePlayback(ActivityLifecycleRule.this, activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Log.v("ActivityLifecycleRule", "onActivityPaused(post24) player=" + player + " activity=" + activity);
            // A picture-in-picture activity is paused but still visible, so it keeps playing.
            // onActivityStopped still pauses playback if the activity later stops.
            if (!activity.isInPictureInPictureMode()) {
                pauseOnStopped(ActivityLifecycleRule.this, activity);
            } else {
                Log.v("ActivityLifecycleRule", "skipping onActivityStoppedOrPaused since activity=" + activity + " is in PiP mode");
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Log.v("ActivityLifecycleRule", "onActivityStopped(post24). player= " + player + ", Activity=" + activity);
            pauseOnStopped(ActivityLifecycleRule.this, activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Log.v("ActivityLifecycleRule", "onActivityDestroyed(post24). player= " + player + ", Activity=" + activity);
            removeNotificationOnDestroy(ActivityLifecycleRule.this, activity);
        }
    }

    @SuppressWarnings("ConstantConditions")
    public static void resumePlayback(ActivityLifecycleRule rule, Activity activity) {
        // Activities are compared by identity, so events from any other activity in the app fall
        // through to the else branch.
        boolean sameActivity = ActivityUtil.scanForActivity(rule.playerView.getContext()) == activity;
        Log.v("ActivityLifecycleRule", "...isPlayerViewsContextTheSameAsActivity(onActivityStarted)=" + sameActivity);
        if (sameActivity) {
            rule.canPlay = true;
            if (rule.player != null && rule.pausedByRule) {
                rule.pausedByRule = false;
                Log.v("ActivityLifecycleRule", "...autoPlayControls.play()");
                // Calls play on the player directly, whereas pausing goes through
                // autoPlayControls.
                rule.player.play();
            } else {
                Log.v("ActivityLifecycleRule", "...skipping autoPlayControls.pause()");
            }
        } else if (rule.playerView.getPlayer() != null
                && rule.player != rule.playerView.getPlayer()
                && rule.playerView.getPlayer().getEngineState().inPlayingState()) {

            /*
             * If this is the case, we have a situation that the Player can still be in Playing state but its prevous
             * Activity has been changed to stopped (by the platform), while the new Activity that's started in the
             * foreground doesn't contain any active Player. We  need to pause its audio track.
             */
            Log.v("ActivityLifecycleRule", "explicitly calling previous activity pause()");
            // The player being paused belongs to the view and differs from rule.player. Clearing
            // the flag keeps a later resume of this activity from calling play on rule.player.
            rule.pausedByRule = false;
            rule.playerView.getPlayer().pause();
        }
    }

    @SuppressWarnings("ConstantConditions")
    public static void pauseOnStopped(ActivityLifecycleRule rule, Activity activity) {
        boolean sameActivity = ActivityUtil.scanForActivity(rule.playerView.getContext()) == activity;
        Log.v("ActivityLifecycleRule", "...isPlayerViewsContextTheSameAsActivity(onActivityStopped)=" + sameActivity);
        if (sameActivity) {
            // This local shadows the field and means "should pause". It is true only when
            // background audio is off and a bound player is in a playing state.
            boolean canPlay = !rule.backgroundAudioPreferences.isBackgroundAudioEnabled() && rule.player != null
                    && rule.player.getEngineState().inPlayingState();
            // An AudioPlayerView always keeps playing in the background, and canPlay stays true so
            // the listener does not pause it.
            if (canPlay && !(rule.playerView instanceof AudioPlayerView)) {
                rule.pausedByRule = true;
                Log.v("ActivityLifecycleRule", "...autoPlayControls.pause()");
                rule.autoPlayControls.pause();
                // Set after the pause call, so that AutoPauseListener re-pauses any playback that
                // starts before the activity restarts.
                rule.canPlay = false;
            } else {
                // Covers a player that is not playing, background audio being enabled, or an audio
                // view. Leaving canPlay true stops the listener from interfering.
                rule.canPlay = true;
                Log.v("ActivityLifecycleRule", "...skipping autoPlayControls.pause()");
            }
        }
    }

    public static void removeNotificationOnDestroy(ActivityLifecycleRule rule, Activity activity) {
        boolean sameActivity = ActivityUtil.scanForActivity(rule.playerView.getContext()) == activity;
        Log.v("ActivityLifecycleRule", "...isPlayerViewsContextTheSameAsActivity(onActivityDestroyed)=" + sameActivity);
        // Runs only for the hosting activity and only while the view has a behavior.
        if (sameActivity && rule.playerView.getPlayerViewBehavior() != null) {
            PlaybackUseCase playbackUseCase = rule.playerView.getPlaybackUseCase();
            // The CAST use case is excluded, so its notification is left in place after the
            // activity is destroyed.
            if (playbackUseCase != PlaybackUseCase.CAST) {
                playbackUseCase.dispatchNotificationServiceAction(rule.playerView.getContext(), NotificationServiceAction.RemoveNotification.INSTANCE);
            }
        }
    }
}
