/*
 * Wires a ComscoreExtent between a player from the started SDK and a StreamingAnalytics instance,
 * then feeds telemetry straight into the player with logEvent. The extent is not kept, and its
 * constructor is the only link made here, so it must attach itself to the player for anything to
 * be recorded. Idling the main looper after the five events lets any delivery posted there finish
 * before the notifications are read.
 */
package com.dratemex.mobile.client.android.comscore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.comscore.streaming.StreamingAnalytics;
import com.dratemex.mobile.client.android.analytics.events.player.PauseRequestedEvent;
import com.dratemex.mobile.client.android.analytics.events.player.PlayingEvent;
import com.dratemex.mobile.client.android.analytics.events.player.VideoCompletedEvent;
import com.dratemex.mobile.client.android.analytics.events.player.VideoStartedEvent;
import com.dratemex.mobile.client.android.player.VDMSPlayer;
import com.dratemex.mobile.client.android.player.ui.PlayerRepository;
import com.dratemex.mobile.client.android.player.ui.PlayerView;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItem;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItemIdentifier;
import com.yahoo.mobile.client.android.yvideosdk.YVideoSdkStartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * comScore measurement follows a player's telemetry: the content's metadata and play at start, pause,
 * play only when resuming after a pause, end at completion.
 */
@RunWith(RobolectricTestRunner.class)
public class ComscoreExtentTest {

    @Test
    public void playerTelemetryIsReportedToComscore() throws Exception {
        YVideoSdkStartTest.startSdk();
        PlayerView view = new PlayerView(Robolectric.buildActivity(Activity.class).setup().get());
        // Registering the view, here with an empty item list, is what gives it the player read on
        // the next line.
        PlayerRepository.INSTANCE.register(view, null, Collections.emptyList());
        VDMSPlayer player = view.getPlayer();
        StreamingAnalytics analytics = new StreamingAnalytics();
        // Collects whatever the extent reports through its warning callback; the test expects
        // none.
        List<Throwable> warnings = new ArrayList<>();
        new ComscoreExtent(player, analytics, warnings::add);
        SapiMediaItem item = new SapiMediaItem();
        item.setMediaItemIdentifier(SapiMediaItemIdentifier.builder().id("v1").build());

        // Five events give five notifications: the start gives metadata and play, the first
        // PlayingEvent adds nothing since no pause came before it, the pause gives pause, the next
        // PlayingEvent resumes with play, and completion gives end.
        player.logEvent(new VideoStartedEvent(item, null, 42000, 0, 0, 0, 0, "normal"));
        player.logEvent(new PlayingEvent(item, null));
        player.logEvent(new PauseRequestedEvent(item, null, 1000));
        player.logEvent(new PlayingEvent(item, null));
        player.logEvent(new VideoCompletedEvent(item, null, 42000));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("metadata", "play", "pause", "play", "end"), analytics.getNotifications());
        // The content id label carries the identifier id set on the item above.
        assertEquals("v1", analytics.getMetadata().getCustomLabels().get("ns_st_ci"));
        assertTrue(warnings.isEmpty());
    }
}
