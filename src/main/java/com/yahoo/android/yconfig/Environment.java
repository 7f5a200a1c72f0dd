/*
 * Maps each environment to a URL string resource and a short name, and resolves the endpoint URL
 * at call time. A non-empty customized endpoint resource takes precedence over the per-environment
 * URL and is remembered on the constant, so it persists for the process.
 */
package com.yahoo.android.yconfig;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.yahoo.android.yconfig.internal.utils.Utils;

/**
 * Environments that determine the Traffic Splitter used.
 */
public enum Environment {

    PRODUCTION(R.string.TRAFFIC_SPLITTER_URL_PRODUCTION, "prod"),
    STAGING(R.string.TRAFFIC_SPLITTER_URL_STAGING, "dogfood"),
    DEV(R.string.TRAFFIC_SPLITTER_URL_DEV, "dev");
    private String environmentName;
    private int baseUrlResId;
    /**
     * Shared by every caller because enum constants are singletons; once set, it is never cleared.
     */
    private String mCustomizedEndpoint;

    Environment(int baseUrlResId, String environmentName) {
        this.baseUrlResId = baseUrlResId;
        this.environmentName = environmentName;
    }

    public String getEnvironmentName() {
        return environmentName;
    }

    public String getUrl(boolean isDebug, Context context) {
        String customizedUrl = null;
        if (!Utils.isEmpty(mCustomizedEndpoint)) {
            Log.d("YCONFIG", "getURL:" + mCustomizedEndpoint);
            return mCustomizedEndpoint;
        } else {
            // An empty customize resource falls through to this environment's own URL resource.
            customizedUrl = Uri.parse(context.getString(R.string.CUSTOMIZE_ENDPOINT_URL)).buildUpon().build().toString();
            if (!Utils.isEmpty(customizedUrl)) {
                mCustomizedEndpoint = customizedUrl;
                Log.d("YCONFIG", "getURL:" + mCustomizedEndpoint);
                return mCustomizedEndpoint;
            } else {
                String defaultUrl = context.getString(this.baseUrlResId);
                Log.d("YCONFIG", "getURL:" + defaultUrl);
                return Uri.parse(context.getString(this.baseUrlResId)).buildUpon().build().toString();
            }
        }
    }
}
