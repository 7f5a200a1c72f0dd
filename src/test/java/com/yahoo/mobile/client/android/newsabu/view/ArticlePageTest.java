/*
 * Binds one story, parsed from JSON, into a ContentView hosted by a Robolectric activity, then
 * checks the title, the publisher and the HTML the view hands its WebView. The body is read only
 * through Robolectric's ShadowWebView, from the last loadDataWithBaseURL call. That call must
 * carry the link's origin as base URL, a font-size rule and the story's markup inside body tags.
 * Changing the font size afterwards must reload the page with the new size.
 */
package com.yahoo.mobile.client.android.newsabu.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.content.Category;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The article page: ContentView binds an article's title, publisher and body, styled by the font-size CSS. */
@RunWith(RobolectricTestRunner.class)
public class ArticlePageTest {

    @Test
    public void articleBodyIsStyledByTheChosenFontSize() throws Exception {
        // setup() takes the activity through create, start and resume, so views set as its content
        // are attached as on a device.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ContentView page = new ContentView(activity);
        activity.setContentView(page);
        Content content = new Content();
        // The JSON supplies every field the assertions read back: uuid, title, publisher, link and
        // the body's HTML in content.
        content.fillFromJson(new JSONObject("{\"uuid\":\"a-top-1\",\"type\":\"story\",\"title\":\"Harbour bridge reopens\","
                + "\"publisher\":\"City Desk\",\"link\":\"https://news.example/bridge-reopens\",\"published_at\":1765700000,"
                + "\"summary\":\"Traffic returns.\",\"content\":\"<p>The bridge reopened on Monday morning.</p>\"}"));
        Category category = new Category();
        category.setId("topstories");

        // Only the category's id is set before binding; after bind the view reports the uuid and
        // has already pushed the body into its WebView.
        page.bind(content, 0L, category, Color.BLUE, null, 0);

        assertEquals("a-top-1", page.getContentUuid());
        assertEquals("Harbour bridge reopens", ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("City Desk", ((TextView) page.findViewById(R.id.tvPublisher)).getText().toString());
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf((WebView) page.findViewById(R.id.wvContent)).getLastLoadDataWithBaseURL();
        assertEquals("https://news.example/", loaded.baseUrl);
        // The loaded data doubles as the failure message, so a mismatch prints the whole generated
        // page.
        assertTrue(loaded.data, loaded.data.contains("font-size: 14px"));
        assertTrue(loaded.data.contains("<body><p>The bridge reopened on Monday morning.</p></body>"));

        // Only the latest load counts, so the shadow is read again: the first load carried 14px
        // and size 2 must now carry 16px.
        page.setFontSize(2);
        loaded = shadowOf((WebView) page.findViewById(R.id.wvContent)).getLastLoadDataWithBaseURL();
        assertTrue(loaded.data.contains("font-size: 16px"));
    }
}
