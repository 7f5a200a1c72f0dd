/*
 * Reacts to picture-in-picture window events for one video and carries state that the player code
 * reads around them. It logs closes and maximizing through the bound video manager. It unbinds the
 * video container when the window is released while its activity is destroyed. It can move the
 * video to a temporary root view and later back to the saved one. Flags record whether to go to
 * PiP after fullscreen and whether the container is attached.
 */
package com.yahoo.mobile.client.android.newsabu.video;

import android.view.ViewGroup;

import com.yahoo.mobile.client.android.newsabu.pip.PipManager;

public class VideoPipCallbackStub extends PipManager.CallbackStub {
    private boolean toPipAfterFullscreen = false;
    private ContentVideoManager contentVideoManager;
    private ViewGroup rootCache;
    public boolean attached = false;
    private boolean containerAttached = true;

    public VideoPipCallbackStub(String id) {
        super(id);
    }

    public void bindVideoManager(ContentVideoManager videoManager) {
        contentVideoManager = videoManager;
    }

    /**
     * After this, returnToOriginRoot does nothing until the next transfer.
     */
    public void clearRootCache() {
        rootCache = null;
    }

    public void enablePipAfterFullScreen(boolean enable) {
        toPipAfterFullscreen = enable;
    }

    public ContentVideoManager getVideoManager() {
        return contentVideoManager;
    }

    public boolean isContainerAttached() {
        return containerAttached;
    }

    public boolean isToPipAfterFullscreen() {
        return toPipAfterFullscreen;
    }

    @Override
    public void onClosedToLeft() {
        if (contentVideoManager != null) {
            contentVideoManager.logClosePip();
        }
    }

    @Override
    public void onClosedToRight() {
        if (contentVideoManager != null) {
            contentVideoManager.logClosePip();
        }
    }

    @Override
    public void onMaximized() {
        if (contentVideoManager != null) {
            contentVideoManager.prepareForViewDetach();
            contentVideoManager.logPipFullScreen();
        }
    }

    @Override
    public void onMinimized() {}

    @Override
    public void onStartToMaximize() {}

    @Override
    public void onStartToMinimize() {}

    @Override
    public void onTargetViewHooked() {}

    @Override
    public void onTargetViewReleased(boolean containerAttached) {
        // The flag is stored first. The check below reads the manager without a null test, so
        // bindVideoManager must be called before this event arrives.
        this.containerAttached = containerAttached;
        // If the attached activity is destroyed, unbind the video container.
        if (contentVideoManager.getAttachedActivity().isDestroyed()) {
            toPipAfterFullscreen = false;
            contentVideoManager.unbindVideoContainer();
        }
    }

    @Override
    public void onTransitionOffsetChanged(float offset) {}

    public void returnToOriginRoot() {
        if (contentVideoManager != null && rootCache != null) {
            contentVideoManager.setRootView(rootCache);
            rootCache = null;
        }
    }

    public void setAttached(boolean attached) {
        this.attached = attached;
    }

    public void setContainerAttached(boolean containerAttached) {
        this.containerAttached = containerAttached;
    }

    /**
     * The saved root is overwritten on each call. A second transfer before returnToOriginRoot
     * saves the temporary root, and the first root can no longer be restored.
     */
    public void transferVideoToTempRoot(ViewGroup newRoot) {
        if (contentVideoManager != null) {
            rootCache = contentVideoManager.getCurrentRoot();
            contentVideoManager.setRootView(newRoot);
        }
    }
}
