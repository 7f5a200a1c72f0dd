package com.yahoo.mobile.client.share.android.ads.core.views;

/** A view that changes its look (for example expanded or collapsed) on request, maybe animated. */
public interface ChangeableVisualState {
    void changeVisualState(int animationState, Object params, boolean animated);
}
