/*
 * Drives StreamHeaderLayout under Robolectric by handing setData different combinations of its
 * five slots and checking which child views come out. The first test builds a SmartTop and a
 * SubCategoryList from one JSON object, then calls setData twice on the same header, so it also
 * checks that a later call replaces the earlier children instead of adding to them. The second
 * test passes a list holding one shortcut WidgetItem and inspects the shortcut row by view id.
 * Each test creates its own activity and attaches the header as content view before any setData
 * call.
 */
package com.yahoo.mobile.client.android.newsabu.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.WidgetItem;
import com.yahoo.mobile.client.android.newsabu.model.content.SmartTop;
import com.yahoo.mobile.client.android.newsabu.model.content.SubCategoryList;
import com.yahoo.mobile.client.android.newsabu.view.streamheader.StreamHeaderLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The stream header puts the smart-top carousel above the sub-categories, and its placeholder where there is no smart top. */
@RunWith(RobolectricTestRunner.class)
public class StreamHeaderTest {

    @Test
    public void smartTopThenSubCategoriesElseThePlaceholder() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StreamHeaderLayout header = StreamHeaderLayout.create(activity, StreamHeaderLayout.STYLE_CARD, "topstories", true, null);
        // Attaches the header to the activity's window, so setData below works on a view that is
        // already in a hierarchy.
        activity.setContentView(header);
        // Both models get this same object; the smart-top section holds one result and the
        // sub-category section two.
        JSONObject related = new JSONObject("{\"smarttop_items\":{\"result\":[{\"uuid\":\"a-top-1\",\"type\":\"story\","
                + "\"title\":\"Harbour bridge reopens\",\"content\":\"<p>Open.</p>\",\"publisher\":\"City Desk\"}]},"
                + "\"subcategories\":{\"result\":[{\"id\":\"nba\",\"display_name\":\"NBA\"},{\"id\":\"mlb\",\"display_name\":\"MLB\"}]}}");
        SmartTop smartTop = new SmartTop();
        smartTop.fillFromJson(related);
        SubCategoryList subCategories = new SubCategoryList();
        subCategories.fillFromJson(related);

        // Only the first and fifth slots are filled; the expected result is two children, smart
        // top first, and one smart-top view for the one item.
        header.setData(smartTop, null, null, null, subCategories);
        assertEquals(2, header.getChildCount());
        assertEquals("SmartTopContainerView", header.getChildAt(0).getClass().getSimpleName());
        assertEquals("SubCategoryView", header.getChildAt(1).getClass().getSimpleName());
        assertEquals(1, header.getSmartTopViewCount());

        // Reusing the header shows setData clears the old children: the count drops from 2 to 1,
        // leaving only the placeholder.
        header.setData(null, null, null, null, null);
        assertEquals(1, header.getChildCount());
        assertEquals("EmptyView", header.getChildAt(0).getClass().getSimpleName());
    }

    @Test
    public void everydayShortcutsWithoutTrendOrIconShowUnchangedAndTheNaIcon() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StreamHeaderLayout header = StreamHeaderLayout.create(activity, StreamHeaderLayout.STYLE_CARD, "topstories", false, null);
        activity.setContentView(header);
        // Three items of type everyday whose data has only a label and a caption, with no trend
        // and no icon field.
        WidgetItem shortcuts = WidgetItem.newInstanceByJson(new JSONObject("{\"id\":\"everyday\",\"type\":\"shortcut\",\"result\":["
                + "{\"id\":\"stock-us\",\"type\":\"everyday\",\"data\":{\"label\":\"Dow\",\"caption\":\"35,100\"}},"
                + "{\"id\":\"weather\",\"type\":\"everyday\",\"data\":{\"label\":\"Taipei\",\"caption\":\"25\"}},"
                + "{\"id\":\"oil_price\",\"type\":\"everyday\",\"data\":{\"label\":\"Oil\",\"caption\":\"30.1\"}}]}"));

        header.setData(null, null, Collections.singletonList(shortcuts), null, null);
        ViewGroup row = header.findViewById(R.id.shortcutContainer);
        assertEquals(3, row.getChildCount());
        assertEquals(activity.getString(R.string.shortcut_oil_price_unchanged_text),
                ((TextView) row.getChildAt(0).findViewById(R.id.tvContent)).getText().toString());
        ImageView weatherIcon = row.getChildAt(1).findViewById(R.id.ivIcon);
        // getCreatedFromResId reports which resource the drawable was inflated from, so this
        // checks that the weather entry, lacking an icon, fell back to ic_shortcut_n_a.
        assertEquals(R.drawable.ic_shortcut_n_a, shadowOf(weatherIcon.getDrawable()).getCreatedFromResId());
    }
}
