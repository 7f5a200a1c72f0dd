/*
 * Drives the main activity's pages under Robolectric against the local server whose port the base
 * class holds. Each test launches MainControlActivity, opens a screen through one of its public
 * launch methods or a direct fragment transaction, and polls with waitFor until the server's
 * answers have reached the views. The article pager is reached through articlePager, and shownUuid
 * tells its pages apart by the uuid of the Content in the current page's arguments rather than by
 * view text. Where a state cannot be reached through the UI, private fields are read or set by
 * reflection before the step is driven. Tests that change the data call newsData and serve before
 * launch.
 */
package com.yahoo.mobile.client.android.newsabu.fragment;

import static com.yahoo.mobile.client.share.android.ads.AdFetchAndViewTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.activity.MainControlActivity;
import com.yahoo.mobile.client.android.newsabu.activity.ServerScreenTestBase;
import com.yahoo.mobile.client.android.newsabu.home.WeatherDetailFragment;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.verizon.ads.ErrorInfo;
import com.verizon.ads.interstitialplacement.InterstitialAd;
import com.yahoo.mobile.common.store.SharedStore;

import com.yahoo.mobile.client.android.newsabu.fragment.tv24hours.ChannelListFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.tv24hours.UserProfileFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.tv24hours.UsertagsDialogFragment;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.ChannelCategory;

import com.yahoo.mobile.client.android.newsabu.fragment.collection.RecommendedListFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.collection.TagListFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.smartcontent.QuestionnaireListFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The main screen's pages: search, the article pager, provider and tag streams, the home widgets, weather detail. */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest extends ServerScreenTestBase {

    /**
     * Looks the field up on the class passed in, not on the owner's runtime class, so a field
     * declared on a superclass is reached by passing that superclass. An absent name makes
     * getDeclaredField throw NoSuchFieldException, which fails the test.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Two waits in order: first until the activity's current page is a ContentControlFragment,
     * then until that pager has a view and a current page fragment. shownUuid needs the second,
     * since it calls getArguments on the current fragment.
     */
    private static ContentControlFragment articlePager(MainControlActivity activity) throws Exception {
        waitFor(() -> page(activity) instanceof ContentControlFragment);
        ContentControlFragment pager = (ContentControlFragment) page(activity);
        waitFor(() -> pager.getView() != null && pager.getCurrentFragment() != null);
        return pager;
    }

    /**
     * Returns the uuid of the first argument value that is a Content, whatever its key. It returns
     * null when no argument is a Content, which the callers' waits read as not yet shown; a page
     * with no arguments bundle throws on keySet.
     */
    private static String shownUuid(ContentControlFragment pager) {
        // an article page holds its content under "content", a video page under its own key
        android.os.Bundle args = pager.getCurrentFragment().getArguments();
        for (String key : args.keySet()) {
            if (args.get(key) instanceof Content) {
                return ((Content) args.get(key)).getUuid();
            }
        }
        return null;
    }

    /**
     * Search flow: typed text fills the suggestions, Enter runs the search, and a tap on its only
     * result opens that article in the pager.
     */
    @Test
    public void searchSuggestsFindsAndOpensAResultInTheArticlePager() throws Exception {
        MainControlActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        activity.launchSearchFragment(SearchFragment.SEARCH_CONTENT, 2);
        // The fragment transaction is posted to the main looper; idling it lets the search page
        // reach the container before findFragmentById looks.
        ShadowLooper.idleMainLooper();
        Fragment search = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(SearchFragment.class, search.getClass());

        // typed: the suggestion client asks its own host, which the start's https proxy brings to the stand-in
        AutoCompleteTextView input = search.getView().findViewById(R.id.et_input);
        input.setText("rep");
        // The suggestion answer comes back off the main thread, so the wait ends only once it has
        // filled the adapter; its first item is the first suggestion for the prefix rep.
        waitFor(() -> input.getAdapter().getCount() > 0);
        assertEquals("repairs", input.getAdapter().getItem(0));

        input.setText("bridge");
        // Only the key's release is dispatched, with no press before it; the new text, not the
        // earlier prefix, is what gets searched.
        input.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER));
        RecyclerView results = search.getView().findViewById(R.id.rvResults);
        waitFor(() -> results.getAdapter().getItemCount() > 0);
        assertEquals(1, results.getAdapter().getItemCount());
        // A RecyclerView binds view holders only during layout, so it is measured and laid out at
        // a phone's size before findViewHolderForAdapterPosition can return the row to click.
        results.measure(1080, 1920);
        results.layout(0, 0, 1080, 1920);
        results.findViewHolderForAdapterPosition(0).itemView.performClick();

        // The one result opens the article whose uuid is a-top-1.
        assertEquals("a-top-1", shownUuid(articlePager(activity)));
    }

    @Test
    public void articlePagerOpensANotifiedArticleByItsUuid() throws Exception {
        MainControlActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        // The pager is opened with nothing but the uuid, so the article has to be fetched by it.
        ContentControlFragment.launchForNotification("a-top-3", activity.getSupportFragmentManager(), activity);
        ContentControlFragment pager = articlePager(activity);
        // The pager can exist before the fetched article is its current page, so the wait is on
        // the uuid and not on the pager alone.
        waitFor(() -> "a-top-3".equals(shownUuid(pager)));
        assertEquals("a-top-3", shownUuid(pager));
    }

    /** An article with comments (the server's comment info of its context): its comment button opens its comments. */
    @Test
    public void articleCommentButtonOpensTheArticlesComments() throws Exception {
        MainControlActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        ContentControlFragment.launchForNotification("a-top-1", activity.getSupportFragmentManager(), activity);
        ContentControlFragment pager = articlePager(activity);
        waitFor(() -> "a-top-1".equals(shownUuid(pager)));
        // The comment count in the pager's bar doubles as its comment button.
        pager.getView().findViewById(R.id.menu_item_comment_count).performClick();
        // The shadow records started activities instead of starting them; getNextStartedActivity
        // hands back the intent the click sent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.yahoo.canvass.stream.ui.view.activity.CanvassActivity.class.getName(), started.getComponent().getClassName());
    }

    /** The home digest's article with comments: its page shows their count, and its comment button opens them. */
    @Test
    public void aHomeDigestArticleShowsItsCommentCountAndOpensItsComments() throws Exception {
        // the data's two comments on its context, which is the article's uuid, by which the page's count is told
        // the comments library's mock endpoint, as the start sets it, for the app's comments manager of a new process
        System.setProperty("canvass.apiEndpoint", "Mock");
        // The mock URL points the comments library at this test server's canvass path, using the
        // port the base class opened.
        System.setProperty("canvass.mockApiUrl", "http://localhost:" + server.getPort() + "/canvass/");
        Field comments = com.yahoo.mobile.client.android.newsabu.application.HomerunApplication.class.getDeclaredField("canvassManager");
        comments.setAccessible(true);
        // canvassManager is a static field of HomerunApplication; clearing it means the comments
        // manager is built anew with the two properties above rather than reused from an earlier
        // test.
        comments.set(null, null);
        MainControlActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        RecyclerView list = page(activity).getView().findViewById(R.id.recyclerView);
        // A one-element array lets the lambda record the row it finds, since a lambda can capture
        // only effectively final locals.
        View[] row = new View[1];
        // Each pass lays the screen out again so the recycler adds the rows now in view, then
        // searches each digest group's children for the item tagged with a-top-1's Content; the
        // wait ends once one is found.
        waitFor(() -> {
            layOut(activity);
            for (int i = 0; i < list.getChildCount(); i++) {
                View digest = list.getChildAt(i).findViewById(R.id.llGroupNewsList);
                for (int j = 0; digest != null && j < ((android.view.ViewGroup) digest).getChildCount(); j++) {
                    View item = ((android.view.ViewGroup) digest).getChildAt(j);
                    // An item that does not match keeps the earlier value, so a row once found is
                    // never cleared by a later pass.
                    row[0] = item.getTag() instanceof Content && "a-top-1".equals(((Content) item.getTag()).getUuid()) ? item : row[0];
                }
            }
            return row[0] != null;
        });
        row[0].performClick();
        ContentControlFragment pager = articlePager(activity);
        waitFor(() -> "a-top-1".equals(shownUuid(pager)));
        WebView web = pager.getCurrentFragment().getView().findViewById(R.id.wvContent);
        // The article body is loaded through loadDataWithBaseURL; the wait ends once the shadow
        // has recorded that load.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // The page-finished callback is sent by hand with the same base URL the body was loaded
        // under.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        TextView count = pager.getView().findViewById(R.id.menu_item_comment_count);
        // The count text is set only after the comments answer arrives, so the wait comes before
        // the asserts; isShown then also requires every ancestor to be visible.
        waitFor(() -> "2".equals(count.getText().toString()));
        assertEquals("2", count.getText().toString());
        assertTrue(count.isShown());
        count.performClick();
        assertEquals(com.yahoo.canvass.stream.ui.view.activity.CanvassActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** An article's enrichment: its tags and the wiki card of its tag show under it. */
    @Test
    public void articleShowsItsTagsAndTheirWikiCard() throws Exception {
        MainControlActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        ContentControlFragment.launchForNotification("a-top-1", activity.getSupportFragmentManager(), activity);
        ContentControlFragment pager = articlePager(activity);
        waitFor(() -> "a-top-1".equals(shownUuid(pager)));
        View article = pager.getCurrentFragment().getView();
        View tags = article.findViewById(R.id.flTags);
        // The tag's label is built from the tag_name string resource with the name transport, so
        // the expected text follows whatever that resource puts around the name.
        waitFor(() -> texts(tags).contains(activity.getString(R.string.tag_name, "transport")));
        assertEquals(View.VISIBLE, tags.getVisibility());
        // The wiki card is checked only after the tags have appeared, since the test waits on the
        // tags alone.
        assertEquals(View.VISIBLE, article.findViewById(R.id.wikiCardPager).getVisibility());
    }

    /** A video with shopping products (its enrichment's ec_signal): its page adds the products and related-videos tabs. */
    @Test
    public void videoPageWithProductsShowsItsProductsAndRelatedVideosTabs() throws Exception {
        MainControlActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        ContentControlFragment.launchForNotification("v-umbrella", activity.getSupportFragmentManager(), activity);
        ContentControlFragment pager = articlePager(activity);
        waitFor(() -> "v-umbrella".equals(shownUuid(pager)));
        View tabs = pager.getCurrentFragment().getView().findViewById(R.id.llTabStripWrapper);
        // The tab strip stays hidden until the video's enrichment has been applied, so the wait is
        // on its visibility.
        waitFor(() -> tabs.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // Exactly three tabs, in this order: the info, product and related_video strings.
        assertEquals(List.of(activity.getString(R.string.info), activity.getString(R.string.product),
                activity.getString(R.string.related_video)), texts(tabs));
    }

    @Test
    public void articlePageFillsTheScreenInPlaceOfTheBarAndListsRelatedNews() throws Exception {
        MainControlActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        activity.showSnackBar(0, "Saved");
        layOut(activity); // the snack bar sits on the bottom bar
        // Measured before the article opens, so the bottom bar is still on screen.
        assertEquals(activity.findViewById(R.id.navigationBar).getTop(), activity.findViewById(R.id.snackBar).getBottom());
        ContentControlFragment.launchForNotification("a-top-1", activity.getSupportFragmentManager(), activity);
        ContentControlFragment pager = articlePager(activity);
        waitFor(() -> "a-top-1".equals(shownUuid(pager)));
        View page = pager.getCurrentFragment().getView();
        WebView web = page.findViewById(R.id.wvContent);
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // there is no renderer: the article's load ends as a WebView would end it
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        android.view.ViewGroup related = page.findViewById(R.id.llIB);
        waitFor(() -> {
            // Each pass moves the main looper's clock 300 ms on, so a delayed post for the ad can
            // run; the wait ends once the related list holds more than its first child.
            ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS); // the ad's wait
            return related.getChildCount() > 1;
        });
        layOut(activity);
        View container = activity.findViewById(R.id.container);
        // The container's height equals its parent's, so the article page covers the area the
        // bottom bar took.
        assertEquals(((View) container.getParent()).getHeight(), container.getHeight());
        assertEquals(container.getHeight(), page.findViewById(R.id.svContent).getHeight());
        // The title spans the full width of the container.
        assertEquals(container.getWidth(), page.findViewById(R.id.tvTitle).getWidth());
        // The second child of the related list was given a height by layout, so it is really
        // placed on screen.
        assertTrue(related.getChildAt(1).getHeight() > 0);
    }

    /** The stand-in's ad requests for the article ads' unit so far. */
    private int articleAdRequests() throws Exception {
        // Reads the server's log of ad requests as one text in the platform's default charset.
        try (java.io.InputStream in = new java.net.URL("http://localhost:" + server.getPort() + "/ads/requests").openStream()) {
            // Counts occurrences of the unit name ending in moments1 followed by a closing quote,
            // so a longer name such as moments12 is not counted. split gives one more piece than
            // matches, e.g. two matches give three pieces, hence minus one; no match gives 0.
            return new String(in.readAllBytes()).split("-Android-moments1\"").length - 1;
        }
    }

    /** Waits on the screen, its clock moving, for the given real time. */
    private static void stay(long millis) throws Exception {
        // Real time, not the looper's clock, decides how long the screen is held.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Each waitFor is given a condition on the same end time; the outer loop calls it
            // again if it returns while time remains.
            waitFor(() -> System.currentTimeMillis() >= end);
        }
    }

    /** Articles opened from the stream show their sponsored ad, and a page stops asking for ads once it has one. */
    @Test
    public void articlesFromTheStreamShowTheirSponsoredAdAndAskTheAdServerAFewTimes() throws Exception {
        String unit = "aunewsapp-mobile-app-production-Android-moments";
        // In the format %<s reuses the previous argument, so one word fills every slot: dusk gives
        // id dusk, creativeId c-dusk and headline Kayak tours at dusk.
        String ad = "{\"id\":\"%s\",\"creativeId\":\"c-%<s\",\"headline\":\"Kayak tours at %<s\",\"summary\":\"Paddle the bay\","
                + "\"sponsor\":\"Bay Trips\",\"interactionType\":\"CPC\",\"displayType\":1,\"layoutType\":17,"
                + "\"clickUrl\":\"https://trips.example/kayak\",\"landingPageUrl\":\"https://trips.example/kayak\","
                + "\"images\":{\"portraitImage\":{\"url\":\"https://img.example/kayak.png\",\"width\":1080,\"height\":1920}}}";
        JSONObject data = newsData();
        // The two units, the name with 1 and with 2 appended, each get a single ad, dusk and dawn.
        data.getJSONObject("ads").put(unit + "1", new org.json.JSONArray().put(new JSONObject(String.format(ad, "dusk"))))
                .put(unit + "2", new org.json.JSONArray().put(new JSONObject(String.format(ad, "dawn"))));
        // The changed data is served before launch, so the activity's requests get it.
        serve(data);
        MainControlActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        // Tab 1 is the tab whose stream holds the sport articles tapped below.
        activity.setTabOfBottomNavigation(1);
        ShadowLooper.idleMainLooper();
        for (String uuid : new String[] {"a-sport-1", "a-sport-2"}) {
            tapInTheNewsStream(activity, uuid);
            ContentControlFragment pager = articlePager(activity);
            waitFor(() -> uuid.equals(shownUuid(pager)));
            android.view.ViewGroup slot = pager.getCurrentFragment().getView().findViewById(R.id.smAdContainer);
            // Only the shared headline prefix is checked, since the test does not fix which of the
            // two ads, dusk or dawn, fills the slot.
            waitFor(() -> texts(slot).toString().contains("Kayak tours at"));
            String shown = texts(slot).toString();
            assertTrue(shown, shown.contains("Kayak tours at"));
            // Requests are counted from the moment the ad shows, so only those sent while the page
            // stays open count.
            int before = articleAdRequests();
            // a while on the article; the first one past the 15 s that the ad unit rests after an ad is shown
            stay("a-sport-1".equals(uuid) ? 15500 : 3000);
            int asked = articleAdRequests() - before;
            // At most two requests fall in the window, and the slot's text must not change, so a
            // new ad swapped into the slot fails the test.
            assertTrue(asked + " ad requests", asked <= 2);
            assertEquals(shown, texts(slot).toString());
            // Back returns to the stream so the next uuid can be tapped there.
            activity.onBackPressed();
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void providerAndTagStreamsListTheirArticles() throws Exception {
        MainControlActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        // Each row holds getInstance's int argument as text, the source's id and its display name:
        // the provider p-city named City Desk and the tag transport.
        String[][] sources = {{"0", "p-city", "City Desk"}, {"1", "transport", "transport"}};
        for (String[] source : sources) {
            ProviderContentListFragment stream = ProviderContentListFragment.getInstance(
                    Integer.parseInt(source[0]), source[1], source[2]);
            // commitNow adds the stream synchronously, so its view exists on the next line.
            activity.getSupportFragmentManager().beginTransaction().add(R.id.container, stream).commitNow();
            ListView list = stream.getView().findViewById(R.id.content_list);
            // More than two items are awaited because an ad may stand among the three articles.
            waitFor(() -> list.getAdapter().getCount() > 2);
            // its articles; the ad server's ad may stand among them
            int articles = 0;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                // Only Content that is not an ad counts; any other item in the adapter is skipped.
                articles += item instanceof Content && !((Content) item).isAd() ? 1 : 0;
            }
            // Exactly three articles per source; the source id names which one failed.
            assertEquals(source[1], 3, articles);
        }
    }

    @Test
    public void homeTabShowsTheVerticalWidgets() throws Exception {
        MainControlActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        RecyclerView list = page(activity).getView().findViewById(R.id.recyclerView);
        // More than one item means the widgets have arrived beyond the first row.
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        // the rows as a phone's screen lays them out, under the bar and the carousel
        layOut(activity);
        Set<String> shown = new HashSet<>();
        // getChildCount covers only the rows laid out in view, so the set holds the class names of
        // the rows on the first screen; the HashSet drops repeats of one row type.
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(list.getChildAt(i).getClass().getSimpleName());
        }
        assertTrue(shown.toString(), shown.contains("DigestView"));
        assertTrue(shown.toString(), shown.contains("SearchNearByViewGroup"));
    }

    /** The data's typhoon alert in the home weather card: the card's first page, before the place's weather; a tap
     *  opens its page. */
    @Test
    public void theHomeWeatherCardShowsTheTyphoonAlertAndThePlacesWeather() throws Exception {
        JSONObject data = newsData();
        // The alert replaces the result of the second widget group (index 1) of hometab_vertical.
        // The JSON uses single quotes and unquoted keys, which org.json's lenient parser accepts.
        data.getJSONObject("widget_groups").getJSONArray("hometab_vertical").getJSONObject(1).put("result", new JSONObject(
                "{array:[{type:'typhoon_alerts',result:{array:[{id:'t1',type:'typhoon',name:'Kong-rey',status:'Sea warning',"
                + "title:'Typhoon Kong-rey nears',summary:'Gales tonight',last_updated_time:1765700000,source:'Weather office',"
                + "disclaimer:'',deeplink:'',url:'https://news.example/typhoon',page_url:'https://news.example/typhoon/page',"
                + "background:{url:'https://news.example/typhoon.png',width:1080,height:540}}]}}]}"));
        serve(data);
        MainControlActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        View[] pager = new View[1];
        // Each pass lays the screen out again; the wait ends once the weather pager exists and
        // holds both the alert's title view and the city view.
        waitFor(() -> {
            layOut(activity);
            pager[0] = page(activity).getView().findViewById(R.id.vpWeatherPager);
            return pager[0] != null && pager[0].findViewById(R.id.tvTitle) != null && pager[0].findViewById(R.id.city) != null;
        });
        TextView alert = pager[0].findViewById(R.id.tvTitle);
        assertEquals("Typhoon Kong-rey nears", alert.getText().toString());
        // isShown with a non-zero width shows the alert page is laid out in view, not only
        // inflated.
        assertTrue(alert.isShown() && alert.getWidth() > 0);
        // The same pager also holds the place's weather, read from its city view.
        assertEquals("Taipei", ((TextView) pager[0].findViewById(R.id.city)).getText().toString());
        View alertPage = alert;
        // performClick runs only the clicked view's own listener and does not pass up to its
        // parents, so the loop climbs from the title to the ViewPager's direct child, the page
        // view itself.
        while (!(alertPage.getParent() instanceof androidx.viewpager.widget.ViewPager)) {
            alertPage = (View) alertPage.getParent();
        }
        alertPage.performClick();
        ShadowLooper.idleMainLooper();
        // The tap replaces the home page with the weather detail.
        assertEquals(WeatherDetailFragment.class, page(activity).getClass());
    }

    @Test
    public void weatherDetailLoadsItsPageUnderItsCategory() {
        MainControlActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        // Arguments in order: the page URL, a share URL, title, summary and the category, Weather,
        // which the bar shows.
        WeatherDetailFragment detail = WeatherDetailFragment.newInstance("https://news.example/typhoon",
                "https://news.example/share/typhoon", "Typhoon watch", "A storm nears the coast", "Weather");
        activity.getSupportFragmentManager().beginTransaction().add(R.id.container, detail).commitNow();
        ShadowLooper.idleMainLooper();
        // The bar's title shows the category, not the page title.
        assertEquals("Weather", ((TextView) detail.getView().findViewById(R.id.menu_item_title)).getText().toString());
        assertEquals("https://news.example/typhoon",
                shadowOf((WebView) detail.getView().findViewById(R.id.wvContent)).getLastLoadedUrl());
        // the page takes the screen between the bar and the share row at the bottom
        layOut(activity);
        View shares = detail.getView().findViewById(R.id.shareButtonGroup);
        // The share row ends at the bottom edge of the detail's view.
        assertEquals(detail.getView().getHeight(), shares.getBottom());
        // More than 1000 px between the action bar and the share row is left to the web page at
        // the laid-out screen size.
        assertTrue(shares.getTop() - detail.getView().findViewById(R.id.llActionBar).getBottom() > 1000);
    }

    @Test
    public void newsTabShowsTheFirstCategorysStories() throws Exception {
        MainControlActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        activity.setTabOfBottomNavigation(1);
        ShadowLooper.idleMainLooper();
        Fragment news = page(activity);
        List<String> shown = new ArrayList<>();
        waitFor(() -> {
            // Cleared on each pass, so texts from earlier passes do not pile up.
            shown.clear();
            for (Fragment child : news.getChildFragmentManager().getFragments()) {
                // Only child StreamFragments that already have a view are read.
                ListView list = child instanceof StreamFragment && child.getView() != null
                        ? child.getView().findViewById(R.id.content_list) : null;
                for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    // Each row is built anew through getView with no view to reuse, so rows out of
                    // view are read too.
                    shown.addAll(texts(list.getAdapter().getView(i, null, list)));
                }
            }
            return shown.contains("Harbour bridge reopens after repairs");
        });
        assertTrue(shown.toString(), shown.contains("Harbour bridge reopens after repairs"));
        // the category pages take the screen under the header
        layOut(activity);
        // The category pager is checked for height only after layout.
        assertTrue(news.getView().findViewById(R.id.pager).getHeight() > 1000);
    }

    @Test
    public void newsTabShowsAnInterstitialAtMostOnceAnHour() throws Exception {
        MainControlActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        activity.setTabOfBottomNavigation(1);
        ShadowLooper.idleMainLooper();
        StreamControlFragment news = (StreamControlFragment) page(activity);
        StreamControlInterstitialAdManager manager = (StreamControlInterstitialAdManager)
                field(news, StreamControlFragment.class, "interstitialAdManager");
        // the ad servers are stand-ins that never fill: the manager is put in the state an ad's loading leaves
        final List<String> shows = new ArrayList<>();
        // The listener-only constructor is reached by reflection; the ad it builds reports each
        // showing through onShown, which the list counts.
        Constructor<InterstitialAd> loaded = InterstitialAd.class.getDeclaredConstructor(InterstitialAd.InterstitialAdListener.class);
        loaded.setAccessible(true);
        InterstitialAd ad = loaded.newInstance(new InterstitialAd.InterstitialAdListener() {
            @Override public void onError(InterstitialAd interstitialAd, ErrorInfo errorInfo) { }
            @Override public void onShown(InterstitialAd interstitialAd) { shows.add("shown"); }
            @Override public void onClosed(InterstitialAd interstitialAd) { }
            @Override public void onClicked(InterstitialAd interstitialAd) { }
        });
        Field held = StreamControlInterstitialAdManager.class.getDeclaredField("interstitialAd");
        held.setAccessible(true);
        // An ad held and no request running is the state the manager is in after a load, so
        // requestAd goes straight to showing.
        held.set(manager, ad);
        Field requesting = StreamControlInterstitialAdManager.class.getDeclaredField("isRequestingInterstitialAd");
        requesting.setAccessible(true);
        requesting.set(manager, false);
        // A last shown time of 0 puts the last showing far more than an hour back, so the first
        // request shows.
        SharedStore.getInstance().setLong("key_interstitial_ad_last_displayed", 0L);

        manager.requestAd();
        assertEquals(1, shows.size());
        long shownAt = SharedStore.getInstance().getLong("key_interstitial_ad_last_displayed", 0L);
        // Showing stores the current time as the last shown time.
        assertTrue(System.currentTimeMillis() - shownAt < 60_000L);

        manager.requestAd();
        // A second request within the hour shows nothing.
        assertEquals(1, shows.size());

        // Moving the stored time back 61 minutes, e.g. shownAt minus 3,660,000 ms, puts it past
        // the hour, so the third request shows the same ad again.
        SharedStore.getInstance().setLong("key_interstitial_ad_last_displayed", shownAt - 61 * 60_000L);
        manager.requestAd();
        assertEquals(2, shows.size());
    }

    @Test
    public void channelListShowsACategorysChannelsAndAProfileItsUserAndTags() throws Exception {
        MainControlActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        // a category of the TV navigation, whose channels the page asks of the server
        ChannelCategory category = new ChannelCategory();
        // A category whose uuid, title, URL and alias come from JSON; the channel list asks the
        // server for its channels.
        category.fillFromJson(new JSONObject("{uuid:'nav-news',title:'News',url:'https://tv.example/news',alias:'news'}"));
        ChannelListFragment.launch(activity.getSupportFragmentManager(), activity, category);
        ShadowLooper.idleMainLooper();
        Fragment list = page(activity);
        assertEquals(ChannelListFragment.class, list.getClass());
        assertEquals("News", ((TextView) list.getView().findViewById(R.id.tv_title)).getText().toString());
        ListView channels = list.getView().findViewById(R.id.listView);
        // The adapter count includes header and footer views; subtracting both leaves the channel
        // rows, of which exactly one is awaited.
        waitFor(() -> channels.getAdapter().getCount() - channels.getHeaderViewsCount() - channels.getFooterViewsCount() == 1);
        // The row at the position just after the headers is the first channel.
        assertTrue(texts(channels.getAdapter().getView(channels.getHeaderViewsCount(), null, channels)).contains("News 24"));

        UserProfileFragment.launch(activity.getSupportFragmentManager(), activity, "g-7", "Cy", null);
        ShadowLooper.idleMainLooper();
        Fragment profile = page(activity);
        assertEquals(UserProfileFragment.class, profile.getClass());
        // the channels the user follows (the data's "chat.following"), a row each under the header
        ListView follows = profile.getView().findViewById(R.id.list);
        // Two followed channels, counted the same way, without headers and footers.
        waitFor(() -> follows.getAdapter().getCount() - follows.getHeaderViewsCount() - follows.getFooterViewsCount() == 2);
        // The first row after the headers is built and its main title read.
        View followed = follows.getAdapter().getView(follows.getHeaderViewsCount(), null, follows);
        assertEquals("TV One", ((TextView) followed.findViewById(R.id.tvMainTitle)).getText().toString());
        com.yahoo.mobile.client.android.newsabu.model.livechat.UserTag tag = new com.yahoo.mobile.client.android.newsabu.model.livechat.UserTag();
        // One public quiz tag on channel ch-1, built from JSON.
        tag.fillFromJson(new JSONObject("{qid:'q1',oid:'o1',color:'ff8800',name:'Night owl',isPublic:1,type:'quiz',channelId:'ch-1',channelName:'ch-1'}"));
        UsertagsDialogFragment tags = UsertagsDialogFragment.newInstance("g-7", false, java.util.Collections.singletonList(tag), 0,
                new ArrayList<String>());
        tags.show(activity.getSupportFragmentManager(), "usertags");
        ShadowLooper.idleMainLooper();
        // The dialog is dismissed before the back click, so the click reaches the profile page
        // under it.
        assertTrue(tags.getDialog().isShowing());
        tags.dismiss();
        ShadowLooper.idleMainLooper();
        profile.getView().findViewById(R.id.menu_item_back).performClick();
        ShadowLooper.idleMainLooper();
        // Back from the profile returns to the channel list, so the profile was stacked on it.
        assertEquals(ChannelListFragment.class, page(activity).getClass());
    }

    /** A reader's tags open on their profile while the reader also follows a channel that none of the tags names. */
    @Test
    public void userTagsOpenBesideAFollowedChannelNoTagNames() throws Exception {
        MainControlActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        com.yahoo.mobile.client.android.newsabu.model.livechat.UserTag tag = new com.yahoo.mobile.client.android.newsabu.model.livechat.UserTag();
        tag.fillFromJson(new JSONObject("{qid:'q1',oid:'o1',color:'ff8800',name:'Night owl',isPublic:1,type:'quiz',channelId:'ch-1',channelName:'ch-1'}"));
        // ch-1 is named by the tag and ch-news24 by none; the dialog still has to show.
        UsertagsDialogFragment tags = UsertagsDialogFragment.newInstance("g-7", false, java.util.Collections.singletonList(tag), 0,
                java.util.Arrays.asList("ch-1", "ch-news24"));
        tags.show(activity.getSupportFragmentManager(), "usertags");
        ShadowLooper.idleMainLooper();
        assertTrue(tags.getDialog().isShowing());
    }

    private static Content article(String uuid) throws Exception {
        Content content = new Content();
        // The uuid is spliced into the JSON as the id, title, link path and body text, unescaped;
        // the uuids used here hold only letters, digits and hyphens.
        content.fillFromJson(new JSONObject("{uuid:'" + uuid + "',type:'story',title:'" + uuid + "',publisher:'City Desk',"
                + "link:'https://news.example/" + uuid + "',published_at:1765700000,content:'<p>" + uuid + "</p>'}"));
        return content;
    }

    @Test
    public void articlePagerOpensTheChosenArticleFromEachLaunchForm() throws Exception {
        MainControlActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        androidx.fragment.app.FragmentManager fm = activity.getSupportFragmentManager();
        Content chosen = article("a-top-2");
        // The list is a-top-1 then a-top-2, so index 1 in it is a-top-2.
        ArrayList<Content> list = new ArrayList<>(java.util.Arrays.asList(article("a-top-1"), chosen));
        com.yahoo.mobile.client.android.newsabu.model.content.Category category = new com.yahoo.mobile.client.android.newsabu.model.content.Category();
        category.setId("topstories");
        // Each form must open a-top-2 from what it is given: the Content, its uuid with the list,
        // an index into the list (1, for launchForTV), or a feed of uuids for breaking news.
        Runnable[] forms = {
                () -> ContentControlFragment.launchForStream(chosen, list, null, "Top", category, 0, 0, 0, fm, activity),
                () -> ContentControlFragment.launchForBookmark("a-top-2", list, fm, activity),
                () -> ContentControlFragment.launchForHomeTabCarousel(chosen, "Home", fm, activity),
                () -> ContentControlFragment.launchForHomeTabDigest("a-top-2", list, "Digest", fm, activity),
                () -> ContentControlFragment.launchForHostedContent(chosen, fm, activity),
                () -> ContentControlFragment.launchForProviderContentList(chosen, list, 2, true, "p-city", "City Desk", fm, activity),
                () -> ContentControlFragment.launchForRelevantOrVaVNews("a-top-2", 1, list, 0, 0, 0, fm, activity,
                        ContentControlFragment.PAGE_TYPE_RELEVANT),
                () -> ContentControlFragment.launchForContentPip("a-top-2", category, chosen, fm, activity),
                () -> ContentControlFragment.launchForDeepLink("a-top-2", "https://news.example/a-top-2", null, "story",
                        null, fm, activity, false),
                () -> ContentControlFragment.launchForTV(1, list, 0, 0, fm, activity),
                () -> ContentControlFragment.launchForBreakingNews("a-top-2", "Breaking",
                        new com.yahoo.mobile.client.android.newsabu.model.content.LightNewsFeed(null,
                                java.util.Arrays.asList("a-top-1", "a-top-2")), fm, activity)};
        // All forms run in turn on the one activity.
        for (int i = 0; i < forms.length; i++) {
            forms[i].run();
            ContentControlFragment pager = articlePager(activity);
            waitFor(() -> "a-top-2".equals(shownUuid(pager)));
            // The form's index in the message names the launch method that failed.
            assertEquals("form " + i, "a-top-2", shownUuid(pager));
            // Popping the pager is needed before the next form runs; otherwise articlePager's wait
            // would find the old pager at once.
            fm.popBackStackImmediate();
            ShadowLooper.idleMainLooper();
        }
    }

    /** A provider's article pager goes on into the provider's next page, and the page after it reaches the reader there. */
    @Test
    public void providerArticlePagerShowsTheProvidersNextPageAsTheReaderSwipesOn() throws Exception {
        MainControlActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        Content chosen = article("a-top-3");
        ArrayList<Content> list = new ArrayList<>(java.util.Arrays.asList(article("a-top-1"), chosen));
        // Opened on a-top-3 with a two-article list from the provider p-city.
        ContentControlFragment.launchForProviderContentList(chosen, list, 2, false, "p-city", "City Desk",
                activity.getSupportFragmentManager(), activity);
        ContentControlFragment pager = articlePager(activity);
        androidx.viewpager.widget.PagerAdapter pages = (androidx.viewpager.widget.PagerAdapter)
                field(pager, ContentControlFragment.class, "contentPagerAdapter");
        // The adapter grows from two pages to three once the provider's next page has been added.
        waitFor(() -> pages.getCount() == 3); // the provider's third article
        ((androidx.viewpager.widget.ViewPager) field(pager, ContentControlFragment.class, "contentViewPager"))
                .setCurrentItem(2, false);
        Field inflating = ContentControlFragment.class.getDeclaredField("isInflating");
        inflating.setAccessible(true);
        // setAccessible makes IllegalAccessException impossible here; it is rethrown as
        // AssertionError because the lambda cannot throw checked exceptions.
        waitFor(() -> { // the answer for the page after it: none
            try {
                return !inflating.getBoolean(pager);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // The page at index 2 shows a-top-4.
        assertEquals("a-top-4", shownUuid(pager));
    }

    @Test
    public void relatedVideosListTheVideosAndATapOpensOneInTheArticlePager() throws Exception {
        MainControlActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        com.yahoo.mobile.client.android.newsabu.model.content.BatchedContents videos =
                new com.yahoo.mobile.client.android.newsabu.model.content.BatchedContents();
        // %1$s takes the first argument in all three places, so the uuid is also the title and the
        // link path.
        String video = "{uuid:'%1$s',type:'cavideo',title:'%1$s',publisher:'TV Desk',link:'https://news.example/%1$s',"
                + "published_at:1765700000}";
        // fillFromJson is given the key related_videos under which the result array of two videos
        // sits.
        videos.fillFromJson(new JSONObject("{related_videos:{result:[" + String.format(video, "v-news-1") + ","
                + String.format(video, "v-news-2") + "]}}"), "related_videos");
        RelatedVideosFragment related = new RelatedVideosFragment.ArgsBuilder("a-top-1").relativeVideos(videos).build();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.container, related).commitNow();
        // The list is the first child of the fragment's root view.
        RecyclerView rows = (RecyclerView) ((android.view.ViewGroup) related.getView()).getChildAt(0);
        // commitNow has already built the list, so both videos are in the adapter without a wait.
        assertEquals(2, rows.getAdapter().getItemCount());
        rows.measure(1080, 1920);
        rows.layout(0, 0, 1080, 1920);
        // Position 1 is the second video, v-news-2.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("v-news-2", shownUuid(articlePager(activity)));
    }

    @Test
    public void webVideoPlaysIqiyiPagesInPlaceAndOpensOtherHostsInTheMiniBrowser() {
        MainControlActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        android.widget.FrameLayout container = new android.widget.FrameLayout(activity);
        // The controller adds a WebView to the container and loads the page in it; the object
        // itself is not kept.
        new com.yahoo.mobile.client.android.newsabu.fragment.controller.WebVideoPlayerController(
                "https://www.iqiyi.com/v_1.html", container, activity);
        WebView web = (WebView) container.getChildAt(0);
        assertEquals("https://www.iqiyi.com/v_1.html", shadowOf(web).getLastLoadedUrl());
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        // A page on the same video host is loaded in place, and the method reports the load as
        // handled.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://m.iqiyi.com/v_2.html"));
        assertEquals("https://m.iqiyi.com/v_2.html", shadowOf(web).getLastLoadedUrl());
        // A page on another host is not loaded in the WebView; its return value is not checked.
        client.shouldOverrideUrlLoading(web, "https://video.example/v_3");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.yahoo.mobile.client.android.newsabu.minibrowser.MiniBrowserActivity.class.getName(),
                started.getComponent().getClassName());
        // The mini browser is started with the other host's URL in its intent.
        assertEquals("https://video.example/v_3",
                com.yahoo.mobile.client.android.abuwebbrowser.AbuSimpleWebViewActivity.getUrlFromIntent(started));
        // The WebView still holds the last in-place page.
        assertEquals("https://m.iqiyi.com/v_2.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void shareChooserSharesTheArticlesShortLinkWithTheChosenApp() throws Exception {
        Field cached = com.yahoo.mobile.common.util.ShortenLinkManager.class.getDeclaredField("instance");
        cached.setAccessible(true);
        cached.set(null, null); // its cache keeps links of earlier servers
        MainControlActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        // A chat app is registered as a handler of text/plain sends, so the share sheet lists it
        // under the label Chat.
        android.content.pm.ResolveInfo chat = new android.content.pm.ResolveInfo();
        chat.activityInfo = new android.content.pm.ActivityInfo();
        chat.activityInfo.packageName = "com.example.chat";
        chat.activityInfo.name = "com.example.chat.Share";
        chat.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        chat.activityInfo.applicationInfo.packageName = "com.example.chat";
        chat.nonLocalizedLabel = "Chat";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), chat);

        // The article's title, uuid and long link are given to the share sheet.
        ShareOverlayFragment share = ShareOverlayFragment.newInstanceFromStream("Harbour bridge reopens after repairs",
                null, "a-top-1", "https://news.example/bridge-reopens", 0, "story", "topstories");
        share.show(activity.getSupportFragmentManager(), "share");
        ShadowLooper.idleMainLooper();
        Field url = ShareOverlayFragment.class.getDeclaredField("articleURL");
        url.setAccessible(true);
        // Short links come from this server's /s/ path; the wait ends once articleURL has been
        // replaced by such a link. String.valueOf turns a null into the text null, which never
        // matches.
        String shortPrefix = "http://localhost:" + server.getPort() + "/s/";
        waitFor(() -> {
            try {
                return String.valueOf(url.get(share)).startsWith(shortPrefix);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        View row = null;
        // The last touchable view in the dialog's window whose texts include Chat is kept; with
        // none, row stays null and the click throws.
        for (View v : share.getDialog().getWindow().getDecorView().getTouchables()) {
            if (texts(v).contains("Chat")) row = v;
        }
        row.performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.chat.Share", sent.getComponent().getClassName());
        String shortLink = (String) url.get(share);
        // The sent text must carry the short link, not the long one.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT), sent.getStringExtra(Intent.EXTRA_TEXT).contains(shortLink));
        // the short link leads to the article
        java.net.HttpURLConnection follow = (java.net.HttpURLConnection) new java.net.URL(shortLink).openConnection();
        // With redirects off, the 302 and its Location header are read from this server's own
        // answer.
        follow.setInstanceFollowRedirects(false);
        assertEquals(302, follow.getResponseCode());
        assertEquals("https://news.example/bridge-reopens", follow.getHeaderField("Location"));
    }

    /** The article's share row: its mail button shares the article by mail. */
    @Test
    public void theShareRowsMailButtonSharesTheArticleByMail() throws Exception {
        MainControlActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        ContentControlFragment.launchForDeepLink("a-top-1", "https://news.example/bridge-reopens", null, "story",
                null, activity.getSupportFragmentManager(), activity, false);
        ContentControlFragment pager = articlePager(activity);
        waitFor(() -> texts(pager.getCurrentFragment().getView()).contains("Harbour bridge reopens after repairs"));
        // Empties the queue of started intents, so the next one read is the mail button's.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // earlier screens' starts
        }
        pager.getCurrentFragment().getView().findViewById(R.id.ivShareMail).performClick();
        Intent[] sent = new Intent[1];
        // The intent is stored inside the wait's condition, so the same value that ended the wait
        // is the one asserted.
        waitFor(() -> (sent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_SENDTO, sent[0].getAction());
        // A mailto URI with no address.
        assertEquals("mailto:", sent[0].getDataString());
    }

    @Test
    public void quizPageShowsTheQuestionnaireFromTheServer() throws Exception {
        MainControlActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        com.yahoo.mobile.client.android.newsabu.fragment.smartcontent.QuestionnaireFragment quiz =
                com.yahoo.mobile.client.android.newsabu.fragment.smartcontent.QuestionnaireFragment.getInstance("q-coast");
        activity.getSupportFragmentManager().beginTransaction().add(R.id.container, quiz).commitNow();
        waitFor(() -> texts(quiz.getView()).contains("How well do you know the coast?"));
        assertTrue(texts(quiz.getView()).contains("How well do you know the coast?"));

        // the ask page: a text quiz's options one to a row, the second on screen under the first; no explanation yet
        layOut(activity);
        View second = ((android.view.ViewGroup) quiz.getView().findViewById(R.id.llOptionContainner)).getChildAt(1);
        int[] at = new int[2];
        second.getLocationOnScreen(at);
        // The second option has a width and ends within the 1080 px screen width.
        assertTrue(at[0] + " " + second.getWidth(), second.getWidth() > 0 && at[0] + second.getWidth() <= 1080);
        assertFalse(quiz.getView().findViewById(R.id.tvResult).isShown());
        // tapped where it shows, it is the answer; the explanation page shows it, and the options are gone
        float x = at[0] + second.getWidth() / 2f, y = at[1] + second.getHeight() / 2f;
        View screen = activity.getWindow().getDecorView();
        screen.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(); // the click, then the page's 100 ms wait
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        TextView answer = quiz.getView().findViewById(R.id.tvUserAnswer);
        assertTrue(answer.isShown());
        // The tapped option's text is shown as the answer.
        assertEquals("Shell Bay", answer.getText().toString());
        assertFalse(second.isShown());
    }

    @Test
    public void myTabTagListOpensTheRecommendedTagsAndTheQuizListShows() throws Exception {
        MainControlActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        // Tab 3 holds a pager of collection pages, among them the tag list.
        activity.setTabOfBottomNavigation(3);
        ShadowLooper.idleMainLooper();
        ((androidx.viewpager.widget.ViewPager) page(activity).getView().findViewById(R.id.pager))
                .setCurrentItem(com.yahoo.mobile.client.android.newsabu.fragment.collection.CollectionFragment.INDEX_TAG);
        TagListFragment tags = null;
        // The tag list fragment appears among the page's children only once that pager page is
        // created.
        waitFor(() -> page(activity).getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof TagListFragment));
        for (Fragment child : page(activity).getChildFragmentManager().getFragments()) {
            if (child instanceof TagListFragment) tags = (TagListFragment) child;
        }
        // The header's handler is called directly rather than through a click.
        tags.onHeaderViewClick();
        ShadowLooper.idleMainLooper();
        Fragment recommended = page(activity);
        assertEquals(RecommendedListFragment.class, recommended.getClass());
        assertEquals(activity.getString(R.string.recommended_more_tags),
                ((TextView) recommended.getView().findViewById(R.id.action_bar_title)).getText().toString());
        assertTrue(((ListView) recommended.getView().findViewById(R.id.listView)).getAdapter() != null);

        QuestionnaireListFragment quizzes = QuestionnaireListFragment.getInstance(new int[] {0});
        activity.getSupportFragmentManager().beginTransaction().add(R.id.container, quizzes).commitNow();
        ListView quizList = quizzes.getView().findViewById(R.id.lvList);
        // The quiz list holds one footer view.
        assertEquals(1, quizList.getFooterViewsCount());
        // The footer counts in the adapter, so more than one item means at least one quiz row has
        // arrived.
        waitFor(() -> quizList.getAdapter().getCount() > 1);
        // The row at position 0 is read as the first quiz.
        View quiz = quizList.getAdapter().getView(0, null, quizList);
        assertTrue(texts(quiz).contains("How well do you know the coast?"));
    }
}
