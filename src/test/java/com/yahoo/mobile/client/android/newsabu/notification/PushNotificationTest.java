/*
 * Robolectric tests of push handling. They cover topic subscription at start-up and from settings,
 * and a received RemoteMessage turned into a system notification whose tap opens the story. Before
 * each test, restartPush() clears the push singletons by reflection and starts them again.
 * ManualModeFCMService then delivers a token, and the test waits until notifications are ready.
 * After each test the push is restarted again without a token. await() moves the main looper's
 * clock while it polls, because the start-up work waits on that looper.
 */
package com.yahoo.mobile.client.android.newsabu.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.quatador.mobile.shadowfax.Subscription;
import com.quatador.mobile.shadowfax.fcm.ShadowfaxFCM;
import com.yahoo.mobile.client.android.newsabu.activity.MainControlActivity;
import com.yahoo.mobile.client.android.newsabu.activity.ServerScreenTestBase;
import com.yahoo.mobile.client.android.newsabu.fragment.ContentControlFragment;
import com.yahoo.mobile.common.util.NewsCategoryManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Push: the messaging start-up against the push stand-in, a received push as a system notification, topics. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest extends ServerScreenTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        // Looks up a field declared on the given type itself, not an inherited one. A null target
        // sets a static field.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Runs the main looper and its clock (registration waits 300 ms) until the condition holds, at most 5 s. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Each round sleeps 10 ms of real time and runs 50 ms of main looper time. The looper
        // clock therefore passes the registration wait after about six rounds. The final assert
        // fails the test if the condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The app's push start-up made anew (its singletons outlive each test's Application); it waits for a token. */
    private void restartPush() throws Exception {
        set(ShadowfaxFCM.class, null, "sInstance", null);
        // isRegistered is reset to false, while module and accountNamespace are reset to null.
        // These fields and the two instances cleared around them are all cleared before init(), so
        // init() builds new objects bound to the current Application.
        for (String name : new String[] {"module", "accountNamespace", "isRegistered"}) {
            set(MessagingSdkManager.class, null, name, name.equals("isRegistered") ? false : null);
        }
        set(MessageSubscribeManager.class, null, "sSubscribeManager", null);
        // init() must follow the resets. A set module is the sign that the start-up has run.
        MessageSubscribeManager.init(app, MessagingSdkManager.Environment.PRODUCTION, false);
        await(MessagingSdkManager.INSTANCE::isModuleSet);
    }

    /** The start-up against the stand-in: the FCM token arrives and the device registers. */
    @Before
    public void startPush() throws Exception {
        restartPush();
        // The token is delivered through the service, as the platform would deliver it. The wait
        // ends only when registration has made the subscribe manager ready.
        Robolectric.buildService(ManualModeFCMService.class).create().get().onNewToken("push-token-1");
        await(MessageSubscribeManager.getInstance()::isNotificationFunctionReady);
    }

    /** Later test classes find the push as the app's start leaves it here: no token, not ready. */
    @After
    public void endPush() throws Exception {
        // Runs the same reset and start as before each test, but delivers no token.
        restartPush();
    }

    private static List<String> subscribedTags() throws InterruptedException {
        List<String> tags = new ArrayList<>();
        // One-element arrays let the callbacks, which can only capture effectively final locals,
        // report back to this method.
        boolean[] done = {false};
        MessagingSdkManager.INSTANCE.getSubscriptions(list -> {
            for (Subscription s : list) {
                tags.add(s.getTag());
            }
            done[0] = true;
            // The success callback is a Kotlin function returning Unit, so the Java lambda must
            // return Unit.INSTANCE. The failure callback turns any error code and message into an
            // AssertionError.
            return kotlin.Unit.INSTANCE;
        }, (code, msg) -> {
            throw new AssertionError(code + " " + msg);
        });
        await(() -> done[0]);
        return tags;
    }

    @Test
    public void startUpSubscribesTheDefaultTopicsAndSettingsChangeThem() throws Exception {
        // A TreeSet sorts and de-duplicates the tags, so the check does not depend on the order
        // the server lists them in. Start-up leaves breaking, digest and headline subscribed.
        assertEquals("[aunewsapp_breaking, aunewsapp_digest, aunewsapp_headline]", new TreeSet<>(subscribedTags()).toString());
        MessageSubscribeManager manager = MessageSubscribeManager.getInstance();
        boolean[] sports = {false};
        // Turning digest off and subscribing to sports are both asynchronous. The wait needs the
        // sports callback's success and the cleared digest flag before listing again, and the new
        // list shows digest gone and sports added.
        manager.setDigestTopicSubscription(false);
        manager.subscribeTopic(java.util.Collections.singletonList(manager.getTopicById("aunewsapp_sports")), true,
                success -> sports[0] = success);
        await(() -> sports[0] && !manager.isDigestTopicSubscribed());
        assertEquals("[aunewsapp_breaking, aunewsapp_headline, aunewsapp_sports]", new TreeSet<>(subscribedTags()).toString());
    }

    @Test
    public void aReceivedPushIsNotifiedAndItsTapOpensTheArticle() throws Exception {
        // Title and description become the notification text. "action" is a JSON string naming the
        // topic, the story target and its deep link. rmeta carries a request id.
        RemoteMessage push = new RemoteMessage.Builder("news@fcm.googleapis.com").setMessageId("m1")
                .addData("title", "Harbour bridge reopens").addData("description", "Traffic flows again")
                .addData("action", "{\"topic_id\":\"aunewsapp_breaking\",\"type\":\"story\",\"target\":\"a-top-1\","
                        + "\"deeplink\":\"yaunews://story/bridge-reopens/a-top-1\"}")
                .addData("rmeta", "{\"rid\":\"r1\"}").build();
        Robolectric.buildService(ManualModeFCMService.class).create().get().onMessageReceived(push);
        List<Notification> shown = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Harbour bridge reopens", Shadows.shadowOf(shown.get(0)).getContentTitle().toString());

        // the app has run before: its categories are in the cache when the tap opens the news tab
        boolean[] cached = {false};
        // Fetching categories first fills the cache the news tab reads when the tap opens it.
        // cached turns true only when a non-null list comes back.
        NewsCategoryManager.getInstance(app).fetchCategories(true, (list, status) -> cached[0] = list != null);
        waitFor(() -> cached[0]);
        // The notification's content intent is a PendingIntent, and its saved intent is what a tap
        // would start, so launching that intent plays the tap.
        MainControlActivity activity = launch(Shadows.shadowOf(shown.get(0).contentIntent).getSavedIntent());
        waitFor(() -> page(activity) instanceof ContentControlFragment);
        ContentControlFragment pager = (ContentControlFragment) page(activity);
        // The pager's view and current page appear some time after the fragment does. Both are
        // waited for before the page's arguments are searched for the story id.
        waitFor(() -> pager.getView() != null && pager.getCurrentFragment() != null);
        assertTrue(pager.getCurrentFragment().getArguments().toString().contains("a-top-1"));
    }

    @Test
    public void aPushWhoseTopicDataHasANumberArgumentIsStillNotified() throws Exception {
        // This payload adds topic_data whose "args" holds an array with a number in it instead of
        // text. The push must still give exactly one notification with its title.
        RemoteMessage push = new RemoteMessage.Builder("news@fcm.googleapis.com").setMessageId("m2")
                .addData("title", "Typhoon signal 8 is up").addData("description", "Schools close today")
                .addData("action", "{\"topic_id\":\"aunewsapp_breaking\",\"type\":\"story\",\"target\":\"a-top-2\","
                        + "\"deeplink\":\"yaunews://story/typhoon-signal/a-top-2\"}")
                .addData("topic_data", "{\"template\":\"signal\",\"args\":{\"signal\":[8]}}")
                .addData("rmeta", "{\"rid\":\"r2\"}").build();
        Robolectric.buildService(ManualModeFCMService.class).create().get().onMessageReceived(push);
        List<Notification> shown = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Typhoon signal 8 is up", Shadows.shadowOf(shown.get(0)).getContentTitle().toString());
    }
}
