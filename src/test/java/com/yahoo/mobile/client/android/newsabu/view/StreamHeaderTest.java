package com.yahoo.mobile.client.android.newsabu.view;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;

import com.yahoo.mobile.client.android.newsabu.model.content.SmartTop;
import com.yahoo.mobile.client.android.newsabu.model.content.SubCategoryList;
import com.yahoo.mobile.client.android.newsabu.view.streamheader.StreamHeaderLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The stream header puts the smart-top carousel above the sub-categories, and its placeholder where there is no smart top. */
@RunWith(RobolectricTestRunner.class)
public class StreamHeaderTest {

    @Test
    public void smartTopThenSubCategoriesElseThePlaceholder() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StreamHeaderLayout header = StreamHeaderLayout.create(activity, StreamHeaderLayout.STYLE_CARD, "topstories", true, null);
        activity.setContentView(header);
        JSONObject related = new JSONObject("{\"smarttop_items\":{\"result\":[{\"uuid\":\"a-top-1\",\"type\":\"story\","
                + "\"title\":\"Harbour bridge reopens\",\"content\":\"<p>Open.</p>\",\"publisher\":\"City Desk\"}]},"
                + "\"subcategories\":{\"result\":[{\"id\":\"nba\",\"display_name\":\"NBA\"},{\"id\":\"mlb\",\"display_name\":\"MLB\"}]}}");
        SmartTop smartTop = new SmartTop();
        smartTop.fillFromJson(related);
        SubCategoryList subCategories = new SubCategoryList();
        subCategories.fillFromJson(related);

        header.setData(smartTop, null, null, null, subCategories);
        assertEquals(2, header.getChildCount());
        assertEquals("SmartTopContainerView", header.getChildAt(0).getClass().getSimpleName());
        assertEquals("SubCategoryView", header.getChildAt(1).getClass().getSimpleName());
        assertEquals(1, header.getSmartTopViewCount());

        header.setData(null, null, null, null, null);
        assertEquals(1, header.getChildCount());
        assertEquals("EmptyView", header.getChildAt(0).getClass().getSimpleName());
    }
}
