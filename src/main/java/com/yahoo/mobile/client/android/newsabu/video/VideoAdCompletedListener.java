package com.yahoo.mobile.client.android.newsabu.video;

/**
 * Declares two callbacks, one for a call-to-action click and one for a replay click.
 */
public interface VideoAdCompletedListener {
    void onCallToActionClick();
    void onReplayClick();
}
