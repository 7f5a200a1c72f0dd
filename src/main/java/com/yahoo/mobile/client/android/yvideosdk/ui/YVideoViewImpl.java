/*
 * Player view that stacks a video frame under a chrome layer of bottom-aligned buttons. The
 * constructor builds both, then invalidateControlViews decides which buttons show from the control
 * options, the closed caption state and the window state; the setters for those three call it
 * again. Touch handling, showChrome, hideChrome and flashChrome share one delayed hide runnable,
 * which every show or hide cancels, so only the latest request decides when the chrome disappears.
 */
package com.yahoo.mobile.client.android.yvideosdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.yahoo.mobile.client.android.yvideosdk.R;
import com.yahoo.mobile.client.android.yvideosdk.YVideoPlayer;
import com.yahoo.mobile.client.android.yvideosdk.YVideoPlayerControlOptions;
import com.yahoo.mobile.client.android.yvideosdk.ui.control.YPlaybackControl;

/**
 * The player view: a frame the video renders into and, above it, the chrome (fullscreen, closed
 * captions and cast buttons) that a touch shows and hides.
 */
public class YVideoViewImpl extends FrameLayout {

    /**
     * Only UNAVAILABLE hides the captions button; OFF and ON both show it.
     */
    public static final int CLOSED_CAPTIONS_UNAVAILABLE = 0;
    public static final int CLOSED_CAPTIONS_OFF = 1;
    public static final int CLOSED_CAPTIONS_ON = 2;

    /**
     * Delay in milliseconds before a flashed chrome hides itself.
     */
    private static final long CHROME_FLASH_MS = 3000;

    protected RelativeLayout chromeViewGroup;
    protected FrameLayout videoFrame;
    protected YPlaybackControl mFullscreenToggleControl;
    protected YPlaybackControl mClosedCaptionsToggleControl;
    protected YPlaybackControl mCastControl;
    protected boolean isVideoLive;
    protected boolean mIsAttached;
    protected YVideoPlayer.WindowState windowState = YVideoPlayer.WindowState.WINDOWED;
    /**
     * Default options, so invalidateControlViews has something to read before setControlOptions is
     * called.
     */
    protected YVideoPlayerControlOptions controlOptions = YVideoPlayerControlOptions.builder().build();
    protected int closedCaptionState = CLOSED_CAPTIONS_UNAVAILABLE;

    private boolean chromeToggleOnTouch = true;
    private boolean chromeEnabled = true;
    /**
     * Kept in a field so removeCallbacks can cancel the exact runnable that postDelayed queued.
     */
    private final Runnable hideChromeRunnable = this::hideChrome;

    public YVideoViewImpl(Context context) {
        this(context, null);
    }

    public YVideoViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YVideoViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The video frame is added first and the chrome second. FrameLayout draws later children
        // on top, so the buttons sit above the video.
        videoFrame = new FrameLayout(context);
        addView(videoFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        createControls();
        addView(chromeViewGroup, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Runs after createControls because it dereferences the three controls that createControls
        // creates.
        invalidateControlViews();
    }

    /**
     * Builds the chrome and its buttons; subclasses add their own after calling this.
     */
    public void createControls() {
        chromeViewGroup = new RelativeLayout(getContext());
        mFullscreenToggleControl = addChromeButton(R.id.yahoo_videosdk_chrome_toggle_full_screen, R.drawable.yahoo_videosdk_chrome_full_screen, RelativeLayout.ALIGN_PARENT_RIGHT);
        mClosedCaptionsToggleControl = addChromeButton(R.id.yahoo_videosdk_chrome_toggle_closed_captions, R.drawable.yahoo_videosdk_chrome_closed_captions, RelativeLayout.LEFT_OF);
        mCastControl = addChromeButton(R.id.yahoo_videosdk_chrome_cast, R.drawable.yahoo_videosdk_chrome_cast, RelativeLayout.ALIGN_PARENT_LEFT);
    }

    /**
     * Every button is bottom aligned, and rule places it: full screen at the right edge, closed
     * captions to the left of the full-screen button by its id, and cast at the left edge.
     */
    private YPlaybackControl addChromeButton(int id, int icon, int rule) {
        ImageView button = new ImageView(getContext());
        button.setId(id);
        button.setImageResource(icon);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if (rule == RelativeLayout.LEFT_OF) {
            lp.addRule(rule, R.id.yahoo_videosdk_chrome_toggle_full_screen);
        } else {
            lp.addRule(rule);
        }
        chromeViewGroup.addView(button, lp);
        return new YPlaybackControl(button);
    }

    public FrameLayout getVideoFrame() {
        return videoFrame;
    }

    public void setControlOptions(YVideoPlayerControlOptions options) {
        controlOptions = options;
        invalidateControlViews();
    }

    /**
     * The options in force; invalidateControlViews offers the toggle back to the window outside it.
     */
    public YVideoPlayerControlOptions getControlOptionsForWindowState() {
        return controlOptions;
    }

    public View mapIdToView(int id) {
        // Null only before the chrome has been built; otherwise it searches the chrome's buttons,
        // not the video frame.
        return chromeViewGroup == null ? null : chromeViewGroup.findViewById(id);
    }

    public boolean isViewInLayout(View view) {
        // Checks only the view itself and whether it has a parent, not whether its ancestors are
        // visible.
        return view != null && view.getParent() != null && view.getVisibility() == VISIBLE;
    }

    /**
     * Shows each chrome button as the options, the caption state and the window ask.
     */
    public void invalidateControlViews() {
        YVideoPlayerControlOptions options = getControlOptionsForWindowState();
        // The full-screen toggle also shows in any non-windowed state even when the options hide
        // it, so a full-screen player keeps a way back.
        mFullscreenToggleControl.setShowing(options.withFullScreenToggleVisible()
                || windowState != YVideoPlayer.WindowState.WINDOWED);
        mClosedCaptionsToggleControl.setShowing(closedCaptionState != CLOSED_CAPTIONS_UNAVAILABLE);
        mCastControl.setShowing(options.withCastVisible());
    }

    public void setChromeToggleOnTouch(boolean toggle) {
        chromeToggleOnTouch = toggle;
    }

    public void enableChrome() {
        chromeEnabled = true;
    }

    public void disableChrome() {
        chromeEnabled = false;
    }

    public boolean isChromeVisible() {
        return chromeViewGroup.getVisibility() == VISIBLE;
    }

    public void showChrome() {
        // Cancels a pending flash hide, so chrome shown explicitly stays until it is hidden.
        removeCallbacks(hideChromeRunnable);
        setChromeVisible(true);
    }

    public void hideChrome() {
        removeCallbacks(hideChromeRunnable);
        setChromeVisible(false);
    }

    /**
     * Shows the chrome for a few seconds.
     */
    public void flashChrome() {
        showChrome();
        // A second flash within 3000 ms restarts the timer, because showChrome first cancels the
        // earlier hide.
        postDelayed(hideChromeRunnable, CHROME_FLASH_MS);
    }

    private void setChromeVisible(boolean visible) {
        if (isChromeVisible() != visible) {
            // GONE also removes the chrome from layout. The callback fires only on an actual
            // change, so repeated hides do not notify twice.
            chromeViewGroup.setVisibility(visible ? VISIBLE : GONE);
            onChromeVisibilityChanged(visible);
        }
    }

    public void onChromeVisibilityChanged(boolean visible) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        // Only an ACTION_UP that no child consumed toggles the chrome, so taps on the buttons
        // themselves do not. Visible chrome hides, and hidden chrome flashes.
        if (!handled && chromeToggleOnTouch && chromeEnabled && ev.getAction() == MotionEvent.ACTION_UP) {
            if (isChromeVisible()) {
                hideChrome();
            } else {
                flashChrome();
            }
        }
        // The toggle does not change the returned value.
        return handled;
    }

    public void setFullScreenToggleClickListener(OnClickListener listener) {
        mFullscreenToggleControl.setOnClickListener(listener);
    }

    public void setIsVideoLive(boolean isLive) {
        isVideoLive = isLive;
    }

    public void setClosedCaptionState(int state) {
        closedCaptionState = state;
        invalidateControlViews();
    }

    public void setWindowState(YVideoPlayer.WindowState state) {
        windowState = state;
        invalidateControlViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mIsAttached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        mIsAttached = false;
        // Cancels a pending hide so it does not run while the view is off the window.
        removeCallbacks(hideChromeRunnable);
        super.onDetachedFromWindow();
    }
}
