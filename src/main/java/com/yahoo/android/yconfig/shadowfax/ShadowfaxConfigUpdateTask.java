/*
 * Passes the latest "configuration" JSON object from the shadowfax domain config straight to
 * Shadowfax. There is no null check here, so a null result reaches Shadowfax as is.
 */
package com.yahoo.android.yconfig.shadowfax;

import com.quatador.mobile.shadowfax.Shadowfax;
import com.yahoo.android.yconfig.ConfigManager;

public class ShadowfaxConfigUpdateTask implements Runnable {
    public final ShadowfaxConfigListener listener;

    public ShadowfaxConfigUpdateTask(ShadowfaxConfigListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Shadowfax.onConfigurationChanged(ConfigManager.getInstance(listener.context)
                .getDomainConfig("com.quatador.mobile.shadowfax").getLatestJSONObject("configuration"));
    }
}
