/*
 * Exercises the push-request layer in three ways: AssociateRequest.Builder's single-user rule,
 * parsing in Subscription.fromJSONArray, and a full sequence through the FCM injection module
 * against a local NewsStandInServer. That sequence registers, refreshes the token, associates,
 * subscribes, unsubscribes and reads back. Each asynchronous module call goes through run(), which
 * hands the call a CountDownLatch, idles the main looper until the callback counts it down, and
 * asserts that it did. Every callback appends to one shared results list, so the order of the
 * run() calls fixes the index at which each outcome lands.
 */
package com.quatador.mobile.shadowfax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Looper;

import com.quatador.mobile.shadowfax.fcm.ShadowfaxFCM;
import com.quatador.mobile.shadowfax.fcm.ShadowfaxFCMNotificationInjectionModule;
import com.yahoo.mobile.client.android.newsabu.activity.ServerScreenTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.NewsStandInServer;

@RunWith(RobolectricTestRunner.class)
public class ShadowfaxRequestsTest {

    @Test
    public void associateRequestTakesTheUserOnlyOnce() throws Exception {
        // The auth-style setter already records a user on the builder, so any later user setter on
        // the same builder is expected to throw.
        AssociateRequest.Builder builder = new AssociateRequest.Builder()
                .setAccessTokenAndACookiesForAuth("news", "token", Collections.emptyList(), "add");
        try {
            builder.setUserInformationWithoutAuth("email", "a@b.example", "add");
            fail("a second user must be refused");
        } catch (UserInformationAlreadySetException expected) {
            // the first user stays
        }
        // build() is called after the refused setter to show the builder is still usable with its
        // first user; if it threw here, the test would fail.
        builder.build();
    }

    @Test
    public void subscriptionsSkipEntriesWithoutATag() throws Exception {
        // The second entry has attributes but no tag, so it is dropped. Two subscriptions remain,
        // in input order.
        List<Subscription> subscriptions = Subscription.fromJSONArray(new JSONArray(
                "[{\"tag\":\"breaking\"},{\"attributes\":{}},{\"tag\":\"sports\",\"attributes\":{\"lang\":\"en\"}}]"));
        assertEquals(2, subscriptions.size());
        assertEquals("breaking", subscriptions.get(0).getTag());
        // The breaking entry has no attributes key, and getAttributes gives null for it rather
        // than an empty object.
        assertNull(subscriptions.get(0).getAttributes());
        assertEquals("en", subscriptions.get(1).getAttributes().getString("lang"));
    }

    /** The app's injection module registers the device, associates a user and manages the user's topics on the backend. */
    @Test
    public void moduleRegistersAssociatesAndSubscribes() throws Exception {
        // Port 0 lets the server pick a free port, which getPort reads back for pointLibrariesAt.
        // The empty JSONObject is the server's data.
        NewsStandInServer server = NewsStandInServer.start(0, new JSONObject());
        try {
            Application app = RuntimeEnvironment.getApplication();
            // sInstance is a private static field, so reflection is used to clear it before
            // getInstance builds the module's owner.
            Field instance = ShadowfaxFCM.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null); // the singleton keeps the first test's Application
            ServerScreenTestBase.pointLibrariesAt(app, server.getPort());
            ShadowfaxFCMNotificationInjectionModule module = ShadowfaxFCM.getInstance(app)
                    .createNotificationInjectionModule("push-token-1", ShadowfaxEnvironment.ENDPOINT_TYPE_PROD);

            List<Object> results = new ArrayList<>();
            // register has to complete first, because the next assertion reads the registration id
            // the manager stored for the module's endpoint.
            run(results, latch -> module.register(new RegisterRequest.Builder().build(), callback(results, latch)));
            assertNotNull(ShadowfaxFCM.getInstance(app).getShadowfaxFCMNotificationManager().getRegistrationId(module.getEndpoint()));
            // new tokens from the platform, each re-registering the device
            module.injectPushToken("push-token-2");
            // The token injections are not awaited. The calls that follow still have to come back
            // ok.
            module.injectPushToken("push-token-3");
            AssociateRequest associate = new AssociateRequest.Builder()
                    .setUserInformationWithoutAuth("email", "a@b.example", "add").build();
            SubscribeRequest subscribe = new SubscribeRequest.Builder().setUserInformationWithoutAuth("email", "a@b.example")
                    .addSubscribeTag("breaking", null).addSubscribeTag("sports", null).build();
            SubscribeRequest unsubscribe = new SubscribeRequest.Builder()
                    .setUserInformationWithoutAuth("email", "a@b.example").addUnsubscribeTag("sports").build();
            // Each of the four plain-callback calls adds either "ok" or "code: msg", filling
            // results 0 to 3. The association list lands at index 4 and the subscription list at
            // index 5.
            run(results, latch -> module.associate(associate, callback(results, latch)));
            run(results, latch -> module.manageSubscriptions(subscribe, callback(results, latch)));
            // After subscribing to breaking and sports and then unsubscribing from sports, only
            // breaking should come back at index 5.
            run(results, latch -> module.manageSubscriptions(unsubscribe, callback(results, latch)));
            run(results, latch -> module.getAssociations(new IRequestCallback.GetAssociationCallback() {
                @Override public void onSuccess(List<? extends Association> result) { results.add(result); latch.countDown(); }
                @Override public void onError(int code, String msg) { results.add(code + msg); latch.countDown(); }
            }));
            run(results, latch -> module.getSubscriptions(new GetSubscriptionRequest(null, true, false, "email", "a@b.example"),
                    new IRequestCallback.IGetSubscriptionCallback() {
                @Override public void onSuccess(List<Subscription> result) { results.add(result); latch.countDown(); }
                @Override public void onError(int code, String msg) { results.add(code + msg); latch.countDown(); }
            }));
            // subList(0, 4).toString() prints List's bracketed, comma-separated form, so any error
            // string standing in place of ok appears in the failure message.
            assertEquals("[ok, ok, ok, ok]", results.subList(0, 4).toString());
            List<?> associations = (List<?>) results.get(4);
            assertEquals(1, associations.size());
            assertEquals("a@b.example", ((Association) associations.get(0)).getValue());
            List<?> subscriptions = (List<?>) results.get(5);
            assertEquals(1, subscriptions.size());
            assertEquals("breaking", ((Subscription) subscriptions.get(0)).getTag());
        } finally {
            server.stop();
        }
    }

    /**
     * Letting run() create the latch before the call starts guarantees the callback always has a
     * latch to count down, even if it fires at once.
     */
    private interface Call {
        void start(CountDownLatch latch);
    }

    /**
     * Both branches count down once, so run() returns on success and on error alike. The error
     * text is kept so that the later assertions print it.
     */
    private static IRequestCallback callback(List<Object> results, CountDownLatch latch) {
        return new IRequestCallback() {
            @Override public void onSuccess() { results.add("ok"); latch.countDown(); }
            @Override public void onError(int code, String msg) { results.add(code + ": " + msg); latch.countDown(); }
        };
    }

    /** Starts the call and waits for its callback, running the main looper meanwhile. */
    private static void run(List<Object> results, Call call) throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        call.start(latch);
        // Runs up to 200 rounds of a 25 ms wait followed by a looper idle (about five seconds),
        // and leaves early as soon as await returns true.
        for (int i = 0; i < 200 && !latch.await(25, TimeUnit.MILLISECONDS); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The collected results are the assertion message, so a callback that never arrived shows
        // what had come back so far.
        assertEquals(results.toString(), 0, latch.getCount());
    }
}
