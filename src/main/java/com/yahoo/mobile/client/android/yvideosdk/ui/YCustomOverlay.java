package com.yahoo.mobile.client.android.yvideosdk.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * An app view laid over the player in one of its states (before play, paused, completed, error).
 */
public interface YCustomOverlay {

    void inflate(LayoutInflater inflater, ViewGroup parent);

    View getView();

    void onReset();

    void onLoadStarted();

    void onLoadComplete(boolean success);
}
