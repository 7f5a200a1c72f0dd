/*
 * Checks how FlurryFCMNotification routes FCM messages and push tokens, and how FlurryMessaging
 * recognizes marketing pushes. A message whose data matches a registered filter goes to that
 * filter's listener only. Other messages go to the listeners added under a tag, which here record
 * tokens and the "k" data value into one list. Filters and listeners are removed by the id
 * returned or the tag given at registration.
 */
package com.flurry.android.marketing.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.flurry.android.marketing.messaging.FlurryMessaging;
import com.flurry.android.marketing.messaging.notification.FlurryMessage;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlurryFCMNotificationTest {

    /**
     * Records token refreshes and received messages in arrival order; the other callbacks are
     * ignored.
     */
    private static class Recorder implements FlurryNotificationListener<RemoteMessage> {
        final List<String> seen = new ArrayList<>();

        @Override
        public void onTokenRefresh(String pushToken) {
            seen.add("token:" + pushToken);
        }

        @Override
        public void onNotificationReceived(RemoteMessage message) {
            seen.add("msg:" + message.getData().get("k"));
        }

        @Override
        public void onAppNotificationPermissionStatusChange(boolean enabled) {
        }

        @Override
        public void onIntegrationTypeUpdate(boolean isAutomatedIntegration) {
        }

        @Override
        public void onUnhandledNotification(RemoteMessage message) {
        }
    }

    @Test
    public void messagesGoToTheMatchingFilterElseToTheListeners() {
        FlurryFCMNotification fcm = FlurryFCMNotification.getInstance();
        Recorder recorder = new Recorder();
        fcm.addNotificationListener("tag", recorder);
        List<String> filtered = new ArrayList<>();
        // The filter reads the "meta" data value as JSON, follows it to its "type" field and
        // matches when that equals "breaking".
        String id = fcm.addNotificationFilter(new FlurryNotificationFilter.Builder<RemoteMessage>()
                .withNextPath("meta").withNextPath("type").withEqual("breaking")
                .withListener(m -> filtered.add(m.getData().get("k"))).build());

        // Message a matches the filter; b has another type and c's meta is not JSON, so both fall
        // through to the listener instead of being dropped.
        fcm.notificationReceived(new RemoteMessage.Builder("to").addData("k", "a")
                .addData("meta", "{\"type\":\"breaking\"}").build());
        fcm.notificationReceived(new RemoteMessage.Builder("to").addData("k", "b")
                .addData("meta", "{\"type\":\"sports\"}").build());
        fcm.notificationReceived(new RemoteMessage.Builder("to").addData("k", "c")
                .addData("meta", "not json").build());
        fcm.tokenRefreshed("t1");
        // The repeated refresh with the same token is not passed on again, so the listener records
        // token:t1 only once.
        fcm.tokenRefreshed("t1");

        assertEquals(List.of("a"), filtered);
        assertEquals(List.of("msg:b", "msg:c", "token:t1"), recorder.seen);
        assertEquals("t1", fcm.getPushToken());

        // After both removals a matching message reaches no one, so neither list grows.
        fcm.removeNotificationFilter(id);
        fcm.removeNotificationListener("tag");
        fcm.notificationReceived(new RemoteMessage.Builder("to").addData("k", "a")
                .addData("meta", "{\"type\":\"breaking\"}").build());
        assertEquals(1, filtered.size());
        assertEquals(3, recorder.seen.size());
    }

    @Test
    public void onlyMarkedPushesWithTextAreMarketingMessages() {
        // Lacks KEY_ID, so isFlurryMessage is false and the conversion yields null.
        RemoteMessage plain = new RemoteMessage.Builder("to").addData("fl.push.title", "T").build();
        // Carries KEY_ID but no title, so the conversion still yields null.
        RemoteMessage empty = new RemoteMessage.Builder("to").addData(FlurryMessaging.KEY_ID, "9").build();
        RemoteMessage full = new RemoteMessage.Builder("to").addData(FlurryMessaging.KEY_ID, "9")
                .addData(FlurryMessaging.KEY_TITLE, "Title").build();

        assertEquals(false, FlurryMessaging.isFlurryMessage(plain));
        assertNull(FlurryMessaging.convertFcmMessageToFlurryMessage(plain));
        assertNull(FlurryMessaging.convertFcmMessageToFlurryMessage(empty));
        FlurryMessage message = FlurryMessaging.convertFcmMessageToFlurryMessage(full);
        assertEquals("9", message.getId());
        assertEquals("Title", message.getTitle());
    }
}
