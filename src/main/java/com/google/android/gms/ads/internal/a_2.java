package com.google.android.gms.ads.internal;

import com.yahoo.mobile.common.util.Yi13nUtils;

/**
 * A marker type: the second parameter of a constructor that the code keeps apart from the
 * Parcelable one (BreakingNews.BreakingNewsItem). It carries nothing. It also holds the app's
 * helper that starts the analytics parameters of an event from two keys and values.
 */
public final class a_2 {
    private a_2() {}

    public static Yi13nUtils.EventParams d(String key1, Object value1, String key2, Object value2) {
        Yi13nUtils.EventParams params = new Yi13nUtils.EventParams();
        params.addToStore(key1, value1);
        params.addToStore(key2, value2);
        return params;
    }
}
