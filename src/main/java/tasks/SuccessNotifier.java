/*
 * Calls onForceFetchSuccess on each force-fetch listener registered when run starts. The list is
 * copied under its lock and called outside it. Unlike the finish notification, this leaves the
 * listeners registered, so they still hear when the fetch finishes.
 */
package tasks;

import com.yahoo.android.yconfig.ConfigManagerForceFetchListener;
import com.yahoo.android.yconfig.internal.ConfigManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * On the main thread: tells the waiting force-fetch listeners that the fetch succeeded.
 */
public class SuccessNotifier implements Runnable {
    public final ConfigManagerImpl configManager;

    public SuccessNotifier(ConfigManagerImpl configManager) {
        this.configManager = configManager;
    }

    @Override
    public void run() {
        List<ConfigManagerForceFetchListener> listeners;
        synchronized (configManager.forceFetchListeners) {
            listeners = new ArrayList<>(configManager.forceFetchListeners);
        }
        for (ConfigManagerForceFetchListener listener : listeners) {
            listener.onForceFetchSuccess();
        }
    }
}
