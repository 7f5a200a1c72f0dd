package com.yahoo.mobile.client.android.yvideosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dratemex.mobile.client.android.player.PlayerConfig;
import com.lyft.kronos.KronosClock;
import com.dratemex.mobile.client.android.player.ui.PlayerRepository;
import com.dratemex.mobile.client.android.player.ui.cast.CastManager;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.config.SapiMediaItemProviderConfig;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.sapiMediaItemResponseItems.SapiMediaItemResponse;
import com.dratemex.mobile.client.android.unifiedplayer.OMSDKInitializer;
import com.dratemex.mobile.client.android.unifiedplayer.ui.UnifiedPlayerSdk;
import com.dratemex.mobile.client.android.videoconfig.config.RuntimeConfigProvider;
import com.yahoo.android.yconfig.ConfigManager;
import com.yahoo.mobile.client.android.newsabu.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import server.NewsStandInServer;

/**
 * The app's start-up call of the video SDK sets up its config, metadata client and feature manager; the
 * remote config's answer then turns on crash hooks, measurement, cast and time sync.
 */
@RunWith(RobolectricTestRunner.class)
public class YVideoSdkStartTest {

    /** The app's start (HomerunApplication.onCreate) inits the SDK; waits until the remote config has answered. */
    public static void startSdk() throws InterruptedException {
        for (int i = 0; i < 1000 && !UnifiedPlayerSdk.Companion.getInstance().isInitialized(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void theAppsStartSetsUpTheSdk() throws Exception {
        startSdk();
        String site = RuntimeEnvironment.getApplication().getString(R.string.yvideosdk_site_id);

        assertEquals(site, YVideoSdk.getInstance().getConfig().getSite());
        assertEquals(site, SapiMediaItemProviderConfig.getInstance().getSite());
        assertNotNull(YVideoSdk.getInstance().getMediaItemDelegate());
        assertNotNull(YVideoSdk.getInstance().getFeatureManager());
    }

    /** The two-argument init keeps the ads resolver listener already set, as it keeps the resolver bucket. */
    @Test
    public void theShortInitKeepsTheAdsResolverListener() throws Exception {
        startSdk();
        SapiMediaItemProviderConfig started = SapiMediaItemProviderConfig.getInstance();
        SapiMediaItemProviderConfig config = new SapiMediaItemProviderConfig();
        SapiMediaItemResponse.SkyhighAdsDelegateResolverListener listener = () -> { };
        config.setSkyhighAdsDelegateResolverListener(listener);
        config.init(started.getFeatureManager(), started.getOathVideoConfig());
        assertSame(listener, config.getSkyhighAdsDelegateResolverListener());
    }

    /** Asks the app's config set-up again until the condition holds, at most about 10 s (a call while an earlier
     *  set-up still runs is passed over). */
    private static void askConfigUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            ConfigManager.getInstance(RuntimeEnvironment.getApplication()).setup();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void set(Class<?> type, Object owner, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    /** A fresh init (the SDK singletons put back to "not started") waits for the config server's answer, then
     *  sets up the crash hooks (crash reports turned on by the app), OM measurement and Oath analytics, cast and the player's time sync from it. */
    @Test
    public void theConfigAnswerTurnsOnCrashHooksMeasurementCastAndTimeSync() throws Exception {
        startSdk();
        JSONObject data = new JSONObject().put("yconfig", new JSONObject()
                .put("changeIndex", "1").put("features", new JSONObject().put("vsdk-android", new JSONObject()
                        .put("enable_cast", true)
                        .put("w3s_service_url", "wss://localhost/sync/")
                        .put("ntp_server_list", "{\"ntp_server_list\":[\"localhost\"]}"))));
        NewsStandInServer server = NewsStandInServer.start(0, data);
        UnifiedPlayerSdk sdk = UnifiedPlayerSdk.Companion.getInstance();
        PlayerConfig player = PlayerConfig.DEFAULT;
        String w3s = player.getW3ServerUrl();
        KronosClock ntpClock = player.getNtpClock();
        String w3sBefore = sdk.featureManager.getW3sServiceUrl();
        List<String> ntpBefore = sdk.featureManager.getNtpServerList();
        try {
            // the config server's answer is in (the app's config set-up fetches it) before the SDK starts again
            askConfigUntil(() -> "wss://localhost/sync/".equals(sdk.featureManager.getW3sServiceUrl()));
            RuntimeConfigProvider.Companion.getInstance().setYCrashManagerEnabled(true); // the app turns crash reports on
            set(UnifiedPlayerSdk.class, sdk, "isInitialized", false);
            set(UnifiedPlayerSdk.class, sdk, "castInitialized", false);
            set(YVideoSdk.class, YVideoSdk.getInstance(), "isInitialized", false);
            set(CastManager.class, CastManager.Companion.getCastManagerInstance(), "context", null);
            OMSDKInitializer.Companion.getINSTANCE().setWasOneTimeInitializationInvoked(false);
            PlayerRepository.INSTANCE.setPlayerConfigFactory(null);
            player.setNtpClock(null);
            player.setYCrashManagerEnabled(false);
            SapiMediaItemProviderConfig.getInstance().setOm(-1);

            Application app = RuntimeEnvironment.getApplication();
            CountDownLatch setUp = new CountDownLatch(1);
            YVideoSdk.getInstance().init(app, app.getString(R.string.yvideosdk_site_id),
                    app.getResources().getInteger(R.integer.yvideosdk_yvap_id), app.getString(R.string.yvideosdk_dev_type),
                    null, setUp::countDown);
            sdk.featureManager.playServicesAvailable = true; // the device has Play services
            for (int i = 0; i < 1000 && setUp.getCount() > 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals(0, setUp.getCount());

            assertTrue(player.isYCrashManagerEnabled());
            assertTrue(OMSDKInitializer.Companion.getWasOneTimeInitializationInvoked());
            assertEquals(OMSDKInitializer.Companion.getINSTANCE().getOMStatus(), SapiMediaItemProviderConfig.getInstance().getOm());
            assertTrue(PlayerRepository.INSTANCE.playerConfigFactory instanceof UnifiedPlayerSdk.OathAnalyticsPlayerConfigFactory);
            assertNotNull(player.getNtpClock());
            assertEquals("wss://localhost/sync/", player.getW3ServerUrl());
            assertTrue(CastManager.Companion.getCastManagerInstance().isInitialized());
        } finally {
            // what other classes must not inherit: cast on, crash reports on, the test's sync server
            sdk.featureManager.playServicesAvailable = false;
            set(UnifiedPlayerSdk.class, sdk, "castInitialized", false);
            set(CastManager.class, CastManager.Companion.getCastManagerInstance(), "context", null);
            RuntimeConfigProvider.Companion.getInstance().setYCrashManagerEnabled(null);
            player.setYCrashManagerEnabled(false);
            player.setW3ServerUrl(w3s);
            player.setNtpClock(ntpClock);
            // the config server answers the video SDK's values as they were, and the config manager takes them
            synchronized (data) {
                data.put("yconfig", new JSONObject().put("changeIndex", "2").put("features", new JSONObject().put(
                        "vsdk-android", new JSONObject().put("enable_cast", false).put("w3s_service_url", w3sBefore)
                                .put("ntp_server_list", new JSONObject().put("ntp_server_list", new JSONArray(ntpBefore)).toString()))));
            }
            askConfigUntil(() -> ntpBefore.equals(sdk.featureManager.getNtpServerList()));
            server.stop();
        }
    }
}
