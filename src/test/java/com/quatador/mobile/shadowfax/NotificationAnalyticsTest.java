/*
 * Checks that a data-only FCM message handed to ManualModeFCMService comes out of the analytics
 * layer as exactly one shfx_notification_received event. A capturing EventForwarder is added to
 * the YSNSnoopy singleton's forwarders for the test's duration. The service is built under
 * Robolectric and given the message, and the main looper is drained until the event shows up. The
 * assertions then match the fields of the rmeta JSON against the event's params.
 */
package com.quatador.mobile.shadowfax;

import static org.junit.Assert.assertEquals;

import com.google.firebase.messaging.RemoteMessage;
import com.quatador.mobile.analytics.EventForwarder;
import com.quatador.mobile.analytics.YSNSnoopy;
import com.yahoo.mobile.client.android.newsabu.notification.ManualModeFCMService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class NotificationAnalyticsTest {

    /** A push the app's FCM service receives is logged as shfx_notification_received with its Rivendell metadata,
     *  through the notification EventLogger into the app's analytics. */
    @Test
    public void receivedPushIsLoggedWithItsMetaData() throws Exception {
        // A copy-on-write list allows adds and reads at the same time, so an event delivered off
        // the test thread cannot race the polling loop's isEmpty check.
        List<Map<String, Object>> received = new CopyOnWriteArrayList<>();
        EventForwarder capture = new EventForwarder() {
            @Override
            public void forwardEvent(String name, YSNSnoopy.YSNEventType type, Map<String, Object> params,
                                     List<Map<String, String>> linkedViews) {
                // Only this event name is kept, and any other events logged during the test are
                // dropped, so the size check counts this push alone.
                if (name.equals("shfx_notification_received")) {
                    received.add(params);
                }
            }

            @Override public void setGlobalParameter(String key, Object value) { }

            @Override public void removeGlobalParameter(String key) { }
        };
        // forwarders is shared state on a process-wide singleton, so the finally block must remove
        // the capture. Otherwise later tests would keep feeding this list.
        YSNSnoopy.getInstance().forwarders.add(capture);
        try {
            RemoteMessage message = new RemoteMessage.Builder("news@fcm.googleapis.com").setMessageId("m1")
                    .addData("rmeta", "{\"rid\":\"r1\",\"mType\":\"breaking\",\"mTopic\":\"news\"}").build();
            Robolectric.buildService(ManualModeFCMService.class).create().get().onMessageReceived(message);
            // Polls at most 100 times, idling the main looper and sleeping 20 ms each round (about
            // two seconds in all), and stops as soon as one event arrives.
            for (int i = 0; i < 100 && received.isEmpty(); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            assertEquals(1, received.size());
            assertEquals("r1", received.get(0).get("msg_id"));
            assertEquals("breaking", received.get(0).get("msg_type"));
            assertEquals("news", received.get(0).get("msg_topic"));
            // rmeta carries no format field, so the expected "text" comes from the logging path
            // itself rather than from the payload.
            assertEquals("text", received.get(0).get("msg_format"));
        } finally {
            YSNSnoopy.getInstance().forwarders.remove(capture);
        }
    }
}
