/*
 * Turns the outcomes a MailListener has collected into one analytics event carrying the number of
 * accounts and how many failed. takeResults empties the listener, so each outcome is reported at
 * most once. Because the results are taken before the analytics check, they are dropped rather
 * than kept when analytics is absent.
 */
package tasks;

import com.yahoo.android.yconfig.internal.ConfigManagerImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * On the main thread after a refresh: logs how the mail accounts' config fetches went.
 */
public class MailFinishedNotifier implements Runnable {
    public final ConfigManagerImpl configManager;

    public MailFinishedNotifier(ConfigManagerImpl configManager) {
        this.configManager = configManager;
    }

    @Override
    public void run() {
        if (!(configManager.mailFetchListener instanceof MailListener)) {
            return;
        }
        Map<String, Boolean> results = ((MailListener) configManager.mailFetchListener).takeResults();
        if (results.isEmpty() || ConfigManagerImpl.getAnalytics() == null) {
            return;
        }
        // Example: outcomes {a: true, b: false, c: false} give accounts 3 and failed 2.
        int failed = 0;
        for (Boolean success : results.values()) {
            if (!success) {
                failed++;
            }
        }
        Map<String, Object> params = new HashMap<>();
        params.put("accounts", results.size());
        params.put("failed", failed);
        ConfigManagerImpl.getAnalytics().logEvent("yconfig_mail_refresh", params);
    }
}
