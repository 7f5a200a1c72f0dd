package com.google.ads.mediation;

import com.yahoo.mobile.common.util.Yi13nUtils;

/**
 * The app's helper that starts the analytics parameters of an event from one key and value.
 */
public final class SingleEventParams {
    private SingleEventParams() {}

    public static Yi13nUtils.EventParams of(String key, Object value) {
        Yi13nUtils.EventParams params = new Yi13nUtils.EventParams();
        params.addToStore(key, value);
        return params;
    }
}
