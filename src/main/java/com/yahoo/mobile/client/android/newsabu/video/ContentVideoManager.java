/*
 * Embeds a video player for a playlist of videos in a host view, adds custom mute, share,
 * picture-in-picture (PiP) and previous/next controls, and can hand playback to a cast session or
 * a floating PiP window. Every initialize entry point fills mPlayList and mCurrent, then runs
 * initContainer, initPlayer and initCast in that order. initPlayer loads the entry through the
 * video SDK into a black FrameLayout and ends in resetControls(position), which rebuilds every
 * control on the container's first child. Player status and cast callbacks then drive the preview
 * overlay, live badge, play button, keep-screen-on flag, auto-advance and the cast placeholder.
 * While PiP is active, play, pause and re-initialization are skipped so the floating window keeps
 * its player, and unbindVideoContainer tears everything down.
 */
package com.yahoo.mobile.client.android.newsabu.video;

import app.strings.StringHelper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dratemex.mobile.client.android.player.VDMSPlayer;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.pip.PipManager;
import com.yahoo.mobile.client.android.newsabu.view.VideoPrePlayOverlay;
import com.yahoo.mobile.client.android.newsabu.view.video.AbuVideoViewImpl;
import com.yahoo.mobile.client.android.yvideosdk.VideoController;
import com.yahoo.mobile.client.android.yvideosdk.YVideoPlayer;
import com.yahoo.mobile.client.android.yvideosdk.YVideoPlayerControlOptions;
import com.yahoo.mobile.client.android.yvideosdk.YVideoSdk;
import com.yahoo.mobile.client.android.yvideosdk.YVideoState;
import com.yahoo.mobile.client.android.yvideosdk.YVideoToolboxWithActivity;
import com.yahoo.mobile.client.android.yvideosdk.api.data.InputOptions;
import com.yahoo.mobile.client.android.yvideosdk.callback.YVideoListener;
import com.yahoo.mobile.client.android.yvideosdk.ui.YOverlayProvider;
import com.yahoo.mobile.client.android.yvideosdk.ui.presentation.VideoPresentation;
import com.yahoo.mobile.common.util.ImageFetcher;
import com.yahoo.mobile.common.util.NewsLog;
import com.yahoo.mobile.common.util.Yi13nUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Registers itself with the SDK player through setVideoListener in resetControls, and with the
 * cast manager singleton in initCast, so both feed state changes back into the fields below.
 */
public class ContentVideoManager implements YVideoListener, AbuCastManager.AbuCastListener {
    private static final String TAG = "ContentVideoManager";
    private String mScreenName;
    private String mExperienceName = "all";
    /**
     * Owned by this manager: each initialize call clears and refills it, and mCurrent indexes into
     * it. Most logging and cast methods call get(mCurrent), so they throw
     * IndexOutOfBoundsException while the list is empty.
     */
    private List<VideoParam> mPlayList = new ArrayList<>();
    private int mCurrent = 0;


    private YVideoPlayer mVideoPlayer;

    private PipManager.ViewProvider mPipViewProvider;
    /**
     * Set to true by playVideo(boolean) and to false by pauseVideo, in both cases only when not in
     * PiP.
     */
    private boolean mRequestPlaying = false;
    /**
     * Kept from initializeFromState until the first playVideo(boolean) with a player. That call
     * seeks to videoPosition and then clears this field, so the restored position is applied only
     * once.
     */
    private RetainedState mRetainedState = null;
    private Activity mActivity;
    private VideoPrePlayOverlay mPrePlayOverlay;

    private SimpleVideoListener mSimpleVideoListener;
    private ImageView mPlayButton;

    /**
     * Width and height, always two elements, filled by setScreenSize during initialization.
     * getContainerSize reads it directly, so it must not be called before an initialize method.
     */
    private int[] mScreenSize;
    /**
     * When true, resetControls(int) calls loadVideo on each newly built player, so every playlist
     * step starts loading before play is requested.
     */
    private boolean mPreLoad = false;
    private boolean mPipControlEnable = true;
    private ViewGroup mVideoContainer;
    private AbuCastPlaceholderView mCastPlaceholder;
    private ViewGroup mRootView;
    private VideoUtils.VideoControlPresenter mVideoControl;
    private AbuMuteControl mMuteControl;
    private AbuShareControl mShareControl;
    private View.OnClickListener mVideoViewClickListener;
    private View.OnClickListener mPlaybuttonClickListener;
    private TextView mTvBadge;
    private boolean mUnMuteOnClick;
    private boolean mPreNextControlEnable = true;
    private boolean mEnableLiveTag = false;
    private boolean mEnableCast = true;
    private AbuPipControl mAbuPipControl;
    /**
     * When true, seeking is disabled, the mute and PiP controls are left out of the view, the
     * experience name is not set on the presentation, and the play button stays hidden after
     * completion.
     */
    private boolean mIsVideoAd = false;
    /**
     * Optional override installed by setYOverlayProvider. Without it, getYOverlayProvider builds a
     * fresh ContentOverlayProvider around mPrePlayOverlay on every player load.
     */
    private YOverlayProvider mContentOverlayProvider;
    private VideosScreenOnManager mVideosScreenOnManager;
    /**
     * When set, resetControls uses this stub for the PiP view provider instead of a generated
     * PipCallbackStub. Its isToPipAfterFullscreen flag also makes the window-state listener start
     * PiP on leaving fullscreen.
     */
    private VideoPipCallbackStub mCustomPipCallbackStub;

    /**
     * Next and previous step mCurrent by one and rebuild the player through playVideo(int).
     * Presses are ignored while the player is preparing, prepared or initializing, so a second
     * player is not built while the current one is still loading.
     */
    private AbuVideoPreNextControl.PreNextPressCallbacks mPreNextCallbacks =
            new AbuVideoPreNextControl.PreNextPressCallbacks() {
                @Override
                public void onNextPressed() {
                    if (mVideoPlayer != null) {
                        int state = mVideoPlayer.getPlaybackStatus();

                        // Ignore presses while preparing (1), prepared (2) or in status 7.
                        if (state == YVideoPlayer.STATUS_PREPARING
                                || state == YVideoPlayer.STATUS_PREPARED
                                || state == YVideoPlayer.STATUS_INITIALIZING) {

                            return;
                        }
                        playVideo(mCurrent + 1);
                    }
                }

                @Override
                public void onPrePressed() {
                    if (mVideoPlayer != null) {
                        int state = mVideoPlayer.getPlaybackStatus();

                        if (state == YVideoPlayer.STATUS_PREPARING
                                || state == YVideoPlayer.STATUS_PREPARED
                                || state == YVideoPlayer.STATUS_INITIALIZING) {
                            return;
                        }
                        playVideo(mCurrent - 1);
                    }
                }
            };

    private boolean mMute;

    private AbuMuteControl.MuteStateChangeListener mMuteStateListener = new AbuMuteControl.MuteStateChangeListener() {
        @Override
        public void onStateChange(boolean mute, boolean userInteraction) {
            // The listener hears only real changes of mute state. A repeated mute or unmute call
            // that leaves mMute unchanged is not forwarded.
            if (mMute != mute) {
                mMute = mute;

                if (mSimpleVideoListener != null) {
                    mSimpleVideoListener.onMuteStateChange(mMute);
                }
            }

            // A user tap is logged even when the state did not change, because this check sits
            // outside the change test.
            if (userInteraction) {
                logMuteClick(mute);
            }
        }
    };

    /**
     * The constructor sets this to true. It only affects UUID entries in initPlayer; URL entries
     * always get mimeType(0) regardless of this flag.
     */
    private boolean useMp4FormatAsDefault = false;
    /**
     * The video control presenter calls this on every window-state change. The listener hides the
     * preview when paused, tells the SimpleVideoListener whether the player is now windowed, then
     * either starts PiP or logs a fullscreen or close click. It finally restacks the cast
     * placeholder.
     */
    private VideoUtils.WindowStateListener mWindowStateListener =
            new VideoUtils.WindowStateListener() {
                @Override
                public void onWindowStateChange(YVideoPlayer.WindowState windowState) {
                    // Guards against callbacks that arrive after unbindVideoContainer has cleared
                    // the player.
                    if (mVideoPlayer == null) return;
                    // 4: paused
                    if (mVideoPlayer.getPlaybackStatus() == YVideoPlayer.STATUS_PAUSED) {
                        mPrePlayOverlay.setPreviewVisibility(View.GONE);
                    }
                    if (mSimpleVideoListener != null) {
                        mSimpleVideoListener.onWindowStateChanged(windowState == YVideoPlayer.WindowState.WINDOWED);
                    }
                    // Custom callback stub that switches to pip after leaving fullscreen
                    if (mCustomPipCallbackStub != null && mCustomPipCallbackStub.isToPipAfterFullscreen()) {
                        // We only want to trigger once when minimizing.
                        if (windowState == YVideoPlayer.WindowState.WINDOWED) {
                            // Posting defers startPip to a later pass of the container's message
                            // queue, after this window-state callback has returned.
                            mVideoContainer.post(() -> {
                                startPip();
                            });
                        }
                    }
                    // In general PIP scenario
                    else {
                        // Called with true on entering fullscreen and false on leaving it, which
                        // logs the event type "fullscreen" or "close".
                        logFullScreenClick(windowState == YVideoPlayer.WindowState.FULLSCREEN);
                    }

                    // Window changes can restack views, so the placeholder is brought back above
                    // the video container.
                    if (mCastPlaceholder != null) {
                        mCastPlaceholder.bringToFront();
                    }
                }
            };

    public ContentVideoManager() {
        useMp4FormatAsDefault = true;
    }

    /**
     * Unregisters this manager from the cast manager singleton; it is called during full teardown
     * in unbindVideoContainer.
     */
    private void clearCast() {
        AbuCastManager.getInstance().clear(this);
    }

    /**
     * The cast assumes the container's first child is an AbuVideoViewImpl; any other child type
     * would throw ClassCastException.
     */
    private AbuVideoViewImpl getVideoView() {
        return mVideoContainer != null
               ? (AbuVideoViewImpl)mVideoContainer.getChildAt(0)
               : null;
    }

    private YOverlayProvider getYOverlayProvider() {
        if (mContentOverlayProvider != null) {
            return mContentOverlayProvider;
        } else {
            // Both the pre-play and the second slot use the same overlay object, so preview and
            // progress share one view.
            return new ContentOverlayProvider(mPrePlayOverlay, null, mPrePlayOverlay, null);
        }
    }

    /**
     * Ads get no seeking; the fullscreen toggle is always shown.
     */
    private YVideoPlayerControlOptions getYVideoPlayControlOptions() {
        return YVideoPlayerControlOptions.builder()
                .withSeekingEnabled(!mIsVideoAd)
                .withFullScreenToggleVisible(true)
                .build();
    }

    /**
     * The play button is restored only when a placeholder exists and the caller asks for it.
     * playVideo passes false because playback is about to start.
     */
    private void hideCastPlaceholder(boolean displayPlayButton) {
        if (mCastPlaceholder != null) {
            mCastPlaceholder.setVisibility(View.GONE);
            if (displayPlayButton && mPlayButton != null) {
                mPlayButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Registers for cast events and then compares the current entry with the video being cast.
     * VideoParam.equals matches on type and link, so the placeholder appears only for the very
     * same entry. The playlist must be non-empty here.
     */
    private void initCast() {
        AbuCastManager.getInstance().init(this);

        if (getCurrentVideo().equals(AbuCastManager.getCastingVideo())) {
            showCastPlaceholder();
        }
    }

    /**
     * Creates a black, match-parent FrameLayout as the player's host and appends it to rootView.
     * The player view is later added inside it by the SDK's into(...).
     */
    private void initContainer(ViewGroup rootView) {
        mVideoContainer = new FrameLayout(mActivity);
        mVideoContainer.setBackgroundColor(mActivity.getResources().getColor(R.color.black));
        ViewGroup.LayoutParams videoContainerLayoutParams =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mVideoContainer.setLayoutParams(videoContainerLayoutParams);

        mRootView = rootView;
        mRootView.addView(mVideoContainer);

        // The placeholder is added to rootView after the container, so it draws on top of the
        // video. It is created only if casting is allowed when the container is built, which means
        // a later enableCast(true) does not create one.
        if (mEnableCast && AbuCastManager.isCastEnabled()) {
            mCastPlaceholder = new AbuCastPlaceholderView(mVideoContainer.getContext());
            mCastPlaceholder.setVisibility(View.GONE);

            rootView.addView(mCastPlaceholder,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Builds SDK input options for the entry at position, loads it into mVideoContainer, and
     * rebuilds the custom controls for the new player.
     */
    private void initPlayer(int position) {
        // In PiP the floating window's provider is asked to lay out again before the new player is
        // loaded into the shared container.
        if (isInPip()) {
            mPipViewProvider.requestLayout();
        }

        VideoParam currentVideo = mPlayList.get(position);
        InputOptions inputOptions;
        // UUID entries are loaded by id and get mimeType(0) only when useMp4FormatAsDefault is
        // set. URL entries are loaded by address and always get mimeType(0).
        if (UuidParam.TYPE.equals(currentVideo.getType())) {
           InputOptions.Builder builder = InputOptions.builder()
                .videoUUid(currentVideo.getLink())
                .experienceName(mExperienceName);

            if (useMp4FormatAsDefault) {
                builder.mimeType(0);
            }

            inputOptions = builder
                .build();
        } else {
            inputOptions = InputOptions.builder()
                .videoUrl(currentVideo.getLink())
                .mimeType(0)
                .experienceName(mExperienceName)
                .build();
        }

        // Each call replaces mVideoPlayer with a newly loaded player in the same container. A null
        // result is tolerated, because resetControls(int) returns at once without a player.
        mVideoPlayer = YVideoSdk.getInstance()
                .loadVideoWithInputOptions(inputOptions)
                .withOverlayProvider(getYOverlayProvider())
                .withPlayerControlOptions(getYVideoPlayControlOptions())
                .into(mVideoContainer);

        // Only set the experience name on the presentation for non video ads.
        if (mVideoPlayer != null && !mIsVideoAd) {
            mVideoPlayer.getPresentation().setExperienceName(mExperienceName);
        }
        resetControls(position);
    }

    /**
     * Rebuilds the mute, share, PiP and previous/next controls for the current player and wires
     * them into the video view. The old mute and share controls are read first, so mute state and
     * share visibility carry over from one playlist entry to the next.
     */
    private void resetControls(int position) {
        if (mVideoPlayer == null) return;

        mVideoPlayer.hidePlayerControls();
        AbuVideoViewImpl videoView = (AbuVideoViewImpl) mVideoContainer.getChildAt(0);
        VideoParam currentVideo = mPlayList.get(position);
        if (UuidParam.TYPE.equals(currentVideo.getType())) {
            videoView.setVideoId(currentVideo.getLink());
        }

        videoView.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoViewClickListener != null) {
                    mVideoViewClickListener.onClick(v);
                }
            }
        });

        // The outgoing control's state wins over mMute, so a tap made on the old player survives
        // the rebuild. When there is no old control, such as after resetControls(), the value from
        // setMute is used.
        if (mMuteControl != null) {
            mMute = mMuteControl.isMute();
        }

        mMuteControl = new AbuMuteControl(mVideoPlayer);
        if (mMute) {
            mMuteControl.mute();
        } else {
            mMuteControl.unMute();
        }
        mMuteControl.setStateChangeListener(mMuteStateListener);


        // With no previous share control the new one starts hidden, so share stays gone after
        // initialization until enableShare(true) is called.
        boolean shareControlGone = mShareControl == null || mShareControl.isGone();
        mShareControl = new AbuShareControl();
        mShareControl.setIsGone(shareControlGone);
        // The click reports the playlist and the position captured when this control was built. A
        // share click is logged only when a listener is set.
        mShareControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSimpleVideoListener != null) {
                    mSimpleVideoListener.onShareButtonClick(mPlayList, position);
                    logShareClick();
                }
            }
        });

        // Outside PiP a new view provider is made for the container. The generated stub's id is
        // "ContentVideoManager" followed by the entry's link, for example
        // ContentVideoManagerabc123. In PiP the existing provider is kept so the floating window
        // is not disturbed.
        mAbuPipControl = new AbuPipControl();
        if (!isInPip()) {
            VideoPipCallbackStub callbackStub = mCustomPipCallbackStub;
            if (callbackStub == null) {
                callbackStub = new PipCallbackStub(
                        StringHelper.newBuilder("ContentVideoManager")
                        .append(mPlayList.get(position).getLink())
                        .toString(),
                        ContentVideoManager.this);
            }
            mPipViewProvider = new PipManager.ViewProvider(mVideoContainer, callbackStub);
        }

        // The return container tells PiP where to put the video back; it must be updated even in
        // PiP because mRootView may have changed.
        mPipViewProvider.setReturnContainer(mRootView);

        // PiP starts only from the windowed state; taps while fullscreen do nothing.
        mAbuPipControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YVideoPlayer.WindowState windowState = mVideoPlayer.getWindowState();
                if (windowState == YVideoPlayer.WindowState.WINDOWED) {
                    startPip();
                    logStartPip();
                }
            }
        });

        // Ads get no mute or PiP control; the share control is always passed.
        videoView.setCustumControllers(mIsVideoAd ? null : mMuteControl, mShareControl,
                                       mIsVideoAd ? null : mAbuPipControl);

        videoView.enableLiveTag(mEnableLiveTag);
        videoView.enableCast(mEnableCast && AbuCastManager.isCastEnabled());

        // A new control presenter is made for each player, and it receives the playlist size and
        // position so its previous/next controls can reflect where playback is in the list.
        mVideoControl = VideoUtils.createVideoControl(mVideoPlayer);
        mVideoControl.setEnablePreNextControl(!mPreNextControlEnable);
        mVideoControl.setPreNextPressCallbacks(mPreNextCallbacks);
        mVideoControl.setCurrentVideoPosition(position);
        mVideoControl.setTotalVideoCount(mPlayList.size());
        mVideoControl.setWindowStateListener(mWindowStateListener);

        if (mPreLoad) {
            mVideoPlayer.loadVideo();
        }

        // Routes the player's status and position callbacks to this manager. The
        // SimpleVideoListener then hears that preparation has started for this position.
        mVideoPlayer.setVideoListener(this);
        if (mSimpleVideoListener != null) {
            mSimpleVideoListener.onStartPreparing(mPlayList, position);
        }
    }

    /**
     * Copies the first two values of screenSize, or falls back to the root's layout params. For
     * example {1080, 608} gives mScreenSize {1080, 608}. The fallback can yield Android's negative
     * MATCH_PARENT or WRAP_CONTENT constants rather than pixels, and it needs rootView to already
     * have layout params.
     */
    private void setScreenSize(ViewGroup rootView, int[] screenSize) {
        mScreenSize = new int[2];
        if (screenSize == null || screenSize.length < 2) {
            ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
            mScreenSize[0] = layoutParams.width;
            mScreenSize[1] = layoutParams.height;
        } else {
            mScreenSize[0] = screenSize[0];
            mScreenSize[1] = screenSize[1];
        }
    }

    /**
     * Shows the current entry's preview image and the SDK's cast success message over the video,
     * and hides the play button. It does nothing when no placeholder was created in initContainer.
     */
    private void showCastPlaceholder() {
        if (mCastPlaceholder != null) {
            mCastPlaceholder.setImage(ImageFetcher.getInstance(),
                                      mPlayList.get(mCurrent).getPreViewLink());
            mCastPlaceholder.setMessage(
                YVideoSdk.getInstance().getCastPopoutManager()
                .getCastSuccessMsg());
            mCastPlaceholder.setVisibility(View.VISIBLE);

            if (mPlayButton != null) {
                mPlayButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stores the flag and updates the live view. The view only shows cast support when both this
     * flag and the global cast switch are on.
     */
    public void enableCast(boolean enableCast) {
        mEnableCast = enableCast;

        if (mVideoContainer != null) {
            AbuVideoViewImpl videoView = (AbuVideoViewImpl)mVideoContainer.getChildAt(0);
            if (videoView != null) {
                videoView.enableCast(mEnableCast && AbuCastManager.isCastEnabled());
            }
        }
    }

    public void enableLiveTag(boolean enableLiveTag) {
        mEnableLiveTag = enableLiveTag;

        if (mVideoContainer != null) {
            AbuVideoViewImpl videoView = (AbuVideoViewImpl) mVideoContainer.getChildAt(0);
            if (videoView != null) {
                videoView.enableLiveTag(mEnableLiveTag);
            }
        }
    }

    /**
     * Acts only on the mute control that already exists, and does nothing before the first player
     * is built.
     */
    public void enableMute(boolean muteControlOn) {
        if (mMuteControl != null) {
            mMuteControl.setIsGone(!muteControlOn);
        }
    }

    /**
     * Stores the flag and pushes it to the current video view; it assumes the container already
     * holds a video view.
     */
    public void enablePipControl(boolean pipControlOn) {
        mPipControlEnable = pipControlOn;
        if (mVideoContainer != null) {
            ((AbuVideoViewImpl) mVideoContainer.getChildAt(0)).enablePipControl(mPipControlEnable);
        }
    }

    /**
     * Does nothing when there is no container or it has no child yet.
     */
    public void enablePlayerControls(boolean enable) {
        AbuVideoViewImpl videoView = mVideoContainer != null
                                         ? (AbuVideoViewImpl) mVideoContainer.getChildAt(0)
                                         : null;
        if (videoView != null) {
            videoView.enablePlayerControl(enable);
        }
    }

    public void enablePreNextControl(boolean preNextControlEnable) {
        mPreNextControlEnable = preNextControlEnable;
        if (mVideoControl != null) {
            mVideoControl.setEnablePreNextControl(!mPreNextControlEnable);
        }
    }

    /**
     * Because resetControls(int) copies the gone state into each new share control, this setting
     * lasts across playlist steps until the next full re-initialization.
     */
    public void enableShare(boolean shareControlOn) {
        if (mShareControl != null) {
            mShareControl.setIsGone(!shareControlOn);
        }
    }

    /**
     * Intentionally a no-op; callers may invoke it without effect.
     */
    public void enableFullscreenControl(boolean enableControl) {
        // Not supported yet.
    }

    public Activity getAttachedActivity() {
        return mActivity;
    }

    /**
     * Returns a fresh copy, so callers cannot change the stored size.
     */
    public int[] getContainerSize() {
        int[] size = new int[2];
        size[0] = mScreenSize[0];
        size[1] = mScreenSize[1];
        return size;
    }

    public int getCurrentPlaying() {
        return mCurrent;
    }

    public ViewGroup getCurrentRoot() {
        return mRootView;
    }

    /**
     * Throws IndexOutOfBoundsException when the playlist is empty, for example after
     * initializeFromState with no retained state.
     */
    public VideoParam getCurrentVideo() {
        return mPlayList.get(mCurrent);
    }

    public boolean getMute() {
        return mMute;
    }

    @Nullable
    public VideoPresentation getPresentation() {
        return mVideoPlayer != null ? mVideoPlayer.getPresentation() : null;
    }

    /**
     * Returns 0 when no player exists, the same value onPlaybackPositionChanged treats as unknown
     * length.
     */
    public long getVideoDuration() {
        return mVideoPlayer != null ? mVideoPlayer.getDuration() : 0;
    }

    public SimpleVideoListener getVideoListener() {
        return mSimpleVideoListener;
    }

    /**
     * Returns null when there is no player or it has no presentation yet.
     */
    public YVideoPlayer.WindowState getWindowState() {
        if (mVideoPlayer != null && mVideoPlayer.getPresentation() != null) {
            return mVideoPlayer.getPresentation().getWindowState();
        }

        return null;
    }

    /**
     * Restores a player from a RetainedState, or reattaches the existing container while PiP or a
     * detached floating window is still alive. In the normal path it tears down old controls,
     * creates a fresh container, copies the playlist and position from the state, and loads from
     * the captured SDK state.
     */
    public ViewGroup initializeFromState(String screenName, ViewGroup rootView,
                                         RetainedState retainedState, Activity activity,
                                         int previewViewSize, int[] screenSize,
                                         ImageView playButton, View.OnClickListener playListener,
                                         View.OnClickListener videoClickListener,
                                         boolean isVideoAd, String experienceName) {
        mExperienceName = experienceName;
        mIsVideoAd = isVideoAd;
        mScreenName = screenName;
        mActivity = activity;
        setScreenSize(rootView, screenSize);
        mPlayButton = playButton;

        // The listeners are assigned here only when a PiP stub exists, because the early-return
        // branch below skips the later assignment.
        VideoPipCallbackStub callbackStub = null;
        if (mPipViewProvider != null &&
                (callbackStub = (VideoPipCallbackStub) mPipViewProvider.getCallbackStub()) != null) {
            mPlaybuttonClickListener = playListener;
            mVideoViewClickListener = videoClickListener;
        }

        if (mPlayButton != null) {
            mPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVideo();

                    if (mPlaybuttonClickListener != null) {
                        mPlaybuttonClickListener.onClick(v);
                    }
                }
            });
        }

        // In PiP, or when the stub was detached by unbindVideoContainer during PiP, the live
        // container is reused. The play button must be non-null here. Reattaching it to the new
        // root is all that is needed, and no player is reloaded.
        if (isInPip() || (callbackStub != null && !callbackStub.isContainerAttached())) {
            mRootView = rootView;
            mPipViewProvider.setReturnContainer(rootView);
            mPlayButton.setVisibility(View.GONE);

            if (callbackStub != null && !callbackStub.isContainerAttached()) {
                rebindContainer();
                callbackStub.setContainerAttached(true);
            }
            return mVideoContainer;
        }

        // resetControls() detaches the old container and nulls mPipViewProvider, so it must run
        // before initContainer builds the replacement.
        mPlayList.clear();
        resetControls();
        initContainer(rootView);
        if (retainedState != null) {
            mPlayList.addAll(retainedState.playList);
            mCurrent = retainedState.currentPositiion;

            mVideoViewClickListener = videoClickListener;
            mPlaybuttonClickListener = playListener;
            mRetainedState = retainedState;

            mPrePlayOverlay = new VideoPrePlayOverlay(mPlayList.get(mCurrent).getPreViewLink(),
                                                      screenSize, previewViewSize);
            initPlayer(mRetainedState);
            initCast();
            return mVideoContainer;
        }

        // Without a retained state the new container is returned empty, with no player and an
        // empty playlist.
        return mVideoContainer;
    }

    /**
     * Wraps a single URL in a UrlParam at index 0. This is the only entry point that can mark the
     * content as an ad, since the main initializeVideoElements overload never touches mIsVideoAd.
     * The fullscreen listener becomes the play-button listener.
     */
    public ViewGroup initializeUrlElements(String screenName, ViewGroup rootView,
                                           String videoUrl, Activity activity, String previewUrl,
                                           int previewViewSize, final int[] screenSize,
                                           ImageView playButton,
                                           View.OnClickListener onFullscreenClicked,
                                           View.OnClickListener videoClickListener,
                                           boolean isVideoAd,
                                           String experienceName) {
        mIsVideoAd = isVideoAd;
        final List<VideoParam> videoList = new ArrayList<>();
        videoList.add(new UrlParam(videoUrl, previewUrl));
        View.OnClickListener fullscreenClickListener = onFullscreenClicked;
        return initializeVideoElements(screenName, rootView, videoList, 0, activity,
                                       previewViewSize, screenSize, playButton, null,
                                       fullscreenClickListener, videoClickListener, experienceName);
    }

    /**
     * Uses R.color.hint_of_grey as the preview loading color and delegates to the single-UUID
     * overload.
     */
    public void initializeVideoElements(String screenName, ViewGroup rootView,
                                        String videoUuid, Activity activity, String previewUrl,
                                        final int[] screenSize, ImageView playButton,
                                        View.OnClickListener onFullscreenClicked,
                                        String experienceName) {
        mIsVideoAd = false;
        initializeVideoElements(screenName, rootView, videoUuid, activity, previewUrl,
                                 R.color.hint_of_grey, screenSize, playButton,
                                 onFullscreenClicked, experienceName);
    }

    /**
     * @return true if the current video is the one being cast, false otherwise.
     */
    public boolean isCasting() {
        return getCurrentVideo().equals(AbuCastManager.getCastingVideo());
    }

    /**
     * True only when a PiP provider exists and reports that it is floating; after resetControls()
     * there is no provider, so this returns false.
     */
    public boolean isInPip() {
        return mPipViewProvider != null && mPipViewProvider.isInPip();
    }

    public boolean isPaused() {
        // 4: paused
        return (mVideoPlayer != null &&
                mVideoPlayer.getPlaybackStatus() == YVideoPlayer.STATUS_PAUSED);
    }

    /**
     * False whenever there is no container or no video view in it.
     */
    public boolean isPlayerControlEnabled() {
        AbuVideoViewImpl videoView = mVideoContainer != null
                                         ? (AbuVideoViewImpl) mVideoContainer.getChildAt(0)
                                         : null;
        return videoView != null && videoView.isPlayControlEnabled();
    }

    public boolean isPlaying() {
        boolean isPlaying = false;
        if (mVideoPlayer != null) {
            int status = mVideoPlayer.getPlaybackStatus();
            // Statuses counted as playing: 7, 3 (playing) and 5
            isPlaying = status == YVideoPlayer.STATUS_INITIALIZING
                        || status == YVideoPlayer.STATUS_PLAYING
                        || status == 5;
        }

        return isPlaying;
    }

    /**
     * Each log method builds the same click event "videoplayer_click" with cat set to the screen
     * name, a type string and pstaid set to the current entry's link, then writes a debug line.
     * The playlist must be non-empty when any of them is called.
     */
    public void logClosePip() {
        Yi13nUtils.EventParams params = new Yi13nUtils.EventParams();
        params.addToStore("cat", mScreenName);
        params.addToStore("type", "pip_close");
        params.addToStore("pstaid", mPlayList.get(mCurrent).getLink());
        Yi13nUtils.logEvent("videoplayer_click", true, params);
        NewsLog.d(TAG,"logClosePip - uuid = " + mPlayList.get(mCurrent).getLink());
    }

    public void logFullScreenClick(boolean isFullscreen) {
        Yi13nUtils.EventParams params = new Yi13nUtils.EventParams();
        params.addToStore("cat", mScreenName);
        params.addToStore("type", isFullscreen ? "fullscreen" : "close");
        params.addToStore("pstaid", mPlayList.get(mCurrent).getLink());
        Yi13nUtils.logEvent("videoplayer_click", true, params);
        NewsLog.d(TAG,"logFullScreenClick - isFullScreen = " + isFullscreen + " uuid = " + mPlayList.get(mCurrent).getLink());
    }

    public void logMuteClick(boolean mute) {
        Yi13nUtils.EventParams params = new Yi13nUtils.EventParams();
        params.addToStore("cat", mScreenName);
        params.addToStore("type", mute ? "mute" : "unmute");
        params.addToStore("pstaid", mPlayList.get(mCurrent).getLink());
        Yi13nUtils.logEvent("videoplayer_click", true, params);

        // This debug line prints the entry through VideoParam.toString, for example
        // VideoParam:UuidParam[abc123], rather than the bare link.
        NewsLog.d(TAG,"logMuteClick - mute = " + mute + " uuid = " + mPlayList.get(mCurrent));
    }

    public void logPipFullScreen() {
        Yi13nUtils.EventParams params = new Yi13nUtils.EventParams();
        params.addToStore("cat", mScreenName);
        params.addToStore("type", "pip_fullscreen");
        params.addToStore("pstaid", mPlayList.get(mCurrent).getLink());
        Yi13nUtils.logEvent("videoplayer_click", true, params);

        NewsLog.d(TAG,"logPipFullScreen - uuid = " + mPlayList.get(mCurrent).getLink());
    }

    public void logShareClick() {
        Yi13nUtils.EventParams params = new Yi13nUtils.EventParams();
        params.addToStore("cat", mScreenName);
        params.addToStore("type", "share");
        params.addToStore("pstaid", mPlayList.get(mCurrent).getLink());
        Yi13nUtils.logEvent("videoplayer_click", true, params);
        NewsLog.d(TAG,"logShareClick -  uuid = " + mPlayList.get(mCurrent));

    }

    public void logStartPip() {
        Yi13nUtils.EventParams params = new Yi13nUtils.EventParams();
        params.addToStore("cat", mScreenName);
        params.addToStore("type", "pip");
        params.addToStore("pstaid", mPlayList.get(mCurrent).getLink());
        Yi13nUtils.logEvent("videoplayer_click", true, params);

        NewsLog.d(TAG, "logStartPip - uuid = " + mPlayList.get(mCurrent).getLink());
    }

    /**
     * The placeholder covers the video only when the connected session is casting this manager's
     * current entry. In every other case it is hidden and the play button comes back.
     */
    @Override
    public void onCastConnected(@Nullable VideoParam castingVideo) {
        if (castingVideo != null && castingVideo.equals(getCurrentVideo())) {
            showCastPlaceholder();
        } else {
            hideCastPlaceholder(true);
        }
    }

    /**
     * Any disconnect hides the placeholder, whichever video was being cast.
     */
    @Override
    public void onCastDisconnected(@Nullable VideoParam castingVideo) {
        hideCastPlaceholder(true);
    }

    @Override
    public void onCastVideoSwapped(@Nullable VideoParam castingVideo) {
        if (castingVideo != null && castingVideo.equals(getCurrentVideo())) {
            showCastPlaceholder();
        } else {
            hideCastPlaceholder(true);
        }
    }

    /**
     * Reports progress as a percentage of duration, for example position 30000 and duration 120000
     * give 25.0. A zero duration is skipped so the division never runs.
     */
    @Override
    public void onPlaybackPositionChanged(YVideoPlayer player, long position, String errorMessage) {
        if (player == null || player.getDuration() == 0) return;

        float percent = position * 100.0F / player.getDuration();

        if (mSimpleVideoListener != null) {
            mSimpleVideoListener.onPercentPlayed(percent, player.getDuration(), position);
        }
    }

    /**
     * Maps player statuses onto overlay, badge, play button, screen-on and listener updates.
     * Statuses without a case are ignored. The error argument doubles as a marker: the string
     * "live" turns the badge on, and in the prepared state it is passed to onPrepared as the
     * content type.
     */
    @Override
    public void onPlaybackStatusChanged(YVideoPlayer yVideoPlayer, int state, @Nullable String error, @Nullable String... extras) {
        switch (state) {
            case YVideoPlayer.STATUS_PREPARING: // preparing
                mPrePlayOverlay.setProgressVisibility(View.VISIBLE);
                // While preparing, a live stream shows the badge disabled; it is enabled only once
                // the playing status arrives.
                if (mTvBadge != null && "live".equals(error)) {
                    mTvBadge.setText(mActivity.getResources().getText(R.string.video_live));
                    mTvBadge.setVisibility(View.VISIBLE);
                    mTvBadge.setEnabled(false);
                } else if (mTvBadge != null) {
                    mTvBadge.setVisibility(View.GONE);
                }
                break;
            case YVideoPlayer.STATUS_PREPARED: // prepared
                mPrePlayOverlay.setProgressVisibility(View.GONE);
                if (mSimpleVideoListener != null) {
                    mSimpleVideoListener.onPrepared(mPlayList, mCurrent, error);
                }
                break;
            case YVideoPlayer.STATUS_ERROR: // error
                if (mTvBadge != null && "live".equals(error)) {
                    mTvBadge.setEnabled(false);
                }
                mPrePlayOverlay.setProgressVisibility(View.GONE);
                if (mSimpleVideoListener != null) {
                    mSimpleVideoListener.onError(mPlayList, mCurrent);
                }
                break;
            case YVideoPlayer.STATUS_PAUSED: // paused
                if (mTvBadge != null && "live".equals(error)) {
                    mTvBadge.setEnabled(false);
                }
                if (mSimpleVideoListener != null) {
                    mSimpleVideoListener.onPaused(mPlayList, mCurrent, yVideoPlayer.getPlaybackPosition(), yVideoPlayer.getDuration());
                }
                if (mVideosScreenOnManager != null) {
                    mVideosScreenOnManager.toggleKeepScreenOn(false);
                }
                break;
            case YVideoPlayer.STATUS_PLAYING: // playing
                // When this inline player starts playing while its own provider is not floating,
                // the shared PipManager is told to stop PiP. This closes a floating window that
                // belongs to another video.
                if (mPipViewProvider != null && !mPipViewProvider.isInPip()) {
                    PipManager.getInstance(mActivity).stopPip();
                }

                if (mVideoContainer != null) {
                    // Only when a container exists are the live state and badge refreshed.
                    AbuVideoViewImpl videoView = (AbuVideoViewImpl) mVideoContainer.getChildAt(0);

                    // false: video, true: live
                    videoView.setIsVideoLive("live".equals(mVideoPlayer.getContentType()));

                    if (mTvBadge != null && "live".equals(error)) {
                        mTvBadge.setText(mActivity.getResources().getText(R.string.video_live));
                        mTvBadge.setVisibility(View.VISIBLE);
                        mTvBadge.setEnabled(true);
                    } else if (mTvBadge != null) {
                        mTvBadge.setVisibility(View.GONE);
                    }
                }

                if (mPlayButton != null) {
                    mPlayButton.setVisibility(View.GONE);
                }
                if (mSimpleVideoListener != null) {
                    mSimpleVideoListener.onPlaying(mPlayList, mCurrent, yVideoPlayer.getPlaybackPosition(), yVideoPlayer.getDuration());
                }
                if (mVideosScreenOnManager != null) {
                    mVideosScreenOnManager.toggleKeepScreenOn(true);
                }
                break;
            // Shows the play button again for non-ads, hides the badge, notifies the listener with
            // the finished index, then advances. For example, with 3 entries and mCurrent 1 it
            // plays index 2. With mCurrent 2 the next index 3 is past the end, so a PiP window
            // closes smoothly and an inline player just stops.
            case YVideoPlayer.STATUS_COMPLETED: // completed
                if (mPlayButton != null && !mIsVideoAd) mPlayButton.setVisibility(View.VISIBLE);

                if (mTvBadge != null) {
                    mTvBadge.setVisibility(View.GONE);
                }

                if (mSimpleVideoListener != null) {
                    mSimpleVideoListener.onComplete(mPlayList, mCurrent);
                }

                // Advancing uses playVideo(int), which builds a new player and plays it directly,
                // bypassing the cast check in playVideo(boolean).
                int nextPosition = mCurrent + 1;

                if (nextPosition < mPlayList.size()) {
                    playVideo(nextPosition);
                } else if (isInPip()) {
                    mPipViewProvider.smoothClose();
                }

                if (mVideosScreenOnManager != null) {
                    mVideosScreenOnManager.toggleKeepScreenOn(false);
                }
                break;
        }
    }

    /**
     * Ignored while in PiP, so an inline pause request from the host cannot stop the floating
     * window.
     */
    public void pauseVideo() {
        if (isInPip()) return;

        mRequestPlaying = false;
        if (mVideoPlayer != null) {
            mVideoPlayer.pause();
        }
    }

    public void playVideo() {
        playVideo(false);
    }

    /**
     * Tells the underlying media player that its view is about to be moved. startPip calls this
     * before the PiP manager hooks the view, and the player's toolbox is assumed non-null.
     */
    public void prepareForViewDetach() {
        YVideoPlayer videoPlayer = mVideoPlayer;
        if (videoPlayer != null) {
            YVideoToolboxWithActivity toolbox = videoPlayer.getToolbox();
            VDMSPlayer mediaPlayer = toolbox.getMediaPlayer();
            if (mediaPlayer != null) {
                mediaPlayer.prepareForViewDetach();
            }
        }
    }

    /**
     * Re-adds the container to mRootView only if it is currently detached, which happens after PiP
     * ends with no host. mRootView must be set first.
     */
    public void rebindContainer() {
        if (mVideoContainer != null && mVideoContainer.getParent() == null) {
            mRootView.addView(mVideoContainer,
                              ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            AbuVideoViewImpl videoView = (AbuVideoViewImpl) mVideoContainer.getChildAt(0);
            // The live tag follows the player's reported content type.
            videoView.enableLiveTag(mVideoPlayer != null && "live".equals(mVideoPlayer.getContentType()));

            if (mCastPlaceholder != null) {
                mCastPlaceholder.bringToFront();
            }
        }
    }

    /**
     * Replaces the entries and updates the control's total count, but leaves mCurrent and the
     * current player unchanged.
     */
    public void resetPlaylist(List<UuidParam> newPlayList) {
        mPlayList.clear();
        mPlayList.addAll(newPlayList);

        if (mVideoControl != null) {
            mVideoControl.setTotalVideoCount(mPlayList.size());
        }
    }

    public void resetPreviewOverlay(String previewUrl) {
        if (mPrePlayOverlay != null) {
            mPrePlayOverlay.setPreViewUrl(previewUrl);
        }
    }

    /**
     *  Captures the current playback state, to be restored later through initializeFromState.
     */
    public RetainedState retainState() {
        // Returns null without a player. The RetainedState constructor copies the playlist, so
        // later changes to mPlayList do not alter the snapshot.
        if (mVideoPlayer == null) return null;

        return new RetainedState(
                   mVideoPlayer.captureVideoState(),
                   mPlayList,
                   mCurrent,
                   mVideoPlayer.getPlaybackPosition());
    }

    /**
     * The instanceof check makes this a no-op when the first child is not a video view.
     */
    public void setCastViewClickListener(View.OnClickListener listener) {
        if (mVideoContainer != null) {
            View container = mVideoContainer.getChildAt(0);
            if (container instanceof AbuVideoViewImpl) {
                ((AbuVideoViewImpl) container).setCastViewClickListener(listener);
            }
        }
    }

    /**
     * The value is stored even without a mute control, so the next resetControls(int) applies it
     * when no older control exists.
     */
    public void setMute(boolean mute) {
        mMute = mute;
        if (mMuteControl == null) return;
        if (mMute) {
            mMuteControl.mute();
        } else {
            mMuteControl.unMute();
        }
    }

    public void setPipReturnPositionType(int position) {
        if (mPipViewProvider != null) {
            mPipViewProvider.setReturnPositionType(position);
        }
    }

    public void setPipWindowBackgroundColor(int backgroundColor) {
        if (mPipViewProvider != null) {
            mPipViewProvider.setDraggableBackgroundColor(backgroundColor);
        }
    }

    /**
     * Has no effect before a player exists; it is not queued for later.
     */
    public void setPlaybackPosition(long position) {
        if (mVideoPlayer != null) {
            mVideoPlayer.setPlaybackPosition(position);
        }
    }

    /**
     * Only a false-to-true change triggers an immediate load, and only when the player is still
     * idle. After that, each player built by resetControls(int) loads at once because mPreLoad
     * stays true.
     */
    public void setPreLoad(boolean isPreLoad) {
        if (isPreLoad && !mPreLoad) {
            // 0: not loaded yet
            if (mVideoPlayer != null && mVideoPlayer.getPlaybackStatus() == YVideoPlayer.STATUS_IDLE) {
                mVideoPlayer.loadVideo();
            }
        }

        mPreLoad = isPreLoad;
    }

    /**
     * Moves the inline container to a new host, keeping its current pixel width and height. In PiP
     * only the return target changes, so the floating window is untouched until it closes.
     */
    public void setRootView(@NonNull ViewGroup rootView) {
        // Nothing to do when the root view is unchanged.
        if (mRootView == rootView) return;
        // Outside PiP the container must exist, since its size is read here.
        if (!isInPip()) {
            int width = mVideoContainer.getWidth();
            int height = mVideoContainer.getHeight();

            if (mVideoContainer.getParent() != null) {
                ((ViewGroup)mVideoContainer.getParent()).removeView(mVideoContainer);
            }
            rootView.addView(mVideoContainer, width, height);

            if (mCastPlaceholder != null) {
                mCastPlaceholder.bringToFront();
            }
        } else {
            // The video will go back into this root when PiP finishes.
            mPipViewProvider.setReturnContainer(rootView);
        }
        mRootView = rootView;
    }

    public void setTvBadge(TextView tvBadge) {
        mTvBadge = tvBadge;
    }

    /**
     * Stored and pushed to the current video view; it assumes the container already holds one.
     */
    public void setUnMuteOnClick(boolean unMuteOnClick) {
        mUnMuteOnClick = unMuteOnClick;
        if (mVideoContainer != null) {
            ((AbuVideoViewImpl)mVideoContainer.getChildAt(0)).setUnMuteOnClick(mUnMuteOnClick);
        }
    }

    public void setVideoListener(SimpleVideoListener videoListener) {
        mSimpleVideoListener = videoListener;
    }

    /**
     * Binds the stub to this manager first, then swaps it onto any existing provider. Passing null
     * also clears the provider's stub. Later rebuilds outside PiP fall back to a generated
     * PipCallbackStub when this is null.
     */
    public void setVideoPipCallbackStub(VideoPipCallbackStub pipCallbackStub) {
        mCustomPipCallbackStub = pipCallbackStub;
        if (mCustomPipCallbackStub != null) {
            mCustomPipCallbackStub.bindVideoManager(this);
        }
        if (mPipViewProvider != null) {
            mPipViewProvider.setCallbackStub(mCustomPipCallbackStub);
        }
    }

    /**
     * Throws NullPointerException if called before initContainer, because the container is read
     * without a check.
     */
    public void setVideoSurfaceVisibility(boolean isVisible) {
        View view = mVideoContainer.getChildAt(0);
        if (view instanceof AbuVideoViewImpl) {
            ((AbuVideoViewImpl) view).setVideoSurfaceVisibility(isVisible);
        }
    }

    public void setWindowState(YVideoPlayer.WindowState windowState) {
        new Throwable("setWindowState trace").printStackTrace();
        NewsLog.e(TAG, "setWindowState windowState = " + windowState);
        VideoUtils.setWindowState(mVideoPlayer, windowState);
    }

    public void setYOverlayProvider(YOverlayProvider overlayProvider) {
        mContentOverlayProvider = overlayProvider;
    }

    /**
     * Moves the video into the floating PiP window, then unmutes and makes sure it plays. The
     * unmute and play run even when there is no PiP provider.
     */
    public void startPip() {
        if (mPipViewProvider != null) {
            AbuVideoViewImpl videoView = (AbuVideoViewImpl) mVideoContainer.getChildAt(0);
            prepareForViewDetach();

            //tricky part: hook ui into pip pattern
            if (videoView != null && videoView.getChildCount() > 1) {
                // When the video view has an inner layer at index 0, PiP starts from that layer's
                // on-screen rectangle: x from the video view, y from the layer, width from the
                // video view and height from the layer. For example, view at (0, 200) with width
                // 1080 and layer at (16, 260) with height 400 gives location {0, 260} and size
                // {1080, 400}.
                int[] referLocation = new int[2];
                videoView.getLocationInWindow(referLocation);

                View toolbox = videoView.getChildAt(0);
                int[] localtion = new int[2];
                toolbox.getLocationInWindow(localtion);
                localtion[0] = referLocation[0]; //x dimension align to videoview

                int quality_h = videoView.getWidth();
                int quality_v = toolbox.getHeight();
                int[] pipsize = new int[]{quality_h, quality_v};

                PipManager.getInstance(mActivity).startPip(mPipViewProvider, localtion, pipsize);
            } else {
                // Without the inner layer, the PiP manager picks the start geometry itself.
                PipManager.getInstance(mActivity).startPip(mPipViewProvider);
            }
        }

        setMute(false);
        // play is called only when isPlaying reports false, so a running video is not restarted.
        if (!isPlaying() && mVideoPlayer != null) {
            mVideoPlayer.play();
        }
    }

    /**
     * Asks the provider to finish PiP. PipCallbackStub routes left close, right close and maximize
     * here.
     */
    public void stopPip() {
        if (mPipViewProvider != null) {
            mPipViewProvider.finishPip();
        }
    }

    /**
     * Detaches this manager from its host. In PiP it only releases the host, so the floating
     * window keeps playing. Otherwise it tears down controls, cast registration and the player.
     */
    public void unbindVideoContainer() {
        // The stub is marked detached and the root cleared. A later initialize call sees
        // isContainerAttached false, reattaches the container to its new root and marks it
        // attached. When PiP is released with no root, PipCallbackStub calls back here for full
        // teardown.
        if (mPipViewProvider != null && mPipViewProvider.isInPip()) {
            mPipViewProvider.setReturnContainer(null);
            VideoPipCallbackStub callbackStub = (VideoPipCallbackStub) mPipViewProvider.getCallbackStub();
            callbackStub.setContainerAttached(false);
            mRootView = null;
            return;
        }

        resetControls();
        clearCast();

        if (mVideoPlayer != null) {
            YVideoToolboxWithActivity toolbox = mVideoPlayer.getToolbox();
            // Calls the SDK's private cleanupPreviousInstanceFrom on the container through
            // reflection, then runs the toolbox through pause, stop and destroy. Any exception is
            // printed and swallowed, and it also skips the remaining steps in this block.
            try {
                YVideoSdk yVideoSdk = YVideoSdk.getInstance();
                Class<?> cs = yVideoSdk.getClass();
                Method method
                    = cs.getDeclaredMethod("cleanupPreviousInstanceFrom", ViewGroup.class);
                method.setAccessible(true);
                method.invoke(yVideoSdk, mVideoContainer);
                toolbox.onActivityPaused(mActivity);
                toolbox.onActivityStopped(mActivity);
                toolbox.onActivityDestroyed(mActivity);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The listener is cleared before the reference is dropped, so late status callbacks no
            // longer reach this manager.
            mVideoPlayer.setVideoListener(null);
            VideoUtils.resetControlPresenter(mVideoPlayer);
            mVideoPlayer = null;
        }
        AbuVideoViewImpl videoView
            = mVideoContainer != null ? (AbuVideoViewImpl)mVideoContainer.getChildAt(0) : null;

        // These fields are reset only when the container still held a video view; otherwise the
        // container reference is kept.
        if (videoView != null) {
            videoView.setClickListener(null);
            mVideoContainer = null;
            mPreNextControlEnable = false;
            mPipControlEnable = true;
            mVideosScreenOnManager = null;
        }
    }

    /**
     *  @param fromUserInteraction  true - Video start is play initiated by user, false - otherwise.
     */
    public void playVideo(boolean fromUserInteraction) {
        // Ignored in PiP, like pauseVideo, so host play requests cannot disturb the floating
        // window.
        if (mPipViewProvider != null && mPipViewProvider.isInPip()) return;

        mRequestPlaying = true;

        if (mVideoPlayer != null) {
            if (mPlayButton != null) {
                mPlayButton.setVisibility(View.GONE);
            }

            // Only a user-initiated start marks the player's controller active.
            if (fromUserInteraction) {
                VideoController videoController = mVideoPlayer.getToolbox();
                if (videoController != null) {
                    videoController.setIsActive(true);
                }
            }

            if (mRetainedState != null) {
                mVideoPlayer.setPlaybackPosition(mRetainedState.videoPosition);
                mRetainedState = null;
            }

            // During a cast session the cast manager swaps to this video and the placeholder is
            // shown instead of playing locally.
            if (AbuCastManager.isCasting()) {
                AbuCastManager.getInstance().swap(this);
                showCastPlaceholder();
            } else {
                // Local playback hides the placeholder without restoring the play button and makes
                // the video surface visible again before play.
                hideCastPlaceholder(false);
                setVideoSurfaceVisibility(true);
                mVideoPlayer.play();
            }
        }
    }

    /**
     * Switches to the entry at position by building a new player in the same container, resetting
     * the preview and playing at once. It does nothing if no player exists, and position must be a
     * valid playlist index.
     */
    private void playVideo(int position) {
        if (mVideoPlayer == null) return;

        // mCurrent is updated first, because initPlayer and the controls it rebuilds read the
        // current entry.
        mCurrent = position;

        initPlayer(mCurrent);
        resetPreviewOverlay(mPlayList.get(position).getPreViewLink());

        mVideoPlayer.play();
    }

    /**
     * Loads the player from the captured SDK state. A null yVideoState leaves mVideoPlayer null,
     * and resetControls(int) then returns without building controls.
     */
    private void initPlayer(RetainedState state) {
        if (isInPip()) {
            mPipViewProvider.requestLayout();
        }

        YVideoState yVideoState = state.yVideoState;
        if (yVideoState != null) {
            mVideoPlayer = YVideoSdk.getInstance()
                    .loadVideoWithState(yVideoState, mExperienceName)
                    .withOverlayProvider(getYOverlayProvider())
                    .withPlayerControlOptions(getYVideoPlayControlOptions())
                    .into(mVideoContainer);
        } else {
            mVideoPlayer = null;
        }
        resetControls(state.currentPositiion);
    }

    //initialization methods
    public void initializeVideoElements(String screenName, ViewGroup rootView, String videoUuid,
                                        Activity activity, String previewUrl,
                                        int previewViewLoadingColor,
                                        final int[] screenSize, ImageView playButton,
                                        View.OnClickListener onFullscreenClicked,
                                        String experienceName) {
        // Wraps one UUID at index 0 with an explicit preview loading color, no PiP banner and no
        // video click listener.
        mIsVideoAd = false;
        final List<VideoParam> videoList = new ArrayList<>();
        videoList.add(new UuidParam(videoUuid, previewUrl));
        initializeVideoElements(screenName, rootView, videoList, 0, activity, previewViewLoadingColor,
                                screenSize, playButton, onFullscreenClicked, experienceName);
    }

    /**
     * Same as the overload above, but also accepts a click listener for the video surface.
     */
    public void initializeVideoElements(String screenName, ViewGroup rootViewVideoContainer,
                                        String videoUuid, Activity activity, String previewViewUrl,
                                        int previewViewLoadingColor, final int[] previewViewSize,
                                        ImageView playButton, View.OnClickListener onFullscreenClicked,
                                        View.OnClickListener onVideoClicked,
                                        String experienceName) {
        mIsVideoAd = false;
        final List<VideoParam> videoList = new ArrayList<>();
        videoList.add(new UuidParam(videoUuid, previewViewUrl));
        initializeVideoElements(screenName, rootViewVideoContainer, videoList, 0, activity,
                                previewViewLoadingColor, previewViewSize, playButton,
                                null, onFullscreenClicked, onVideoClicked, experienceName);
    }

    /**
     * Playlist variant without a video click listener; mIsVideoAd is reset to false before
     * delegating.
     */
    public ViewGroup initializeVideoElements(String screenName, final ViewGroup rootViewVideoContainer,
                                             final List<? extends VideoParam> videoList,
                                             final int currentVideoIndex, final Activity activity,
                                             int previewViewLoadingColor, final int[] previewViewSize,
                                             ImageView playButton,
                                             View.OnClickListener onFullscreenClicked,
                                             String experienceName) {
        mIsVideoAd = false;
        return initializeVideoElements(screenName, rootViewVideoContainer, videoList, currentVideoIndex,
                                       activity, previewViewLoadingColor, previewViewSize, playButton,
                                       null, onFullscreenClicked, null, experienceName);
    }

    /**
     * Main initialization path: reattaches in PiP, or else tears down, stores the playlist and
     * builds the container, player and cast state for currentVideoIndex. currentVideoIndex must be
     * a valid index in videoList. pipBannerContent is accepted but not used here.
     */
    public ViewGroup initializeVideoElements(String screenName, ViewGroup rootView,
                                             List<? extends VideoParam> videoList,
                                             int currentVideoIndex,
                                             Activity activity,
                                             int previewViewLoadingColor, int[] previewViewSize,
                                             ImageView playButton,
                                             View pipBannerContent, View.OnClickListener onFullscreenClicked,  View.OnClickListener movieClicked,
                                             String experienceName) {

        mExperienceName = experienceName;
        mScreenName = screenName;
        mActivity = activity;
        setScreenSize(rootView, previewViewSize);
        mPlayButton = playButton;

        // The listeners are set early only when a PiP stub exists, because the early-return branch
        // below would otherwise skip the assignment at the end.
        VideoPipCallbackStub callbackStub = null;
        if (mPipViewProvider != null &&
                (callbackStub = (VideoPipCallbackStub) mPipViewProvider.getCallbackStub()) != null) {
            mPlaybuttonClickListener = onFullscreenClicked;
            mVideoViewClickListener = movieClicked;
        }

        if (mPlayButton != null) {
            mPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVideo();
                    if (mPlaybuttonClickListener != null) {
                        mPlaybuttonClickListener.onClick(v);
                    }
                }
            });
        }

        // This reattach branch matches initializeFromState. The existing container and player are
        // kept, and the play button must not be null.
        if (isInPip() || (callbackStub != null && !callbackStub.isContainerAttached())) {
            mRootView = rootView;
            mPipViewProvider.setReturnContainer(rootView);
            mPlayButton.setVisibility(View.GONE);

            if (callbackStub != null && !callbackStub.isContainerAttached()) {
                rebindContainer();
                callbackStub.setContainerAttached(true);
            }
            return mVideoContainer;
        }

        // Runs before the new listeners are assigned, because it clears both click listeners and
        // nulls mPipViewProvider.
        resetControls();

        mVideosScreenOnManager = VideosScreenOnManager.getInstance(mActivity);

        // The playlist must be filled before initContainer, initPlayer and initCast, which all
        // index it through mCurrent.
        mPlayList.clear();
        mPlayList.addAll(videoList);

        mPrePlayOverlay = new VideoPrePlayOverlay(mPlayList.get(currentVideoIndex).getPreViewLink(),
                previewViewSize, previewViewLoadingColor);

        mCurrent = currentVideoIndex;

        mVideoViewClickListener = movieClicked;
        mPlaybuttonClickListener = onFullscreenClicked;

        initContainer(rootView);
        initPlayer(mCurrent);
        initCast();
        return mVideoContainer;
    }

    /**
     * Tears down everything tied to the current container: it re-enables player controls, clears
     * the click listeners, detaches the container and unwires the custom controls.
     * mPipViewProvider is always nulled, even without a container.
     */
    private void resetControls() {
        // Runs first, while the container's video view can still be reached.
        enablePlayerControls(true);

        mVideoViewClickListener = null;
        mPlaybuttonClickListener = null;

        if (mVideoContainer != null) {
            ViewParent parentView = mVideoContainer.getParent();
            if (parentView != null) {
                ((ViewGroup) parentView).removeView(mVideoContainer);
            }

            if (mShareControl != null) {
                mShareControl.setOnClickListener(null);
                mShareControl = null;
            }

            if (mMuteControl != null) {
                mMuteControl.setStateChangeListener(null);
                mMuteControl = null;
            }

            if (mVideoControl != null) {
                mVideoControl.setPreNextPressCallbacks(null);
                mVideoControl = null;
            }

            // mRootView is cleared only when a container existed.
            mRootView = null;

            if (mAbuPipControl != null) {
                mAbuPipControl.setOnClickListener(null);
                mAbuPipControl = null;
            }
        }
        mPipViewProvider = null;
    }

    /**
     * These SDK callbacks are deliberately empty; window changes arrive through
     * mWindowStateListener instead.
     */
    @Override
    public void onVideoMetadataAvailable(YVideoPlayer player, Map<String, Object> metadata) {}

    @Override
    public void onWindowStateChanged(YVideoPlayer player, YVideoPlayer.WindowState windowState) {}

    @Override
    public void onWindowStateChanging(YVideoPlayer player, YVideoPlayer.WindowState windowState) {}

    /**
     * Default PiP callbacks, built privately by resetControls when no custom stub is set. Closing
     * to either side or maximizing finishes PiP through the manager. While the view is hooked into
     * the floating window the inline controls are disabled.
     */
    public static class PipCallbackStub extends VideoPipCallbackStub {
        private PipCallbackStub(String videoId, ContentVideoManager videoManager) {
            super(videoId);
            bindVideoManager(videoManager);
        }

        @Override
        public void onClosedToLeft() {
            super.onClosedToLeft();
            getVideoManager().stopPip();
        }

        @Override
        public void onClosedToRight() {
            super.onClosedToRight();
            getVideoManager().stopPip();
        }

        @Override
        public void onMaximized() {
            super.onMaximized();
            getVideoManager().stopPip();
        }

        @Override
        public void onMinimized() {
            super.onMinimized();
        }

        @Override
        public void onTargetViewHooked() {
            getVideoManager().enablePlayerControls(false);
        }

        /**
         * On release, a manager with no root means the host was unbound during PiP, so full
         * teardown runs. Otherwise controls come back for the inline player.
         */
        @Override
        public void onTargetViewReleased(boolean closing) {
            super.onTargetViewReleased(closing);
            if (getVideoManager().getCurrentRoot() == null) {
                getVideoManager().unbindVideoContainer();
            } else {
                getVideoManager().enablePlayerControls(true);
            }
        }
    }

    /**
     * Callback base with empty defaults, so hosts override only what they need. Most callbacks
     * receive the live playlist and the current index. onWindowStateChanged gets true when the
     * player becomes windowed.
     */
    public static class SimpleVideoListener {
        // When the video starts preparing.
        public void onStartPreparing(List<VideoParam> playList, int playingIndex) {}

        public void onShareButtonClick(List<VideoParam> playList, int playingIndex) {}

        // When video is ready to be played.
        public void onPrepared(List<VideoParam> playList, int playingIndex, String contentType) {}

        public void onPlaying(List<VideoParam> playList, int playingIndex,
                              long position, long duration) {}

        public void onError(List<VideoParam> playList, int playingIndex) {}

        public void onPaused(List<VideoParam> playList, int playingIndex,
                             long position, long duration) {}

        // When current video is completed.
        public void onComplete(List<VideoParam> playList, int playingIndex) {}

        // Provides mute state update
        public void onMuteStateChange(boolean isMute) {}

        // Invoked when current video is playing.
        public void onPercentPlayed(float percent, long duration, long position) {}

        // Invoked when current window state is changed.
        public void onWindowStateChanged(boolean isMinized) {}
    }

    /**
     * Immutable snapshot from retainState: the SDK state, a copy of the playlist, the playlist
     * index and the playback position that playVideo seeks to once.
     */
    public static class RetainedState {
        public final YVideoState yVideoState;

        public final List<VideoParam> playList;
        public final int currentPositiion;
        public final long videoPosition;

        public RetainedState(final YVideoState videoState, List<VideoParam> playList,
                             int currentPosition, long position) {
            yVideoState = videoState;
            // Copying the list means later changes to the manager's playlist do not alter the
            // snapshot.
            this.playList = new ArrayList<>(playList);
            currentPositiion = currentPosition;
            videoPosition = position;
        }

        public int getCurrentPositiion() {
            return currentPositiion;
        }

        public List<VideoParam> getPlayList() {
            return playList;
        }

        public int getPlayListSize() {
            return playList != null ? playList.size() : 0 ;
        }

        public long getVideoPositiion() {
            return videoPosition;
        }
    }

    /**
     * A playlist entry loaded by direct URL; initPlayer picks the videoUrl option for it because
     * its type is not UuidParam.TYPE.
     */
    static public class UrlParam extends VideoParam {
        public static final String TYPE = "UrlParam";
        public final String url;
        public final String previewLink;

        public UrlParam(String url, String previewLink) {
            super(TYPE);
            this.url = url;
            this.previewLink = previewLink;
        }

        @Override
        public String getLink() {
            return url;
        }

        @Override
        public String getPreViewLink() {
            return previewLink;
        }
    }

    /**
     * A playlist entry loaded by video UUID; the UUID is also set as the video view's id in
     * resetControls.
     */
    static public class UuidParam extends VideoParam {
        public static final String TYPE = "UuidParam";
        public final String uuid;
        public final String previewLink;

        public UuidParam(String uuid, String previewLink) {
            super(TYPE);
            this.uuid = uuid;
            this.previewLink = previewLink;
        }

        @Override
        public String getLink() {
            return uuid;
        }

        @Override
        public String getPreViewLink() {
            return previewLink;
        }
    }

    /**
     * Base for playlist entries. The type tag chooses how initPlayer loads an entry, and equality
     * uses type plus link.
     */
    static public abstract class VideoParam {
        private final String type;

        public VideoParam(String type) {
            this.type = type;
        }

        public abstract String getLink();
        public abstract String getPreViewLink();

        public String getType() {
            return type;
        }

        /**
         * Equality should be done based on type and video uuid
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof VideoParam)) return false;

            VideoParam that = (VideoParam) o;

            // Entries of different types never match, so UrlParam("a", p) does not equal
            // UuidParam("a", p).
            if (!type.equals(that.type)) return false;
            // A null link never equals anything except the same instance, which the identity check
            // above catches.
            return getLink() != null && getLink().equals(that.getLink());
        }

        /**
         * Hashcode is based on type and link
         */
        @Override
        public int hashCode() {
            // Combines type and link the same way equals does, so equal entries hash equally.
            int result = type != null ? type.hashCode() : 0;
            result = 31 * result + (getLink() != null ? getLink().hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            // Produces text such as VideoParam:UuidParam[abc123].
            return StringHelper.newBuilder("VideoParam:").append(type).append("[").append(getLink()).append("]").toString();
        }
    }

}
