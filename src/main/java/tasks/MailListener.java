package tasks;

import com.yahoo.android.yconfig.internal.ConfigManagerImpl;
import com.yahoo.android.yconfig.internal.MailFetchListener;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects the outcome of the mail accounts' config fetches until MailFinishedNotifier reports it.
 */
public class MailListener implements MailFetchListener {
    public final ConfigManagerImpl configManager;
    public final Map<String, Boolean> results = new LinkedHashMap<>();

    public MailListener(ConfigManagerImpl configManager) {
        this.configManager = configManager;
    }

    @Override
    public synchronized void onMailFetchFinished(String guid, boolean success) {
        if (!success) {
            ConfigManagerImpl.increaseErrorCounter();
        }
        results.put(guid, success);
    }

    /** The outcomes collected so far; the listener starts over. */
    public synchronized Map<String, Boolean> takeResults() {
        Map<String, Boolean> taken = new LinkedHashMap<>(results);
        results.clear();
        return taken;
    }
}
