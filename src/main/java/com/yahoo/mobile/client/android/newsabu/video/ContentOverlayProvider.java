/*
 * Implements the video SDK's overlay provider by returning custom overlays for four states: before
 * playback, paused, completed and error. The overlays come from the constructor and sit in public
 * fields. Each getter returns whatever its field holds at the time of the call, null included, so
 * a caller can swap an overlay after construction.
 */
package com.yahoo.mobile.client.android.newsabu.video;

import android.view.View;

import com.yahoo.mobile.client.android.yvideosdk.ui.YCustomOverlay;
import com.yahoo.mobile.client.android.yvideosdk.ui.YOverlayProvider;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

public class ContentOverlayProvider implements YOverlayProvider, View.OnClickListener {
    public static long $_classId = 2181333904L;
    public YCustomOverlay preVideoOverlay;
    public YCustomOverlay pausedVideoOverlay;
    public YCustomOverlay completedVideoOverlay;
    public YCustomOverlay errorVideoOverlay;

    public ContentOverlayProvider(YCustomOverlay preVideoOverlay,
                                  YCustomOverlay pausedVideoOverlay,
                                  YCustomOverlay completedVideoOverlay,
                                  YCustomOverlay errorVideoOverlay) {
        this.preVideoOverlay = preVideoOverlay;
        this.pausedVideoOverlay = pausedVideoOverlay;
        this.completedVideoOverlay = completedVideoOverlay;
        this.errorVideoOverlay = errorVideoOverlay;
    }

    @Override
    public YCustomOverlay getCustomCompletedVideoOverlay() {
        return completedVideoOverlay;
    }

    @Override
    public YCustomOverlay getCustomErrorVideoOverlay() {
        return errorVideoOverlay;
    }

    @Override
    public YCustomOverlay getCustomPausedVideoOverlay() {
        return pausedVideoOverlay;
    }

    @Override
    public YCustomOverlay getCustomPreVideoOverlay() {
        return preVideoOverlay;
    }

    private void handleClick(View view) {}

    public long $_getClassId() {
        return $_classId;
    }

    @Override
    public void onClick(View view) {
        // The Embrace click hook runs first, unless $_getClassId returns a value other than the
        // static one.
        if ($_getClassId() != $_classId) {
            handleClick(view);
            return;
        }
        ViewSwazzledHooks.OnClickListener._preOnClick(this, view);
        handleClick(view);
    }
}
