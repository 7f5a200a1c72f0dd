package com.flurry.android.ymadlite.widget.video;

import android.content.Context;
import android.widget.FrameLayout;

import com.flurry.android.internal.YahooNativeAdUnit;

/**
 * Plays a native ad's video straight in full screen (from a tap on a large ad card), with the ad's
 * page beside it when split view is on.
 */
public class FullScreenVideoNativeAdController extends VideoNativeAdController {

    public FullScreenVideoNativeAdController(YahooNativeAdUnit adUnit) {
        setNativeVideoAd(adUnit, null);
        setFullScreenEnabled(true);
    }

    public FullScreenVideoNativeAdController setSplitViewEnabled(boolean enabled) {
        setFullScreenSplitViewEnabled(enabled);
        return this;
    }

    /** Loads the video into a player of its own and takes it to full screen. */
    public boolean play(Context context) {
        loadVideoAdView(new FrameLayout(context), 0);
        return playInFullScreen();
    }
}
