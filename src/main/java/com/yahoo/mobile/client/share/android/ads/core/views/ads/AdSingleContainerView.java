package com.yahoo.mobile.client.share.android.ads.core.views.ads;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.yahoo.mobile.client.share.android.ads.core.views.ChangeableVisualState;

/**
 * Container view that contains only one view, that can be swapped out, or replaced. Delegates all visual
 * state requests to the view that's nested.
 */
public class AdSingleContainerView extends FrameLayout implements ChangeableVisualState, AdContainerView {

    public AdSingleContainerView(Context context) {
        super(context);
    }

    public AdViewBase adView;

    @Override
    public void changeVisualState(int state, Object data, boolean forceBackgroundLayer) {
        // Only a child that implements ChangeableVisualState gets the request. With no child, it
        // is ignored.
        if (adView instanceof ChangeableVisualState) {
            ((ChangeableVisualState) this.adView).changeVisualState(state, data, forceBackgroundLayer);
        }
    }

    public AdViewBase getAdView() {
        return adView;
    }

    public void setAdView(AdViewBase adView) {

        // Remove existing view
        if (this.adView != null) {
            // The previous child is removed, so the container never holds more than one ad view.
            // Passing null just clears it.
            this.removeView(this.adView);
        }

        // Set, and insert as child view
        this.adView = adView;

        if (this.adView != null) {
            this.adView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, (Gravity.FILL
                    | Gravity.TOP | Gravity.CENTER_HORIZONTAL)));
            // A view can have only one parent, and addView throws if it still has one. The view is
            // therefore detached from its old parent first.
            final ViewParent p = this.adView.getParent();
            if (p instanceof ViewGroup) {
                ((ViewGroup) p).removeView(this.adView);
            }
            this.addView(this.adView);
        }
    }

}
