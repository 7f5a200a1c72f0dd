package com.yahoo.android.yconfig;

/**
 * Told of the remote config's progress: experiments loaded, setup finished, or an error.
 */
public interface ConfigManagerEventListener {
    void onLoadExperiments();

    void onSetupFinished();

    void onError(ConfigManagerError error);
}
