/*
 * Robolectric tests for MboxTabHostFragment that run it against a NewsStandInServer loaded with a
 * JSON message list and check what the screen shows and what the host app receives. Each test
 * first calls startServer, then show, which builds a fresh AppCompatActivity and adds the
 * fragment. It then waits on the main looper with waitFor or shownList until rows or the error
 * view appear. Finally it drives taps, local broadcasts or tab selection and asserts on views,
 * listeners, started activities or the server's stored messages. The @After method uses the server
 * and screen fields, so every test must set both.
 */
package com.yahoo.mobile.client.android.mbox;

import static com.yahoo.mobile.client.share.android.ads.AdFetchAndViewTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.yahoo.mobile.client.android.mbox.fragement.MboxTabHostFragment;
import com.yahoo.mobile.client.android.mbox.model.MboxCategory;
import com.yahoo.mobile.client.android.mbox.model.MboxMessage;
import com.yahoo.mobile.client.android.mbox.model.MboxSpaceIdConfig;
import com.yahoo.mobile.client.android.mbox.model.MboxTabConfig;
import com.yahoo.mobile.client.android.mbox.model.MboxTabHostConfig;
import com.yahoo.mobile.client.android.mbox.model.MboxTabHostUiSpec;
import com.yahoo.mobile.client.android.mbox.model.MboxUserInfo;
import com.yahoo.mobile.client.android.mbox.tracking.MboxSpaceType;
import com.yahoo.mobile.client.android.mbox.util.BroadcastEvent;
import com.yahoo.platform.mobile.messaging.mbox.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import server.NewsStandInServer;

/** The message box lists the server's messages, hands taps to the host app and raises red dots. */
@RunWith(RobolectricTestRunner.class)
public class MboxTabHostFragmentTest {
    /**
     * Set by startServer and stopped after each test; its port is read back with getPort to build
     * every URL.
     */
    private NewsStandInServer server;

    /** The message-box stand-in with the messages given (of the news.app:breaking category). */
    private void startServer(JSONArray messages) throws Exception {
        // Passes port 0 and then asks the server which port it uses; the messages are nested under
        // mbox.messages in the server's JSON.
        server = NewsStandInServer.start(0, new JSONObject().put("mbox", new JSONObject().put("messages", messages)));
        // MboxEnvironment is a shared singleton, so each test must set the URL with the new port
        // before show creates the fragment.
        MboxEnvironment.getInstance().setServerUrl("http://localhost:" + server.getPort() + "/mbox");
    }

    /** The test's screen. */
    private ActivityController<AppCompatActivity> screen;

    /** The screen closes, as leaving it does: else its message box also answers a later test's new messages. */
    @After
    public void stopServer() {
        // The activity is run down through pause, stop and destroy before the server is stopped.
        screen.pause().stop().destroy();
        server.stop();
    }

    /** The user's messages as the server keeps them. */
    private String messages(String cookie) throws IOException {
        // Reads the server's copy directly, outside the fragment, for the same category the tabs
        // use and at most 5 messages.
        java.net.URLConnection c = new java.net.URL("http://localhost:" + server.getPort()
                + "/mbox/messages?categories=news.app:breaking&limit=5").openConnection();
        // The cookie selects the user; it matches the MboxUserInfo cookie, so the fragment's
        // status change shows up here.
        c.setRequestProperty("Cookie", cookie);
        // The body is kept as raw UTF-8 text, and callers search it for a substring instead of
        // parsing it.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * All tests build their tabs here, with app news.app and category breaking, which match the
     * appId and category that message() and the first test give their messages.
     */
    private static MboxTabConfig tab(String title) {
        return new MboxTabConfig.Builder().setTitle(title).setAppId("news.app")
                .addCategory(new MboxCategory("news.app", "breaking"))
                .setScreenName("mboxsdk_list").setParamOfScreenName("message_list1")
                .setEventName("messagelist_view").build();
    }

    /**
     * Polls up to 200 times, each time idling the paused main looper so posted UI updates run,
     * then sleeping 20 ms, for about 4 s plus idle time; if the condition holds on the third
     * check, two rounds run.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, so a timeout fails the test with this
        // message.
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /**
     * setup() runs the activity through create, start and resume; commitNow attaches the fragment
     * at once, and the idle runs whatever it posted.
     */
    private MboxTabHostFragment show(MboxTabHostConfig config) {
        // Stored in the field so teardown and screen.recreate() can reach the same controller.
        screen = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity activity = screen.get();
        MboxTabHostFragment fragment = MboxTabHostFragment.Companion.newInstance(config);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    @Test
    public void listsMessagesAndHandsTheirTapsToTheHostApp() throws Exception {
        long now = System.currentTimeMillis();
        // The second message has an empty id and no createdAt; the list is expected to keep only
        // m1.
        startServer(new JSONArray().put(new JSONObject().put("id", "m1").put("appId", "news.app").put("category", "breaking")
                .put("createdAt", now).put("data", new JSONObject().put("title", "Election results")
                        .put("description", "Live updates").put("oid", "42")))
                .put(new JSONObject().put("id", "").put("appId", "news.app").put("category", "breaking")
                        .put("data", new JSONObject().put("title", "invalid, no id"))));
        MboxTabHostConfig config = new MboxTabHostConfig.Builder()
                .setSpaceIdConfig(new MboxSpaceIdConfig.Builder().setSpaceId(MboxSpaceType.MessageList, 7L).build())
                .setUiSpec(new MboxTabHostUiSpec(false, 0))
                .setUserInfo(new MboxUserInfo("B=cookie"))
                .addTab(tab("News")).build();
        // The filter and click listener are set after the view exists but before any row is
        // tapped.
        MboxTabHostFragment fragment = show(config);
        List<MboxMessage> clicked = new CopyOnWriteArrayList<>();
        fragment.setMessageFilter(appId -> "news.app".equals(appId));
        fragment.setOnMessageClickListener(clicked::add);

        View root = fragment.requireView();
        // With a single tab the tab strip is expected to stay hidden.
        assertEquals(View.GONE, root.findViewById(R.id.sliding_tabs).getVisibility());
        // Waits for a laid-out child as well as a non-zero item count, because getChildAt(0) below
        // needs a bound row view.
        waitFor(() -> {
            RecyclerView list = root.findViewById(R.id.lvMessages);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0
                    && list.getChildCount() > 0;
        });
        RecyclerView list = root.findViewById(R.id.lvMessages);
        // the message without an id is dropped
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("Election results", ((TextView) row.findViewById(R.id.mbox_message_title)).getText().toString());
        assertEquals("Live updates", ((TextView) row.findViewById(R.id.mbox_message_desc)).getText().toString());
        // without a thumbnail the row shows the app's icon
        assertNotNull(((android.widget.ImageView) row.findViewById(R.id.mbox_message_icon)).getDrawable());

        row.findViewById(R.id.mbox_message_container).performClick();
        // Idles so that work posted by the click runs before the listener and the row's state are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicked.size());
        assertEquals("m1", clicked.get(0).getId());
        // The clicked message is expected to carry status 2, and its row container to be
        // activated.
        assertEquals(Integer.valueOf(2), clicked.get(0).getStatus());
        assertTrue(row.findViewById(R.id.mbox_message_container).isActivated());
        // the server keeps the user's status of the message
        for (int i = 0; i < 100 && !messages("B=cookie").contains("\"status\":2"); i++) {
            Thread.sleep(20);
        }
        assertTrue(messages("B=cookie").contains("\"status\":2"));
    }

    /** After a rotation the pages come back from saved state and still hand taps to the host app. */
    @Test
    public void tapsReachTheHostAppAfterTheScreenIsRecreated() throws Exception {
        // No listener is set before the recreate; it is set only on the instance that exists
        // afterwards.
        startServer(new JSONArray().put(message("m1", System.currentTimeMillis())));
        show(new MboxTabHostConfig.Builder()
                .setUserInfo(new MboxUserInfo("B=cookie")).addTab(tab("News")).build());
        // recreate() destroys the activity and builds a new one, and the fragment manager restores
        // the fragment, so the instance returned by show is no longer on screen.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Looks up the restored fragment by its container id, since the fragment manager re-adds
        // it there.
        MboxTabHostFragment fragment = (MboxTabHostFragment)
                screen.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        List<MboxMessage> clicked = new CopyOnWriteArrayList<>();
        fragment.setOnMessageClickListener(clicked::add);

        shownList(fragment).getChildAt(0).findViewById(R.id.mbox_message_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicked.size());
        assertEquals("m1", clicked.get(0).getId());
    }

    /** A news.app:breaking message. */
    private static JSONObject message(String id, long createdAt) throws Exception {
        // createdAt sets the message's age; data holds only a title built from the id.
        return new JSONObject().put("id", id).put("appId", "news.app").put("category", "breaking").put("createdAt", createdAt)
                .put("data", new JSONObject().put("title", "Message " + id));
    }

    /**
     * Waits for a laid-out row and returns the list read again from the fragment's current view.
     */
    private static RecyclerView shownList(MboxTabHostFragment fragment) throws Exception {
        waitFor(() -> {
            RecyclerView list = fragment.requireView().findViewById(R.id.lvMessages);
            return list != null && list.getAdapter() != null && list.getChildCount() > 0;
        });
        return fragment.requireView().findViewById(R.id.lvMessages);
    }

    @Test
    public void newMessagesForAListScrolledDownAreCountedInASnackbar() throws Exception {
        JSONArray messages = new JSONArray();
        // Thirty messages, each one minute older than the last: m0 is now and m29 is 29 minutes
        // old.
        for (int i = 0; i < 30; i++) {
            messages.put(message("m" + i, System.currentTimeMillis() - i * 60000L));
        }
        startServer(messages);
        MboxTabHostFragment fragment = show(new MboxTabHostConfig.Builder()
                .setUserInfo(new MboxUserInfo("B=cookie")).addTab(tab("News")).build());
        RecyclerView list = shownList(fragment);
        // Each poll scrolls another 2000 px and stops once the first visible position passes 20,
        // so the list is well away from the top.
        waitFor(() -> { // down through the pages
            list.scrollBy(0, 2000);
            return ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 20;
        });

        // three messages come in after the list was shown (and marked seen)
        for (int i = 0; i < 3; i++) {
            // These are added to the same JSONArray object given to startServer; their times are
            // 1000 + i ms ahead, which makes them newer than every earlier message.
            messages.put(message("n" + i, System.currentTimeMillis() + 1000 + i));
        }
        // Sends the new-message action on the app-local bus; idleFor then advances the looper
        // clock by 1 s so delayed posts run too.
        LocalBroadcastManager.getInstance(fragment.requireContext()).sendBroadcast(new Intent("mbox_event_new_message"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View decor = fragment.requireActivity().getWindow().getDecorView();
        // The decor view is searched rather than the fragment's view, so the snackbar text is
        // found wherever it is attached in the window.
        waitFor(() -> texts(decor).contains("3 new messages"));
    }

    @Test
    public void anotherAppsMessageOpensItsDeepLinkOnlyWhenThatAppIsInstalled() throws Exception {
        // another app's message in the app's breaking category
        startServer(new JSONArray().put(message("s1", System.currentTimeMillis()).put("appId", "com.example.shop")
                .put("category", "news.app:breaking")
                .put("data", new JSONObject().put("title", "Sale").put("deepLink", "shop://sale")
                        .put("universalLink", "https://shop.example/sale"))));
        MboxTabHostFragment fragment = show(new MboxTabHostConfig.Builder()
                .setUserInfo(new MboxUserInfo("B=cookie")).addTab(tab("News")).build());
        RecyclerView list = shownList(fragment);
        list.getChildAt(0).findViewById(R.id.mbox_message_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // While the shop package is not registered, the tap is expected to open the universal
        // link.
        assertEquals("https://shop.example/sale",
                shadowOf(fragment.requireActivity()).getNextStartedActivity().getDataString());

        // Registers an activity for the shop package with a MAIN/LAUNCHER intent filter, so the
        // package manager reports it as an installed app.
        ComponentName shop = new ComponentName("com.example.shop", "com.example.shop.Main");
        ShadowPackageManager packages = shadowOf(fragment.requireActivity().getPackageManager());
        packages.addActivityIfNotPresent(shop);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(shop, launcher);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the row's change animation
        // Uses the current holder for position 0 instead of the child view found earlier, and then
        // expects the deep link to be opened.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mbox_message_container).performClick();
        assertEquals("shop://sale", shadowOf(fragment.requireActivity()).getNextStartedActivity().getDataString());
    }

    @Test
    public void showsTheRedDotOnlyOnATabThatIsNotShown() throws Exception {
        // With no messages only the tabs matter; two tabs make the tab strip visible, and each
        // tab's custom view holds a red dot.
        startServer(new JSONArray());
        MboxTabHostConfig config = new MboxTabHostConfig.Builder()
                .setUserInfo(new MboxUserInfo("B=cookie"))
                .addTab(tab("News")).addTab(tab("Sports")).build();
        MboxTabHostFragment fragment = show(config);
        TabLayout tabs = fragment.requireView().findViewById(R.id.sliding_tabs);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        View dot0 = tabs.getTabAt(0).getCustomView().findViewById(R.id.mbox_nc_tab_reddot);
        View dot1 = tabs.getTabAt(1).getCustomView().findViewById(R.id.mbox_nc_tab_reddot);
        assertNotNull(dot1);

        // A dot is sent for both tabs: tab 0 is the shown tab, so its dot stays INVISIBLE, while
        // tab 1's dot becomes VISIBLE.
        new BroadcastEvent.ShowRedDot(0).send(fragment.requireContext());
        new BroadcastEvent.ShowRedDot(1).send(fragment.requireContext());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, dot0.getVisibility());
        assertEquals(View.VISIBLE, dot1.getVisibility());

        // selecting the tab clears its dot
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, dot1.getVisibility());
    }

    @Test
    public void showsTheErrorWhenTheFirstFetchFails() throws Exception {
        // The empty cookie gives the server no user, so the first fetch fails.
        startServer(new JSONArray());
        // the server knows no user without a cookie
        MboxTabHostConfig config = new MboxTabHostConfig.Builder()
                .setUserInfo(new MboxUserInfo("")).addTab(tab("News")).build();
        View root = show(config).requireView();
        waitFor(() -> {
            View error = root.findViewById(R.id.error_view);
            return error != null && error.getVisibility() == View.VISIBLE;
        });
        TextView text = root.findViewById(R.id.error_text);
        // The error text is also the assertion message, so a failure shows what the error view
        // said; the text is expected to contain the HTTP status 401.
        assertTrue(text.getText().toString(), text.getText().toString().contains("401"));
        // On error, both the swipe container and the loading spinner must be hidden.
        assertEquals(View.GONE, root.findViewById(R.id.swipeContainer).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.loading_progress).getVisibility());
    }
}
