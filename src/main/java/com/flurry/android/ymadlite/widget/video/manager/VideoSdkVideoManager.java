/*
 * Drives an inline video ad through the Video SDK player and mirrors its playback into the shared
 * VideoState, so that the player can be rebuilt later from a captured YVideoState. loadVideoAdView
 * must run first. It creates mPlayer, either from input options on the first session or from the
 * captured state afterwards, then installs the status listener and the inline presentation
 * listener and shows the pre-play overlay when playback has not started. Status callbacks and the
 * play, pause and replay calls write the player's captured state back through saveVideoState.
 * playInFullScreen starts playback and, after a short delay, pushes a FullScreenPresentation that
 * shows the video in a split view beside a web view; zooming out pops it back. OverlayProvider
 * wraps the ad's overlays in the SDK overlay interface.
 */
package com.flurry.android.ymadlite.widget.video.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.flurry.android.common.util.NetworkUtils;
import com.flurry.android.impl.ads.FlurryAdModuleInternal;
import com.flurry.android.impl.ads.core.log.Flog;
import com.flurry.android.internal.YahooNativeAdUnit;
import com.flurry.android.ymadlite.widget.video.overlay.VideoAdOverlay;
import com.flurry.android.ymadlite.widget.video.overlay.VideoOverlayProvider;
import com.flurry.android.ymadlite.widget.video.state.VideoState;
import com.flurry.android.ymadlite.widget.video.view.FullScreenVideoAdSplitView;
import com.yahoo.mobile.client.android.yvideosdk.VideoController;
import com.yahoo.mobile.client.android.yvideosdk.YVideoPlayer;
import com.yahoo.mobile.client.android.yvideosdk.YVideoPlayerControlOptions;
import com.yahoo.mobile.client.android.yvideosdk.YVideoSdk;
import com.yahoo.mobile.client.android.yvideosdk.YVideoState;
import com.yahoo.mobile.client.android.yvideosdk.YVideoToolbox;
import com.yahoo.mobile.client.android.yvideosdk.api.data.InputOptions;
import com.yahoo.mobile.client.android.yvideosdk.callback.YVideoListener;
import com.yahoo.mobile.client.android.yvideosdk.ui.YCustomOverlay;
import com.yahoo.mobile.client.android.yvideosdk.ui.YOverlayProvider;
import com.yahoo.mobile.client.android.yvideosdk.ui.presentation.FullscreenPresentation;
import com.yahoo.mobile.client.android.yvideosdk.ui.presentation.PresentationControlListener;
import com.yahoo.mobile.client.android.yvideosdk.ui.presentation.VideoPresentation;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Map;

/**
 * A {@link VideoManager} that encapsulates video control logic in a
 * {@link YVideoPlayer} instance from the Video SDK and reports state
 * back to {@link VideoState}.
 *
 */
public final class VideoSdkVideoManager extends AbstractVideoManager {

    private static final String TAG = "VideoSdkVideoManager";
    
    /**
     * Compared with the extension taken from the video URL; a match passes mimeType 1 to
     * InputOptions, and anything else passes 0.
     */
    private static final String MIME_TYPE_HLS = "m3u8";
    /**
     * Milliseconds between starting playback in playInFullScreen and pushing the full-screen
     * presentation on the main handler.
     */
    private static final int TRANSITION_FULL_SCREEN_DELAY_MILLIS = 50;
    
    /**
     * Created in loadVideoAdView and null until then. mute, unMute, seekTo and saveVideoState
     * dereference it without a check, so they need a loaded view.
     */
    private YVideoPlayer mPlayer;
    /**
     * Pre-play overlay view currently added to the container, or null. hidePrePlayOverlay removes
     * it and clears this field.
     */
    private View mPrePlayOverlay;
    
    /**
     * Full-screen presentation whose content view is a FullScreenVideoAdSplitView. Its control
     * options are fixed by the setPlayerControlOptions override, and onPopped restores the
     * manager's audio and controls when the user returns inline.
     */
    public final class FullScreenPresentation extends FullscreenPresentation {

        // Experience name passed to the Video SDK
        private static final String EXPERIENCE_NAME = "gemini";

        /**
         * A null or empty click URL turns the split view off in getContentView.
         */
        private String mClickUrl;

        /**
         * Split view as requested by the manager. setSplitViewEnabled also makes system UI
         * visibility follow this flag.
         */
        private boolean mSplitViewEnabled;

        /*
         * Weak reference to the latest video container passed to getContentView.
         */
        private WeakReference<FrameLayout> mVideoContainer;
        
        /**
         * Created once per presentation. getContentView initializes it on its first call and only
         * re-lays it out on later calls.
         */
        private FullScreenVideoAdSplitView mFullScreenSplitView;

        public FullScreenPresentation(@NonNull final Context context) {
            super(context, EXPERIENCE_NAME);
            mFullScreenSplitView = new FullScreenVideoAdSplitView(context);
        }

        /**
         * Stored here for the split-view check in getContentView and forwarded to the split view
         * so it can use it as well.
         */
        private void setClickUrl(@Nullable final String clickUrl) {
            mClickUrl = clickUrl;
            mFullScreenSplitView.setClickUrl(mClickUrl);
        }

        private void setInteractionType(final int interactionTypeVal) {
            mFullScreenSplitView.setInteractionType(interactionTypeVal);
        }

        /**
         * System UI is shown exactly when split view is requested.
         */
        private void setSplitViewEnabled(final boolean enabled) {
            mSplitViewEnabled = enabled;
            setShouldShowSystemUI(mSplitViewEnabled);
        }

        @Nullable
        @Override
        public View getContentView(@NonNull final FrameLayout videoContainer, final int rotation) {
            // Held weakly; getVideoContainer returns null once the container has been collected.
            mVideoContainer = new WeakReference<>(videoContainer);

            // Split view needs all three conditions. For example, the flag true, a non-empty click
            // URL and a connected network give true; a missing URL or no network gives false.
            boolean isSplitViewEnabled = mSplitViewEnabled && !TextUtils.isEmpty(mClickUrl) &&
                    NetworkUtils.isNetworkConnected(VideoSdkVideoManager.this.getApplicationContext());
            boolean isFullScreenOnly = false;

            // Landscape or reverse landscape with rotation enabled forces full-screen-only: the
            // split view is off and the video fills the screen.
            if (isRotationEnabled(VideoSdkVideoManager.this.getApplicationContext()) &&
                    (rotation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
                     rotation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)) {
                isSplitViewEnabled = false;
                isFullScreenOnly = true;
            }

            // Only finish the activity on content completion if the split view fails to load
            setShouldFinishActivityOnContentComplete(false);

            // The first call initializes the split view with the computed split flag and registers
            // the load listener once. Later calls never re-read that flag; they only switch
            // between full-screen video and the video-plus-web-view layout according to
            // isFullScreenOnly.
            if (!mFullScreenSplitView.initialized()) {
                mFullScreenSplitView.initialize(videoContainer, isSplitViewEnabled);
                mFullScreenSplitView.setOnLoadListener(new FullScreenVideoAdSplitView.OnLoadListener() {
                    @Override
                    public void onLoaded() {

                    }

                    @Override
                    public void onLoadFailed() {
                        // Overrides the false set before initialization, so the activity finishes
                        // at content completion when the split view cannot load.
                        setShouldFinishActivityOnContentComplete(true);

                    }
                });
            } else if (isFullScreenOnly) {
                // Landscape layout on later calls: video fills the screen and the web view is
                // hidden.
                mFullScreenSplitView.showVideoFullScreen();
                mFullScreenSplitView.hideWebView();
            } else {
                // The weak reference was set at the top of this call, so the container is still
                // reachable here.
                mFullScreenSplitView.addVideoLayout(mVideoContainer.get());
                mFullScreenSplitView.showWebView();
            }
            // The same split view instance is returned on every call.
            return mFullScreenSplitView;
        }

        @Nullable
        public FrameLayout getVideoContainer() {
            // Null before the first getContentView call or after the container has been collected.
            return mVideoContainer != null ? mVideoContainer.get() : null;
        }

        @Override
        public void initSinks(@NonNull final FrameLayout videoContainer) {
            super.initSinks(videoContainer);
            // The override below ignores this argument and applies the restricted full-screen
            // controls.
            setPlayerControlOptions(YVideoPlayerControlOptions.builder().build());
            // The mute state follows the manager's full-screen audio setting; with full-screen
            // audio disabled, the main sink starts muted.
            getMainContentSink().setMuted(!VideoSdkVideoManager.this.fullScreenAudioEnabled());
        }

        @Override
        public void onPopped() {
            // Back inline: reapplies the manager's inline and full-screen audio settings through
            // its setters, re-shows the player controls and resumes view tracking.
            super.onPopped();
            VideoSdkVideoManager.this.setAudioEnabled(VideoSdkVideoManager.this.audioEnabled());
            VideoSdkVideoManager.this.setFullScreenAudioEnabled(VideoSdkVideoManager.this.fullScreenAudioEnabled());
            VideoSdkVideoManager.this.mPlayer.showPlayerControls();
            VideoSdkVideoManager.this.startTrackVideoView();
        }

        @Override
        public void onPushed() {
            super.onPushed();
            // View tracking restarts whenever the player enters full screen.
            VideoSdkVideoManager.this.startTrackVideoView();
        }

        @Override
        public void setPlayerControlOptions(final YVideoPlayerControlOptions controlOptions) {
            // The argument is ignored; full screen always shows only the mute icon, with no
            // full-screen toggle, no play/pause button and no seeking.
            super.setPlayerControlOptions(YVideoPlayerControlOptions.builder()
                    .withMuteIconVisible(true)
                    .withFullScreenToggleVisible(false)
                    .withPlayPauseButtonVisible(false)
                    .withSeekingEnabled(false)
                    .build());
        }
    }
    
    /**
     * Used only for the full-screen presentation; a zoom-out request pops it, returning the player
     * to the previous presentation.
     */
    public final class FullScreenPresentationListener extends PresentationControlListener.Base {

        private FullScreenPresentationListener() {
        }
        
        @Override
        public void onZoomOutRequested() {
            // The player may currently have no presentation, in which case the request does
            // nothing.
            VideoPresentation pres = mPlayer.getPresentation();
            if (pres != null) {
                pres.pop();
            }
        }
    }
    
    /**
     * Inline presentation callbacks: a click goes to performVideoClick and a zoom-in request goes
     * through playInFullScreen, including its visibility check.
     */
    public final class InlinePresentationListener extends PresentationControlListener.Base {

        private InlinePresentationListener() {
        }
        
        @Override
        public void onClick() {
            performVideoClick();
        }
        
        @Override
        public void onZoomInRequested() {
            playInFullScreen();
        }
    }
    
    /**
     * Turns player callbacks into manager state updates. Only position and status changes are
     * handled; the window and metadata callbacks do nothing.
     */
    public final class VideoAdListener implements YVideoListener {
        
        /**
         * Milliseconds to wait after STATUS_PREPARED before reading the video dimensions from the
         * toolbox.
         */
        private static final int NOTIFY_LOADED_STATUS_DELAY_MILLIS = 500;

        private VideoAdListener() {
        }

        @Override
        public void onPlaybackPositionChanged(@NonNull final YVideoPlayer player, final long positionMillis, final String videoId) {
            // The duration comes from mPlayer rather than the callback's player. Both values go to
            // the base class, and the controls are re-shown on every position update.
            long duration = mPlayer.getDuration();
            VideoSdkVideoManager.this.onPlaybackPositionChanged(positionMillis, duration);
            mPlayer.showPlayerControls();
        }

        @SuppressLint("SwitchIntDef")
        @Override
        public void onPlaybackStatusChanged(@NonNull final YVideoPlayer player,
                                            final int status,
                                            @Nullable final String videoId,
                                            @Nullable final String... args) {
            // The completed, playing and paused statuses match what completed(), playing() and
            // paused() test for.
            // Statuses not listed are ignored.
            switch (status) {
                case YVideoPlayer.STATUS_COMPLETED:
                    // Captures state at completion, so a reload restores the completed position.
                    saveVideoState();
                    break;
                
                case YVideoPlayer.STATUS_PLAYING:
                    // The pre-play overlay is removed as soon as playback actually starts.
                    hidePrePlayOverlay();
                    break;
                
                // Dimensions are read 500 ms later from the callback player's toolbox and reported
                // through the manager; nothing is reported if the toolbox is null by then.
                case YVideoPlayer.STATUS_PREPARED:
                    // report the video dimensions after a short delay
                    getContainer().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            VideoController controller = player.getToolbox();
                            if(controller  != null) {
                                int width = controller.getVideoWidth();
                                int height = controller.getVideoHeight();
                                VideoSdkVideoManager.this.onPlaybackStatusChanged(width, height);
                            }
                        }
                    }, NOTIFY_LOADED_STATUS_DELAY_MILLIS);
                    break;
                
                // A pause coming from the player, not only from pause(), is recorded, saved and
                // then reported to the base class.
                case YVideoPlayer.STATUS_PAUSED:
                    getVideoState().setPlaybackPaused(true);
                    saveVideoState();
                    onPlaybackPaused();
                    break;

            }
        }
        
        @Override
        public void onVideoMetadataAvailable(@NonNull final YVideoPlayer videoPlayer, @Nullable final Map<String, Object> metadata) {
            // No-op
        }

        @Override
        public void onWindowStateChanged(@NonNull final YVideoPlayer videoPlayer, final YVideoPlayer.WindowState windowState) {
            // No-op
        }

        @Override
        public void onWindowStateChanging(@NonNull final YVideoPlayer videoPlayer, final YVideoPlayer.WindowState windowState) {
            // No-op
        }
    }

    /**
     * Wraps each overlay from a VideoOverlayProvider in a VSDKOverlay at construction. A slot
     * stays null when the source has no overlay for it.
     */
    public static final class OverlayProvider implements YOverlayProvider {
        
        @Nullable
        private YCustomOverlay mPrePlayOverlay;
        @Nullable
        private YCustomOverlay mPauseOverlay;
        @Nullable
        private YCustomOverlay mPostPlayOverlay;
        @Nullable
        private YCustomOverlay mErrorOverlay;
        
        public OverlayProvider(@NonNull final VideoOverlayProvider overlayProvider, final boolean autoLoopEnabled) {
            VideoAdOverlay overlay = overlayProvider.getPrePlayOverlay();
            mPrePlayOverlay = overlay != null ? new VSDKOverlay(overlay) : null;
            
            overlay = overlayProvider.getPauseOverlay();
            mPauseOverlay = overlay != null ? new VSDKOverlay(overlay) : null;
            
            overlay = overlayProvider.getPostPlayOverlay();
            // With auto-loop on, no completed overlay is offered even when the source provides
            // one, since looping playback does not stop at the end.
            mPostPlayOverlay = !autoLoopEnabled && overlay != null ? new VSDKOverlay(overlay) : null;
            
            overlay = overlayProvider.getErrorOverlay();
            mErrorOverlay = overlay != null ? new VSDKOverlay(overlay) : null;
        }
        
        @Nullable
        @Override
        public YCustomOverlay getCustomPreVideoOverlay() {
            return mPrePlayOverlay;
        }
        
        @Nullable
        @Override
        public YCustomOverlay getCustomPausedVideoOverlay() {
            return mPauseOverlay;
        }
        
        @Nullable
        @Override
        public YCustomOverlay getCustomCompletedVideoOverlay() {
            return mPostPlayOverlay;
        }
        
        @Nullable
        @Override
        public YCustomOverlay getCustomErrorVideoOverlay() {
            return mErrorOverlay;
        }

        /**
         * Adapter from VideoAdOverlay to the SDK's YCustomOverlay. The SDK's reset and load
         * callbacks are ignored.
         */
        public static class VSDKOverlay implements YCustomOverlay {

            private VideoAdOverlay mOverlay;

            public VSDKOverlay(@NonNull final VideoAdOverlay overlay) {
                mOverlay = overlay;
            }

            @Override
            public void inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container) {
                // Only the inflater's context is used; the container argument is ignored, and the
                // overlay builds its own view.
                mOverlay.inflate(inflater.getContext());
            }

            @Override
            public View getView() {
                return mOverlay.getView();
            }

            @Override
            public void onReset() {
                // No-op
            }

            @Override
            public void onLoadStarted() {
                // No-op
            }

            @Override
            public void onLoadComplete(boolean success) {
                // No-op
            }
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void destroy() {
        // inform parent to clean up resources first
        super.destroy();
        // clean up
        if (mPlayer != null) {
            // Detaches the listener first, so no status callback reaches a destroyed manager.
            mPlayer.setVideoListener(null);
            VideoPresentation presentation = mPlayer.getPresentation();
            if (presentation != null) {
                YVideoToolbox toolbox = presentation.getPlayer();
                // Only while presenting: a presentation with a previous one is popped back.
                // Otherwise the presentation is cleared and the player toolbox is destroyed. The
                // presentation itself is destroyed in either case.
                if (toolbox != null && presentation.isPresenting()) {
                    if (presentation.getPreviousPresentation() != null) {
                        presentation.pop();
                    } else {
                        presentation.present(null);
                        toolbox.destroy();
                    } 
                }
                presentation.destroy();
            }
        }
    }

    @Nullable
    @Override
    public View fullScreenContainer() {
        if (mPlayer != null) {
            // Container of whichever presentation is current, inline or full screen.
            return mPlayer.getPresentation().getContainer();
        }
        return null;
    }

    @Nullable
    @Override
    public View fullScreenVideoContainer() {
        if (mPlayer != null) {
            // The cast requires the current presentation to be a FullScreenPresentation, so this
            // is meant for use while inFullScreen() is true.
            return ((FullScreenPresentation) mPlayer.getPresentation()).getVideoContainer();
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean inFullScreen() {
        // Checks against the SDK base class, so any full-screen presentation counts, not only this
        // file's subclass.
        return mPlayer != null && mPlayer.getPresentation() instanceof FullscreenPresentation;
    }

    /**
     * Get if the video is muted or not.
     *
     * @return A value of true if the audio is muted, false otherwise
     */
    @Override
    public boolean isMuted() {
        // Mute state is read from the player toolbox, not from the manager's audio setting.
        return mPlayer != null && mPlayer.getToolbox().getIsMuted();
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation configures the {@link YVideoPlayer} through the fluent Video SDK
     * loading API and inflates overlays into the {@code container}.
     */
    @Override
    public void loadVideoAdView(@NonNull final ViewGroup container, final int slot) {
        // inform parent first
        super.loadVideoAdView(container, slot);
        /*
         * configuring player, extracted to local objects for readability
         */
        YOverlayProvider overlayProvider = new OverlayProvider(getOverlayProvider(), autoLoopEnabled());
        
        // The full-screen toggle needs both full screen enabled and its icon visible, and it is
        // shown only when the mute icon is hidden. For example, all three true still gives a
        // hidden toggle.
        boolean fullScreenEnabled = fullScreenEnabled() && fullScreenIconVisible();
        boolean muteIconVisible = audioIconVisible();
        YVideoPlayerControlOptions controlOpts = YVideoPlayerControlOptions.builder()
                .withPlayPauseButtonVisible(false)
                .withSeekingEnabled(false)
                .withSeekBarVisible(seekBarVisible())
                .withTimeRemainingVisible(timeVisible())
                .withFullScreenToggleVisible(fullScreenEnabled && !muteIconVisible) // hack to hide fullscreen icon
                .withMuteIconVisible(muteIconVisible)
                .build();
        // load play session state
        VideoState videoState = (VideoState) getNativeAdUnit().getVideoState();
        // A missing state means this is the first session for this ad unit.
        if (videoState == null) {
            /*
             * first play session, use input options provided by video model
             */
            final YahooNativeAdUnit.VideoSection videoSection = getNativeAdUnit().getVideoSection();
            // With no video section, the manager destroys itself and returns, leaving mPlayer
            // null.
            if (videoSection == null) {
                Flog.e(TAG, "No VideoSection in YahooNativeAdUnit. Destroying VideoManager.");
                destroy();
                return;
            }

            URL videoUrl = videoSection.getURL();
            // If the extension equals MIME_TYPE_HLS, the input options get mimeType 1; otherwise
            // they get 0.
            String mimeType = getFileExtensionFromUrl(videoUrl.toString());
            final InputOptions inputOptions = InputOptions.builder()
                    .videoUrl(videoUrl.toString())
                    .repeatMode(autoLoopEnabled())
                    .experienceName(FullScreenPresentation.EXPERIENCE_NAME)
                    .mimeType(mimeType.equals(MIME_TYPE_HLS) ? 1 : 0)
                    .build();
            // into(container) creates the player view inside the container and returns the player.
            mPlayer = YVideoSdk.getInstance()
                    .loadVideoWithInputOptions(inputOptions)
                    .withPlayerControlOptions(controlOpts) // config controls
                    .withOverlayProvider(overlayProvider) // config overlays
                    .into(container); // create player view and inject
            // A fresh state; its custom SDK state is filled in on the first saveVideoState.
            videoState = new VideoState();
        } else {
            /*
             * player was previously created, restore it from state
             */
            YVideoState vdState = (YVideoState) videoState.getCustomVideoState();
            // Rebuilds the player from the YVideoState captured by saveVideoState. Overlays and
            // control options are reapplied because they are not taken from the state.
            mPlayer = YVideoSdk.getInstance()
                    .loadVideoWithState(vdState, FullScreenPresentation.EXPERIENCE_NAME)
                    .withOverlayProvider(overlayProvider)
                    .withPlayerControlOptions(controlOpts)
                    .into(container);
        }
        
        // store play session state
        setVideoState(videoState);

        // Controls are shown, and the audio setting below is applied, only after mPlayer exists,
        // because setAudioEnabled changes the mute state only when mPlayer is non-null.
        mPlayer.showPlayerControls();
        // add listeners
        mPlayer.setVideoListener(new VideoAdListener());
        setAudioEnabled(audioEnabled());
        InlinePresentationListener inlineListener = new InlinePresentationListener();
        // The inline listener is set on whichever presentation the player currently has.
        mPlayer.getPresentation().setPresentationControlListener(inlineListener);
        startTrackVideoView();
        /*
         * show overlays if required - install pre-play overlay if playback hasn't started (this
         * occurs when 1) first show, or 2) user navigated away while in pre-play mode
         */
        hidePrePlayOverlay();
        // Any leftover overlay is removed first. A restored session whose playback has already
        // started gets no pre-play overlay.
        if (!getVideoState().playbackStarted()) {
            showPrePlayOverlay();
        }
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation delegates to {@link YVideoPlayer#mute()}.
     */
    @Override
    public void mute() {
        // Requires loadVideoAdView to have created mPlayer.
        mPlayer.mute();
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation delegates to {@link YVideoPlayer#pause()}.
     */
    @Override
    public void pause() {
        // Does nothing before a player exists; otherwise marks the session paused and saves the
        // captured state.
        if (mPlayer != null) {
            mPlayer.pause();
            getVideoState().setPlaybackPaused(true);
            saveVideoState();
        }
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation delegates to {@link YVideoPlayer#getPlaybackStatus()}.
     *
     * @return {@code true} if playback status is paused, {@code false} otherwise
     */
    @Override
    public boolean paused() {
        return mPlayer != null && mPlayer.getPlaybackStatus() == YVideoPlayer.STATUS_PAUSED;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation delegates to {@link YVideoPlayer#play()}.
     */
    @Override
    public boolean play() {
        // The base class decides whether playing is allowed. Only then does the player start, and
        // the unpaused state is saved.
        if (super.play()) { // check visibility
            mPlayer.play();
            getVideoState().setPlaybackPaused(false);
            saveVideoState();
            return true;
        }
        return false;
    }
    
    /**
     * {@inheritDoc}
     * <p>
     * This implementation delegates to {@link FullScreenPresentation#push}.
     */
    @Override
    public boolean playInFullScreen() {
        // Completed videos are rewound to the start first. Playback then starts inline with sound,
        // and the full-screen push is deferred to the main handler.
        if (super.playInFullScreen()) { // check visibility
            // present
            if (completed()) {
                // seek to start if we're already at the end
                seekTo(0L);
            }
            // Unmutes regardless of the inline audio setting; initSinks later applies the
            // full-screen audio setting to the full-screen sink.
            unMute();
            play();
            // Skipped when the container is gone by the time the delay runs.
            FlurryAdModuleInternal.getInstance().postOnMainHandlerDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewGroup container = getContainer();
                    if (container != null) {
                        Context context = container.getContext();
                        FullScreenPresentationListener fullScreenListener = new FullScreenPresentationListener();
                        // A new presentation is built for each full-screen entry.
                        FullScreenPresentation pres = new FullScreenPresentation(context);
                        pres.setIsContentanAd(false);
                        pres.setPresentationControlListener(fullScreenListener);
                        // Full screen receives its own overlay instances cloned from the provider,
                        // or null if cloning is not supported.
                        pres.provideOverlays(cloneOverlayProvider());
                        pres.onSensedOrientation(pres.getLastSensedOrientation());
                        // The click URL, interaction type and split flag must be set before push,
                        // because getContentView reads them when the presentation shows.
                        pres.setClickUrl(getNativeAdUnit().getClickUrl());
                        pres.setInteractionType(getNativeAdUnit().getInteractionTypeVal());
                        pres.setSplitViewEnabled(fullScreenSplitViewEnabled());
                        // Hands the player's toolbox to the full-screen presentation.
                        pres.push(mPlayer.getToolbox());
                    }
                }
            }, TRANSITION_FULL_SCREEN_DELAY_MILLIS);
            return true;
        }
        return false;
    }
    /**
     * {@inheritDoc}
     * <p>
     * This implementation delegates to {@link YVideoPlayer#getPlaybackStatus()}.
     *
     * @return {@code true} if playback status is playing, {@code false} otherwise
     */
    @Override
    public boolean playing() {
        return mPlayer != null && mPlayer.getPlaybackStatus() == YVideoPlayer.STATUS_PLAYING;
    }
    
    /**
     * {@inheritDoc}
     * <p>
     * This implementation delegates to {@link #play()} and {@link #seekTo(long)}.
     */
    @Override
    public boolean replay() {
        // The base class decides; then the video rewinds to the start and plays through play(),
        // which applies the visibility check again.
        if (super.replay()) {
            seekTo(0L);
            play();
            return true;
        }
        return false;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation delegates to {@link YVideoPlayer#captureVideoState()}.
     */
    @Override
    public void saveVideoState() {
        // update custom state so that the player can be restored from it in loadVideoAdView
        YVideoState vdSdkVideoState = mPlayer.captureVideoState();
        // Stores the SDK state inside VideoState so loadVideoAdView can restore the player from
        // it; the parent then saves the updated VideoState.
        getVideoState().setCustomVideoState(vdSdkVideoState);
        // update parent
        super.saveVideoState();
    }
    
    /**
     * {@inheritDoc}
     * <p>
     * This implementation delegates to {@link YVideoPlayer#setPlaybackPosition(long)}.
     */
    @Override
    public void seekTo(final long positionMillis) {
        mPlayer.setPlaybackPosition(positionMillis);
    }
    
    /**
     * {@inheritDoc}
     * <p>
     * This implementation delegates to {@link AbstractVideoManager#setAudioEnabled}.
     */
    @Override
    public void setAudioEnabled(final boolean enabled) {
        // The setting is recorded first and applied to the player only once it exists.
        super.setAudioEnabled(enabled);
        
        if (mPlayer != null) {
            if (enabled) {
                unMute();
            } else {
                mute();
            }
        }
    }
    
    /**
     * {@inheritDoc}
     * <p>
     * This implementation delegates to {@link YVideoPlayer#unmute()}.
     */
    @Override
    public void unMute() {
        // Requires loadVideoAdView to have created mPlayer.
        mPlayer.unmute();
    }
    
    /**
     * {@inheritDoc}
     * <p>
     * This implementation delegates to {@link YVideoPlayer#getPlaybackStatus()}.
     *
     * @return {@code true} if playback status is completed, {@code false} otherwise
     */
    @Override
    public boolean completed() {
        return mPlayer != null && mPlayer.getPlaybackStatus() == YVideoPlayer.STATUS_COMPLETED;
    }
    
    @Override
    public boolean inError() {
        // STATUS_ERROR is what this class treats as the error state.
        return mPlayer != null && mPlayer.getPlaybackStatus() == YVideoPlayer.STATUS_ERROR;
    }
    
    /**
     * Returns an OverlayProvider built from a clone of the manager's provider, or null, with an
     * error logged, when cloning is not supported.
     */
    @Nullable
    private OverlayProvider cloneOverlayProvider() {
        OverlayProvider overlayProvider = null;
        try {
            VideoOverlayProvider provider = (VideoOverlayProvider) getOverlayProvider().clone();
            overlayProvider = new OverlayProvider(provider, autoLoopEnabled());
        } catch (CloneNotSupportedException e) {
            Flog.p(Log.ERROR, TAG, "Error in cloning video overlay provider", e);
        }
        return overlayProvider;
    }
    
    /**
     * Removes the overlay from the container and clears the field, so repeated calls are harmless.
     */
    private void hidePrePlayOverlay() {
        if (mPrePlayOverlay != null) {
            getContainer().removeView(mPrePlayOverlay);
            mPrePlayOverlay = null;
        }
    }

    /**
     * Any existing overlay is removed first. An already inflated overlay view is reused; it is
     * inflated only when it has no view and the container has a context. The view is then added on
     * top of the container.
     */
    private void showPrePlayOverlay() {
        hidePrePlayOverlay();
        VideoAdOverlay videoAdOverlay = getOverlayProvider().getPrePlayOverlay();
        if (videoAdOverlay != null) {
            View container = getContainer();
            if(videoAdOverlay.getView() == null && container != null && container.getContext()!= null) {
                videoAdOverlay.inflate(container.getContext());
            }
            mPrePlayOverlay = videoAdOverlay.getView();
            getContainer().addView(mPrePlayOverlay);
        }
    }
}
