package com.dratemex.mobile.client.android.player.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;

import com.dratemex.mobile.client.android.SafeRunnable;
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent;
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEventType;
import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;
import com.dratemex.mobile.client.android.player.VDMSPlayer;
import com.dratemex.mobile.client.android.player.listeners.PlaybackEventListener;
import com.dratemex.mobile.client.android.player.listeners.VDMSPlayerListener;
import com.dratemex.mobile.client.android.player.ui.accessibility.UIAccessibilityUtil;
import com.dratemex.mobile.client.android.player.ui.widget.PlayerScrubManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A layout that sequences the animation for showing and hiding orchestration of player controls,
 * seekbar, and select child views.
 *
 */
public class ControlsLayout extends RelativeLayout implements IPlayerControl {
    /**
     * Used for both fade animations and as the default show delay.
     */
    private static final long FADE_DURATION = 300L;
    /**
     * As a hide delay, this value turns off auto-hide entirely.
     */
    public static final long INDEFINITE = -1L;

    /** Called to determine the transition state of the player controls. */
    public interface VisibilityListener {
        void onChromeVisible(boolean success);
    }

    private List<VisibilityListener> visibilityListeners = new ArrayList<>();
    private VDMSPlayer player;
    private ImageView semiTransparentOverlay;

    private long hideDelay;
    private long showDelay;
    /**
     * -1 means the controls follow every content type.
     */
    private int contentType = -1;
    private AccessibilityManager accessibilityManager;
    private final UiTelemetryManager uiTelemetryManager = new UiTelemetryManager();

    /**
     * Set on a video error and cleared by playback-start events. While true, a tap never shows the
     * chrome.
     */
    private boolean hideChrome;
    /**
     * While true, every scheduled or tap-driven hide is skipped, whatever hideDelay is.
     */
    private boolean indefiniteOverride;
    /**
     * True while hideRunnable is queued and has not yet run or been removed.
     */
    private boolean hidePending;

    /**
     * Constructor for apps creating the view in code, sets up internal state.
     *
     * @param context
     */
    public ControlsLayout(Context context) {
        this(context, null);
    }

    /**
     * Constructor for apps describing view attributes in xml, sets up internal state.
     *
     * @param context
     */
    public ControlsLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor for apps describing view attributes in xml and has a custom style override, sets up internal state.
     *
     * @param context
     */
    public ControlsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        parseAttributes(context, attrs);
    }

    /**
     * Constructor for apps describing view attributes in xml and has a custom style override, sets up internal state.
     *
     * @param context
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    public ControlsLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        parseAttributes(context, attrs);
    }

    private final PlayerScrubManager playerScrubManager = PlayerScrubManager.getInstance();
    private final ScrubListenerImpl playerScrubListenerImpl = new ScrubListenerImpl();
    public class ScrubListenerImpl implements PlayerScrubManager.PlayerScrubListener {
        public boolean wasHidePending;

        @Override
        public void onScrubStart(long start, long duration) {
            // hidePending is true only if a hide was queued. That hide is cancelled so
            // the controls stay up while scrubbing, and it is remembered so it can be rescheduled
            // later.
            wasHidePending = hidePending;
            removeCallbacks(hideRunnable);
            hidePending = false;
        }

        @Override
        public void onScrubEnd(long start, long duration) {
            // if hide was pending, reschedule it
            if (wasHidePending) {
                wasHidePending = false;
                // The hide restarts with the full hideDelay, not the time that was left.
                hideControls(hideDelay, false);
            }
        }

        @Override
        public void onScrubProgress(long start, long duration) {
            // no-op; only care about start and end of scrubbing to enable/disable controls hiding.
        }
    }

    /**
     * Monitors player state, so that we can hide/show UI controls accordingly.
     */
    private final VDMSPlayerListener vdmsPlayerListener = new VDMSPlayerListener.Base() {

        @Override
        public void onEvent(TelemetryEvent e) {
            TelemetryEventType eventType = TelemetryEventType.fromString(e.type());
            if (eventType == null) {
                return;
            }

            switch (eventType) {
                case PLAY_REQUESTED:
                case PLAYING:
                case PLAYER_INITIALIZED:
                case PLAYER_LOADED:
                case FIRSTFRAME_RENDERED:
                    hideChrome = false;
                    break;
                case PLAYER_RELEASED:
                    // Pending shows are dropped so the controls do not fade in for a released
                    // player.
                    removeCallbacks(showRunnable);
                    removeCallbacks(showSeekBarOnlyRunnable);
                    break;
                case VIDEO_ERROR:
                    hideChrome = true;
                    break;
                case HIDE_CHROME:
                    // Any queued full show is cancelled first, so only the seekbar-only show runs.
                    removeCallbacks(showRunnable);
                    removeCallbacks(showSeekBarOnlyRunnable);
                    post(showSeekBarOnlyRunnable);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Monitors playback state, so we can hide/show controls accordingly.
     */
    private PlaybackEventListener.Base playbackEventListener = new PlaybackEventListener.Base() {
        @Override
        public void onContentChanged(int contentType, MediaItem mediaItem, BreakItem breakItem) {
            updateContentVisibility(contentType);
        }

        @Override
        public void onPlaying() {
            super.onPlaying();
            // Each time playback (re)starts, a hide is scheduled using the configured delay.
            hideControls(hideDelay,false);
        }
    };

    private ImageView getSemiTransparentOverlay() {
        // Created once and reused, so the overlay added on show is the same instance that is
        // removed on hide.
        if (semiTransparentOverlay == null) {
            semiTransparentOverlay = new ImageView(getContext());
            int color = Color.BLACK;
            semiTransparentOverlay.setBackgroundColor(ColorWithAlphaUtil.getColorWithAlpha(color, 0.2f));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            semiTransparentOverlay.setLayoutParams(params);
        }
        return semiTransparentOverlay;
    }

    private boolean shouldShowChrome() {
        // Chrome may appear only while playing, paused or complete, and never after a video error
        // until playback restarts.
        return (player != null &&
                (player.getEngineState().inPlayingState() ||
                player.getEngineState().inCompleteState() ||
                        player.getEngineState().inPausedState())) &&
                !hideChrome;
    }

    // handles chrome show/hide action on player view touch events
    private void handleControlVisibilityOnTouch() {
        if (player == null) {
            return;
        }

        // A tap shows the controls only when they are fully transparent; any other tap hides them.
        // The telemetry flag is true for a hide.
        boolean show = getAlpha() <= 0 && shouldShowChrome();
        uiTelemetryManager.logChromeToggle(player, !show);

        if (show) {
            UIAccessibilityUtil.setContentDescriptionControlsShown(this);
            onChromeVisibilityChanged(true);
            showControls(false);
        } else if (hideDelay != INDEFINITE && !indefiniteOverride) {
            UIAccessibilityUtil.setContentDescriptionControlsHidden(this);
            hideControls(0, true);
        }
    }


    private void init() {
        // The controls start hidden, but not in the layout editor, where they must stay visible to
        // be edited.
        if (!isInEditMode()) {
            setAlpha(0f);
        }
        accessibilityManager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);

        setFocusable(true);
    }

    /**
     * Reads the delay and content type attributes, then initializes the view.
     *
     * @param context
     * @param attrs
     */
    private void parseAttributes(Context context, AttributeSet attrs) {

        // The defaults are a 5000 ms hide delay, a 300 ms show delay and content type -1. The
        // TypedArray is recycled even if a read throws.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ControlsLayout);
        try {
            hideDelay = a.getInteger(R.styleable.ControlsLayout_hideDelay, (int)TimeUnit.SECONDS.toMillis(5));
            showDelay = a.getInteger(R.styleable.ControlsLayout_showDelay, (int)FADE_DURATION);
            contentType = a.getInteger(R.styleable.ControlsLayout_contentType, -1);
        } finally {
            a.recycle();
        }

        // This must run before any hide is scheduled, because hideControls(long, boolean)
        // dereferences accessibilityManager.
        init(); // initialize after parsing
    }

    private final SafeRunnable hideRunnable = new SafeRunnable() {
        @Override
        public void safeRun() {
            hidePending = false;
            animateHiding();
        }
    };

    private final SafeRunnable showRunnable = new SafeRunnable() {
        @Override
        public void safeRun() {
            setChromeToolbarVisibility(View.VISIBLE);
            animateShowing();
        }
    };

    private final SafeRunnable showSeekBarOnlyRunnable = new SafeRunnable() {
        @Override
        public void safeRun() {
            // This shows the seekbar without the bottom toolbar, which is used for HIDE_CHROME.
            setChromeToolbarVisibility(View.GONE);
            animateShowing();
        }
    };

    private void setChromeToolbarVisibility(int visibility) {
        // The toolbar may not exist (for example, a stub not yet inflated), so a missing toolbar
        // is ignored.
        Toolbar chromeToolbar = findViewById(R.id.player_bottom_toolbar);
        if (chromeToolbar != null) {
            chromeToolbar.setVisibility(visibility);
        }
    }

    /**
     * Hides the player controls, sometimes with an animation depending on the immediate flag.
     */
    public void hideControls(boolean immediate) {
        // Listeners are told the controls are hidden even when the non-immediate hide below is
        // skipped.
        onChromeVisibilityChanged(false);
        if(immediate) {
            // An immediate hide ignores INDEFINITE and the override; it just makes the view
            // transparent.
            setAlpha(0f);
        } else if (hideDelay != INDEFINITE && !indefiniteOverride) {
            hideControls(0, false);
        }
    }

    /**
     * Notifies listeners of the visibility state of the player controls.
     *
     * @param visible true Controls are showing, false Controls are hidden
     */
    public void onChromeVisibilityChanged(boolean visible) {
        for (VisibilityListener listener : visibilityListeners) {
            listener.onChromeVisible(visible);
        }
        // if we are showing controls, automatically set them to hide after some delay if configured
        if(visible && player != null && player.getEngineState().inPlayingState()){
            hideControls(hideDelay, false);
        }
    }

    private void hideControls(long delay, boolean forceHide) {
        // The value is true for a non-forced hide while touch exploration is on. Such a hide is
        // dropped so the controls do not vanish under a user exploring by touch.
        boolean shouldForceHide = !forceHide && accessibilityManager.isTouchExplorationEnabled();

        // Do not start hiding after timeout is over, when the accessibility touch exploration
        // is turned on and this is not a forced hide
        if (shouldForceHide) { return; }

        // Cancel hiding when this is an indefinite hide, or indefinite override is set.
        if (delay == INDEFINITE || indefiniteOverride) { return; }

        // At most one hide is pending, and the latest delay replaces any earlier one.
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, delay);
        hidePending = true;
    }

    /**
     * Used for disabling auto hide for controls
     */
    public void setIndefinite(boolean value){
        indefiniteOverride = value;
    }

    /**
     * Shows the player controls, sometimes with an animation depending on the immediate flag.
     */
    public void showControls(boolean immediate) {
        // This stops an already scheduled hide from fading out the controls being shown.
        removeCallbacks(hideRunnable);
        hidePending = false;

        //Inflate any ViewStubs
        for (int i = 0 ; i < getChildCount() ; ++i) {
            View child = getChildAt(i);
            if (child instanceof ViewStub) {
                ViewStub viewStub = (ViewStub) child;
                // inflate() puts the inflated view at the stub's index, so the loop can continue
                // and each stub inflates only once.
                viewStub.inflate();
            }
        }
        if (immediate) {
            setAlpha(1f);
            // A delayed show schedules its hide through the fade's end action instead.
            if(player != null && player.getEngineState().inPlayingState()){
                hideControls(hideDelay, false);
            }
        } else {
            // Calling again restarts the show delay rather than queueing a second show.
            removeCallbacks(showRunnable);
            postDelayed(showRunnable, showDelay);
        }
    }

    public void addListener(VisibilityListener callback) {
        this.visibilityListeners.add(callback);
    }

    public void removeListener(VisibilityListener callback) {
        this.visibilityListeners.remove(callback);
    }

    public void animateShowing() {
        // Listeners hear of visibility only once the fade finishes. A cancelled fade (see bind)
        // skips this end action.
        animate().alpha(1f).setDuration(FADE_DURATION).withEndAction(() -> {
            onChromeVisibilityChanged(true);
        }).start();

        getOverlay().add(getSemiTransparentOverlay());

    }


    public void animateHiding() {
        animate().alpha(0f).setDuration(FADE_DURATION).withEndAction(() -> {
            onChromeVisibilityChanged(false);
        }).start();

        // The dimming overlay is removed as soon as the fade starts, not when it ends.
        getOverlay().remove(getSemiTransparentOverlay());
    }

    @Override
    public PlayerView parentPlayerView() {
        return IPlayerControl.super.parentPlayerView();
    }

    @Override
    public boolean isValidPlayer(VDMSPlayer player) {
        return IPlayerControl.super.isValidPlayer(player);
    }

    /** Magic for layout editor to work */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        if(isInEditMode()){
            for (int i = 0 ; i < getChildCount() ; ++i) {
                View child = getChildAt(i);
                if (child instanceof ViewStub) {
                    ViewStub viewStub = (ViewStub) child;
                    viewStub.inflate();
                }
            }
        }
    }

    /**
     * Handles touches as clicks.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        performClick();
        return super.onTouchEvent(event);
    }

    /**
     * Extends performClick to handles the click events.
     */
    @Override
    public boolean performClick() {
        handleControlVisibilityOnTouch();
        return super.performClick();
    }

    /**
     * Intercepts touches while the controls are hidden, so they reach this layout instead of its children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While fully transparent, the layout takes every touch, so a tap reveals the controls
        // instead of pressing an invisible child.
        return !(getAlpha() > 0) || super.onInterceptTouchEvent(ev);
    }

    /**
     * Unbinds old player and binds new player
     */
    @Override
    public void bind(VDMSPlayer player) {
        VDMSPlayer oldPlayer = this.player;
        this.player = player;

        // Every listener is detached from the old player so it can no longer drive this view.
        if (oldPlayer != null) {
            oldPlayer.removePlaybackEventListener(playbackEventListener);
            oldPlayer.removeVDMSPlayerListener(vdmsPlayerListener);
            playerScrubManager.removeListener(oldPlayer, playerScrubListenerImpl);
        }

        // This cancels any running fade so its end action does not report visibility for the
        // previous player.
        animate().cancel();

        if (player == null) {
            if (!isInEditMode()) {
                // hide because no player is bound.
                hideControls(true);
            }
            return;
        }

        // check if controls should be visible or not.
        updateContentVisibility(player.getCurrentContentType());
        player.addPlaybackEventListener(playbackEventListener);
        player.addVDMSPlayerListener(vdmsPlayerListener);
        playerScrubManager.addListener(player, playerScrubListenerImpl);
    }

    /**
     * Use to determine what content type controls should follow
     * e.g. if content type is set to video, controls will be visible when a video is playing but hidden when an ad is playing
     */
    public int getContentType() {
        return contentType;
    }

    /**
     * Specifically set content type to make sure controls should be visible or hidden
     *
     * Set this value to -1 if you want controls to be visible for all content types.
     */
    public void setContentType(int contentType) {
        this.contentType = contentType;

        if(player == null) {
            // With no player there is no current type to compare against, so the controls stay
            // visible.
            setVisibility(VISIBLE);
            return;
        }

        // check if controls should be visible or not.
        updateContentVisibility(player.getCurrentContentType());
    }

    /**
     * Helper method for content type check
     */
    private void updateContentVisibility(int contentType){

        // The controls are visible when no type is configured (-1) or when the type matches;
        // otherwise they are GONE and nothing else changes.
        boolean shouldBeVisible = this.contentType == -1 || this.contentType == contentType;

        setVisibility(shouldBeVisible ? VISIBLE : GONE);

        if(!shouldBeVisible) {
            return;
        }

        // Content changed so lets update the visibility
        // of controls if the player is still on that content type.
        boolean idsDiffer =  (contentType != -1) &&
                (player == null || player.getCurrentContentType() != contentType);
        if (!idsDiffer && (hideDelay == INDEFINITE || indefiniteOverride)){
            showControls(false);
        }
    }

    /** Delay before the controls auto-hide; INDEFINITE disables auto-hide. */
    public long getHideDelay() {
        return hideDelay;
    }

    /**
     * Delay before the controls auto-hide.
     *
     * @param hideDelay (in milliseconds). INDEFINITE disables auto-hide.
     */
    public void setHideDelay(long hideDelay) {
        // An already scheduled hide keeps its old delay; the new value applies from the next
        // schedule.
        this.hideDelay = hideDelay;
    }

    /** Delay before the controls are shown. */
    public long getShowDelay() {
        return showDelay;
    }

    /**
     * Delay before the controls are shown.
     *
     * @param showDelay (in milliseconds).
     */
    public void setShowDelay(long showDelay) {
        this.showDelay = showDelay;
    }

}
