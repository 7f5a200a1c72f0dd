package com.yahoo.mobile.client.share.android.ads;

import android.content.Context;

import androidx.annotation.NonNull;

import com.yahoo.mobile.client.share.android.ads.core.impl.YahooAdUIManager;

@SuppressWarnings("unused")
public final class YahooAdUIManagerFactory {
    /**
     * Construct an ad manager with a proper context.
     *
     * @param key the api key, must not be null or empty
     * @param applicationContext applicationContext that's available during runtime
     */
    public static synchronized AdUIManager createUIManager(@NonNull String key, @NonNull Context applicationContext) {

        // These runtime checks are needed because @NonNull is not enforced. The context is checked
        // before the key.
        if (applicationContext == null) {
            throw new IllegalArgumentException("context cannot be null");
        }

        if (key == null || key.length() == 0) {
            throw new IllegalArgumentException("apiKey cannot be null or empty");
        }
        // Every call builds a new manager. synchronized only serializes creation.
        return new YahooAdUIManager(key, applicationContext);
    }
}
