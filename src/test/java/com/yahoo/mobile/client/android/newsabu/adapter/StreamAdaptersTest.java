/*
 * Runs the app's stream adapters and pagers under Robolectric. Each test builds a
 * FragmentActivity, fills an adapter or pager with Content or ChannelFollow items made from JSON,
 * then asks it for rows, pages, counts and positions and checks the answers. The helpers content
 * and stories make the items, and findText searches a row's view tree for expected text. Every
 * test that builds a ContentItemsAdapter first calls init on the AbuAdsManager instance. Some
 * tests change process-wide state: the stream style, the remote-config snapshot and the autoplay
 * setting. The card-ad test restores the config snapshot in a finally block, and the video test
 * sets autoplay back to Wi-Fi only at its end.
 */
package com.yahoo.mobile.client.android.newsabu.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.yahoo.android.slideshow.fragment.SlideshowFragment;
import com.yahoo.android.slideshow.model.Image;
import com.yahoo.android.slideshow.model.SlideShowElement;
import com.yahoo.android.yconfig.ConfigManager;
import com.yahoo.android.yconfig.internal.ConfigManagerImpl;
import com.yahoo.android.yconfig.internal.ExperimentsDataStore;
import com.yahoo.android.yconfig.internal.PropertyKey;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.ads.AbuAdsManager;
import com.yahoo.mobile.client.android.newsabu.ads.vads.VerizonAdsManager;
import com.yahoo.mobile.client.android.newsabu.fragment.ContentFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.EverydayCardHomeFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.StreamFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.collection.RecommendedListFragment;
import com.yahoo.mobile.client.android.newsabu.model.content.Category;
import com.yahoo.mobile.client.android.newsabu.model.content.ChannelFollow;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.view.CardRowView;
import com.yahoo.mobile.client.android.newsabu.view.FollowRowView;
import com.yahoo.mobile.client.android.newsabu.view.MediumRowView;
import com.yahoo.mobile.common.util.ConnectivityUtil;
import com.yahoo.mobile.common.util.StreamStyleManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The stream list's rows and the article and category pagers. */
@RunWith(RobolectricTestRunner.class)
public class StreamAdaptersTest {

    /**
     * Builds a Content from a JSON object with the given uuid and type. Title, summary and body
     * are derived from the uuid, so uuid s-2 gets the title "Title s-2" and different items carry
     * different text.
     */
    private static Content content(String uuid, String type) throws Exception {
        Content content = new Content();
        content.fillFromJson(new JSONObject().put("uuid", uuid).put("type", type).put("title", "Title " + uuid)
                .put("publisher", "City Desk").put("published_at", 1765700000).put("summary", "Summary " + uuid)
                .put("content", "<p>Body of " + uuid + "</p>"));
        return content;
    }

    /**
     * Returns count stories with uuids s-1 to s-count, so stories(3) gives s-1, s-2, s-3. Because
     * the uuids restart at s-1 on every call, two calls overlap on their shared prefix, and the
     * repeat-dropping test relies on that overlap.
     */
    private static List<Content> stories(int count) throws Exception {
        List<Content> list = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            list.add(content("s-" + i, "story"));
        }
        return list;
    }

    @Test
    public void streamListShowsOneRowPerStoryAndDropsRepeats() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AbuAdsManager.getInstance(activity.getApplication()).init();
        ContentItemsAdapter adapter = new ContentItemsAdapter(activity, 0, "topstories", Color.BLUE, null, false);
        adapter.refresh(stories(10));
        // The append brings s-1 to s-12, and s-1 to s-10 are already loaded. The test expects only
        // s-11 and s-12 to be added, giving 12 contents rather than 22.
        adapter.append(stories(12));

        assertEquals(12, adapter.getContents().size());
        FrameLayout parent = new FrameLayout(activity);
        // Every position the adapter reports must give a view whose class name ends in RowView.
        // The class name is passed as the assertion message, so a failure names the unexpected
        // view.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, parent);
            assertTrue(row.getClass().getSimpleName(), row.getClass().getSimpleName().endsWith("RowView"));
        }
    }

    @Test
    public void aRemovedStoryStaysOutWhenTheStreamIsRebuilt() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AbuAdsManager.getInstance(activity.getApplication()).init();
        ContentItemsAdapter adapter = new ContentItemsAdapter(activity, 0, "topstories", Color.BLUE, null, false);
        adapter.refresh(stories(3));
        // Removes s-2, the content at index 1. reloadAD runs after the removal, and the checks
        // expect s-2 to stay out of getContents and out of every getItem position.
        adapter.remove(adapter.getContents().get(1));
        adapter.reloadAD();

        assertEquals(2, adapter.getContents().size());
        for (int i = 0; i < adapter.getCount(); i++) {
            assertFalse("s-2".equals(adapter.getItem(i).getUuid()));
        }
    }

    @Test
    public void articlePagerSkipsOutlinksAndCountsThemInAbsolutePositions() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Category category = new Category();
        category.setId("topstories");
        ContentPagerAdapter pager = new ContentPagerAdapter(activity.getSupportFragmentManager(), category, true);
        // Of these five items, the test expects only the three stories to become pages and the
        // outlink o-1 and widget w-1 to be left out, so getCount is 3.
        pager.refresh(List.of(content("s-1", "story"), content("o-1", "outlink"), content("s-2", "story"),
                content("w-1", "widget"), content("s-3", "story")));

        assertEquals(3, pager.getCount());
        // getAbsoluteItemPosition maps a page index back to the full list. Page 2 is s-3, which
        // sits at index 4 of the five items.
        assertEquals(4, pager.getAbsoluteItemPosition(2));
        Fragment page = pager.getItem(1);
        assertTrue(page instanceof ContentFragment);
        // A fragment this pager created is expected to report POSITION_UNCHANGED, which tells a
        // ViewPager to keep that page when the data set changes.
        assertEquals(pager.POSITION_UNCHANGED, pager.getItemPosition(page));
        // The String overload finds a page by uuid and counts pages, not absolute positions, so
        // s-3 is page 2 and not 4.
        assertEquals(2, pager.getItemPosition("s-3"));
    }

    @Test
    public void categoryPagerMakesAStreamPerCategory() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Category top = new Category();
        top.setId("topstories");
        top.setDisplayName("Top");
        Category sports = new Category();
        sports.setId("sports");
        sports.setDisplayName("Sports");
        Category cards = new Category();
        cards.setId("cardhome");
        // The test expects the category with id cardhome to give an EverydayCardHomeFragment and
        // the others a StreamFragment. getPageTitle returns the displayName. Position 3 is past
        // the last of the three categories and is expected to return null rather than throw.
        StreamPagerAdapter pager = new StreamPagerAdapter(activity.getSupportFragmentManager(), List.of(top, sports, cards));

        assertEquals(3, pager.getCount());
        assertEquals("Sports", pager.getPageTitle(1));
        assertTrue(pager.getItem(0) instanceof StreamFragment);
        assertTrue(pager.getItem(2) instanceof EverydayCardHomeFragment);
        assertEquals(null, pager.getPageTitle(3));
    }

    @Test
    public void cardStreamPutsTheRectangleAdAtPositionEightWhenTheConfigEnablesIt() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Application app = activity.getApplication();
        AbuAdsManager.getInstance(app).init();
        // The manager is cast to its implementation to reach the snapShots field. The original
        // snapshot is saved first so that finally can put it back for later tests in the same
        // process.
        ConfigManagerImpl config = (ConfigManagerImpl) ConfigManager.getInstance(app);
        ExperimentsDataStore original = config.snapShots.getOriginalSnapshot();
        try {
            // the remote config's value, as its server would give it
            HashMap<PropertyKey, Object> values = new HashMap<>();
            values.put(new PropertyKey(app.getPackageName(), "enable_MMSDK"), true);
            // The new snapshot holds only enable_MMSDK=true for this app's package.
            config.snapShots.setOriginalSnapshot(new ExperimentsDataStore(values, new HashMap<>(), ""));
            // init runs after the snapshot is replaced, so it sees the enabled value. finally
            // calls it again after the restore, so the manager is set up once more under the
            // original config.
            VerizonAdsManager.init(app, app.getString(R.string.verizon_ads_site_id));

            // In the card style with 12 stories, exactly one item is expected to be an ad, at
            // position 8, and every other position an ordinary content.
            StreamStyleManager.setStyleByUserChange(R.id.menu_item_stream_style_card);
            ContentItemsAdapter cards = new ContentItemsAdapter(activity, 0, "topstories", Color.BLUE, null, false);
            cards.refresh(stories(12));
            assertTrue(cards.getItem(8).isAolAd());
            for (int i = 0; i < cards.getCount(); i++) {
                assertEquals(i == 8, cards.getItem(i).isAolAd());
            }

            // the list style has no rectangle
            StreamStyleManager.setStyleByUserChange(R.id.menu_item_stream_style_thumbnail);
            ContentItemsAdapter rows = new ContentItemsAdapter(activity, 0, "topstories", Color.BLUE, null, false);
            rows.refresh(stories(12));
            assertFalse(rows.getItem(8).isAolAd());
        } finally {
            config.snapShots.setOriginalSnapshot(original);
            VerizonAdsManager.init(app, app.getString(R.string.verizon_ads_site_id));
        }
    }

    @Test
    public void collectionListsShowARowPerItemOrTheirEmptyView() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ListView list = new ListView(activity);
        View empty = new View(activity);
        // With two stories, position 1 is expected to be a MediumRowView. An adapter over an empty
        // list is expected to return the very view passed in as its empty view, even for position
        // 0.
        BookmarkAdapter bookmarks = new BookmarkAdapter(activity, stories(2), empty);
        list.setAdapter(bookmarks);
        View row = bookmarks.getView(1, null, list);
        assertTrue(row instanceof MediumRowView);
        assertEquals(empty, new BookmarkAdapter(activity, new ArrayList<>(), empty).getView(0, null, list));

        List<ChannelFollow> follows = new ArrayList<>();
        for (String name : new String[] {"City Desk", "Sports Desk"}) {
            ChannelFollow follow = new ChannelFollow();
            // The id is built from the name's hashCode, so the two follows get distinct ids.
            follow.fillFromJson(new JSONObject().put("id", "p-" + name.hashCode()).put("type", "content-provider")
                    .put("display_name", name).put("summary", "News from " + name));
            follows.add(follow);
        }
        FollowAdapter followAdapter = new FollowAdapter(activity, follows, empty, null);
        list.setAdapter(followAdapter);
        // Row 1 is the second follow, so it must show Sports Desk and its summary somewhere in its
        // view tree.
        FollowRowView followRow = (FollowRowView) followAdapter.getView(1, null, list);
        assertTrue(findText(followRow, "Sports Desk"));
        assertTrue(findText(followRow, "News from Sports Desk"));
    }

    @Test
    public void followRowsBellSubscribesToTheChannel() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChannelFollow follow = new ChannelFollow();
        follow.fillFromJson(new JSONObject().put("id", "c-city").put("type", "channel").put("display_name", "City Desk"));
        List<String> subscribed = new ArrayList<>();
        // The listener receives an id, a display name and a subscribe flag, and records the id and
        // flag. One click on ivSubscribe is expected to record exactly one call, for c-city with
        // subscribe true.
        FollowAdapter follows = new FollowAdapter(activity, new ArrayList<>(List.of(follow)), new View(activity),
                (id, displayName, subscribe) -> subscribed.add(id + " " + subscribe));
        View row = follows.getView(0, null, new ListView(activity));
        row.findViewById(R.id.ivSubscribe).performClick();
        assertEquals(List.of("c-city true"), subscribed);
    }

    @Test
    public void recommendedListsShowProvidersWithTheirLetterAvatarAndTagsWithAtLeastOneFollower() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChannelFollow provider = new ChannelFollow();
        provider.fillFromJsonForRecommendedProvider(new JSONObject().put("id", "p-city").put("provider_name", "City Desk")
                .put("following_count", 12));
        ChannelFollow tag = new ChannelFollow();
        // The provider has a following count of 12 and the tag has 0. The checks below expect the
        // tag row to use the plural string for 1, so the count a tag shows is at least one.
        tag.fillFromJsonForRecommendedTag(new JSONObject().put("id", "t-typhoon").put("term", "Typhoons").put("following_count", 0));

        FollowRowView providerRow = recommendedRow(activity, RecommendedListFragment.TYPE_PROVIDER_LIST, provider);
        assertTrue(findText(providerRow, "City Desk"));
        // The quantity 12 picks the plural form, and "12" is the format argument shown in the
        // text.
        assertTrue(findText(providerRow, activity.getResources().getQuantityString(R.plurals.collection_provider_tracking, 12, "12")));
        // no logo: the avatar is the name's first letter on a colour of its own
        assertEquals(View.VISIBLE, providerRow.findViewById(R.id.avatar).getVisibility());
        assertEquals("C", ((TextView) providerRow.findViewById(R.id.tvAvatar)).getText().toString());
        assertEquals(View.VISIBLE, providerRow.findViewById(R.id.followButton).getVisibility());

        FollowRowView tagRow = recommendedRow(activity, RecommendedListFragment.TYPE_TAG_LIST, tag);
        assertTrue(findText(tagRow, "#Typhoons"));
        assertTrue(findText(tagRow, activity.getResources().getQuantityString(R.plurals.collection_provider_tracking, 1, "1")));
        // A tag row hides the avatar entirely (GONE), but both kinds of row keep the follow button
        // visible.
        assertEquals(View.GONE, tagRow.findViewById(R.id.avatar).getVisibility());
        assertEquals(View.VISIBLE, tagRow.findViewById(R.id.followButton).getVisibility());
    }

    /**
     * Commits a RecommendedListFragment with commitNow so that its view exists before this method
     * returns, then asks the adapter of its listView for row 0. Each call replaces the previous
     * fragment in android.R.id.content.
     */
    private static FollowRowView recommendedRow(FragmentActivity activity, int type, ChannelFollow follow) {
        RecommendedListFragment page = RecommendedListFragment.newInstance(type, "More", new ArrayList<>(List.of(follow)), false);
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, page).commitNow();
        ListView list = page.getView().findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        return (FollowRowView) list.getAdapter().getView(0, null, list);
    }

    @Test
    public void videoRowOfTheCardStreamAutoplaysOnlyWhenTheSettingAllows() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets up an active, connected mobile network, so the Wi-Fi-only setting should hold
        // playback back while the always setting should let it start.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        AbuAdsManager.getInstance(activity.getApplication()).init();
        StreamStyleManager.setStyleByUserChange(R.id.menu_item_stream_style_card);
        Content video = new Content();
        video.fillFromJson(new JSONObject("{\"uuid\":\"v-1\",\"type\":\"cavideo\",\"title\":\"Bridge opening\","
                + "\"publisher\":\"City Desk\",\"published_at\":1765700000,\"main_image\":{\"original_url\":"
                + "\"https://img.example/v-1.jpg\",\"original_width\":640,\"original_height\":360,\"resolutions\":"
                + "[{\"url\":\"https://img.example/v-1-640.jpg\",\"width\":640,\"height\":360,\"tag\":\"fit-width-640\"}]}}"));
        ContentItemsAdapter stream = new ContentItemsAdapter(activity, 0, "topstories", Color.BLUE, null, false);
        stream.refresh(List.of(video));
        FrameLayout parent = new FrameLayout(activity);
        // The parent becomes the activity's content and the row is added to it, so the row is
        // attached to a window before autoPlayVideo runs.
        activity.setContentView(parent);
        CardRowView row = (CardRowView) stream.getView(0, null, parent);
        parent.addView(row);
        View play = row.findViewById(R.id.iv_play);

        // the stream asks its most visible video row to play; the user's setting decides
        ConnectivityUtil.setAutoPlaySetting(ConnectivityUtil.AUTOPLAY_WIFI_ONLY);
        row.autoPlayVideo();
        // Under Wi-Fi only, on a mobile network, the play button stays visible. Under always, it
        // is expected to be GONE because playback has started.
        assertEquals(View.VISIBLE, play.getVisibility());
        ConnectivityUtil.setAutoPlaySetting(ConnectivityUtil.AUTOPLAY_ALWAYS);
        row.autoPlayVideo();
        assertEquals(View.GONE, play.getVisibility());
        // scrolled out of first place, it pauses and offers its play button again
        row.pauseVideo();
        assertEquals(View.VISIBLE, play.getVisibility());
        ConnectivityUtil.setAutoPlaySetting(ConnectivityUtil.AUTOPLAY_WIFI_ONLY);
    }

    @Test
    public void photoSlideshowMakesAPhotoPagePerElement() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Each element holds one image tagged as original size. photos[0] is appended again later,
        // so the pager is expected to have three pages and to accept a repeated element.
        SlideShowElement[] photos = new SlideShowElement[2];
        for (int i = 0; i < photos.length; i++) {
            Image image = new Image();
            image.url = "https://img.example/photo" + i + ".jpg";
            image.tags = new String[] {Image.TAG_ORIGINAL_SIZE};
            photos[i] = new SlideShowElement();
            photos[i].images = new Image[] {image};
        }
        PhotoSlideshowPagerAdapter pager = new PhotoSlideshowPagerAdapter(activity.getSupportFragmentManager(), photos);
        // Cookies are set before any page is made. Each SlideshowFragment is expected to carry
        // them in its arguments under key_slideshow_cookies, beside its Image under
        // key_slideshow_photo.
        pager.setCookies(new String[] {"B=abc"});
        pager.append(photos[0]);
        assertEquals(3, pager.getCount());
        Fragment page = pager.getItem(1);
        assertTrue(page instanceof SlideshowFragment);
        assertEquals("https://img.example/photo1.jpg",
                ((Image) page.getArguments().getParcelable("key_slideshow_photo")).url);
        assertEquals("B=abc", page.getArguments().getStringArray("key_slideshow_cookies")[0]);
    }

    /**
     * Searches depth-first. Returns true if this view is a TextView whose text equals the string
     * exactly; contentEquals compares CharSequences, so styled text matches too. Otherwise it
     * recurses into a ViewGroup's children in order. Any other view, or a tree with no match,
     * gives false.
     */
    private static boolean findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (findText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
