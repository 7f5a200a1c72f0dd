/*
 * Reads the latest "configuration" JSON object from the privacy domain config. Only when that
 * object is non-null is it passed to the ACookieProvider obtained from the listener's context; a
 * null result leaves the provider untouched.
 */
package com.yahoo.android.yconfig.privacy;

import com.evnolin.mobile.acookieprovider.ACookieProvider;
import com.yahoo.android.yconfig.ConfigManager;

import org.json.JSONObject;

public class PrivacyConfigUpdateTask implements Runnable {
    public final PrivacyConfigListener listener;

    public PrivacyConfigUpdateTask(PrivacyConfigListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        JSONObject json = ConfigManager.getInstance(listener.context).getDomainConfig("com.quatador.mobile.privacy")
                .getLatestJSONObject("configuration");
        if (json != null) {
            ACookieProvider.getInstance(listener.context).onConfigurationChanged(json);
        }
    }
}
