package com.dratemex.mobile.client.android.mediaitemprovider.api;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * Told of each ad beacon sent for a break.
 */
public interface AdBreakEventListener {
    void onBeacon(@NonNull String uri, @NonNull Map<String, Object> parameters);
}
