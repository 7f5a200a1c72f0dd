package com.yahoo.mobile.client.android.newsabu.application;

/**
 * The app as the tests start it (robolectric.properties): HomerunApplication, whose test ends only once the cached B
 * cookie load that its start begins (YahooCookieManager's CachedCookieLoader thread) has ended, as the app's process would
 * let it end. Robolectric's reset after each test clears QueuedWork's pending SharedPreferences writes without QueuedWork's
 * lock; a load that was then in PrivacyPreferences.isConsentExpired's apply() waited for its lost write for ever, holding
 * the B cookie store's actor (DiskCache.getCachedCookieData's runSync), and every later B cookie read in the JVM hung.
 */
public class RobolectricHomerunApplication extends HomerunApplication {
    /** Robolectric calls this at the end of each test, before its reset. */
    @Override
    public void onTerminate() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().endsWith("YahooCookieManager$CachedCookieLoader")) {
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        super.onTerminate();
    }
}
