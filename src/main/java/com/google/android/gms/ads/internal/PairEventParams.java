package com.google.android.gms.ads.internal;

import com.yahoo.mobile.common.util.Yi13nUtils;

/**
 * The app's helper that starts the analytics parameters of an event from two keys and values.
 * It is also the type of the ignored second parameter of a BreakingNews.BreakingNewsItem
 * constructor; as it has no instances, only null can be passed there.
 */
public final class PairEventParams {
    private PairEventParams() {}

    public static Yi13nUtils.EventParams of(String key1, Object value1, String key2, Object value2) {
        Yi13nUtils.EventParams params = new Yi13nUtils.EventParams();
        params.addToStore(key1, value1);
        params.addToStore(key2, value2);
        return params;
    }
}
