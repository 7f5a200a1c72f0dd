package tasks;

import com.yahoo.android.yconfig.internal.ConfigManagerImpl;
import com.yahoo.android.yconfig.internal.NetworkRequestType;

import java.net.CookieStore;
import java.util.Map;

/**
 * Fetches the config of each account whose cookies were handed in, for the mail app's variants.
 */
public class GuidMapRefresher implements Runnable {
    public final ConfigManagerImpl configManager;

    public GuidMapRefresher(ConfigManagerImpl configManager) {
        this.configManager = configManager;
    }

    @Override
    public void run() {
        for (Map.Entry<String, CookieStore> entry : ConfigManagerImpl.guidCookieStores.entrySet()) {
            configManager.startFetch(NetworkRequestType.MAIL_FORCE_REFRESH, entry.getKey(), entry.getValue(),
                    configManager.mailFetchListener);
        }
        ConfigManagerImpl.resetGuidMap();
    }
}
