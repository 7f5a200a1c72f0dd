/*
 * Receives the loaded ad image from the Glide target, shows it, and, when the ad has hotspots,
 * defers touch-point setup to a pre-draw listener.
 */
package com.quatador.mobile.ads.sponsoredmoments.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.quatador.mobile.ads.sponsoredmoments.ui.callbacks.GlideResourceReadyCallBack;
import com.quatador.mobile.ads.sponsoredmoments.ui.component.HotpsotIconDrawable;

public class HotspotResourceCallback implements GlideResourceReadyCallBack {
    public final ARMomentsAdCreator creator;
    public final SMAdPlacement placement;

    public HotspotResourceCallback(ARMomentsAdCreator creator, SMAdPlacement placement) {
        this.creator = creator;
        this.placement = placement;
    }
    @Override
    public void onResourceReady(Bitmap resource) {

    }

    @Override
    public void onResourceReady(Bitmap resource, ImageView view, HotpsotIconDrawable drawable) {
        if(creator.ad != null) {
            view.setImageBitmap(resource);
            // With an empty hotspot map no listener is added, so the image has no touch points.
            if(creator.ad.getHotspotMap().size() > 0) {
                view.getViewTreeObserver().addOnPreDrawListener(new HotspotPreDrawListener(this, view, resource));
            }
        }
    }

}
