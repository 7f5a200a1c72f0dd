/*
 * Scrolls a wide panorama image sideways in response to the gyroscope, registering its listener
 * when attached to a window and unregistering it when detached.
 */
package com.quatador.mobile.ads.sponsoredmoments.panorama;

import android.content.Context;
import android.widget.HorizontalScrollView;

/**
 * A panorama ad's image in a horizontal scroller that the device's gyroscope pans.
 */
public class SMPanoramaView extends HorizontalScrollView {
    private final SimpleGyroListener gyroListener = new SimpleGyroListener();

    public SMPanoramaView(Context context) {
        super(context);
        // Links the listener to this scroller before any attach, so it has a view to scroll once
        // registered.
        gyroListener.setHorizontalScrollView(this);
    }

    public SimpleGyroListener getGyroListener() {
        return gyroListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        gyroListener.register(getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        gyroListener.unregister();
        super.onDetachedFromWindow();
    }
}
