/*
 * Tests the config SDK from end to end: ConfigManager setup and forceRefresh against a
 * NewsStandInServer, the OptInActivity variant picker, the bound OptInService command channel, and
 * the Config readers over SnapShots and ExperimentsDataStore. ConfigManagerImpl.instance is a
 * static singleton, so @Before parks the shared one and clears the field, and @After puts it back
 * and clears optInStatus. setUp and await bridge the SDK's asynchronous callbacks to the test
 * thread by idling the main looper while waiting on latches. The last three tests build snapshots
 * and stores directly, with no server.
 */
package com.yahoo.android.yconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.view.View;
import android.widget.CheckBox;

import com.yahoo.android.yconfig.internal.data.IOUtils;
import com.yahoo.android.yconfig.ui.OptInActivity;

import com.yahoo.android.yconfig.internal.ExperimentsDataStore;
import com.yahoo.android.yconfig.internal.PropertyKey;
import com.yahoo.android.yconfig.internal.SnapShots;

import com.quatador.mobile.analytics.performance.PerformanceUtil;
import com.yahoo.android.yconfig.internal.ConfigManagerImpl;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import server.NewsStandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigTest {

    private ConfigManager shared;

    /** ConfigManager is a process singleton: each test starts from a fresh one on its own application. */
    @Before
    public void freshConfigManager() {
        shared = ConfigManagerImpl.instance;
        // With the field cleared, the next ConfigManager.getInstance builds a new manager on this
        // test's application.
        ConfigManagerImpl.instance = null;
    }

    /** The one that the app's long-lived parts (the video SDK's feature provider) hold stays the process's. */
    @After
    public void putBackTheSharedConfigManager() {
        ConfigManagerImpl.instance = shared;
        ConfigManagerImpl.optInStatus = false; // a test's opt-in does not keep later fetches off
    }

    private static void await(CountDownLatch latch) throws InterruptedException {
        // Idles the main looper before each 50 ms wait so that callbacks posted to it can run. It
        // allows up to 200 rounds (about ten seconds), then asserts the count reached zero.
        for (int i = 0; i < 200 && latch.getCount() > 0; i++) {
            ShadowLooper.idleMainLooper();
            latch.await(50, TimeUnit.MILLISECONDS);
        }
        assertEquals(0, latch.getCount());
    }

    /** The app's setup call, awaited: its listener counts down the latch that {@code finished} holds at the time. */
    private static ConfigManager setUp(AtomicReference<CountDownLatch> finished) throws InterruptedException {
        ConfigManager manager = ConfigManager.getInstance(RuntimeEnvironment.getApplication());
        // The listener is registered before setup() so onSetupFinished cannot be missed. It reads
        // finished.get() at call time, so replacing the latch in the reference redirects later
        // setup-finished calls, as the refresh test does.
        manager.registerListener(new ConfigManagerEventListener() {
            @Override public void onLoadExperiments() { }
            @Override public void onSetupFinished() { finished.get().countDown(); }
            @Override public void onError(ConfigManagerError error) { }
        });
        manager.setup();
        await(finished.get());
        assertTrue(manager.isSetupFinished());
        return manager;
    }

    /** setup fetches the config server's config (TRAFFIC_SPLITTER_URL_*, the stand-in's TLS listener); listeners
     *  hear of it (and its start-up time is kept); forceRefresh brings the server's changes as latest values while the session keeps its own. */
    @Test
    public void setupThenForceRefreshReadServerConfig() throws Exception {
        // The server starts with changeIndex 1 and news features count 3 and title "a", while
        // experiment exp in bucket b1 adds on=true. The three reads below expect all of them in
        // the one news domain config.
        JSONObject data = new JSONObject().put("yconfig", new JSONObject("{\"changeIndex\":\"1\",\"features\":"
                + "{\"news\":{\"count\":3,\"title\":\"a\"}},\"experiments\":[{\"id\":\"exp\",\"bucket\":\"b1\","
                + "\"values\":{\"news\":{\"on\":true}}}]}"));
        NewsStandInServer server = NewsStandInServer.start(0, data);
        try {
            // extraCustomParams is a static map, so it is cleared first; the YConfigSDKinit check
            // then shows this setup added the key.
            Field timings = PerformanceUtil.class.getDeclaredField("extraCustomParams");
            timings.setAccessible(true);
            ((Map<?, ?>) timings.get(null)).clear();
            AtomicReference<CountDownLatch> setup = new AtomicReference<>(new CountDownLatch(1));
            ConfigManager manager = setUp(setup);
            // the SDK's start-up time is kept for the performance telemetry
            assertTrue(PerformanceUtil.getExtraCustomParams().containsKey("YConfigSDKinit"));
            com.yahoo.android.yconfig.Config news = manager.getDomainConfig("news");
            assertEquals(3, news.getInt("count", 0));
            assertEquals("a", news.getString("title", ""));
            assertTrue(news.getBoolean("on", false));

            // Changes the server's JSON in place while holding a lock on data, moving changeIndex
            // to 2 and count to 5.
            synchronized (data) {
                data.getJSONObject("yconfig").put("changeIndex", "2").getJSONObject("features")
                        .getJSONObject("news").put("count", 5);
            }
            CountDownLatch refreshed = new CountDownLatch(1);
            // A fresh setup latch goes in before forceRefresh because the test also waits for
            // onSetupFinished after the refresh.
            setup.set(new CountDownLatch(1));
            manager.forceRefresh(new ConfigManagerForceFetchListener() {
                @Override public void onForceFetchSuccess() { }
                @Override public void onForceFetchError(ConfigManagerError error) { }
                @Override public void onForceFetchFinished() { refreshed.countDown(); }
            });
            await(refreshed);
            await(setup.get());
            // Trace: the refresh brought 5 as the latest value, while the session's original
            // snapshot still gives 3.
            assertEquals(5, manager.getDomainConfig("news").getLatestInt("count", 0));
            assertEquals(3, manager.getDomainConfig("news").getInt("count", 0));
        } finally {
            server.stop();
        }
    }

    /** The opt-in screen lists the fetched experiments with a check box per variant; OK selects the checked one,
     *  whose values the config then gives, also after a restart. */
    @Test
    public void optInScreenSelectsTheCheckedVariant() throws Exception {
        // Experiment exp is assigned bucket b1, whose variant gives count 3, while variant b2
        // gives 4. After b2 is picked, count should read 4.
        NewsStandInServer server = NewsStandInServer.start(0, new JSONObject().put("yconfig", new JSONObject(
                "{\"changeIndex\":\"1\",\"features\":{\"news\":{\"count\":3}},\"experiments\":[{\"id\":\"exp\","
                + "\"bucket\":\"b1\",\"variants\":{\"b1\":{\"news\":{\"count\":3}},\"b2\":{\"news\":{\"count\":4}}}}]}")));
        try {
            ConfigManager manager = setUp(new AtomicReference<>(new CountDownLatch(1)));
            OptInActivity screen = Robolectric.buildActivity(OptInActivity.class).setup().get();
            // The adapter is filled asynchronously after the activity is set up, so the test polls
            // for up to 200 rounds of 50 ms.
            for (int i = 0; i < 200 && screen.adapter == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(1, screen.adapter.getCount());
            View row = screen.adapter.getView(0, null, screen.listView);
            // Each check box is tagged with its bucket name. b1 starts checked because it is the
            // server's bucket for exp.
            CheckBox b1 = row.findViewWithTag("b1"), b2 = row.findViewWithTag("b2");
            assertTrue(b1.isChecked());
            b2.performClick();
            // Checking b2 unchecks b1, so each experiment has at most one variant checked at a
            // time.
            assertFalse(b1.isChecked());
            screen.findViewById(R.id.btn_ok).performClick();
            // OK writes the selection to the bucket file, keyed by experiment id.
            assertEquals("b2", IOUtils.readBucketSelection().optString("exp"));
            assertEquals(4, manager.getDomainConfig("news").getInt("count", 0));
            // resetSingleton rebuilds the manager, and the new instance still gives 4 from the
            // bucket selection written above.
            ConfigManagerImpl.resetSingleton(RuntimeEnvironment.getApplication());
            assertEquals(4, ConfigManager.getInstance(RuntimeEnvironment.getApplication()).getDomainConfig("news").getInt("count", 0));
        } finally {
            server.stop();
        }
    }

    /** The bound opt-in service takes the data debugger's optin/optout/cleanup commands, only from a caller signed
     *  with the debugger's certificate. */
    @Test
    public void optInServiceTakesCommandsFromTheSignedDebuggerOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // getInstance is called for its side effect of creating the manager before the service is
        // built. deleteBucketSelectionFile then clears any selection written by earlier tests,
        // such as the opt-in screen test.
        ConfigManager.getInstance(app);
        IOUtils.deleteBucketSelectionFile();
        OptInService service = Robolectric.buildService(OptInService.class).create().get();
        IBinder binder = service.onBind(new Intent());
        // Maps the test's calling uid to the app's own package, so the caller check looks at this
        // package's info.
        shadowOf(app.getPackageManager()).setPackagesForUid(Binder.getCallingUid(), app.getPackageName());

        command(binder, service, "optin", "b2");
        assertEquals(0, IOUtils.readBucketSelection().length()); // the app itself is not the debugger

        // Gives the app's package the DEBUGGER_CERTIFICATE signature, so the same caller now
        // passes the check.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(DEBUGGER_CERTIFICATE)};
        command(binder, service, "optin", "b2");
        assertEquals("b2", IOUtils.readBucketSelection().optString("exp"));
        command(binder, service, "optout", "b1"); // not the selected bucket: kept
        assertEquals("b2", IOUtils.readBucketSelection().optString("exp"));
        command(binder, service, "optout", "b2");
        assertFalse(IOUtils.readBucketSelection().has("exp"));
        // Opting into b3 and then sending cleanup removes the whole selection, leaving length 0
        // rather than just the exp entry.
        command(binder, service, "optin", "b3");
        command(binder, service, "cleanup", null);
        assertEquals(0, IOUtils.readBucketSelection().length());
    }

    /**
     * Packs the command, the fixed experiment id "exp" and the bucket (possibly null) into a
     * Bundle under the keys the service reads, then sends it as a FIRST_CALL_TRANSACTION with no
     * reply parcel.
     */
    private static void command(IBinder binder, OptInService service, String command, String bucket) throws Exception {
        Bundle b = new Bundle();
        b.putString("_yconfigoptincommand", command);
        b.putString("_yconfigoptinexp", "exp");
        b.putString("_yconfigoptinbucket", bucket);
        Parcel data = Parcel.obtain();
        data.writeBundle(b);
        // Rewinds the parcel so the receiving side reads the bundle from its start rather than
        // from the end of the written data.
        data.setDataPosition(0);
        binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, 0);
        data.recycle();
        service.executor.submit(() -> { }).get(); // the commands queued before it are done
    }

    private static final String DEBUGGER_CERTIFICATE =
            "30820333308202f102044b887daa300b06072a8648ce3804030500307f310b3009060355040613025553311330110603550408130a43616c69666f726e6961311230100603550407130953756e6e7976616c6531143012060355040a0c0b5961686f6f2120496e632e31163014060355040b0c0d5961686f6f21206d6f62696c653119301706035504030c105961686f6f21206d6f62696c65204341301e170d3130303232373032303432365a170d3430303232363032303432365a307f310b3009060355040613025553311330110603550408130a43616c69666f726e6961311230100603550407130953756e6e7976616c6531143012060355040a0c0b5961686f6f2120496e632e31163014060355040b0c0d5961686f6f21206d6f62696c653119301706035504030c105961686f6f21206d6f62696c65204341308201b83082012c06072a8648ce3804013082011f02818100fd7f53811d75122952df4a9c2eece4e7f611b7523cef4400c31e3f80b6512669455d402251fb593d8d58fabfc5f5ba30f6cb9b556cd7813b801d346ff26660b76b9950a5a49f9fe8047b1022c24fbba9d7feb7c61bf83b57e7c6a8a6150f04fb83f6d3c51ec3023554135a169132f675f3ae2b61d72aeff22203199dd14801c70215009760508f15230bccb292b982a2eb840bf0581cf502818100f7e1a085d69b3ddecbbcab5c36b857b97994afbbfa3aea82f9574c0b3d0782675159578ebad4594fe67107108180b449167123e84c281613b7cf09328cc8a6e13c167a8b547c8d28e0a3ae1e2bb3a675916ea37f0bfa213562f1fb627a01243bcca4f1bea8519089a883dfe15ae59f06928b665e807b552564014c3bfecf492a03818500028181009927bea77680905b22a0da8806087c8bc97332bac16527d0d6aaafcce7d0425db9ef357ef2a85cba985636a98b4364a052130913b3859787b416d06b87a0dd3e0b65c74b67876687439ed444a1f1d95f1d0acc64d6ac6598d59abd5495452660c0b273bbb26d15e52dd14295b414d49160a91aebc3ca6242d660e8905b10ad1b300b06072a8648ce3804030500032f00302c0214346ed096f5206e9ba969235f426676f100cf7eaf02141c1d9e87cab2b668cb0c16e5cf3096f3459f9b3b";

    /**
     * Takes alternating key and value arguments, with every key under the news domain. An odd
     * number of arguments makes keyValues[i + 1] throw ArrayIndexOutOfBoundsException.
     */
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
        // Values are stored as the double 3.0 and the string "true". getInt yields 3 and
        // getBoolean yields true, so the readers convert stored types.
        snapShots.setOriginalSnapshot(store("count", 3.0, "on", "true", "title", "a"));
        snapShots.setLatestSnapshot(store("count", 5.0));
        com.yahoo.android.yconfig.Config config =
                new com.yahoo.android.yconfig.Config(RuntimeEnvironment.getApplication(), "news", snapShots);

        assertEquals(3, config.getInt("count", 0));
        assertEquals(5, config.getLatestInt("count", 0));
        assertTrue(config.getBoolean("on", false));
        // a key the latest snapshot lacks falls back to the original one, then to the default
        assertEquals("a", config.getLatestString("title", "x"));
        // "missing" is in neither snapshot, so each reader returns the default it was given.
        assertEquals("x", config.getString("missing", "x"));
        assertEquals(7L, config.getLong("missing", 7L));
    }

    /** A long value past two to the fifty-third power reads back exactly. */
    @Test
    public void readsLargeLongExactly() {
        SnapShots snapShots = new SnapShots();
        // 9007199254740993 is 2^53 + 1. A double round-trip would turn it into 9007199254740992,
        // so this checks the Long is read without passing through a double.
        snapShots.setOriginalSnapshot(store("id", 9007199254740993L));
        com.yahoo.android.yconfig.Config config =
                new com.yahoo.android.yconfig.Config(RuntimeEnvironment.getApplication(), "news", snapShots);

        assertEquals(9007199254740993L, config.getLong("id", 0L));
    }

    /** Values of the wrong type give null, so readers get their default. */
    @Test
    public void unconvertibleValuesGiveNull() {
        HashMap<PropertyKey, Object> data = new HashMap<>();
        // parse splits "news:flag" at the colon into domain news and key flag, which makes it
        // equal to the key built directly.
        PropertyKey key = PropertyKey.parse("news:flag");
        data.put(key, "maybe");
        assertEquals(new PropertyKey("news", "flag"), key);
        // "maybe" is not a boolean, not an int and not a JSON object, so each typed getter gives
        // null for it.
        assertNull(ExperimentsDataStore.getBoolean(key, data));
        assertNull(ExperimentsDataStore.getInt(key, data));
        assertNull(ExperimentsDataStore.getJSONObject(key, data));
    }
}
