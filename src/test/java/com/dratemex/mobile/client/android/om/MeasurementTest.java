package com.dratemex.mobile.client.android.om;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dratemex.mobile.client.android.mediaitemprovider.base.DefaultMediaItem;
import com.dratemex.mobile.client.android.om.clientsideom.ClientSideAdSessionWrapperFactory;
import com.dratemex.mobile.client.android.player.VDMSPlayer;
import com.dratemex.mobile.client.android.player.ui.PlayerRepository;
import com.dratemex.mobile.client.android.player.ui.PlayerView;
import com.dratemex.mobile.client.android.unifiedplayer.OMSDKInitializer;
import com.yahoo.mobile.client.android.OathVideoAnalytics;
import com.yahoo.mobile.client.android.yvideosdk.YVideoSdkStartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Set;

/** A player that the app shows in a view is set up by the started SDK for measurement: Oath video analytics and,
 *  with the OM SDK active, the server-side and client-side OM ad session factories listen to its telemetry. */
@RunWith(RobolectricTestRunner.class)
public class MeasurementTest {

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
        assertTrue(OMSDKInitializer.Companion.isOMSDKActive());
        PlayerView view = new PlayerView(Robolectric.buildActivity(Activity.class).setup().get());

        PlayerRepository.INSTANCE.register(view, null,
                Collections.singletonList(new DefaultMediaItem("http://localhost/video.m3u8", "vod")));
        VDMSPlayer player = view.getPlayer();

        Set<?> listeners = player.getTelemetryListeners();
        assertTrue(has(listeners, OathVideoAnalytics.class));
        assertTrue(has(listeners, AdSessionWrapperFactory.WrapperTelemetryListener.class));
        assertTrue(has(listeners, ClientSideAdSessionWrapperFactory.LocalTelemetryListener.class));
    }
}
