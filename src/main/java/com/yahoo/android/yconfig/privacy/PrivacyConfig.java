/*
 * Lazily created singleton whose initialize registers the privacy SDK name at version "1" with
 * ConfigManager, then adds a listener that holds the context. Because getInstance is synchronized,
 * concurrent first calls get the same instance.
 */
package com.yahoo.android.yconfig.privacy;

import android.content.Context;

import androidx.annotation.VisibleForTesting;

import com.yahoo.android.yconfig.ConfigManager;

public class PrivacyConfig {

    @VisibleForTesting
    public static PrivacyConfig instance = null;

    public static synchronized PrivacyConfig getInstance() {
        if (instance == null) {
            instance = new PrivacyConfig();
        }

        return instance;
    }

    public void initialize(Context context) {
        ConfigManager.getInstance(context).registerSdkIntoYconfig("com.quatador.mobile.privacy", "1");
        ConfigManager.getInstance(context).registerListener(new PrivacyConfigListener(this, context));
    }

}
