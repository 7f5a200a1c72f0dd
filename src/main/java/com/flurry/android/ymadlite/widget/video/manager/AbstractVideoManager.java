/*
 * Base manager for an ad video player that subclasses drive, either inline in a container or full
 * screen. Subclasses report playback through onPlaybackPositionChanged, which sends numbered video
 * events to the ad unit, fires quartile events from the VideoState's QuartileHistory, and calls
 * the registered listeners. Play and pause are also driven by visibility: four TrackRules are
 * registered with the Tracker on a background handler, and their listeners post play() or pause()
 * back to the main handler. Call order matters: setOverlayProvider must come before
 * loadVideoAdView, setNativeVideoAd before setVideoState, and a VideoState must be set before any
 * playback callback, because those paths use mAdUnit and mVideoState.
 */
package com.flurry.android.ymadlite.widget.video.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.common.util.NetworkUtils;
import com.flurry.android.impl.ads.FlurryAdModuleInternal;
import com.flurry.android.impl.ads.core.log.Flog;
import com.flurry.android.impl.ads.viewability.TrackListener;
import com.flurry.android.impl.ads.viewability.TrackRule;
import com.flurry.android.impl.ads.viewability.Tracker;
import com.flurry.android.internal.AdParams;
import com.flurry.android.internal.YahooNativeAdUnit;
import com.flurry.android.ymadlite.widget.video.overlay.VideoOverlayProvider;
import com.flurry.android.ymadlite.widget.video.state.QuartileHistory;
import com.flurry.android.ymadlite.widget.video.state.VideoState;
import com.flurry.android.ymadlite.widget.video.utils.ViewUtils;

/**
 * Subclasses supply the player controls and state queries, and the track rules below call them to
 * decide when to play or pause.
 */
public abstract class AbstractVideoManager {
    private static final String TAG = "AbstractVideoManager";

    /**
     * Set by loadVideoAdView and cleared by destroy; getHeight and getWidth read it, so they only
     * work between those two calls.
     */
    private ViewGroup mContainer;
    // Ad unit containing video object
    private YahooNativeAdUnit mAdUnit;

    private VideoOverlayProvider mOverlayProvider;

    private boolean mAudioEnabled;
    private boolean mAudioIconVisible;
    private boolean mAutoLoopEnabled;
    private boolean mAutoPlayEnabled;
    private boolean mFullScreenSplitViewEnabled;
    private boolean mSeekBarVisible;
    private boolean mTimeVisible;

    // Position within the ad stream
    private int mPositionInStream = 0;

    // Video state used in ad stream
    private VideoState mVideoState;

    // Listener to video load event
    private OnVideoLoadListener mVideoLoadListener;

    // Listener to video playback event
    private OnVideoPlaybackListener mVideoPlaybackListener;

    // Listener of completion event
    private OnVideoCompleteListener mVideoCompleteListener;

    // Listener to video click event
    private OnVideoClickListener mVideoClickListener;

    // Last playback position reported to this manager
    private long mPlaybackPosition = 0;

    /**
     * Last duration reported, even if zero; notifyVideoReplayEvent sends it as the duration of the
     * replay event.
     */
    private long mPlaybackDuration = 0;

    // This video view has been tracked already
    private volatile boolean mVideoViewTracked;

    /**
     * Minus one means unset; setNativeVideoAd replaces it then, and both visibleEnough checks
     * compare against it.
     */
    private int mMinimumVisiblePercent = -1;

    private boolean mFullScreenAudioEnabled = true;
    private boolean mFullScreenEnabled = true;
    private boolean mFullScreenIconVisible = true;

    public enum PlayerContext {
        INLINE,
        FULLSCREEN
    }

    /**
     * A FULLSCREEN context sets the full screen flag in event params even when inFullScreen()
     * returns false.
     */
    private PlayerContext mPlayerContext = PlayerContext.INLINE;

    /**
     * Set on the background handler once the full screen rules are registered, and cleared by
     * FullScreenPlayPauseTrackRule.isRuleValid when the rules stop being valid, so a later call
     * can register them again.
     */
    private volatile boolean mVideoViewTrackedInFullScreen;

    /**
     * The inline and full screen rule pairs share the same two listeners, so a match from either
     * pair ends in the same play() or pause() call.
     */
    private final TrackRule mPlayTrackRule = new PlayTrackRule();
    private final TrackRule mPauseTrackRule = new PauseTrackRule();
    private final TrackRule mFullScreenPlayTrackRule = new FullScreenPlayTrackRule();
    private final TrackRule mFullScreenPauseTrackRule = new FullScreenPauseTrackRule();

    /**
     * The tracker callback posts play() to the main handler, so play() runs there whatever thread
     * the tracker uses; play() can be overridden, so a subclass version runs.
     */
    private final TrackListener mPlayTrackRuleListener =
            new TrackListener() {
                @Override
                public void doAfterTrack() {
                    FlurryAdModuleInternal.getInstance().postOnMainHandler(new Runnable() {
                        @Override
                        public void run() {
                            play();
                        }
                    });
                }
            };

    /**
     * Same pattern as the play listener, ending in the subclass pause().
     */
    private final TrackListener mPauseTrackRuleListener =
            new TrackListener() {
                @Override
                public void doAfterTrack() {
                    FlurryAdModuleInternal.getInstance().postOnMainHandler(new Runnable() {
                        @Override
                        public void run() {
                            pause();
                        }
                    });
                }
            };

    /**
     * Throws before storing anything if no overlay provider is set. Without auto play, tracking
     * starts later through play(), replay() or a direct startTrackVideoView().
     */
    public void loadVideoAdView(ViewGroup container, int positionInStream) throws IllegalStateException {
        if (mOverlayProvider == null) {
            throw new IllegalStateException("The video ad overlay provider can't be null. Provide a video " +
                    "ad overlay provider before calling this method.");
        }

        mContainer = container;
        mPositionInStream = positionInStream;

        // Run visibility tracking if we're auto-playing. If not, we'll wait until we're
        // playing to start visibility tracking.
        if (autoPlayEnabled()) {
            startTrackVideoView();
        }
    }

    /**
     * The video is paused before the ad unit is told it was removed. Clearing the click listener
     * makes a later performVideoClick fall back to full screen or notifyClicked.
     */
    public void destroy() {
        pause();

        // Notify the ad unit that it is removed and release the container reference.
        // This is done after pausing the video above.
        mAdUnit.notifyRemoved();

        mContainer = null;
        mVideoClickListener = null;
    }

    /**
     * Picks the click hit region by priority: a non-empty click URL gives region 0, else an
     * available call to action gives region 8, and both report a call-to-action click. Otherwise
     * it is a plain click with region 1 when the interaction type is 1, else 2. Example: no click
     * URL, no call to action and interaction type 3 give region 2 and notifyClicked.
     */
    public void notifyClicked() {
        int interactionType = mAdUnit.getInteractionTypeVal();
        boolean ctaAvailable = mAdUnit.isCallActionAvailable();
        boolean clickUrlAvailable = !TextUtils.isEmpty(mAdUnit.getClickUrlForFlurry());
        if (clickUrlAvailable) {
            AdParams adParams = AdParams.buildStreamImpression(mPositionInStream);
            mAdUnit.setClickHitRegion(0);
            mAdUnit.notifyCallToActionClicked(adParams);
        } else if (ctaAvailable) {
            AdParams adParams = AdParams.buildStreamImpression(mPositionInStream);
            mAdUnit.setClickHitRegion(8);
            mAdUnit.notifyCallToActionClicked(adParams);
        } else {
            int hitRegion = 2;
            if (interactionType == 1) {
                hitRegion = 1;
            }

            AdParams adParams = AdParams.buildStreamImpression(mPositionInStream);
            mAdUnit.setClickHitRegion(hitRegion);
            mAdUnit.notifyClicked(adParams);
        }
    }

    // Video playback is paused
    public final void onPlaybackPaused() {
        // Sends event 15 with empty params; no state here changes.
        notifyVideoEvent(15, AdParams.EMPTY);
    }

    // Video playback position is changed
    public final void onPlaybackPositionChanged(long position, long duration) {
        // The auto play flag in the params is true only when auto play is enabled and the network
        // is connected. The full screen flag is true for a FULLSCREEN context or when
        // inFullScreen() is true. These params go out with event 8 and are the base for the
        // quartile params below.
        AdParams adParams = AdParams.buildVideoViewParam(false, autoPlayEnabled() &&
                        NetworkUtils.isNetworkConnected(getApplicationContext()), getHeight(),
                getWidth(), isMuted(), mVideoState.playbackStarted(),
                (mPlayerContext == PlayerContext.FULLSCREEN) || inFullScreen(),
                position, duration);

        // Notify the video event
        notifyVideoEvent(8, adParams);

        // Duration is stored before the zero check, so a report with zero duration still updates
        // it but fires no quartiles.
        mPlaybackDuration = duration;
        if (duration > 0) {
            // If we are in replay mode (AUTO LOOP), fire the completion quartile if we have just looped.
            long quartilePosition = position;
            // With auto loop on, a position lower than the last report means the video wrapped, so
            // the end is used. Example: duration 30000, last position 29800, new position 200 give
            // quartilePosition 30000, which is 100 percent.
            if (autoLoopEnabled() && mPlaybackPosition > position) {
                quartilePosition = duration;
            }
            mPlaybackPosition = position;

            // Example: position 7500 of 30000 gives 25.0 percent.
            float playPercent = quartilePosition * 100.0f * 1.0f / duration;
            // The history is asked again after each quartile, so one report can fire several
            // quartiles when the position jumps; the loop ends when it returns null.
            QuartileHistory.Quartile quartile = mVideoState.getQuartileHistory().getQuartileToFire(playPercent);

            // Process video playing quartiles
            while (quartile != null) {
                int quartileValue = quartile.getPercent();
                switch (quartileValue) {
                    case 0:
                        // The start quartile sends event 4 and marks the state started and not
                        // completed, which also clears a completion left by an earlier run.
                        notifyVideoEvent(4, adParams);

                        // Update video state
                        mVideoState.setPlaybackStarted(true);
                        mVideoState.setPlaybackCompleted(false);
                        break;
                    case 25:
                    case 50:
                    case 75:
                        // Quartile params are built from the current params and replace them, so
                        // later events in this call start from the new value.
                        adParams = AdParams.buildQuartileParams(quartileValue, adParams);
                        notifyVideoEvent(6, adParams);
                        break;
                    case 100:
                        adParams = AdParams.buildQuartileParams(quartileValue, adParams);
                        notifyVideoEvent(6, adParams);
                        // With auto loop the state is never marked completed, so
                        // resetQuartileHistory leaves the history alone and the rules keep
                        // treating the video as unfinished.
                        if (!autoLoopEnabled()) {
                            mVideoState.setPlaybackCompleted(true);
                        }

                        // The complete listener is called at each 100 percent quartile, including
                        // each loop when auto loop is on.
                        if (mVideoCompleteListener != null) {
                            mVideoCompleteListener.onVideoComplete();
                        }
                        break;
                    default:
                        break;
                }

                quartile = mVideoState.getQuartileHistory().getQuartileToFire(playPercent);
            }
        }

        // Called on every report, including reports with zero duration that fire no quartiles.
        if (mVideoPlaybackListener != null) {
            mVideoPlaybackListener.onVideoPlayback(position, duration);
        }
    }

    // Video playback status is changed
    public final void onPlaybackStatusChanged(int videoWidth, int videoHeight) {
        // Only forwards the video size to the load listener; nothing is stored here.
        if (mVideoLoadListener != null) {
            mVideoLoadListener.onVideoLoaded(videoWidth, videoHeight);
        }
    }

    /**
     * Click priority: a custom listener wins, then full screen if enabled, then the ad click
     * through notifyClicked.
     */
    public final void performVideoClick() {
        if (mVideoClickListener != null) {
            mVideoClickListener.onClick();
        } else if (fullScreenEnabled()) {
            playInFullScreen();
        } else {
            notifyClicked();
        }
    }

    /**
     * inFullScreen() picks which rule pair to register; each pair has its own guard flag.
     */
    public final void startTrackVideoView() {
        if (inFullScreen()) {
            startTrackVideoViewInFullScreen();
        } else {
            startTrackVideoViewInline();
        }
    }

    public final Context getApplicationContext() {
        return FlurryAdModuleInternal.getInstance().getApplicationContext();
    }

    public final ViewGroup getContainer() {
        return mContainer;
    }

    public final VideoOverlayProvider getOverlayProvider() {
        return mOverlayProvider;
    }

    public final VideoState getVideoState() {
        return mVideoState;
    }

    // Get the current view height
    public final int getHeight() {
        return mContainer.getHeight();
    }

    // Get the current view width
    public final int getWidth() {
        return mContainer.getWidth();
    }

    /**
     * Offline it returns false and changes nothing. Otherwise it clears the quartile history after
     * a non-looping completion and starts tracking; the guard flags stop rules being registered
     * twice.
     */
    public boolean play() {
        if (NetworkUtils.isNetworkConnected(getApplicationContext())) {
            resetQuartileHistory();
            startTrackVideoView();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false when offline or full screen is disabled, and also when already full screen,
     * after replaying. Otherwise it returns true; a completed video first gets its quartiles reset
     * and a replay event, and the static impression is logged either way.
     */
    public boolean playInFullScreen() {
        if (NetworkUtils.isNetworkConnected(getApplicationContext()) && fullScreenEnabled()) {
            if (inFullScreen()) {
                replay();
                return false;
            } else {
                if (mVideoState.playbackCompleted()) {
                    resetQuartileHistory();
                    notifyVideoReplayEvent();
                }
                // Log the static impression now that the ad has been clicked into full screen
                mAdUnit.processLogStaticImpressionAfterClicked();
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Always returns true. The reset only has an effect after a non-looping completion, but the
     * replay event is sent every time.
     */
    public boolean replay() {
        resetQuartileHistory();
        notifyVideoReplayEvent();
        startTrackVideoView();
        return true;
    }

    /**
     * The player state queries below are what the track rules use to decide whether to play or
     * pause.
     */
    public abstract boolean playing();

    public abstract boolean paused();

    public abstract boolean completed();
    
    public abstract boolean inError();

    public abstract boolean inFullScreen();

    public abstract void pause();

    public abstract void seekTo(long position);

    public abstract boolean isMuted();

    public abstract void mute();

    public abstract void unMute();

    public abstract View fullScreenContainer();

    public abstract View fullScreenVideoContainer();

    public boolean audioEnabled() {
        return mAudioEnabled;
    }

    public boolean audioIconVisible() {
        return mAudioIconVisible;
    }

    public boolean autoLoopEnabled() {
        return mAutoLoopEnabled;
    }

    public boolean autoPlayEnabled() {
        return mAutoPlayEnabled;
    }

    public boolean fullScreenAudioEnabled() {
        return mFullScreenAudioEnabled;
    }

    public boolean fullScreenEnabled() {
        return mFullScreenEnabled;
    }

    public boolean fullScreenIconVisible() {
        return mFullScreenIconVisible;
    }

    public boolean fullScreenSplitViewEnabled() {
        return mFullScreenSplitViewEnabled;
    }

    public YahooNativeAdUnit getNativeAdUnit() {
        return mAdUnit;
    }

    public PlayerContext getPlayerContext() {
        return mPlayerContext;
    }

    public boolean seekBarVisible() {
        return mSeekBarVisible;
    }

    public void setAudioEnabled(boolean audioEnabled) {
        this.mAudioEnabled = audioEnabled;
    }

    public void setAudioIconVisible(boolean audioIconVisible) {
        this.mAudioIconVisible = audioIconVisible;
    }

    public void setAutoLoopEnabled(boolean autoLoopEnabled) {
        this.mAutoLoopEnabled = autoLoopEnabled;
    }

    public void setAutoPlayEnabled(boolean autoPlayEnabled) {
        this.mAutoPlayEnabled = autoPlayEnabled;
    }

    public void setFullScreenAudioEnabled(boolean fullScreenAudioEnabled) {
        mFullScreenAudioEnabled = fullScreenAudioEnabled;
    }

    public void setFullScreenEnabled(boolean fullScreenEnabled) {
        mFullScreenEnabled = fullScreenEnabled;
    }

    public void setFullScreenIconVisible(boolean fullScreenIconVisible) {
        mFullScreenIconVisible = fullScreenIconVisible;
    }

    public void setFullScreenSplitViewEnabled(boolean fullScreenSplitViewEnabled) {
        this.mFullScreenSplitViewEnabled = fullScreenSplitViewEnabled;
    }

    /**
     * setNativeVideoAd only fills this value while it is minus one, so calling this first keeps
     * the caller's value; calling it later overwrites whatever was derived.
     */
    public void setMinimumVisibilityPercent(int minimumPercent) {
        mMinimumVisiblePercent = minimumPercent;
    }

    /**
     * When no minimum was set, the ad's required pixel percent is used, and zero falls back to 50.
     * Example: 0 gives 50, 70 gives 70. The ad unit must have a video section.
     */
    public void setNativeVideoAd(YahooNativeAdUnit adUnit) {
        this.mAdUnit = adUnit;
        if (mMinimumVisiblePercent == -1) {
            int asMinVisible = adUnit.getVideoSection().getRequiredMinPixelsPercent();
            if (asMinVisible == 0) {
                mMinimumVisiblePercent = 50;
            } else {
                mMinimumVisiblePercent = asMinVisible;
            }
        }
    }

    public void setOnVideoClickListener(OnVideoClickListener listener) {
        mVideoClickListener = listener;
    }

    public void setOnVideoCompleteListener(OnVideoCompleteListener listener) {
        mVideoCompleteListener = listener;
    }

    public void setOnVideoLoadListener(OnVideoLoadListener listener) {
        mVideoLoadListener = listener;
    }

    public void setOnVideoPlaybackListener(OnVideoPlaybackListener listener) {
        mVideoPlaybackListener = listener;
    }

    public void setOverlayProvider(VideoOverlayProvider overlayProvider) {
        this.mOverlayProvider = overlayProvider;
    }

    public void setPlayerContext(PlayerContext playerContext) {
        mPlayerContext = playerContext;
    }

    public void setSeekBarVisible(boolean seekBarVisible) {
        this.mSeekBarVisible = seekBarVisible;
    }

    public void setTimeVisible(boolean timeVisible) {
        this.mTimeVisible = timeVisible;
    }

    public boolean timeVisible() {
        return mTimeVisible;
    }

    /**
     * The state is pushed to the ad unit at once, so mAdUnit must already be set.
     */
    public final void setVideoState(VideoState videoState) {
        mVideoState = videoState;
        saveVideoState();
    }

    // Save the current video state
    public void saveVideoState() {
        mAdUnit.setVideoState(mVideoState);
    }

    /**
     * Cuts the fragment, then the query, then everything up to the last slash, and returns what
     * follows the last dot. Example: "videos/clip.mp4?x=1#t" gives "mp4". A null or empty URL, a
     * trailing slash or a name with no dot gives an empty string. A '#' or '?' at index 0 is not
     * cut, because the checks need an index above zero.
     */
    public final String getFileExtensionFromUrl(String url) {
        String extension = "";
        if (!TextUtils.isEmpty(url)) {
            int fragment = url.lastIndexOf('#');
            if(fragment > 0){
                url = url.substring(0, fragment);
            }

            int query = url.lastIndexOf('?');
            if(query > 0){
                url = url.substring(0, query);
            }

            int filenamePos = url.lastIndexOf('/');
            String fileNameWithParam = filenamePos >= 0
                    ? url.substring(filenamePos + 1)
                    : url;

            if (!fileNameWithParam.isEmpty()) {
                int dotPos = fileNameWithParam.lastIndexOf('.');
                if (0 <= dotPos) {
                    extension = fileNameWithParam.substring(dotPos + 1);
                }
            }
        }

        return extension;
    }

    /**
     * Every video event in this class goes through this one call to the ad unit.
     */
    private void notifyVideoEvent(int event, AdParams adParams) {
        mAdUnit.notifyVideoEvent(event, adParams);
    }

    /**
     * A replay is reported as event 9 at position 0 with auto play false and the last reported
     * duration.
     */
    private void notifyVideoReplayEvent() {
        AdParams adParams = AdParams.buildVideoViewParam(false, false, getHeight(),
                getWidth(), isMuted(), mVideoState.playbackStarted(),
                (mPlayerContext == PlayerContext.FULLSCREEN) || inFullScreen(),
                0, mPlaybackDuration);
        notifyVideoEvent(9, adParams);
    }

    /**
     * The history is reset only after a non-looping completion. Otherwise quartiles already fired
     * stay fired, so a replay does not fire them again.
     */
    private void resetQuartileHistory() {
        if (mVideoState.playbackCompleted() && !autoLoopEnabled()) {
            QuartileHistory histroy = mVideoState.getQuartileHistory();
            histroy.reset();
        }
    }

    /**
     * Registration runs on the background handler and sets the guard flag there. The flag is
     * cleared by PlayPauseTrackRule.isRuleValid when the rules become invalid, which allows a
     * later registration.
     */
    private void startTrackVideoViewInline() {
        if (!mVideoViewTracked) {
            FlurryAdModuleInternal.getInstance().postOnBackgroundHandler(new Runnable() {
                @Override
                public void run() {
                    mVideoViewTracked = true;
                    Tracker.getInstance().registerTracker(mPlayTrackRule, mPlayTrackRuleListener);
                    Tracker.getInstance().registerTracker(mPauseTrackRule, mPauseTrackRuleListener);
                }
            });
        } else {
            Flog.p(Log.DEBUG, TAG, "Video view has been tracked already");
        }
    }

    /**
     * Same as the inline path, but with the full screen rule pair and its own flag, so both pairs
     * can be registered at once.
     */
    private void startTrackVideoViewInFullScreen() {
        if (!mVideoViewTrackedInFullScreen) {
            FlurryAdModuleInternal.getInstance().postOnBackgroundHandler(new Runnable() {
                @Override
                public void run() {
                    mVideoViewTrackedInFullScreen = true;
                    Tracker.getInstance().registerTracker(mFullScreenPlayTrackRule,
                            mPlayTrackRuleListener);
                    Tracker.getInstance().registerTracker(mFullScreenPauseTrackRule,
                            mPauseTrackRuleListener);
                }
            });
        } else {
            Flog.p(Log.DEBUG, TAG, "Video view in full screen has been tracked already");
        }
    }

    /**
     * Shared by the inline play and pause rules. isRuleValid reads as (not looping and completed)
     * or in error or in full screen. Any of these, or a null tracking view, makes the rule invalid
     * and clears mVideoViewTracked so tracking can be started again.
     */
    public abstract class PlayPauseTrackRule implements TrackRule {
        private PlayPauseTrackRule() {}

        @Override
        public boolean isRuleValid() {
            boolean valid = true;

            View trackingView = mAdUnit.getTrackingViewForVideo();
            if (trackingView == null) {
                Flog.p(Log.DEBUG, TAG, "Tracking view is null");
                mVideoViewTracked = false;
                valid = false;
            }

            if (!autoLoopEnabled() && completed() || inError() || inFullScreen()) {
                mVideoViewTracked = false;
                valid = false;
            }

            return valid;
        }

        /**
         * Measures the ad unit's tracking view; at or above the minimum counts as enough, so 50
         * passes a minimum of 50.
         */
        public boolean visibleEnough() {
            int visiblePercent = ViewUtils.getVisiblePercent(mAdUnit.getTrackingViewForVideo());
            return visiblePercent >= mMinimumVisiblePercent;
        }

        public boolean hasWindowFocus() {
            View trackingView = mAdUnit.getTrackingViewForVideo();
            return (trackingView != null) && ViewUtils.hasWindowFocus(trackingView);
        }
    }

    /**
     * The checks run in order and the first failure ends the match. Without auto play, the rule
     * only matches when the video state says playback was paused, so a video that has not started
     * is never auto-started. The video must also be online, not completed, not playing, not in
     * error, focused and visible enough.
     */
    public final class PlayTrackRule extends PlayPauseTrackRule {
        private PlayTrackRule() {
            super();
        }

        @Override
        public boolean isRuleMatched() {
            boolean matched = true;

            if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
                matched = false;
            } else if (!autoPlayEnabled() && !getVideoState().playbackPaused()) {
                matched = false;
            } else if (completed()) {
                // Do not start track video view again if we have already completed play.
                matched = false;
            } else if (playing()) {
                matched = false;
            } else if (inError()) {
                matched = false;
            } else if (!hasWindowFocus()) {
                matched = false;
            } else if (!visibleEnough()) {
                matched = false;
            }

            return matched;
        }
    }

    /**
     * Matches only while playing and either out of window focus or below the visibility minimum.
     */
    public final class PauseTrackRule extends PlayPauseTrackRule {
        private PauseTrackRule() {
            super();
        }

        @Override
        public boolean isRuleMatched() {
            boolean matched = true;

            if (!playing()) {
                matched = false;
            } else if (hasWindowFocus() && visibleEnough()) {
                matched = false;
            }

            return matched;
        }
    }

    /**
     * Valid only while in full screen, not completed and not in error. Otherwise the full screen
     * flag is cleared so the pair can be registered again.
     */
    public abstract class FullScreenPlayPauseTrackRule implements TrackRule {
        private FullScreenPlayPauseTrackRule() {}

        @Override
        public boolean isRuleValid() {
            boolean valid = false;

            if (!completed() && !inError() && inFullScreen()) {
                valid = true;
            } else {
                mVideoViewTrackedInFullScreen = false;
            }

            return valid;
        }

        /**
         * Visibility is measured on the full screen video container, while window focus below is
         * checked on the outer full screen container.
         */
        public boolean visibleEnough() {
            int visiblePercent = ViewUtils.getVisiblePercent(fullScreenVideoContainer());
            return visiblePercent >= mMinimumVisiblePercent;
        }

        public boolean hasWindowFocus() {
            View containerView = fullScreenContainer();
            return (containerView != null) && ViewUtils.hasWindowFocus(containerView);
        }
    }

    /**
     * Unlike the inline rule, there is no auto play or paused check, so full screen playback can
     * start without auto play; it also requires being in full screen.
     */
    public final class FullScreenPlayTrackRule extends FullScreenPlayPauseTrackRule {
        private FullScreenPlayTrackRule() {
            super();
        }

        @Override
        public boolean isRuleMatched() {
            boolean matched = true;

            if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
                matched = false;
            } else if (completed()) {
                // Do not start track video view again if we have already completed play.
                matched = false;
            } else if (playing()) {
                matched = false;
            } else if (inError()) {
                matched = false;
            } else if (!inFullScreen()) {
                matched = false;
            } else if (!hasWindowFocus()) {
                matched = false;
            } else if (!visibleEnough()) {
                matched = false;
            }

            return matched;
        }
    }

    /**
     * Matches only while playing in full screen and either out of focus or below the visibility
     * minimum.
     */
    public final class FullScreenPauseTrackRule extends FullScreenPlayPauseTrackRule {
        private FullScreenPauseTrackRule() {
            super();
        }

        @Override
        public boolean isRuleMatched() {
            boolean matched = true;

            if (!playing()) {
                matched = false;
            } else if (!inFullScreen()) {
                matched = false;
            } else if (hasWindowFocus() && visibleEnough()) {
                matched = false;
            }

            return matched;
        }
    }
}
