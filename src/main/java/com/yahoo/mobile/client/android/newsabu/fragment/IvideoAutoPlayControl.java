/*
 * Callbacks for video handling: clicks by video view type, window visibility changes and requests
 * to recalculate video views.
 */
package com.yahoo.mobile.client.android.newsabu.fragment;

public interface IvideoAutoPlayControl {
    void onClickVideoView(int videoViewType);

    void onWindowStateChanged(boolean isWindowVisible);

    void triggerVideoViewcalculated();
}
