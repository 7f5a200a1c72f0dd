/*
 * Copies the config manager's force-fetch listener list and calls each listener with the stored
 * error.
 */
package tasks;

import com.yahoo.android.yconfig.ConfigManagerError;
import com.yahoo.android.yconfig.ConfigManagerForceFetchListener;
import com.yahoo.android.yconfig.internal.ConfigManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * On the main thread: tells the force-fetch listeners waiting for a refresh that it failed.
 */
public class ErrorBroadcaster implements Runnable {
    public final ConfigManagerImpl configManager;
    public final ConfigManagerError error;

    public ErrorBroadcaster(ConfigManagerImpl configManager, ConfigManagerError error) {
        this.configManager = configManager;
        this.error = error;
    }

    @Override
    public void run() {
        List<ConfigManagerForceFetchListener> listeners;
        synchronized (configManager.forceFetchListeners) {
            // Copying under the list's lock means listeners run outside it. A listener that adds
            // or removes listeners, or another thread doing so, then neither disturbs the loop nor
            // waits on the lock.
            listeners = new ArrayList<>(configManager.forceFetchListeners);
        }
        for (ConfigManagerForceFetchListener listener : listeners) {
            listener.onForceFetchError(error);
        }
    }
}
