package tasks;

import android.util.Log;

import com.yahoo.android.yconfig.internal.ConfigManagerImpl;
import com.yahoo.data.bcookieprovider.BCookieProvider;

/**
 * The device cookie refresh started with the config manager has ended; the config requests read
 * the cookie from the provider, so only a failure is worth telling.
 */
public class CookieRefreshCallback implements BCookieProvider.CompletionCallback {
    public final ConfigManagerImpl configManager;

    public CookieRefreshCallback(ConfigManagerImpl configManager) {
        this.configManager = configManager;
    }

    @Override
    public void onCompleted(int resultCode, BCookieProvider provider) {
        if (resultCode != 0) {
            ConfigManagerImpl.increaseErrorCounter();
            Log.w("YCONFIG", "Device cookie refresh failed: " + resultCode);
        }
    }
}
