package com.yahoo.mobile.client.android.mbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The message box lists the server's messages, hands taps to the host app and raises red dots. */
@RunWith(RobolectricTestRunner.class)
public class MboxTabHostFragmentTest {
    private HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private String messagesJson;
    private String unseenJson = "{\"resultsTotal\":0}";

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/mbox/", exchange -> {
            String body = readAll(exchange.getRequestBody());
            String query = exchange.getRequestURI().getQuery();
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
                    + (query != null ? "?" + query : "") + " " + body
                    + " cookie=" + exchange.getRequestHeaders().getFirst("Cookie"));
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/mbox/messages") && messagesJson == null) {
                exchange.sendResponseHeaders(503, -1);
                exchange.close();
                return;
            }
            String reply = path.equals("/mbox/messages") ? messagesJson
                    : path.equals("/mbox/messages/unseen_count") ? unseenJson : "{}";
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        MboxEnvironment.getInstance().setServerUrl("http://localhost:" + server.getAddress().getPort() + "/mbox");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString("UTF-8");
    }

    private static MboxTabConfig tab(String title) {
        return new MboxTabConfig.Builder().setTitle(title).setAppId("news.app")
                .addCategory(new MboxCategory("news.app", "breaking"))
                .setScreenName("mboxsdk_list").setParamOfScreenName("message_list1")
                .setEventName("messagelist_view").build();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    private MboxTabHostFragment show(MboxTabHostConfig config) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MboxTabHostFragment fragment = MboxTabHostFragment.Companion.newInstance(config);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    @Test
    public void listsMessagesAndHandsTheirTapsToTheHostApp() throws Exception {
        long now = System.currentTimeMillis();
        messagesJson = "{\"messages\":["
                + "{\"id\":\"m1\",\"appId\":\"news.app\",\"createdAt\":" + now + ",\"status\":0,"
                + "\"data\":{\"title\":\"Election results\",\"description\":\"Live updates\",\"oid\":\"42\"}},"
                + "{\"id\":\"\",\"appId\":\"news.app\",\"data\":{\"title\":\"invalid, no id\"}}],"
                + "\"pagination\":{}}";
        MboxTabHostConfig config = new MboxTabHostConfig.Builder()
                .setSpaceIdConfig(new MboxSpaceIdConfig.Builder().setSpaceId(MboxSpaceType.MessageList, 7L).build())
                .setUiSpec(new MboxTabHostUiSpec(false, 0))
                .setUserInfo(new MboxUserInfo("B=cookie"))
                .addTab(tab("News")).build();
        MboxTabHostFragment fragment = show(config);
        List<MboxMessage> clicked = new CopyOnWriteArrayList<>();
        fragment.setMessageFilter(appId -> "news.app".equals(appId));
        fragment.setOnMessageClickListener(clicked::add);

        View root = fragment.requireView();
        assertEquals(View.GONE, root.findViewById(R.id.sliding_tabs).getVisibility());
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
        assertTrue(requests.toString(), requests.get(0).startsWith("GET /mbox/messages?categories=news.app:breaking"));
        assertTrue(requests.get(0).endsWith("cookie=B=cookie"));

        row.findViewById(R.id.mbox_message_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicked.size());
        assertEquals("m1", clicked.get(0).getId());
        assertEquals(Integer.valueOf(2), clicked.get(0).getStatus());
        assertTrue(row.findViewById(R.id.mbox_message_container).isActivated());
        waitFor(() -> requests.stream().anyMatch(r -> r.startsWith("POST /mbox/messages/m1/status {\"status\":2}")));
    }

    private static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    private static RecyclerView shownList(MboxTabHostFragment fragment) throws Exception {
        waitFor(() -> {
            RecyclerView list = fragment.requireView().findViewById(R.id.lvMessages);
            return list != null && list.getAdapter() != null && list.getChildCount() > 0;
        });
        return fragment.requireView().findViewById(R.id.lvMessages);
    }

    @Test
    public void newMessagesForAListScrolledDownAreCountedInASnackbar() throws Exception {
        StringBuilder messages = new StringBuilder();
        for (int i = 0; i < 30; i++) {
            messages.append(i > 0 ? "," : "").append("{\"id\":\"m").append(i).append("\",\"appId\":\"news.app\",")
                    .append("\"createdAt\":").append(System.currentTimeMillis() - i * 60000L)
                    .append(",\"status\":0,\"data\":{\"title\":\"Message ").append(i).append("\"}}");
        }
        messagesJson = "{\"messages\":[" + messages + "],\"pagination\":{}}";
        unseenJson = "{\"resultsTotal\":3}";
        MboxTabHostFragment fragment = show(new MboxTabHostConfig.Builder()
                .setUserInfo(new MboxUserInfo("B=cookie")).addTab(tab("News")).build());
        RecyclerView list = shownList(fragment);
        list.scrollToPosition(29);
        waitFor(() -> ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 20);

        LocalBroadcastManager.getInstance(fragment.requireContext()).sendBroadcast(new Intent("mbox_event_new_message"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View screen = fragment.requireActivity().getWindow().getDecorView();
        waitFor(() -> texts(screen).contains("3 new messages"));
    }

    @Test
    public void anotherAppsMessageOpensItsDeepLinkOnlyWhenThatAppIsInstalled() throws Exception {
        messagesJson = "{\"messages\":[{\"id\":\"s1\",\"appId\":\"com.example.shop\",\"createdAt\":"
                + System.currentTimeMillis() + ",\"status\":0,\"data\":{\"title\":\"Sale\","
                + "\"deepLink\":\"shop://sale\",\"universalLink\":\"https://shop.example/sale\"}}],\"pagination\":{}}";
        MboxTabHostFragment fragment = show(new MboxTabHostConfig.Builder()
                .setUserInfo(new MboxUserInfo("B=cookie")).addTab(tab("News")).build());
        View row = shownList(fragment).getChildAt(0).findViewById(R.id.mbox_message_container);
        row.performClick();
        assertEquals("https://shop.example/sale",
                shadowOf(fragment.requireActivity()).getNextStartedActivity().getDataString());

        ComponentName shop = new ComponentName("com.example.shop", "com.example.shop.Main");
        ShadowPackageManager packages = shadowOf(fragment.requireActivity().getPackageManager());
        packages.addActivityIfNotPresent(shop);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(shop, launcher);
        row.performClick();
        assertEquals("shop://sale", shadowOf(fragment.requireActivity()).getNextStartedActivity().getDataString());
    }

    @Test
    public void showsTheRedDotOnlyOnATabThatIsNotShown() throws Exception {
        messagesJson = "{\"messages\":[]}";
        MboxTabHostConfig config = new MboxTabHostConfig.Builder()
                .setUserInfo(new MboxUserInfo("B=cookie"))
                .addTab(tab("News")).addTab(tab("Sports")).build();
        MboxTabHostFragment fragment = show(config);
        TabLayout tabs = fragment.requireView().findViewById(R.id.sliding_tabs);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        View dot0 = tabs.getTabAt(0).getCustomView().findViewById(R.id.mbox_nc_tab_reddot);
        View dot1 = tabs.getTabAt(1).getCustomView().findViewById(R.id.mbox_nc_tab_reddot);
        assertNotNull(dot1);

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
        messagesJson = null;
        MboxTabHostConfig config = new MboxTabHostConfig.Builder()
                .setUserInfo(new MboxUserInfo("B=cookie")).addTab(tab("News")).build();
        View root = show(config).requireView();
        waitFor(() -> {
            View error = root.findViewById(R.id.error_view);
            return error != null && error.getVisibility() == View.VISIBLE;
        });
        TextView text = root.findViewById(R.id.error_text);
        assertTrue(text.getText().toString(), text.getText().toString().contains("503"));
        assertEquals(View.GONE, root.findViewById(R.id.swipeContainer).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.loading_progress).getVisibility());
    }
}
