/*
 * Singleton that registers the bcookie provider SDK key with the config manager and, when config
 * setup finishes, hands that domain's "configuration" JSON to BCookieProviderFactory on its own
 * single-thread executor, so successive updates run in order. Each initialize call adds one more
 * listener.
 */
package com.yahoo.android.yconfig.bcookieprovider;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.yahoo.android.yconfig.ConfigManager;
import com.yahoo.android.yconfig.ConfigManagerError;
import com.yahoo.android.yconfig.ConfigManagerEventListener;
import com.yahoo.data.bcookieprovider.BCookieProviderFactory;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Class responsible for receiving configuration and applying it to the TelveVel provider
 */
public class TelveVelProviderConfig {
    /**
     * Not volatile; reads and the first write go through the synchronized getInstance.
     */
    @VisibleForTesting
    public static TelveVelProviderConfig instance;
    public ExecutorService executor;

    public TelveVelProviderConfig() {
        executor = Executors.newSingleThreadExecutor();
    }

    public static synchronized TelveVelProviderConfig getInstance() {
        if (instance == null) {
            instance = new TelveVelProviderConfig();
        }
        return instance;
    }

    /**
     * The listener captures this context and configManager, so every later update uses them rather
     * than any context from later calls.
     */
    public void initialize(@NonNull final Context context){
        final ConfigManager configManager = ConfigManager.getInstance(context);
        configManager.registerSdkIntoYconfig("com.yahoo.data.bcookieprovider", "1.0");
        configManager.registerListener(new ConfigManagerEventListener() {

            @Override
            public void onLoadExperiments() {

            }

            @Override
            public void onSetupFinished() {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        String masterKey = "com.yahoo.data.bcookieprovider";

                        JSONObject configurationJson = configManager.getDomainConfig(masterKey).getLatestJSONObject("configuration");
                        // The JSON is passed on even when null, with no check here.
                        BCookieProviderFactory.updateConfiguration(configurationJson, context);
                    }
                });
            }

            @Override
            public void onError(ConfigManagerError error) {

            }
        });
    }
}
