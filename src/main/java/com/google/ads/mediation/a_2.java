package com.google.ads.mediation;

import com.yahoo.mobile.common.util.Yi13nUtils;

/**
 * The app's helper that starts the analytics parameters of an event from one key and value
 * (kept under the shrinker's name that its callers import).
 */
public final class a_2 {
    private a_2() {}

    public static Yi13nUtils.EventParams d(String key, Object value) {
        Yi13nUtils.EventParams params = new Yi13nUtils.EventParams();
        params.addToStore(key, value);
        return params;
    }
}
