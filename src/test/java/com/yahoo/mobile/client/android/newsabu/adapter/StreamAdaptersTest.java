package com.yahoo.mobile.client.android.newsabu.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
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
import com.yahoo.mobile.client.android.newsabu.model.content.Category;
import com.yahoo.mobile.client.android.newsabu.model.content.ChannelFollow;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.view.FollowRowView;
import com.yahoo.mobile.client.android.newsabu.view.MediumRowView;
import com.yahoo.mobile.common.util.StreamStyleManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The stream list's rows and the article and category pagers. */
@RunWith(RobolectricTestRunner.class)
public class StreamAdaptersTest {

    private static Content content(String uuid, String type) throws Exception {
        Content content = new Content();
        content.fillFromJson(new JSONObject().put("uuid", uuid).put("type", type).put("title", "Title " + uuid)
                .put("publisher", "City Desk").put("published_at", 1765700000).put("summary", "Summary " + uuid)
                .put("content", "<p>Body of " + uuid + "</p>"));
        return content;
    }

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
        adapter.append(stories(12));

        assertEquals(12, adapter.getContents().size());
        FrameLayout parent = new FrameLayout(activity);
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, parent);
            assertTrue(row.getClass().getSimpleName(), row.getClass().getSimpleName().endsWith("RowView"));
        }
    }

    @Test
    public void articlePagerSkipsOutlinksAndCountsThemInAbsolutePositions() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Category category = new Category();
        category.setId("topstories");
        ContentPagerAdapter pager = new ContentPagerAdapter(activity.getSupportFragmentManager(), category, true);
        pager.refresh(List.of(content("s-1", "story"), content("o-1", "outlink"), content("s-2", "story"),
                content("w-1", "widget"), content("s-3", "story")));

        assertEquals(3, pager.getCount());
        assertEquals(4, pager.getAbsoluteItemPosition(2));
        Fragment page = pager.getItem(1);
        assertTrue(page instanceof ContentFragment);
        assertEquals(pager.POSITION_UNCHANGED, pager.getItemPosition(page));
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
        ConfigManagerImpl config = (ConfigManagerImpl) ConfigManager.getInstance(app);
        ExperimentsDataStore original = config.snapShots.getOriginalSnapshot();
        try {
            // the remote config's value, as its server would give it
            HashMap<PropertyKey, Object> values = new HashMap<>();
            values.put(new PropertyKey(app.getPackageName(), "enable_MMSDK"), true);
            config.snapShots.setOriginalSnapshot(new ExperimentsDataStore(values, new HashMap<>(), ""));
            VerizonAdsManager.init(app, app.getString(R.string.verizon_ads_site_id));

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
        BookmarkAdapter bookmarks = new BookmarkAdapter(activity, stories(2), empty);
        list.setAdapter(bookmarks);
        View row = bookmarks.getView(1, null, list);
        assertTrue(row instanceof MediumRowView);
        assertEquals(empty, new BookmarkAdapter(activity, new ArrayList<>(), empty).getView(0, null, list));

        List<ChannelFollow> follows = new ArrayList<>();
        for (String name : new String[] {"City Desk", "Sports Desk"}) {
            ChannelFollow follow = new ChannelFollow();
            follow.fillFromJson(new JSONObject().put("id", "p-" + name.hashCode()).put("type", "content-provider")
                    .put("display_name", name).put("summary", "News from " + name));
            follows.add(follow);
        }
        FollowAdapter followAdapter = new FollowAdapter(activity, follows, empty, null);
        list.setAdapter(followAdapter);
        FollowRowView followRow = (FollowRowView) followAdapter.getView(1, null, list);
        assertTrue(findText(followRow, "Sports Desk"));
        assertTrue(findText(followRow, "News from Sports Desk"));
    }

    @Test
    public void photoSlideshowMakesAPhotoPagePerElement() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SlideShowElement[] photos = new SlideShowElement[2];
        for (int i = 0; i < photos.length; i++) {
            Image image = new Image();
            image.url = "https://img.example/photo" + i + ".jpg";
            image.tags = new String[] {Image.TAG_ORIGINAL_SIZE};
            photos[i] = new SlideShowElement();
            photos[i].images = new Image[] {image};
        }
        PhotoSlideshowPagerAdapter pager = new PhotoSlideshowPagerAdapter(activity.getSupportFragmentManager(), photos);
        pager.setCookies(new String[] {"B=abc"});
        pager.append(photos[0]);
        assertEquals(3, pager.getCount());
        Fragment page = pager.getItem(1);
        assertTrue(page instanceof SlideshowFragment);
        assertEquals("https://img.example/photo1.jpg",
                ((Image) page.getArguments().getParcelable("key_slideshow_photo")).url);
        assertEquals("B=abc", page.getArguments().getStringArray("key_slideshow_cookies")[0]);
    }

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
