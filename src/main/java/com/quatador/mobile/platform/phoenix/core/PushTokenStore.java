package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;

import androidx.annotation.Nullable;

import com.quatador.mobile.shadowfax.ShadowfaxCache;

/**
 * The push token that the Shadowfax push service cached for this app.
 */
public class PushTokenStore {

    public final Context context;

    public PushTokenStore(Context context) {
        this.context = context;
    }

    @Nullable
    public String getPushToken() {
        return ShadowfaxCache.getCachedPushToken(context);
    }
}
