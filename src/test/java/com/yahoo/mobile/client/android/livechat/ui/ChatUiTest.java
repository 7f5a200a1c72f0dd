/*
 * UI tests for livechat views inside a FragmentActivity. setUp reinitialises LiveChat, signs out
 * and builds a fresh activity. room() writes a room node and reads back its ChatRoomInfo, and
 * signIn() waits for a token sign-in. The tests cover message rows from ChatMessageAdapter, widget
 * presenters from WidgetUiControllerFactory (favor count, cheer bar, check-in header) and
 * EcProductFragment product lists. Each view is measured and laid out by hand before its child
 * rows are read.
 */
package com.yahoo.mobile.client.android.livechat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yahoo.mobile.client.android.livechat.R;
import com.yahoo.mobile.client.android.livechat.core.CollectionRemoteDataObserver;
import com.yahoo.mobile.client.android.livechat.core.Configs;
import com.yahoo.mobile.client.android.livechat.core.LiveChat;
import com.yahoo.mobile.client.android.livechat.core.MessagesDataController;
import com.yahoo.mobile.client.android.livechat.core.model.ec.Product;
import com.yahoo.mobile.client.android.livechat.core.model.firebase.ChatRoomInfo;
import com.yahoo.mobile.client.android.livechat.core.model.firebase.Message;
import com.yahoo.mobile.client.android.livechat.core.user.UserInfo;
import com.yahoo.mobile.client.android.livechat.ui.softInput.SoftInputTheme;
import com.yahoo.mobile.client.android.livechat.ui.theme.ChatTheme;
import com.yahoo.mobile.client.android.livechat.ui.view.ChatMessageRowView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ChatUiTest {
    /**
     * The nickname and guid here are what the rendered row and its sender tag are expected to
     * show.
     */
    private static final UserInfo USER = new UserInfo() {
        @NonNull
        @Override
        public String id() {
            return "guid-7";
        }

        @Override
        public String nickName() {
            return "Bo";
        }

        @Override
        public String avatar() {
            return null;
        }
    };

    private FragmentActivity activity;

    @Before
    public void setUp() {
        LiveChat.init(RuntimeEnvironment.getApplication(), new Configs.Builder().appId("1:1:android:1")
                        .apiKey("key").databaseUrl("https://chat.example").build(),
                (name, spaceId, userInteraction, params) -> { });
        // Every test starts signed out; tests that need a user call signIn themselves.
        LiveChat.getInstance().signOutUser();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Writes the node and then reads it back through queryInfo. getError is left empty, so a
     * failed read shows up as a waitFor timeout rather than a null result.
     */
    private static ChatRoomInfo room(String id, Map<String, Object> node) throws InterruptedException {
        LiveChat.getInstance().getDatabase().getReference().child(LiveChat.buildChatRoomPath(id)).setValue(node);
        AtomicReference<ChatRoomInfo> info = new AtomicReference<>();
        LiveChat.getInstance().queryInfo(id, new LiveChat.ValueCallBack<ChatRoomInfo>() {
            @Override
            public void onGetValue(@NonNull ChatRoomInfo value) {
                info.set(value);
            }

            @Override
            public void getError() {
            }
        });
        waitFor(() -> info.get() != null);
        return info.get();
    }

    /**
     * Only success sets done, so a refused token ends in waitFor's assertion failure.
     */
    private static void signIn() throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        LiveChat.getInstance().signInWithToken("token", USER, new LiveChat.ValueCallBack<UserInfo>() {
            @Override
            public void onGetValue(@NonNull UserInfo user) {
                done.set(true);
            }

            @Override
            public void getError() {
            }
        });
        waitFor(done::get);
    }

    @Test
    public void postedMessageShowsAsARowInTheThemeColour() throws Exception {
        Map<String, Object> node = new HashMap<>();
        node.put("moderationType", "post");
        ChatRoomInfo info = room("ui-room1", node);
        signIn();

        // The colour resource passed last is what the row's message text colour is checked against
        // below.
        ChatTheme dark = new ChatTheme(activity, new SoftInputTheme(activity, R.color.livechat_dark_input_bg, 1),
                R.color.livechat_dark_chat_bg, R.color.livechat_dark_promote_bg, R.color.livechat_dark_message);
        ChatMessageAdapter adapter = new ChatMessageAdapter(dark);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list, new FrameLayout.LayoutParams(720, 1200));

        MessagesDataController messages = new MessagesDataController(info);
        // The listener sends appended, prepended and updated messages straight to the adapter.
        messages.setDataChangeListener(new CollectionRemoteDataObserver.CollectionRemoteDataUpdateListener<Message>() {
            @Override
            public void onNewDataLoad(List<Message> items) {
                adapter.append(items);
            }

            @Override
            public void onPreDataLoad(List<Message> items) {
                adapter.prepend(items);
            }

            @Override
            public void onDataUpdate(Message data) {
                adapter.update(data);
            }
        });
        messages.start();
        messages.postMessage("hello room", null);
        // The room is new, so exactly one item means the posted message has arrived.
        waitFor(() -> adapter.getItemCount() == 1);
        // Without measure and layout, RecyclerView creates no child rows and getChildAt(0) would
        // be null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1200);

        ChatMessageRowView row = (ChatMessageRowView) list.getChildAt(0);
        assertEquals("hello room", row.getTvMessage().getText().toString());
        assertEquals("Bo", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        assertEquals(ContextCompat.getColor(activity, R.color.livechat_dark_message), row.getTvMessage().getCurrentTextColor());
        // The sender is read back from the avatar container's tag under R.id.livechat_userInfo.
        MessageUser sender = (MessageUser) row.getAvatarContainer().getTag(R.id.livechat_userInfo);
        assertEquals("guid-7", sender.guid);
        messages.abort();
    }

    @Test
    public void favorWidgetAsksForLoginThenCountsALike() throws Exception {
        Map<String, Object> node = new HashMap<>();
        // A "favor" value turns the room's widget into a like counter that starts at 5.
        node.put("favor", 5L);
        ChatRoomInfo info = room("ui-room2", node);

        // The arguments are the activity, the room's widget, the room id, a null path and 0L.
        IUiPresenter presenter = WidgetUiControllerFactory.getInstance()
                .createController(activity, info.getWidget(), "ui-room2", null, 0L);
        AtomicBoolean loginAsked = new AtomicBoolean();
        // The presenter controller is the callback for login requests; here it only records that
        // one was made.
        presenter.setPresenterController(() -> loginAsked.set(true));
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        View widget = presenter.inflateView(container);
        container.addView(widget);
        presenter.setEnabled(true);
        TextView count = widget.findViewById(R.id.tvCount);
        assertEquals("5", count.getText().toString());

        widget.findViewById(R.id.ivLikeButton).performClick();
        assertTrue(loginAsked.get());
        // A signed-out tap asks for login and leaves the count unchanged.
        assertEquals("5", count.getText().toString());

        signIn();
        widget.findViewById(R.id.ivLikeButton).performClick();
        // Once signed in, the tap is counted asynchronously and the count goes from 5 to 6.
        waitFor(() -> "6".equals(count.getText().toString()));
        presenter.abort();
    }

    @Test
    public void cheerBarShowsBothSidesInTenThousandsAndCountsACheer() throws Exception {
        Map<String, Object> left = new HashMap<>();
        // 25000 is expected to show in units of ten thousand through favor_count_ten_k (25000 /
        // 10000 = 2.5), while 7 shows as it is.
        left.put("cheers", 25000L);
        left.put("color", "FF0000");
        Map<String, Object> right = new HashMap<>();
        right.put("cheers", 7L);
        right.put("color", "0000FF");
        Map<String, Object> teams = new HashMap<>();
        teams.put("left", left);
        teams.put("right", right);
        Map<String, Object> node = new HashMap<>();
        node.put("teams", teams);
        ChatRoomInfo info = room("ui-room4", node);
        signIn();

        IUiPresenter presenter = WidgetUiControllerFactory.getInstance()
                .createController(activity, info.getWidget(), "ui-room4", null, 0L);
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        View bar = presenter.inflateView(container);
        container.addView(bar); // as high as its layout makes it
        presenter.setEnabled(true);
        // Measure and layout give the bar a real size before its counts are read.
        container.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 720, 1200);
        TextView leftCount = bar.findViewById(R.id.tvNumber_left);
        // The id is spelled as it is in the resources.
        TextView rightCount = bar.findViewById(R.id.tvNumber_rigght);
        assertEquals(String.format(activity.getString(R.string.favor_count_ten_k), 2.5f), leftCount.getText().toString());
        assertEquals("7", rightCount.getText().toString());

        bar.findViewById(R.id.logoRight).performClick();
        // A tap on the right logo while signed in raises the right side from 7 to 8.
        waitFor(() -> "8".equals(rightCount.getText().toString()));
        presenter.abort();
    }

    @Test
    public void aSignedOutCheerAsksForLoginAndCountsNothing() throws Exception {
        // The teams have counts only and no colours.
        Map<String, Object> left = new HashMap<>();
        left.put("cheers", 3L);
        Map<String, Object> right = new HashMap<>();
        right.put("cheers", 7L);
        Map<String, Object> teams = new HashMap<>();
        teams.put("left", left);
        teams.put("right", right);
        Map<String, Object> node = new HashMap<>();
        node.put("teams", teams);
        ChatRoomInfo info = room("ui-room7", node);

        IUiPresenter presenter = WidgetUiControllerFactory.getInstance()
                .createController(activity, info.getWidget(), "ui-room7", null, 0L);
        AtomicBoolean loginAsked = new AtomicBoolean();
        presenter.setPresenterController(() -> loginAsked.set(true));
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        View bar = presenter.inflateView(container);
        container.addView(bar);
        presenter.setEnabled(true);
        container.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 720, 1200);
        TextView rightCount = bar.findViewById(R.id.tvNumber_rigght);

        bar.findViewById(R.id.logoRight).performClick();
        assertTrue(loginAsked.get());
        // The test drains the main looper for about 0.5 seconds (50 rounds of 10 ms). It has to be
        // a fixed wait, because the expected result is that nothing changes.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("7", rightCount.getText().toString());
        presenter.abort();
    }

    @Test
    public void checkInHeaderListsTheRoomsOptionsWithTheirCounts() throws Exception {
        Map<String, Object> cats = new HashMap<>();
        cats.put("name", "Cats");
        cats.put("color", "FF9800");
        Map<String, Object> dogs = new HashMap<>();
        dogs.put("name", "Dogs");
        Map<String, Object> options = new HashMap<>();
        options.put("o1", cats);
        options.put("o2", dogs);
        Map<String, Object> meta = new HashMap<>();
        meta.put("title", "Who wins?");
        meta.put("options", options);
        // The option names live under checkIn/c1, while the room's checkIn node refers to c1 and
        // holds each option's count.
        LiveChat.getInstance().getDatabase().getReference().child("checkIn").child("c1").setValue(meta);
        Map<String, Object> users = new HashMap<>();
        users.put("o1", 25000L);
        users.put("o2", 12L);
        Map<String, Object> checkIn = new HashMap<>();
        checkIn.put("id", "c1");
        checkIn.put("users", users);
        Map<String, Object> node = new HashMap<>();
        node.put("checkIn", checkIn);
        ChatRoomInfo info = room("ui-room5", node);
        // The check-in metadata arrives separately from the room node, so the test waits until it
        // is complete.
        waitFor(() -> info.getCheckIn().hasCompleteMeta());

        IUiPresenter presenter = WidgetUiControllerFactory.getInstance().createController(
                activity, info.getCheckIn(), "ui-room5", info.getPath() + "/checkIn", 0L);
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        View header = presenter.inflateView(container);
        container.addView(header, new FrameLayout.LayoutParams(720, 200));
        container.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 720, 200);

        RecyclerView list = header.findViewById(R.id.list_options);
        // The adapter holds both options. The loop reads only the rows that have been laid out and
        // keys them by option name.
        assertEquals(2, list.getAdapter().getItemCount());
        Map<String, String> shown = new HashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            shown.put(((TextView) row.findViewById(R.id.tvName)).getText().toString(),
                    ((TextView) row.findViewById(R.id.tvNumber)).getText().toString());
        }
        // Cats' 25000 uses the ten-thousands format (2.5), while Dogs' 12 shows as a plain number.
        assertEquals(String.format(activity.getString(R.string.favor_count_ten_k), 2.5f), shown.get("Cats"));
        assertEquals("12", shown.get("Dogs"));
        presenter.abort();
    }

    @Test
    public void productListShowsProductsAndATapOpensTheLink() throws Exception {
        // The product is built from JSON in the shape of the "ec_featured_list" entries that the
        // chat service returns.
        Product product = new Product(new JSONObject()
                .put("property", Product.SHOPPING).put("id", "p1").put("title", "Blue kettle")
                .put("currentPrice", 990).put("marketPrice", 990).put("itemUrl", "https://shop.example/p1"),
                "ec_featured_list");
        EcProductFragment fragment = new EcProductFragment.ArgsBuilder(Collections.singletonList(product))
                .uuid("ui-room3").build();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = findList(fragment.getView());
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1200);

        View row = list.getChildAt(0);
        assertEquals("Blue kettle", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        row.performClick();
        // The Robolectric shadow records the activity started by the click, whose data is expected
        // to be the product's itemUrl.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://shop.example/p1", opened.getDataString());
    }

    @Test
    public void productsThatArriveAfterTheLoaderAreListed() throws Exception {
        // The fragment is built with only a room id and no products; the product is added after
        // the fragment is attached.
        EcProductFragment fragment = new EcProductFragment.ArgsBuilder("ui-room6").build();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Product product = new Product(new JSONObject()
                .put("property", Product.SHOPPING).put("id", "p2").put("title", "Red teapot")
                .put("currentPrice", 550).put("marketPrice", 550).put("itemUrl", "https://shop.example/p2"),
                "ec_featured_list");
        fragment.updateProducts(Collections.singletonList(product));

        RecyclerView list = findList(fragment.getView());
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1200);
        assertEquals("Red teapot", ((TextView) list.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
    }

    /**
     * A depth-first search that returns the view itself if it is a RecyclerView, and otherwise the
     * first one found among its children in order. It returns null when there is none, and the
     * callers would then fail with a NullPointerException.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
