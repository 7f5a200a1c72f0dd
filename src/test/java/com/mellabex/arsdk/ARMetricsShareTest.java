/*
 * Checks that ShareReceiver turns a share chooser result into an arShareContent event through the
 * ARMetrics singleton. setUp installs a recording adapter and a subscriber for that event type,
 * and tearDown removes both, because the singleton outlives each test. The adapter's deprecated
 * overload throws, so any event routed through it fails the test, and the other overload asserts
 * that userInteraction is true for each event.
 */
package com.mellabex.arsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.mellabex.arsdk.api.metrics.AREventType;
import com.mellabex.arsdk.api.metrics.ARMetrics;
import com.mellabex.arsdk.api.metrics.ARMetricsAdapter;
import com.mellabex.arsdk.ui.ShareReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ARMetricsShareTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<AREventType> adapterEvents = new ArrayList<>();
    private final List<Map<String, ?>> adapterParams = new ArrayList<>();
    private final List<AREventType> subscriberEvents = new ArrayList<>();

    @Before
    public void setUp() {
        ARMetrics.INSTANCE.setAdapter(new ARMetricsAdapter() {
            @Override
            public void logEvent(AREventType eventType, boolean userInteraction, String objUID, Map<String, ?> extraParams) {
                assertTrue(userInteraction);
                adapterEvents.add(eventType);
                adapterParams.add(extraParams);
            }

            @Override
            public void logEvent(AREventType eventType, String objUID, Map<String, ?> extraParams) {
                throw new AssertionError("deprecated overload");
            }
        });
        // The handler is a Kotlin function type, so from Java it has to return Unit.INSTANCE.
        ARMetrics.INSTANCE.subscribe(this, AREventType.arShareContent, (type, uid, params) -> {
            subscriberEvents.add(type);
            return Unit.INSTANCE;
        });
    }

    @After
    public void tearDown() {
        ARMetrics.INSTANCE.unsubscribe(this, null);
        ARMetrics.INSTANCE.setAdapter(null);
    }

    /**
     * Builds a chooser result naming a target component and a share type; callers add EXTRA_TEXT
     * themselves.
     */
    private Intent chosen(String shareType) {
        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName("com.example.mail", "com.example.mail.Compose"));
        intent.putExtra("share_type", shareType);
        return intent;
    }

    @Test
    public void shareReceiverLogsTheChosenTarget() {
        Intent intent = chosen("url");
        intent.putExtra(Intent.EXTRA_TEXT, "https://ar.example/exp/1");
        new ShareReceiver().onReceive(context, intent);

        assertEquals(List.of(AREventType.arShareContent), adapterEvents);
        assertEquals(List.of(AREventType.arShareContent), subscriberEvents);
        Map<String, ?> params = adapterParams.get(0);
        // share_target holds the component's class name, not its package.
        assertEquals("com.example.mail.Compose", params.get("share_target"));
        assertEquals("url", params.get("share_type"));
        assertEquals("https://ar.example/exp/1", params.get("share_url"));
    }

    @Test
    public void onlyUrlSharesCarryTheUrlAndOnlyChooserResultsAreLogged() {
        Intent image = chosen("image");
        image.putExtra(Intent.EXTRA_TEXT, "ignored");
        new ShareReceiver().onReceive(context, image);
        // Only a url share copies EXTRA_TEXT into share_url; for an image the text is dropped.
        assertFalse(adapterParams.get(0).containsKey("share_url"));

        Intent noTarget = new Intent().putExtra("share_type", "video");
        new ShareReceiver().onReceive(context, noTarget);
        // Without EXTRA_CHOSEN_COMPONENT nothing reaches the adapter, so the count stays at the
        // one image event.
        assertEquals(1, adapterEvents.size());
    }

    @Test
    public void unsubscribedHandlersGetNoEvents() {
        ARMetrics.INSTANCE.unsubscribe(this, AREventType.arShareContent);
        new ShareReceiver().onReceive(context, chosen("image"));
        // Unsubscribing for this event type silences only the subscriber; the adapter still logs
        // the share.
        assertEquals(1, adapterEvents.size());
        assertTrue(subscriberEvents.isEmpty());
    }
}
