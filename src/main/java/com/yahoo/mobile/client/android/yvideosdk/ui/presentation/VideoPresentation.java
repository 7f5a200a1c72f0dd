package com.yahoo.mobile.client.android.yvideosdk.ui.presentation;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.yahoo.mobile.client.android.yvideosdk.YVideoPlayer;
import com.yahoo.mobile.client.android.yvideosdk.YVideoPlayerControlOptions;
import com.yahoo.mobile.client.android.yvideosdk.YVideoToolbox;
import com.yahoo.mobile.client.android.yvideosdk.ui.YOverlayProvider;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Shows a toolbox's video in a container: present() puts the player view (the main content sink)
 * into it and renders the video there. A presentation pushed over another (fullscreen over inline)
 * takes the toolbox; pop() hands it back. Listeners hear each move.
 */
public class VideoPresentation {

    protected final Context context;
    private String experienceName;
    private FrameLayout container;
    private YVideoToolbox player;
    private VideoPresentation previousPresentation;
    private ContentSinkWithControls mainContentSink;
    /** Until the app sets its own: the full-screen button takes the video full screen and back. */
    private PresentationControlListener presentationControlListener = new PresentationControlListener.Base() {
        @Override
        public void onZoomInRequested() {
            if (player != null) {
                new FullscreenPresentation(context, experienceName).push(player);
            }
        }

        @Override
        public void onZoomOutRequested() {
            pop();
        }
    };
    private YOverlayProvider overlayProvider;
    private YVideoPlayerControlOptions playerControlOptions = YVideoPlayerControlOptions.builder().build();
    private boolean contentIsAd;
    private int lastSensedOrientation;
    private boolean controlsVisible = true;
    private final Set<PresentationListener> presentationListeners = new CopyOnWriteArraySet<>();

    public VideoPresentation(Context context, String experienceName) {
        this.context = context;
        this.experienceName = experienceName;
    }

    /**
     * An inline presentation that shows its video in the given container.
     */
    public VideoPresentation(FrameLayout container, String experienceName) {
        this(container.getContext(), experienceName);
        this.container = container;
    }

    public Context getContext() {
        return context;
    }

    public void setExperienceName(String experienceName) {
        this.experienceName = experienceName;
        if (player != null) {
            player.setExperienceName(experienceName);
        }
    }

    public FrameLayout getContainer() {
        return container;
    }

    protected void setContainer(FrameLayout container) {
        this.container = container;
    }

    public ContentSinkWithControls getMainContentSink() {
        return mainContentSink;
    }

    /**
     * The toolbox shown here, null when none is (isPresenting false).
     */
    public YVideoToolbox getPlayer() {
        return player;
    }

    public boolean isPresenting() {
        return player != null;
    }

    @Nullable
    public VideoPresentation getPreviousPresentation() {
        return previousPresentation;
    }

    public YVideoPlayer.WindowState getWindowState() {
        return YVideoPlayer.WindowState.WINDOWED;
    }

    public void addPresentationListener(PresentationListener listener) {
        if (listener != null) {
            presentationListeners.add(listener);
        }
    }

    public void removePresentationListener(PresentationListener listener) {
        presentationListeners.remove(listener);
    }

    public PresentationControlListener getPresentationControlListener() {
        return presentationControlListener;
    }

    public void setPresentationControlListener(PresentationControlListener listener) {
        presentationControlListener = listener;
    }

    public YOverlayProvider getOverlayProvider() {
        return overlayProvider;
    }

    public void provideOverlays(YOverlayProvider provider) {
        overlayProvider = provider;
    }

    public YVideoPlayerControlOptions getPlayerControlOptions() {
        return playerControlOptions;
    }

    public void setPlayerControlOptions(YVideoPlayerControlOptions controlOptions) {
        playerControlOptions = controlOptions;
        if (mainContentSink != null) {
            mainContentSink.setControlOptions(controlOptions);
        }
    }

    public void setIsContentanAd(boolean isAd) {
        contentIsAd = isAd;
    }

    public int getLastSensedOrientation() {
        return lastSensedOrientation;
    }

    public void onSensedOrientation(int orientation) {
        lastSensedOrientation = orientation;
    }

    public void setControlsVisible(boolean visible) {
        controlsVisible = visible;
        if (mainContentSink != null) {
            mainContentSink.setControlsVisible(visible);
        }
    }

    /**
     * Shows the given toolbox here (null takes the current one away): the player view goes into
     * the container and the video renders in it.
     */
    public void present(@Nullable YVideoToolbox toolbox) {
        if (toolbox == player) {
            return;
        }
        if (player != null && player.getPresentation() == this) {
            player.setPresentation(null);
        }
        if (mainContentSink != null) {
            mainContentSink.detach();
            mainContentSink = null;
        }
        player = toolbox;
        if (toolbox != null) {
            toolbox.setPresentation(this);
            initSinks(container);
            mainContentSink.bind(toolbox);
            mainContentSink.setControlsVisible(controlsVisible);
        }
    }

    /**
     * Creates the main content sink: the player view inflated into the video container.
     */
    public void initSinks(FrameLayout videoContainer) {
        mainContentSink = new ContentSinkWithControls(this, videoContainer);
        mainContentSink.setControlOptions(playerControlOptions);
    }

    /**
     * Takes the toolbox from the presentation that shows it now and shows it here on top.
     */
    public void push(YVideoToolbox toolbox) {
        VideoPresentation from = toolbox.getPresentation();
        previousPresentation = from;
        toolbox.notifyWindowState(getWindowState(), false);
        dispatch(from, l -> l.onPushing(this, from));
        dispatch(from, l -> l.onPushingFrom(from, this));
        dispatch(from, l -> l.onTransitioningTo(this, from));
        dispatch(from, l -> l.onTransitioningFrom(from, this));
        if (from != null) {
            from.present(null);
        }
        onPushing();
        present(toolbox);
        dispatch(from, l -> l.onTransitionedTo(this, from));
        dispatch(from, l -> l.onTransitionedFrom(from, this));
        dispatch(from, l -> l.onPushed(this, from));
        onPushed();
        toolbox.notifyWindowState(getWindowState(), true);
    }

    /**
     * Gives the toolbox back to the presentation this one was pushed over.
     */
    public void pop() {
        VideoPresentation to = previousPresentation;
        YVideoToolbox toolbox = player;
        if (to == null || toolbox == null) {
            return;
        }
        toolbox.notifyWindowState(to.getWindowState(), false);
        dispatch(to, l -> l.onPopping(this, to));
        dispatch(to, l -> l.onTransitioningTo(to, this));
        dispatch(to, l -> l.onTransitioningFrom(this, to));
        present(null);
        to.present(toolbox);
        previousPresentation = null;
        onPopped();
        dispatch(to, l -> l.onTransitionedTo(to, this));
        dispatch(to, l -> l.onTransitionedFrom(this, to));
        dispatch(to, l -> l.onPopped(this, to));
        dispatch(to, l -> l.onPoppedTo(to, this));
        toolbox.notifyWindowState(to.getWindowState(), true);
    }

    protected void onPushing() {
    }

    public void onPushed() {
    }

    public void onPopped() {
    }

    /**
     * Called by the toolbox shown here when its playback status changes.
     */
    public void onContentStateChanged(int newState) {
        int oldState = mainContentSink == null ? YVideoPlayer.STATUS_IDLE : mainContentSink.getContentState();
        if (mainContentSink != null) {
            mainContentSink.onContentStateChanged(newState);
        }
        for (PresentationListener l : presentationListeners) {
            l.onContentStateChanged(this, newState, oldState);
        }
    }

    /**
     * Each event goes once to every listener of this presentation and of the other one.
     */
    private void dispatch(@Nullable VideoPresentation other, Event event) {
        Set<PresentationListener> listeners = new LinkedHashSet<>(presentationListeners);
        if (other != null) {
            listeners.addAll(other.presentationListeners);
        }
        for (PresentationListener l : listeners) {
            event.send(l);
        }
    }

    private interface Event {
        void send(PresentationListener listener);
    }

    /**
     * Lets the toolbox go and drops the listeners.
     */
    public void destroy() {
        present(null);
        presentationListeners.clear();
        presentationControlListener = null;
        previousPresentation = null;
    }
}
