package com.yahoo.android.yconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.yahoo.android.yconfig.internal.ExperimentsDataStore;
import com.yahoo.android.yconfig.internal.PropertyKey;
import com.yahoo.android.yconfig.internal.SnapShots;

import com.yahoo.android.yconfig.internal.ConfigManagerImpl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import server.NewsStandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigTest {

    /** ConfigManager is a process singleton: each test starts from a fresh one on its own application. */
    @Before
    public void freshConfigManager() {
        ConfigManagerImpl.instance = null;
    }

    private static void await(CountDownLatch latch) throws InterruptedException {
        for (int i = 0; i < 200 && latch.getCount() > 0; i++) {
            ShadowLooper.idleMainLooper();
            latch.await(50, TimeUnit.MILLISECONDS);
        }
        assertEquals(0, latch.getCount());
    }

    /** setup fetches the config server's config (TRAFFIC_SPLITTER_URL_*, the stand-in's TLS listener); listeners
     *  hear of it; forceRefresh brings the server's changes as latest values while the session keeps its own. */
    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF) // the JVM's own TLS, which takes the trust store setting (pom.xml)
    public void setupThenForceRefreshReadServerConfig() throws Exception {
        JSONObject data = new JSONObject().put("yconfig", new JSONObject("{\"changeIndex\":\"1\",\"features\":"
                + "{\"news\":{\"count\":3,\"title\":\"a\"}},\"experiments\":[{\"id\":\"exp\",\"bucket\":\"b1\","
                + "\"values\":{\"news\":{\"on\":true}}}]}"));
        NewsStandInServer server = NewsStandInServer.start(0, data);
        try {
            ConfigManager manager = ConfigManager.getInstance(RuntimeEnvironment.getApplication());
            AtomicReference<CountDownLatch> setup = new AtomicReference<>(new CountDownLatch(1));
            manager.registerListener(new ConfigManagerEventListener() {
                @Override public void onLoadExperiments() { }
                @Override public void onSetupFinished() { setup.get().countDown(); }
                @Override public void onError(ConfigManagerError error) { }
            });
            manager.setup();
            await(setup.get());
            assertTrue(manager.isSetupFinished());
            com.yahoo.android.yconfig.Config news = manager.getDomainConfig("news");
            assertEquals(3, news.getInt("count", 0));
            assertEquals("a", news.getString("title", ""));
            assertTrue(news.getBoolean("on", false));

            synchronized (data) {
                data.getJSONObject("yconfig").put("changeIndex", "2").getJSONObject("features")
                        .getJSONObject("news").put("count", 5);
            }
            CountDownLatch refreshed = new CountDownLatch(1);
            setup.set(new CountDownLatch(1));
            manager.forceRefresh(new ConfigManagerForceFetchListener() {
                @Override public void onForceFetchSuccess() { }
                @Override public void onForceFetchError(ConfigManagerError error) { }
                @Override public void onForceFetchFinished() { refreshed.countDown(); }
            });
            await(refreshed);
            await(setup.get());
            assertEquals(5, manager.getDomainConfig("news").getLatestInt("count", 0));
            assertEquals(3, manager.getDomainConfig("news").getInt("count", 0));
        } finally {
            server.stop();
        }
    }

    private static ExperimentsDataStore store(Object... keyValues) {
        HashMap<PropertyKey, Object> data = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put(new PropertyKey("news", (String) keyValues[i]), keyValues[i + 1]);
        }
        return new ExperimentsDataStore(data, new HashMap<>(), "");
    }

    /** A domain's values: the session's original snapshot, the latest one for "latest" reads. */
    @Test
    public void readsOriginalAndLatestSnapshots() {
        SnapShots snapShots = new SnapShots();
        snapShots.setOriginalSnapshot(store("count", 3.0, "on", "true", "title", "a"));
        snapShots.setLatestSnapshot(store("count", 5.0));
        com.yahoo.android.yconfig.Config config =
                new com.yahoo.android.yconfig.Config(RuntimeEnvironment.getApplication(), "news", snapShots);

        assertEquals(3, config.getInt("count", 0));
        assertEquals(5, config.getLatestInt("count", 0));
        assertTrue(config.getBoolean("on", false));
        // a key the latest snapshot lacks falls back to the original one, then to the default
        assertEquals("a", config.getLatestString("title", "x"));
        assertEquals("x", config.getString("missing", "x"));
        assertEquals(7L, config.getLong("missing", 7L));
    }

    /** Values of the wrong type give null, so readers get their default. */
    @Test
    public void unconvertibleValuesGiveNull() {
        HashMap<PropertyKey, Object> data = new HashMap<>();
        PropertyKey key = PropertyKey.parse("news:flag");
        data.put(key, "maybe");
        assertEquals(new PropertyKey("news", "flag"), key);
        assertNull(ExperimentsDataStore.getBoolean(key, data));
        assertNull(ExperimentsDataStore.getInt(key, data));
        assertNull(ExperimentsDataStore.getJSONObject(key, data));
    }
}
