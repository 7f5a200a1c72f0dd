package com.yahoo.android.yconfig.internal;

import com.yahoo.android.yconfig.ConfigManagerError;

/**
 * Told of the end of one config fetch.
 */
public interface FetchListener {
    void onSuccess();

    void onFinished();

    void onError(ConfigManagerError error);
}
