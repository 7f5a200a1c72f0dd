package com.yahoo.mobile.client.android.yvideosdk.ui;

/**
 * Hands the player its overlays; a null overlay means none for that state.
 */
public interface YOverlayProvider {

    YCustomOverlay getCustomPreVideoOverlay();

    YCustomOverlay getCustomPausedVideoOverlay();

    YCustomOverlay getCustomCompletedVideoOverlay();

    YCustomOverlay getCustomErrorVideoOverlay();
}
