/*
 * Adds extra controls to a video player's chrome layer and keeps their positions and visibility
 * consistent. createControls builds a horizontal row that setCustumControllers fills with share
 * and mute buttons, and it also pins a picture-in-picture button to the bottom right.
 * onFinishInflate adds that row, a top-right live tag, a full-width previous/next control and a
 * cast button below the live tag. Several setters store a flag and then call
 * invalidateControlViews, which re-anchors the full-screen, closed-caption, pip and custom
 * controls from right to left and applies the live tag and cast flags. Touches can unmute the
 * player or reach a click listener, and setWindowState adjusts margins and chrome padding for full
 * screen.
 */
package com.yahoo.mobile.client.android.newsabu.view.video;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.video.AbuCastControl;
import com.yahoo.mobile.client.android.newsabu.video.AbuLiveTagControl;
import com.yahoo.mobile.client.android.newsabu.video.AbuMuteControl;
import com.yahoo.mobile.client.android.newsabu.video.AbuPipControl;
import com.yahoo.mobile.client.android.newsabu.video.AbuPlaybackControl;
import com.yahoo.mobile.client.android.newsabu.video.AbuShareControl;
import com.yahoo.mobile.client.android.newsabu.video.AbuVideoPreNextControl;
import com.yahoo.mobile.client.android.newsabu.view.DisplayUtils;
import com.yahoo.mobile.client.android.yvideosdk.YVideoPlayer;
import com.yahoo.mobile.client.android.yvideosdk.YVideoPlayerControlOptions;
import com.yahoo.mobile.client.android.yvideosdk.ui.YVideoViewImpl;
import com.yahoo.mobile.client.android.yvideosdk.ui.control.YPlaybackControl;

public class AbuVideoViewImpl extends YVideoViewImpl {
    private static final String TAG = "AbuVideoViewImpl";

    /**
     * Created in onFinishInflate, so it is null before that; every method that touches it checks
     * for null first.
     */
    private AbuCastControl abuCastControl;
    private AbuLiveTagControl abuLiveTagControl;
    /**
     * Set only by setCustumControllers, and either one may be null; dispatchTouchEvent and
     * setWindowState then skip their mute and share handling.
     */
    private AbuMuteControl muteControl;
    private AbuShareControl shareControl;
    /**
     * Assigned only when setCustumControllers receives a non-null pip control; its view carries
     * R.id.video_control_pip, which other controls use as a LEFT_OF anchor.
     */
    private AbuPipControl abuPipControl;
    private AbuVideoPreNextControl preNextControl;

    /**
     * Kept so that an id set before onFinishInflate can still be passed to the live tag control
     * when that control is created.
     */
    private String videoId;

    /**
     * Starts true and holds the last value given to enablePlayerControl, which compares against it
     * to tell a real change from a repeated call.
     */
    private boolean isPlayerControlEnabled = true;
    /**
     * Stored so a pip control attached later by setCustumControllers gets the current setting.
     */
    private boolean pipEnabled = true;
    private boolean unMuteOnClick = true;
    /**
     * The live tag appears only when this flag, the parent's live state and attachment all hold;
     * cast shows when attached and castEnabled is true.
     */
    private boolean liveTagEnabled = false;
    private boolean castEnabled = false;
    /**
     * While non-null, dispatchTouchEvent reports every touch event as consumed.
     */
    private View.OnClickListener onClickListener;
    /**
     * Kept so onAttachedToWindow can apply it again to the cast control.
     */
    private View.OnClickListener onCastClickListener;

    // Holds the custom controllers (share and mute), aligned at the bottom of the chrome.
    private LinearLayout customControllerContainer;


    /**
     * Each constructor only delegates to the parent; this class does its own setup in
     * createControls and onFinishInflate.
     */
    public AbuVideoViewImpl(Context context) {
        super(context);
    }
    public AbuVideoViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public AbuVideoViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onFinishInflate() {
        // Needs the parent's chromeViewGroup; views added later in this method are drawn above
        // earlier ones in the chrome.
        super.onFinishInflate();

        // Adds the custom row only if createControls has already built it.
        if (customControllerContainer != null) {
            chromeViewGroup.addView(customControllerContainer);
        }

        abuLiveTagControl = new AbuLiveTagControl();
        RelativeLayout.LayoutParams params =
            new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Anchors the live tag to the top-right corner, inset by the button padding on both edges;
        // setWindowState later enlarges topMargin in full screen.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        int padding =
            getResources()
                .getDimensionPixelSize(R.dimen.video_controller_button_padding);
        params.rightMargin = padding;
        params.topMargin = padding;
        // The control is attached and marked gone before it enters the chrome, so it stays hidden
        // until invalidateControlViews or onAttachedToWindow finds live, enabled and attached all
        // true.
        abuLiveTagControl.onContainerAvailable(this);
        abuLiveTagControl.setIsGone(true);
        // videoId can still be null here; setVideoId forwards any later value.
        abuLiveTagControl.setVideoUuid(videoId);
        chromeViewGroup.addView(abuLiveTagControl.getView(), params);

        preNextControl = new AbuVideoPreNextControl();
        RelativeLayout.LayoutParams preNextButtonLayoutParams =
            new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Spans the full chrome width and is centered vertically.
        preNextButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        preNextControl.onContainerAvailable(this);
        chromeViewGroup.addView(preNextControl.getView(), preNextButtonLayoutParams);

        abuCastControl = new AbuCastControl();
        RelativeLayout.LayoutParams abuCastParams =
            new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // BELOW uses the live tag view's id, so the cast button stacks under it at the right edge
        // with half the padding as its right margin; integer division means a 15 px padding gives
        // 7 px.
        abuCastParams.addRule(RelativeLayout.BELOW, abuLiveTagControl.getView().getId());
        abuCastParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        abuCastParams.rightMargin = padding / 2;
        abuCastControl.onContainerAvailable(this);
        chromeViewGroup.addView(abuCastControl.getView(), abuCastParams);

        // Applies the stored flag now that the chrome exists; since it equals the stored value,
        // neither flashChrome nor hideChrome runs here.
        enablePlayerControl(isPlayerControlEnabled);
    }

    /**
     * Creates the player chrome controls and the container for the custom controllers.
     */
    @Override
    public void createControls() {
        super.createControls();

        // The row gets plain wrap-content params here and is not added to the chrome;
        // onFinishInflate adds it and invalidateControlViews replaces its params with anchor
        // rules.
        customControllerContainer = new LinearLayout(getContext());
        customControllerContainer.setOrientation(LinearLayout.HORIZONTAL);
        customControllerContainer.setLayoutParams(
            new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Applies the live tag and cast state again on attach, because setters may have run while
        // detached, when invalidateControlViews keeps both hidden.
        if (abuLiveTagControl != null) {
            abuLiveTagControl.setIsGone(!(liveTagEnabled && isVideoLive));
        }
        if (abuCastControl != null) {
            abuCastControl.setShowing(castEnabled);
            abuCastControl.setOnClickListener(onCastClickListener);
        }
    }

    /**
     * Enables or disables whether the chrome can be toggled by the end-user.
     * @param enabled If true, touching the player will toggle the visibility of the chrome.
     *                If false, the chrome is disabled and hidden.
     */
    public void enablePlayerControl(boolean enabled) {
        // Touch toggling is set first, then the chrome state changes based on the old flag, which
        // is overwritten only at the end.
        setChromeToggleOnTouch(enabled);
        if (enabled) {
            enableChrome();
            // Comparing with the previous flag limits side effects to real changes: going from
            // false to true flashes the chrome once, going from true to false hides it, and a
            // repeated value does neither.
            if (!isPlayerControlEnabled) {
                flashChrome();
            }
        } else {
            disableChrome();
            if (isPlayerControlEnabled) {
                hideChrome();
            }
        }
        isPlayerControlEnabled = enabled;
    }

    public void enablePipControl(boolean enabled) {
        // The flag is stored even when no pip control exists yet; the relayout moves the
        // full-screen and caption buttons beside the pip button or away from it.
        pipEnabled = enabled;
        if (abuPipControl != null) {
            abuPipControl.setShowing(enabled);
        }
        invalidateControlViews();
    }

    public void enableLiveTag(boolean enabled) {
        // Visibility is applied in invalidateControlViews, together with the live state and
        // attachment.
        liveTagEnabled = enabled;
        invalidateControlViews();
    }

    public void enableCast(boolean enabled) {
        castEnabled = enabled;
        // The flag is always stored, but the relayout runs only when a cast control exists and its
        // shown state actually flips.
        if (abuCastControl != null && abuCastControl.isShowing() != enabled) {
            abuCastControl.setShowing(enabled);
            invalidateControlViews();
        }
    }

    public void enableFullScreenControl(boolean enabled) {
        // The relayout lets closed captions and the custom row re-anchor to the button's new
        // visibility.
        mFullscreenToggleControl.setShowing(enabled);
        invalidateControlViews();
    }

    @Override
    public void invalidateControlViews() {
        // Runs after the parent, in this order: full-screen button, closed captions, custom row,
        // then live tag and cast visibility.
        super.invalidateControlViews();

        boolean fullscreenControlActive;

        final YVideoPlayerControlOptions controlOptions = getControlOptionsForWindowState();

        // Defaults to true when the parent has no control options for the current window state.
        fullscreenControlActive = true;
        if (controlOptions != null) {
            fullscreenControlActive = controlOptions.withFullScreenToggleVisible();
        }

        // reposition the full-screen control
        if (abuPipControl != null
            && isViewInLayout(mapIdToView(R.id.yahoo_videosdk_chrome_toggle_full_screen))) {
            // With pip showing, the full-screen button drops its right-edge rule and sits LEFT_OF
            // the pip view; otherwise it returns to the right edge. Passing 0 as the subject
            // clears that rule.
            RelativeLayout.LayoutParams lp =
                (RelativeLayout.LayoutParams)
                    mFullscreenToggleControl.getView().getLayoutParams();
            if (abuPipControl.isShowing()) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                lp.addRule(RelativeLayout.LEFT_OF, abuPipControl.getView().getId());
            } else {
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                lp.addRule(RelativeLayout.LEFT_OF, 0);
            }
            // Assigning the mutated params back makes the view lay out again with the new rules.
            mFullscreenToggleControl.getView().setLayoutParams(lp);
        }

        // reposition the closed caption control
        if (mClosedCaptionsToggleControl != null
            && mClosedCaptionsToggleControl.isShowing()
            && mClosedCaptionsToggleControl.getView().getAlpha() > 0.0f) {
            // Only a caption button that is showing and not fully transparent is moved. It goes
            // LEFT_OF the full-screen button if that is showing, otherwise LEFT_OF pip, otherwise
            // to the right edge.
            RelativeLayout.LayoutParams closedCaptionLayoutParams =
                (RelativeLayout.LayoutParams)
                    mClosedCaptionsToggleControl.getView().getLayoutParams();
            // Clears any earlier right-edge rule so it is not combined with the LEFT_OF rule added
            // next.
            closedCaptionLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            if (mFullscreenToggleControl.isShowing()) {
                closedCaptionLayoutParams.addRule(RelativeLayout.LEFT_OF,
                    R.id.yahoo_videosdk_chrome_toggle_full_screen);
            } else if (abuPipControl != null && abuPipControl.isShowing()) {
                closedCaptionLayoutParams.addRule(RelativeLayout.LEFT_OF,
                    abuPipControl.getView().getId());
            } else {
                closedCaptionLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            mClosedCaptionsToggleControl.getView().setLayoutParams(closedCaptionLayoutParams);
        }


        // set custom control right inset
        if (customControllerContainer != null) {
            // New params on every pass mean no anchor rule from an earlier pass survives.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The anchor is cast if laid out, then closed captions, then full screen. Pip or the
            // right edge is used only when full screen is neither laid out nor active. For
            // example, with no cast and no captions, full screen hidden but active stays the
            // anchor; with it inactive and pip showing, the row goes LEFT_OF video_control_pip.
            int offsetId = R.id.yahoo_videosdk_chrome_toggle_full_screen;
            if (isViewInLayout(mapIdToView(R.id.yahoo_videosdk_chrome_cast))) {
                offsetId = R.id.yahoo_videosdk_chrome_cast;
            } else if (isViewInLayout(mapIdToView(R.id.yahoo_videosdk_chrome_toggle_closed_captions))) {
                offsetId = R.id.yahoo_videosdk_chrome_toggle_closed_captions;
            } else if (!isViewInLayout(mapIdToView(R.id.yahoo_videosdk_chrome_toggle_full_screen))
                && !fullscreenControlActive) {
                if (abuPipControl != null && abuPipControl.isShowing()) {
                    offsetId = R.id.video_control_pip;
                } else {
                    offsetId = -1;
                }
            }

            // -1 is only this method's marker for "no anchor", which becomes a right-edge rule.
            if (offsetId == -1) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else {
                lp.addRule(RelativeLayout.LEFT_OF, offsetId);
            }

            // Every anchor choice keeps the row on the chrome's bottom edge.
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            customControllerContainer.setLayoutParams(lp);
        }

        // Applied last so these flags override anything set during the pass; mIsAttached keeps
        // both hidden while detached, and onAttachedToWindow sets them again.
        if (abuLiveTagControl != null) {
            abuLiveTagControl.setIsGone(!(mIsAttached && liveTagEnabled && isVideoLive));
        }
        if (abuCastControl != null) {
            abuCastControl.setShowing(mIsAttached && castEnabled);
        }
    }

    /**
     * Rebuilds the custom row on each call: it clears the row, adds share then mute as square
     * buttons sized by video_controller_width, and swaps the pip button. It must run after
     * createControls, since the row is used without a null check.
     */
    public void setCustumControllers(AbuMuteControl muteControl,
                                     final AbuShareControl shareControl,
                                     AbuPipControl pipControl) {
        // remove existing views
        customControllerContainer.removeAllViews();

        this.muteControl = muteControl;
        this.shareControl = shareControl;

        final int btnSize
                = getResources().getDimensionPixelSize(R.dimen.video_controller_width);

        // add controllers
        if (shareControl != null) {
            shareControl.onContainerAvailable(this);
            customControllerContainer.addView(shareControl.getView(), btnSize, btnSize);

            // explicitly manipulate share button visibility
            if (windowState == YVideoPlayer.WindowState.FULLSCREEN) {
                shareControl.hideView();
            } else {
                shareControl.showView();
            }
        }

        if (muteControl != null) {
            muteControl.onContainerAvailable(this);
            customControllerContainer.addView(muteControl.getView(), btnSize, btnSize);
        }

        // Hide the container if there are no controllers.
        customControllerContainer.setVisibility(
                customControllerContainer.getChildCount() > 0 ? VISIBLE : GONE);

        // PIP
        chromeViewGroup.removeView(chromeViewGroup.findViewById(R.id.video_control_pip));
        // Any existing view with the pip id was removed just above, so repeated calls do not stack
        // pip buttons; the new one takes that fixed id so LEFT_OF rules can find it.
        if (pipControl != null) {
            abuPipControl = pipControl;
            // Unlike share and mute, pip is attached to chromeViewGroup itself and pinned to its
            // bottom-right corner, with the stored pip flag applied before it is added.
            abuPipControl.onContainerAvailable(chromeViewGroup);
            abuPipControl.getView().setId(R.id.video_control_pip);
            abuPipControl.setShowing(pipEnabled);
            final RelativeLayout.LayoutParams pipLayoutParams =
                new RelativeLayout.LayoutParams(btnSize, btnSize);
            pipLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            pipLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            chromeViewGroup.addView(pipControl.getView(), pipLayoutParams);

            // re-position full-screen button
            if (isViewInLayout(mapIdToView(R.id.yahoo_videosdk_chrome_toggle_full_screen))) {
                RelativeLayout.LayoutParams fullScreenButtonLayoutParams =
                    (RelativeLayout.LayoutParams) mFullscreenToggleControl.getView()
                        .getLayoutParams();

                // Uses the same rule swap as invalidateControlViews: LEFT_OF pip while pip shows,
                // right edge otherwise.
                if (abuPipControl.isShowing()) {
                    fullScreenButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    fullScreenButtonLayoutParams
                        .addRule(RelativeLayout.LEFT_OF, abuPipControl.getView().getId());
                } else {
                    fullScreenButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    fullScreenButtonLayoutParams.addRule(RelativeLayout.LEFT_OF, 0);
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Example: chrome hidden, player muted and unMuteOnClick true; the first touch event of
        // any action unmutes and returns true without reaching children. Otherwise the event goes
        // to the parent, and a muted player unmutes when nothing consumed it.
        if (muteControl != null && !isChromeVisible() && muteControl.isMute() && unMuteOnClick) {
            muteControl.unMute();
            return true;
        }
        boolean result = super.dispatchTouchEvent(ev);
        if (muteControl != null && !result && muteControl.isMute() && unMuteOnClick) {
            muteControl.unMute();
        }
        // With a click listener set, an unconsumed ACTION_UP calls it, and every event is reported
        // consumed so the rest of the gesture keeps arriving here.
        if (onClickListener != null) {
            if (!result) {
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    onClickListener.onClick(this);
                }
            }
            return true;
        }
        return result;
    }

    public void setUnMuteOnClick(boolean enable) {
        // When false, touches never unmute, whether or not the chrome is visible.
        unMuteOnClick = enable;
    }

    /**
     * Update the view when the configuration of the player is changed.
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void setClickListener(View.OnClickListener onClickListener) {
        // Passing null returns dispatchTouchEvent to reporting the parent's own result.
        this.onClickListener = onClickListener;
    }

    @Override
    public void setFullScreenToggleClickListener(final OnClickListener listener) {
        // The parent receives a lambda instead of the listener, and each full-screen click goes
        // through dispatchClick, which hands the clicked view to the given listener.
        super.setFullScreenToggleClickListener(view -> dispatchClick(listener, view));
    }

    @Override
    public void setIsVideoLive(boolean isLive) {
        super.setIsVideoLive(isLive);
        // The relayout lets the live tag follow the new live state.
        invalidateControlViews();
    }


    @Override
    public void onChromeVisibilityChanged(boolean visible) {
        super.onChromeVisibilityChanged(visible);
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
        // Forwarded right away when the live tag exists; otherwise onFinishInflate passes the
        // stored id on when it creates the control.
        if (abuLiveTagControl != null) {
            abuLiveTagControl.setVideoUuid(this.videoId);
        }
    }

    public void setVideoSurfaceVisibility(boolean visible) {
        // Acts only on API level 25 or lower, and only when the first child is a SurfaceView;
        // otherwise the call does nothing. INVISIBLE keeps the surface's layout space, unlike
        // GONE.
        if (Build.VERSION.SDK_INT <= 25) {
            View child = getChildAt(0);
            if (child instanceof SurfaceView) {
                SurfaceView surfaceView = (SurfaceView) child;
                surfaceView.setVisibility(visible ? VISIBLE : INVISIBLE);
            }
        }
    }

    public boolean isPlayControlEnabled() {
        return isPlayerControlEnabled;
    }

    public boolean isPipControlEnabled() {
        return pipEnabled;
    }

    // Re-layout the controls when the closed caption control's visibility changes.
    @Override
    public void setClosedCaptionState(final int state) {
        // Records whether the caption button showed before and after the parent call, and relays
        // out only when that flipped, so calls that keep the same visibility skip the work.
        final boolean isShowingCCControl = mClosedCaptionsToggleControl.isShowing();
        super.setClosedCaptionState(state);
        final boolean isShowingCCControlAfter = mClosedCaptionsToggleControl.isShowing();

        if (isShowingCCControl != isShowingCCControlAfter) {
            invalidateControlViews();
        }
    }

    /**
     * Set the layout mode of the video player; either fullscreen or inline.
     * @param state Requested window state.
     */

    @Override
    public void setWindowState(final YVideoPlayer.WindowState state) {
        // Records the button's visibility so it can be restored once the parent has changed the
        // window state.
        final boolean mustShowFullScreenButtonAfterSetting =
            mFullscreenToggleControl.isShowing();
        // show the full screen button while the window state changes, then restore it
        mFullscreenToggleControl.setShowing(true);

        super.setWindowState(state);
        mFullscreenToggleControl.setShowing(mustShowFullScreenButtonAfterSetting);

        // Uses the same rule as setCustumControllers: share is hidden in full screen and shown in
        // every other state.
        if (shareControl != null) {
            if (state == YVideoPlayer.WindowState.FULLSCREEN) {
                shareControl.hideView();
            } else {
                shareControl.showView();
            }
        }

        // fix the top margin of the live tag control based on window state
        if (abuLiveTagControl != null) {
            RelativeLayout.LayoutParams lp =
                (RelativeLayout.LayoutParams) abuLiveTagControl.getView().getLayoutParams();
            // Example: a 12 px padding and a 24 px status bar give a 36 px top margin in full
            // screen and 12 px otherwise.
            int padding =
                getResources().getDimensionPixelSize(R.dimen.video_controller_button_padding);

            // in full screen, the system put the video under the status bar;
            // we need to put video live tag below it
            lp.topMargin = (state == YVideoPlayer.WindowState.FULLSCREEN) ?
                padding + DisplayUtils.getStatusBarHeightPixels(getContext()) : padding;

            abuLiveTagControl.getView().setLayoutParams(lp);
        }
        if (abuCastControl != null) {
            RelativeLayout.LayoutParams lp =
                (RelativeLayout.LayoutParams) abuCastControl.getView().getLayoutParams();
            // In full screen the cast button takes the status-bar height as its top margin only
            // when the live tag is GONE; otherwise it already sits below the lowered live tag.
            // Other states use 0.
            final boolean adjustTop = state == YVideoPlayer.WindowState.FULLSCREEN
                && abuLiveTagControl != null
                && abuLiveTagControl.getView().getVisibility() == GONE;
            lp.topMargin = adjustTop
                ? DisplayUtils.getStatusBarHeightPixels(getContext()) : 0;
            abuCastControl.getView().setLayoutParams(lp);
        }

        // pad the chrome for the system navigation bar in full screen
        modifyChromePadding(getResources().getConfiguration().orientation);
    }

    private void modifyChromePadding(int orientation) {
        // Reads the parent's windowState field. In full-screen portrait the navigation-bar height
        // pads the bottom; in landscape ROTATION_90 pads the right, ROTATION_270 pads the left,
        // and other rotations leave padding as it was. Outside full screen all padding is cleared.
        if (windowState == YVideoPlayer.WindowState.FULLSCREEN) {
            int paddingInPixel = DisplayUtils.getNavigationBarHeightPixels(getContext());
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // 1 is the value of Surface.ROTATION_90, so a context that is not an Activity is
                // padded on the right.
                int rotation = 1;
                if (getContext() instanceof Activity) {
                    rotation =
                        ((Activity) getContext()).getWindowManager().getDefaultDisplay()
                            .getRotation();
                }
                if (rotation == Surface.ROTATION_90) {
                    chromeViewGroup.setPadding(0, 0, paddingInPixel, 0);
                } else if (rotation == Surface.ROTATION_270) {
                    chromeViewGroup.setPadding(paddingInPixel, 0, 0, 0);
                }

            } else {
                chromeViewGroup.setPadding(0, 0, 0, paddingInPixel);
            }
        } else {
            chromeViewGroup.setPadding(0, 0, 0, 0);
        }
    }

    private static void dispatchClick(View.OnClickListener listener, View view) {
        listener.onClick(view);
    }

    public void setCastViewClickListener(View.OnClickListener clickListener) {
        // Stored so onAttachedToWindow can apply it later, and passed on at once if the cast
        // control already exists.
        onCastClickListener = clickListener;
        if (abuCastControl != null) {
            abuCastControl.setOnClickListener(clickListener);
        }
    }

    public AbuVideoPreNextControl getPreNextControl() {
        // Returns null until onFinishInflate has created the control.
        return preNextControl;
    }
}
