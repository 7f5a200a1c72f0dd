package com.yahoo.mobile.client.android.newsabu.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.yahoo.mobile.client.android.newsabu.ads.AbuAdsManager;
import com.yahoo.mobile.client.android.newsabu.fragment.ContentFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.EverydayCardHomeFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.StreamFragment;
import com.yahoo.mobile.client.android.newsabu.model.content.Category;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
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
}
