/*
 * Forwards every call to one video manager that the controller creates and keeps for its whole
 * life, so all playback state lives in that manager. Setters return this so they can be chained,
 * while the listener, load and playback calls end a chain. setNativeVideoAd should come before
 * setDefaultOverlayProvider, because the overlay choice reads the ad unit back from the manager.
 * The play, full-screen play and replay calls return the manager's own boolean unchanged.
 */
package com.flurry.android.ymadlite.widget.video;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.internal.YahooNativeAdUnit;
import com.flurry.android.ymadlite.widget.video.manager.AbstractVideoManager;
import com.flurry.android.ymadlite.widget.video.manager.OnVideoClickListener;
import com.flurry.android.ymadlite.widget.video.manager.VideoSdkVideoManager;
import com.flurry.android.ymadlite.widget.video.overlay.DefaultErrorOverlay;
import com.flurry.android.ymadlite.widget.video.overlay.DefaultPostPlayCardOverlay;
import com.flurry.android.ymadlite.widget.video.overlay.DefaultPostPlayOverlay;
import com.flurry.android.ymadlite.widget.video.overlay.DefaultPrePlayOverlay;
import com.flurry.android.ymadlite.widget.video.overlay.VideoAdOverlay;
import com.flurry.android.ymadlite.widget.video.overlay.VideoOverlayProvider;

/**
 * Plays a native ad's video in a container: the ad views set it up with chained setters, then
 * {@link #loadVideoAdView}. Playback, tracking and beacons are the video manager's.
 */
public class VideoNativeAdController {
    /**
     * The controller never replaces this manager, so settings made through the chained setters
     * stay in place for later loads and plays.
     */
    private final AbstractVideoManager mVideoManager = new VideoSdkVideoManager();

    public VideoNativeAdController setNativeVideoAd(YahooNativeAdUnit adUnit, View trackingView) {
        // The tracking view is attached to the ad unit before the unit is handed to the manager,
        // so the unit already carries its view when the manager receives it.
        adUnit.setTrackingViewForVideo(trackingView);
        mVideoManager.setNativeVideoAd(adUnit);
        return this;
    }

    public YahooNativeAdUnit getNativeAdUnit() {
        // Returns whatever unit the manager holds, normally the one last given to
        // setNativeVideoAd.
        return mVideoManager.getNativeAdUnit();
    }

    public VideoNativeAdController setAudioEnabled(boolean enabled) {
        mVideoManager.setAudioEnabled(enabled);
        return this;
    }

    public VideoNativeAdController setAutoLoopEnabled(boolean enabled) {
        mVideoManager.setAutoLoopEnabled(enabled);
        return this;
    }

    public VideoNativeAdController setAutoPlayEnabled(boolean enabled) {
        mVideoManager.setAutoPlayEnabled(enabled);
        return this;
    }

    public VideoNativeAdController setAudioIconVisible(boolean visible) {
        mVideoManager.setAudioIconVisible(visible);
        return this;
    }

    public VideoNativeAdController setFullScreenEnabled(boolean enabled) {
        mVideoManager.setFullScreenEnabled(enabled);
        return this;
    }

    public VideoNativeAdController setFullScreenIconVisible(boolean visible) {
        mVideoManager.setFullScreenIconVisible(visible);
        return this;
    }

    public VideoNativeAdController setFullScreenSplitViewEnabled(boolean enabled) {
        mVideoManager.setFullScreenSplitViewEnabled(enabled);
        return this;
    }

    /**
     * The default overlays: the ad's still with a play button before play; after play the ad's end
     * card when it has one, else replay and call-to-action buttons; the error text on error.
     */
    public VideoNativeAdController setDefaultOverlayProvider(String replayText, String errorText,
                                                             String callToActionText) {
        // This reads the ad unit from the manager, so it depends on setNativeVideoAd having run. A
        // unit with no video section falls through to the replay and call-to-action overlay.
        YahooNativeAdUnit.VideoSection video = getNativeAdUnit().getVideoSection();
        // Example: an end card URL that is null or "" picks DefaultPostPlayOverlay, while any
        // non-empty URL picks DefaultPostPlayCardOverlay, which does not use replayText or
        // callToActionText.
        VideoAdOverlay postPlay = video != null && !TextUtils.isEmpty(video.getVideoEndCardUrl())
                ? new DefaultPostPlayCardOverlay(this)
                : new DefaultPostPlayOverlay(this, replayText, callToActionText);
        // The pause slot is null, so this default set has no pause overlay. Every overlay built
        // here is given this controller.
        mVideoManager.setOverlayProvider(new VideoOverlayProvider(new DefaultPrePlayOverlay(this),
                null, postPlay, new DefaultErrorOverlay(this, errorText)));
        return this;
    }

    public void setOnVideoClickListener(OnVideoClickListener listener) {
        // This returns void, unlike the setters above, so it must be the last call in a chain.
        mVideoManager.setOnVideoClickListener(listener);
    }

    public void loadVideoAdView(ViewGroup container, int positionInStream) {
        // The stream position is passed to the manager unchanged.
        mVideoManager.loadVideoAdView(container, positionInStream);
    }

    public boolean fullScreenEnabled() {
        return mVideoManager.fullScreenEnabled();
    }

    public boolean play() {
        return mVideoManager.play();
    }

    public boolean playInFullScreen() {
        return mVideoManager.playInFullScreen();
    }

    public boolean replay() {
        return mVideoManager.replay();
    }

    public void notifyClicked() {
        // The click is only forwarded; any tracking it triggers happens in the manager.
        mVideoManager.notifyClicked();
    }
}
