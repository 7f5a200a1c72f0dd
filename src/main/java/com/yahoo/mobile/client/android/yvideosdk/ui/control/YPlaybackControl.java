package com.yahoo.mobile.client.android.yvideosdk.ui.control;

import android.view.View;

/**
 * One button of the player chrome; showing it makes its view visible, hiding it makes it gone.
 */
public class YPlaybackControl {

    private final View view;
    private boolean showing = true;

    public YPlaybackControl(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public boolean isShowing() {
        return showing;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
        view.setVisibility(showing ? View.VISIBLE : View.GONE);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }
}
