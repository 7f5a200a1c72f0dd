/*
 * Holds one lazily created process-wide instance whose adViewManager field passes the ad view
 * manager to FeedbackActivity.
 */
package com.yahoo.mobile.client.share.android.ads.core.feedback;

import com.yahoo.mobile.client.share.android.ads.core.views.managers.AdViewManager;

public class FeedbackStaticData {
    public static FeedbackStaticData shared;

    public static FeedbackStaticData getShared() {

        if (shared == null) {
            shared = new FeedbackStaticData();
        }
        return shared;
    }

    public AdViewManager adViewManager = null;
}
