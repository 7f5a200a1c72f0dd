package com.yahoo.mobile.client.share.apps;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app build's fixed settings, read once from the asset binary_config.properties (for
 * example the app store links).
 */
public class BinaryConfig extends Properties {
    public static final String ASSET_NAME = "binary_config.properties";

    private static BinaryConfig instance;

    public static synchronized BinaryConfig getInstance(Context context) {
        if (instance == null) {
            BinaryConfig config = new BinaryConfig();
            try (InputStream in = context.getApplicationContext().getAssets().open(ASSET_NAME)) {
                config.load(in);
            } catch (IOException e) {
                // No settings shipped: every property reads as absent.
            }
            instance = config;
        }
        return instance;
    }
}
