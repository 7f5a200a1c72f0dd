package com.dratemex.mobile.client.android.mediaitemprovider.api;

import androidx.annotation.Nullable;

import com.dratemex.mobile.client.android.mediaitemprovider.data.ping.PingInfo;

/**
 * Receives the answer to a live ping; null when there is none.
 */
public interface PingResponseListener {
    void onPing(@Nullable PingInfo pingInfo);
}
