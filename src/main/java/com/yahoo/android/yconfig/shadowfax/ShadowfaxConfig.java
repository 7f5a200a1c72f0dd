/*
 * Lazily created singleton whose initialize registers the shadowfax SDK name at version "1" with
 * ConfigManager, then adds a listener that holds the context. Because getInstance is synchronized,
 * concurrent first calls get the same instance.
 */
package com.yahoo.android.yconfig.shadowfax;

import android.content.Context;

import androidx.annotation.VisibleForTesting;

import com.yahoo.android.yconfig.ConfigManager;

public class ShadowfaxConfig {

    @VisibleForTesting
    public static ShadowfaxConfig instance = null;

    public static synchronized ShadowfaxConfig getInstance() {
        if (instance == null) {
            instance = new ShadowfaxConfig();
        }

        return instance;
    }

    public void initialize(Context context) {
        ConfigManager.getInstance(context).registerSdkIntoYconfig("com.quatador.mobile.shadowfax", "1");
        ConfigManager.getInstance(context).registerListener(new ShadowfaxConfigListener(this, context));
    }

}
