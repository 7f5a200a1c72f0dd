package com.yahoo.mobile.client.android.yvideosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dratemex.mobile.client.android.player.PlayerConfig;
import com.lyft.kronos.KronosClock;
import com.dratemex.mobile.client.android.player.ui.PlayerRepository;
import com.dratemex.mobile.client.android.player.ui.cast.CastManager;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.config.SapiMediaItemProviderConfig;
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

    private static void set(Class<?> type, Object owner, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }
}
