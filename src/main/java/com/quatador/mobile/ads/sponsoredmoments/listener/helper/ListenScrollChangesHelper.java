/*
 * Holds at most one view and listener pair: adding first drops any earlier pair, then registers
 * the listener on the view's tree observer; removing unregisters it and clears both fields.
 */
package com.quatador.mobile.ads.sponsoredmoments.listener.helper;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Attaches one scroll-changed listener to a view's tree observer and detaches it again.
 */
public class ListenScrollChangesHelper {
    private ViewTreeObserver.OnScrollChangedListener mListener;
    private View mView;

    public void addViewToListen(View view, ViewTreeObserver.OnScrollChangedListener listener) {
        removeViewToListen();
        mView = view;
        mListener = listener;
        view.getViewTreeObserver().addOnScrollChangedListener(listener);
    }

    public void removeViewToListen() {
        // With nothing held this skips the observer call, so removing twice is harmless.
        if (mView != null && mListener != null) {
            mView.getViewTreeObserver().removeOnScrollChangedListener(mListener);
        }
        mView = null;
        mListener = null;
    }
}
