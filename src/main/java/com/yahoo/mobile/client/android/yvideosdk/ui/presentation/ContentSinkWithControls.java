/*
 * Builds the player view inside a presentation's video container, renders the toolbox's video in
 * it, routes the full-screen button to the presentation's control listener, and swaps the app's
 * overlay as the playback status changes. The constructor inflates and attaches the view. bind()
 * then hands it the toolbox's surface and current status, and detach() undoes both. contentState
 * and shownOverlay persist between status calls, so an overlay that is asked for again is kept
 * rather than reset.
 */
package com.yahoo.mobile.client.android.yvideosdk.ui.presentation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.yahoo.mobile.client.android.yvideosdk.R;
import com.yahoo.mobile.client.android.yvideosdk.YVideoPlayer;
import com.yahoo.mobile.client.android.yvideosdk.YVideoPlayerControlOptions;
import com.yahoo.mobile.client.android.yvideosdk.YVideoSdk;
import com.yahoo.mobile.client.android.yvideosdk.YVideoToolbox;
import com.yahoo.mobile.client.android.yvideosdk.ui.YCustomOverlay;
import com.yahoo.mobile.client.android.yvideosdk.ui.YOverlayProvider;
import com.yahoo.mobile.client.android.yvideosdk.ui.YVideoViewImpl;

/**
 * The main content of a presentation: the player view (layout yahoo_videosdk_view_video) in the
 * video container, the video surface inside it, its chrome wired to the presentation's control
 * listener, and the app's overlay for the current playback state.
 */
public class ContentSinkWithControls {

    private final VideoPresentation presentation;
    private final FrameLayout videoContainer;
    private final YVideoViewImpl container;
    private final FrameLayout overlayFrame;
    /**
     * Overlay currently inside overlayFrame, or null; compared by identity on each status change.
     */
    private YCustomOverlay shownOverlay;
    /**
     * Last status given to onContentStateChanged; VideoPresentation reads it as the old state
     * before passing on a new one.
     */
    private int contentState = YVideoPlayer.STATUS_IDLE;

    public ContentSinkWithControls(VideoPresentation presentation, FrameLayout videoContainer) {
        this.presentation = presentation;
        this.videoContainer = videoContainer;
        // Inflated with attachToRoot false so the next line can insert it at index 0, beneath any
        // views already in the container.
        container = (YVideoViewImpl) LayoutInflater.from(videoContainer.getContext())
                .inflate(R.layout.yahoo_videosdk_view_video, videoContainer, false);
        videoContainer.addView(container, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A separate frame holds the overlay, so removeOverlay can clear it with removeAllViews
        // without touching the video frame's other children.
        overlayFrame = new FrameLayout(videoContainer.getContext());
        container.getVideoFrame().addView(overlayFrame, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Read once here, so a FullscreenPresentation's sink starts in FULLSCREEN and an inline
        // one in WINDOWED.
        container.setWindowState(presentation.getWindowState());
        container.setFullScreenToggleClickListener(this::toggleZoom);
    }

    /**
     * The player view (a YVideoViewImpl).
     */
    public YVideoViewImpl getContainer() {
        return container;
    }

    public VideoPresentation getPresentation() {
        return presentation;
    }

    public int getContentState() {
        return contentState;
    }

    /**
     * Renders the toolbox's video here and shows the overlay of its state.
     */
    public void bind(YVideoToolbox toolbox) {
        toolbox.attachSurface(container.getVideoFrame());
        container.setClosedCaptionState(toolbox.getClosedCaptionState());
        // Raised after the surface is attached so that views attachSurface adds to the video frame
        // do not cover the overlay.
        overlayFrame.bringToFront();
        // Applies the status the toolbox already has, so a toolbox that is paused when pushed
        // shows the paused overlay at once.
        onContentStateChanged(toolbox.getPlaybackStatus());
    }

    public void detach() {
        // The overlay gets onReset before the player view leaves the container.
        removeOverlay();
        videoContainer.removeView(container);
    }

    public void setMuted(boolean muted) {
        YVideoToolbox toolbox = presentation.getPlayer();
        // With no toolbox presented, muting is a no-op.
        if (toolbox != null) {
            toolbox.setMuted(muted);
        }
    }

    /**
     * Applies the options to the chrome; showing the cast button sets up cast.
     */
    public void setControlOptions(YVideoPlayerControlOptions options) {
        container.setControlOptions(options);
        // Cast is set up only when the options show the cast button.
        if (options.withCastVisible()) {
            YVideoSdk.getInstance().initializeCastManager(presentation.getContext());
        }
    }

    public void setControlsVisible(boolean visible) {
        if (visible) {
            container.showChrome();
        } else {
            container.hideChrome();
        }
    }

    private void toggleZoom(View view) {
        PresentationControlListener listener = presentation.getPresentationControlListener();
        // Without a listener the button does nothing; a FULLSCREEN presentation asks to zoom out,
        // any other state asks to zoom in.
        if (listener != null) {
            if (presentation.getWindowState() == YVideoPlayer.WindowState.FULLSCREEN) {
                listener.onZoomOutRequested();
            } else {
                listener.onZoomInRequested();
            }
        }
    }

    /**
     * Shows the overlay the app gave for the state: before play, paused, completed or error.
     */
    public void onContentStateChanged(int state) {
        contentState = state;
        YOverlayProvider provider = presentation.getOverlayProvider();
        YCustomOverlay overlay = null;
        if (provider != null) {
            // IDLE, PREPARING and PREPARED share the pre-video overlay; any other status, or a
            // missing provider, yields null, which removes whatever overlay is shown.
            switch (state) {
                case YVideoPlayer.STATUS_IDLE:
                case YVideoPlayer.STATUS_PREPARING:
                case YVideoPlayer.STATUS_PREPARED:
                    overlay = provider.getCustomPreVideoOverlay();
                    break;
                case YVideoPlayer.STATUS_PAUSED:
                    overlay = provider.getCustomPausedVideoOverlay();
                    break;
                case YVideoPlayer.STATUS_COMPLETED:
                    overlay = provider.getCustomCompletedVideoOverlay();
                    break;
                case YVideoPlayer.STATUS_ERROR:
                    overlay = provider.getCustomErrorVideoOverlay();
                    break;
                default:
                    break;
            }
        }
        // Same overlay as before, e.g. IDLE then PREPARING both give the pre-video one: it stays
        // without onReset, and only PREPARING signals onLoadStarted again. Two nulls also return
        // here.
        if (overlay == shownOverlay) {
            if (overlay != null && state == YVideoPlayer.STATUS_PREPARING) {
                overlay.onLoadStarted();
            }
            return;
        }
        removeOverlay();
        if (overlay != null) {
            // Inflated only the first time; a reused overlay keeps its view.
            if (overlay.getView() == null) {
                overlay.inflate(LayoutInflater.from(overlayFrame.getContext()), overlayFrame);
            }
            View view = overlay.getView();
            if (view != null) {
                // A view that still has a parent cannot be added to another ViewGroup, so it is
                // detached from the old one first.
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                overlayFrame.addView(view);
            }
            // Recorded even when the overlay has no view, so the next change still resets it.
            shownOverlay = overlay;
            if (state == YVideoPlayer.STATUS_PREPARING) {
                overlay.onLoadStarted();
            }
        }
    }

    private void removeOverlay() {
        if (shownOverlay != null) {
            // onReset runs before the overlay's views are removed.
            shownOverlay.onReset();
            overlayFrame.removeAllViews();
            shownOverlay = null;
        }
    }
}
