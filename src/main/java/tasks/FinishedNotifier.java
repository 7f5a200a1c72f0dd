package tasks;

import com.yahoo.android.yconfig.ConfigManagerEventListener;
import com.yahoo.android.yconfig.ConfigManagerForceFetchListener;
import com.yahoo.android.yconfig.internal.ConfigManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * On the main thread: a fetch has ended. The event listeners hear that setup finished; the
 * force-fetch listeners that waited for this fetch hear that it finished and are let go.
 */
public class FinishedNotifier implements Runnable {
    public final ConfigManagerImpl configManager;

    public FinishedNotifier(ConfigManagerImpl configManager) {
        this.configManager = configManager;
    }

    @Override
    public void run() {
        List<ConfigManagerEventListener> eventListeners;
        synchronized (configManager.eventListeners) {
            eventListeners = new ArrayList<>(configManager.eventListeners);
        }
        for (ConfigManagerEventListener listener : eventListeners) {
            listener.onSetupFinished();
        }
        List<ConfigManagerForceFetchListener> listeners;
        synchronized (configManager.forceFetchListeners) {
            listeners = new ArrayList<>(configManager.forceFetchListeners);
            configManager.forceFetchListeners.clear();
        }
        for (ConfigManagerForceFetchListener listener : listeners) {
            listener.onForceFetchFinished();
        }
    }
}
