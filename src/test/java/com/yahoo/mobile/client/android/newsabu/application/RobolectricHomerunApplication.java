package com.yahoo.mobile.client.android.newsabu.application;

import com.dratemex.mobile.client.android.player.ui.PlayerRepository;
import com.dratemex.mobile.client.android.player.ui.widget.PlayerStateCache;
import com.quatador.mobile.platform.phoenix.core.Phoenix;
import com.yahoo.android.yconfig.internal.ConfigManagerImpl;

/**
 * The app as the tests start it (robolectric.properties): HomerunApplication, whose test ends only once the cached B
 * cookie load that its start begins (YahooCookieManager's CachedCookieLoader thread) has ended, as the app's process would
 * let it end. Robolectric's reset after each test clears QueuedWork's pending SharedPreferences writes without QueuedWork's
 * lock; a load that was then in PrivacyPreferences.isConsentExpired's apply() waited for its lost write for ever, holding
 * the B cookie store's actor (DiskCache.getCachedCookieData's runSync), and every later B cookie read in the JVM hung.
 * The remote config's listener that the account library's start registers for this app (Phoenix.registerRemoteConfig,
 * once a process on a device) ends with it too: the config manager outlives the test's Application, and every former
 * test's listener started a client registration for its own app at each config fetch with registration on, hundreds of
 * them queued on AsyncTask's serial thread ahead of a later test's token request.
 * The players that the test's views registered end with it too: the player repository and its state cache outlive the
 * test, and a later test's view of the same id and media items (every PlayerView with none has the id vdms_player_view)
 * was bound to the former test's player, in whatever state that test had left it.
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
        ConfigManagerImpl config = ConfigManagerImpl.getInternalInstance();
        if (config != null) {
            synchronized (config.eventListeners) {
                config.eventListeners.removeIf(listener -> listener.getClass().getEnclosingClass() == Phoenix.class);
            }
        }
        PlayerRepository.INSTANCE.playersById.clear();
        PlayerRepository.INSTANCE.viewsById.clear();
        PlayerRepository.INSTANCE.releaseRunnables.clear();
        PlayerRepository.INSTANCE.playbackListeners.clear();
        PlayerRepository.INSTANCE.stateCache = null;
        try {
            java.lang.reflect.Field cache = PlayerStateCache.class.getDeclaredField("instance");
            cache.setAccessible(true);
            cache.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onTerminate();
    }
}
