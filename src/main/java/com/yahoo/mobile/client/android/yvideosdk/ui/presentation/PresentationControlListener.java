package com.yahoo.mobile.client.android.yvideosdk.ui.presentation;

import com.yahoo.mobile.client.android.yvideosdk.CastPopoutManager;
import com.yahoo.mobile.client.android.yvideosdk.PopOutManager;

/**
 * Requests that the controls of a presentation make: a click on the video, zoom in to fullscreen,
 * zoom out back to the window, pop out and cast.
 */
public interface PresentationControlListener {

    void onClick();

    void onZoomInRequested();

    void onZoomOutRequested();

    void onPopOutRequested(PopOutManager popOutManager);

    void onCastRequested(CastPopoutManager castPopoutManager);

    class Base implements PresentationControlListener {
        @Override
        public void onClick() {
        }

        @Override
        public void onZoomInRequested() {
        }

        @Override
        public void onZoomOutRequested() {
        }

        @Override
        public void onPopOutRequested(PopOutManager popOutManager) {
        }

        @Override
        public void onCastRequested(CastPopoutManager castPopoutManager) {
        }
    }
}
