/*
 * Checks two things the started SDK sets up for open measurement: the telemetry listeners a shown
 * player gets, and how WhiteListChecker judges script hosts. The first test registers a view with
 * one media item and looks for listener types in the player's set. The second swaps in a config
 * snapshot and an allow-list, checks three hosts, and puts both back.
 */
package com.dratemex.mobile.client.android.om;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.dratemex.mobile.client.android.mediaitemprovider.base.DefaultMediaItem;
import com.dratemex.mobile.client.android.om.clientsideom.ClientSideAdSessionWrapperFactory;
import com.dratemex.mobile.client.android.player.VDMSPlayer;
import com.dratemex.mobile.client.android.player.ui.PlayerRepository;
import com.dratemex.mobile.client.android.player.ui.PlayerView;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.config.SapiMediaItemProviderConfig;
import com.dratemex.mobile.client.android.unifiedplayer.OMSDKInitializer;
import com.dratemex.mobile.client.android.videoconfig.config.FeatureManager;
import com.yahoo.android.yconfig.ConfigManager;
import com.yahoo.android.yconfig.internal.ConfigManagerImpl;
import com.yahoo.android.yconfig.internal.ExperimentsDataStore;
import com.yahoo.android.yconfig.internal.PropertyKey;
import com.yahoo.mobile.client.android.OathVideoAnalytics;
import com.yahoo.mobile.client.android.yvideosdk.YVideoSdkStartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/** A player that the app shows in a view is set up by the started SDK for measurement: Oath video analytics and,
 *  with the OM SDK active, the server-side and client-side OM ad session factories listen to its telemetry. */
@RunWith(RobolectricTestRunner.class)
public class MeasurementTest {

    /**
     * Matches by isInstance, so a subclass of the asked type also counts; an empty set gives
     * false.
     */
    private static boolean has(Set<?> listeners, Class<?> type) {
        for (Object listener : listeners) {
            if (type.isInstance(listener)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aShownPlayerGetsAnalyticsAndOpenMeasurement() throws Exception {
        YVideoSdkStartTest.startSdk();
        // A precondition: the two OM listener checks below are only expected with the OM SDK
        // active after start.
        assertTrue(OMSDKInitializer.Companion.isOMSDKActive());
        PlayerView view = new PlayerView(Robolectric.buildActivity(Activity.class).setup().get());

        // Registering with an item is what gives the view a player whose listener set is read
        // below.
        PlayerRepository.INSTANCE.register(view, null,
                Collections.singletonList(new DefaultMediaItem("http://localhost/video.m3u8", "vod")));
        VDMSPlayer player = view.getPlayer();

        Set<?> listeners = player.getTelemetryListeners();
        assertTrue(has(listeners, OathVideoAnalytics.class));
        assertTrue(has(listeners, AdSessionWrapperFactory.WrapperTelemetryListener.class));
        assertTrue(has(listeners, ClientSideAdSessionWrapperFactory.LocalTelemetryListener.class));
    }

    /** With the allow-list enforced by the config, a verification script's host passes when it is a listed domain or
     *  a subdomain of one, not when it is another domain whose name merely contains the entry. */
    @Test
    public void theAllowListTakesListedDomainsAndTheirSubdomainsOnly() throws Exception {
        YVideoSdkStartTest.startSdk();
        Application app = RuntimeEnvironment.getApplication();
        ConfigManagerImpl config = (ConfigManagerImpl) ConfigManager.getInstance(app);
        // The current snapshot and allow-list are saved first, so the finally block can restore
        // them even when an assertion fails; both are held by objects reached through getInstance.
        ExperimentsDataStore latest = config.snapShots.getLatestSnapshot();
        FeatureManager features = SapiMediaItemProviderConfig.getInstance().getFeatureManager();
        List<String> whiteList = features.getParsedWhitelist();
        HashMap<PropertyKey, Object> values = new HashMap<>();
        // The flag is keyed by the app's package name, so the snapshot the checker reads has
        // enforcement turned on.
        values.put(new PropertyKey(app.getPackageName(), "enforce_omsdk_whitelist"), true);
        config.snapShots.setLatestSnapshot(new ExperimentsDataStore(values, new HashMap<>(), ""));
        // With one entry, the host itself and any host ending in a dot plus the entry are expected
        // to pass.
        features.setParsedWhitelist(Collections.singletonList("ads.com"));
        try {
            WhiteListChecker checker = WhiteListChecker.getINSTANCE();
            assertTrue(checker.isInWhiteList(new URL("https://ads.com/omid.js")));
            assertTrue(checker.isInWhiteList(new URL("https://js.ads.com/omid.js")));
            // This host ends with the entry's letters but not after a dot, so it must be rejected.
            assertFalse(checker.isInWhiteList(new URL("https://moatads.com/omid.js")));
        } finally {
            config.snapShots.setLatestSnapshot(latest);
            features.setParsedWhitelist(whiteList);
        }
    }
}
