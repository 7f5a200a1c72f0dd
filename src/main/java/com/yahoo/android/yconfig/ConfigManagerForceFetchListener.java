package com.yahoo.android.yconfig;

/**
 * Told of the end of a forced fetch of the remote config.
 */
public interface ConfigManagerForceFetchListener {
    void onForceFetchSuccess();

    void onForceFetchError(ConfigManagerError error);

    void onForceFetchFinished();
}
