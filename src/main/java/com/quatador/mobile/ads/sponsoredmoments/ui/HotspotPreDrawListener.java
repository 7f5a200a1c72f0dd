/*
 * Sets up touch points on an ad image once, just before its first draw, when the view has been
 * laid out.
 */
package com.quatador.mobile.ads.sponsoredmoments.ui;

import android.graphics.Bitmap;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.quatador.mobile.ads.sponsoredmoments.panorama.SMTouchPointImageView;
import com.quatador.mobile.ads.sponsoredmoments.touchpoint.TouchPointController;

public class HotspotPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final HotspotResourceCallback resourceCallback;
    public final ImageView view;
    public final Bitmap bitmap;

    public HotspotPreDrawListener(HotspotResourceCallback resourceCallback, ImageView view, Bitmap bitmap) {
        this.resourceCallback = resourceCallback;
        this.view = view;
        this.bitmap = bitmap;
    }

    @Override
    public boolean onPreDraw() {
        // Removed first so the setup runs only on this one pre-draw.
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        TouchPointController controller = new TouchPointController((SMTouchPointImageView)view, resourceCallback.placement, resourceCallback.creator.ad);
        // The controller gets the bitmap's own size, which can differ from the view size.
        controller.setActualBitmapWidth(bitmap.getWidth());
        controller.setActualBitmapHeight(bitmap.getHeight());
        controller.displaytouchPoints();
        view.setOnTouchListener(controller.getTouchListener());
        // Returning false cancels this draw pass.
        return false;
    }
}
