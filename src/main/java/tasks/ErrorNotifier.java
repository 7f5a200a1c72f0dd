/*
 * Delivers a failed fetch's error to each event listener registered when run starts. The list is
 * copied under its own lock and the callbacks run outside it, so a listener that adds or removes
 * listeners during onError does not disturb the loop or hold the lock.
 */
package tasks;

import com.yahoo.android.yconfig.ConfigManagerError;
import com.yahoo.android.yconfig.ConfigManagerEventListener;
import com.yahoo.android.yconfig.internal.ConfigManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * On the main thread: tells the event listeners that a fetch failed.
 */
public class ErrorNotifier implements Runnable {
    public final ConfigManagerImpl configManager;
    public final ConfigManagerError error;

    public ErrorNotifier(ConfigManagerImpl configManager, ConfigManagerError error) {
        this.configManager = configManager;
        this.error = error;
    }

    @Override
    public void run() {
        List<ConfigManagerEventListener> listeners;
        // Other code that changes eventListeners has to lock this same list object for the copy to
        // be consistent.
        synchronized (configManager.eventListeners) {
            listeners = new ArrayList<>(configManager.eventListeners);
        }
        for (ConfigManagerEventListener listener : listeners) {
            listener.onError(error);
        }
    }
}
