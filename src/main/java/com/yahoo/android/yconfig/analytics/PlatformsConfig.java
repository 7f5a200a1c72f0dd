/*
 * Lazily created singleton that registers the analytics SDK key with the config manager and, once
 * config setup finishes, passes that domain's "configuration" JSON to the analytics library on an
 * AsyncTask thread. Nothing happens until initialize is called, and each call registers one more
 * listener.
 */
package com.yahoo.android.yconfig.analytics;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.quatador.mobile.analytics.OathAnalytics;
import com.yahoo.android.yconfig.ConfigManager;
import com.yahoo.android.yconfig.ConfigManagerError;
import com.yahoo.android.yconfig.ConfigManagerEventListener;

import org.json.JSONObject;

/**
 * Class responsible for receiving configuration and applying it to the platform for analytics 
 */
public class PlatformsConfig {
    /**
     * volatile makes the double-checked locking in getInstance work: other threads see only a
     * fully built instance.
     */
    @VisibleForTesting
    public static volatile PlatformsConfig instance;
    public Context context;

    public PlatformsConfig(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Only the first caller's context is kept; contexts from later calls are ignored.
     */
    public static PlatformsConfig getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized(PlatformsConfig.class) {
                if (instance == null) {
                    instance = new PlatformsConfig(context);
                }
            }
        }

        return instance;
    }
    public void initialize(@NonNull Context context){
        ConfigManager.getInstance(context).registerSdkIntoYconfig("com.quatador.mobile.analytics", "1");
        ConfigManager.getInstance(context).registerListener(new ConfigManagerEventListener() {

            @Override
            public void onLoadExperiments() {

            }

            @Override
            public void onSetupFinished() {
                // AsyncTask.execute runs the lookup on a background thread rather than the thread
                // delivering the callback.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        String masterKey = "com.quatador.mobile.analytics";
                        ConfigManager configManager = ConfigManager.getInstance(PlatformsConfig.this.context);

                        // A null result leaves the analytics configuration unchanged.
                        JSONObject configurationJson = configManager.getDomainConfig(masterKey).getLatestJSONObject("configuration");
                        if (configurationJson != null) {
                            OathAnalytics.onConfigurationChanged(configurationJson);
                        }
                    }
                });
            }

            @Override
            public void onError(ConfigManagerError error) {

            }
        });
    }
}
