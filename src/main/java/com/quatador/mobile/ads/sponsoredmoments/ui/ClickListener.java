/*
 * Handles taps on the video ad's texture view: it tells the ad it was clicked, then fires the
 * placement's video-view beacon only if the placement's fired flag is still false, and sets that
 * flag.
 */
package com.quatador.mobile.ads.sponsoredmoments.ui;

import android.view.View;

import com.quatador.mobile.ads.sponsoredmoments.beacons.QuartileVideoBeacon;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

public class ClickListener implements View.OnClickListener {
    public final VideoSurfaceListener listener;
    public ClickListener(VideoSurfaceListener listener) {
        this.listener = listener;
    }
    /**
     * notifyClicked runs on every click; only the beacon is gated by the placement flag and a
     * non-null beacon from the ad.
     */
    public final void handleClick() {
        listener.videoAd.notifyClicked();
        SMAdPlacement placement = listener.placement;
        QuartileVideoBeacon beaconPing = listener.videoAd.getVideoBeacon();
        // The video view beacon is fired only once
        if (!placement.videoViewBeaconFired && beaconPing != null) {
            placement.videoViewBeaconFired = true;
            placement.fireBeacon(beaconPing.getBeaconUrl(QuartileVideoBeacon.VideoActions.VIDEO_VIEW));
        }
    }
    @Override
    public void onClick(View view) {
        // Runs the instrumentation hook first, then the shared click handling.
        ViewSwazzledHooks.OnClickListener._preOnClick(this, view);
        handleClick();
    }
}
