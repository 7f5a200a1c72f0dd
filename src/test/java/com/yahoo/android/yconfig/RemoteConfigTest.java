package com.yahoo.android.yconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.yahoo.android.yconfig.internal.data.IOUtils;
import com.yahoo.android.yconfig.ui.OptInActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import server.CollectorRoutes;
import server.NewsStandInServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JVM's own TLS, which takes the trust store setting
public class RemoteConfigTest {
    private static NewsStandInServer server;
    private static final JSONObject data = new JSONObject();

    @BeforeClass
    public static void startConfigServer() throws Exception {
        // the config fetch speaks HTTPS only: trust the stand-in's localhost certificate
        System.setProperty("javax.net.ssl.trustStore", CollectorRoutes.KEY_STORE);
        System.setProperty("javax.net.ssl.trustStorePassword", CollectorRoutes.KEY_STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // the app's start fetches this config too: it is the session's (original) config
        data.put("yconfig", new JSONObject("{\"changeIndex\":\"1\",\"features\":{\"news\":{\"count\":3,"
                + "\"title\":\"a\"}},\"experiments\":[{\"id\":\"exp\",\"bucket\":\"b1\","
                + "\"values\":{\"news\":{\"on\":true}},\"variants\":{\"b1\":{\"news\":{\"on\":true}},"
                + "\"b2\":{\"news\":{\"on\":false}}}}]}"));
        server = NewsStandInServer.start(0, data);
        // the endpoint setting (string CUSTOMIZE_ENDPOINT_URL, kept per environment) at the stand-in's TLS port
        Field endpoint = Environment.class.getDeclaredField("mCustomizedEndpoint");
        endpoint.setAccessible(true);
        endpoint.set(Environment.PRODUCTION, "https://localhost:" + CollectorRoutes.tlsPort() + "/yconfig");
    }

    @AfterClass
    public static void stopConfigServer() {
        server.stop();
    }

    private static void await(CountDownLatch latch) throws InterruptedException {
        for (int i = 0; i < 200 && latch.getCount() > 0; i++) {
            ShadowLooper.idleMainLooper();
            latch.await(50, TimeUnit.MILLISECONDS);
        }
        assertEquals(0, latch.getCount());
    }

    /** setup fetches the server's config; listeners hear of it; forceRefresh brings the server's changes as latest values. */
    @Test
    public void setupThenForceRefreshReadServerConfig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConfigManager manager = ConfigManager.getInstance(app);
        AtomicReference<CountDownLatch> setup = new AtomicReference<>(new CountDownLatch(1));
        manager.registerListener(new ConfigManagerEventListener() {
            @Override public void onLoadExperiments() { }
            @Override public void onSetupFinished() { setup.get().countDown(); }
            @Override public void onError(ConfigManagerError error) { }
        });
        manager.setup();
        await(setup.get());
        assertTrue(manager.isSetupFinished());
        Config news = manager.getDomainConfig("news");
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
        // with a cached config the listener hears at once; the listeners hear when the server's config is in
        await(refreshed);
        await(setup.get());
        // the new value is the latest; the session keeps the value it started with
        assertEquals(5, manager.getDomainConfig("news").getLatestInt("count", 0));
        assertEquals(3, manager.getDomainConfig("news").getInt("count", 0));
    }

    /** The opt-in screen lists the experiments with a box per variant; OK keeps the checked one. */
    @Test
    public void optInScreenSelectsCheckedVariant() throws Exception {
        ConfigManager manager = ConfigManager.getInstance(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 200 && !manager.isSetupFinished(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        OptInActivity screen = Robolectric.buildActivity(OptInActivity.class).setup().get();
        for (int i = 0; i < 200 && screen.adapter == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ViewGroup variants = screen.adapter.getView(0, null, screen.listView).findViewById(R.id.variant_selection_group);
        assertEquals(2, variants.getChildCount());
        CheckBox b1 = variants.findViewWithTag("b1");
        CheckBox b2 = variants.findViewWithTag("b2");
        assertTrue(b1.isChecked());
        b2.setChecked(true);
        assertFalse(b1.isChecked());
        screen.findViewById(R.id.btn_ok).performClick();
        assertEquals("b2", IOUtils.readBucketSelection().optString("exp"));
    }

    /** The opt-in service serves only callers signed with the data debugger's certificate. */
    @Test
    public void optInServiceRefusesUnverifiedCaller() throws Exception {
        OptInService service = Robolectric.buildService(OptInService.class).create().get();
        Bundle request = new Bundle();
        request.putString("_yconfigoptincommand", "optin");
        request.putString("_yconfigoptinexp", "exp2");
        request.putString("_yconfigoptinbucket", "b9");
        Parcel data = Parcel.obtain();
        data.writeBundle(request);
        data.setDataPosition(0);
        assertFalse(service.onBind(new Intent()).transact(1, data, Parcel.obtain(), 0));
        service.executor.shutdown();
        service.executor.awaitTermination(5, TimeUnit.SECONDS);
        assertFalse(IOUtils.readBucketSelection().has("exp2"));
    }
}
