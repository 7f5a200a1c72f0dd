package tasks;

import com.yahoo.android.yconfig.internal.ConfigManagerImpl;
import com.yahoo.android.yconfig.internal.data.IOUtils;

import org.json.JSONObject;

/**
 * At start, on its own thread: applies the last cached answer of the config server (with the
 * opted-in variants, if any), then lets the readers of the config in.
 */
public class InitTask implements Runnable {
    public final ConfigManagerImpl configManager;

    public InitTask(ConfigManagerImpl configManager) {
        this.configManager = configManager;
    }

    @Override
    public void run() {
        try {
            JSONObject mapping = IOUtils.readYUIDMapping();
            String etag = mapping == null ? "" : mapping.optString("latest");
            String config = IOUtils.readCachedConfig(etag);
            String parsed = IOUtils.readCachedExpByEtag(etag);
            if (config != null && parsed != null) {
                ConfigManagerImpl.applyCachedConfig(configManager, config, parsed, etag);
            }
            if (IOUtils.readBucketSelection().length() > 0) {
                configManager.optInSetup(); // the opted-in variants stand
            }
        } finally {
            ConfigManagerImpl.markConfigReady(configManager);
        }
    }
}
