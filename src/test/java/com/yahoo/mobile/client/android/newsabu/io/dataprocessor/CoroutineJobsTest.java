/*
 * Checks the data processors that deliver through a fragment and a pair of callbacks, and the
 * promotion event fetch, against the server that the base class starts for each test. Each
 * processor test builds a fresh fragment on a set-up activity and passes one list's add method as
 * both the result callback and the error callback. It then awaits exactly one entry, so a result
 * and an error are told apart only by the type of that entry.
 */
package com.yahoo.mobile.client.android.newsabu.io.dataprocessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.yahoo.mobile.client.android.newsabu.io.factory.ContentProviderFactory;
import com.yahoo.mobile.client.android.newsabu.io.service.ProcessorServiceJobs;
import com.yahoo.mobile.client.android.newsabu.model.WidgetItem;
import com.yahoo.mobile.client.android.newsabu.model.content.BreakingNews;
import com.yahoo.mobile.client.android.newsabu.model.content.PromotionEvent;
import com.yahoo.mobile.common.util.PromotionEventManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The coroutine data jobs as the screens start them: on a fragment's view lifecycle, against the news stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CoroutineJobsTest extends ProcessorServiceJobs {
    /**
     * A fragment has a view lifecycle only when onCreateView returns a view, and a bare View built
     * on the inflater's context is enough for that.
     */
    public static class ViewFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new View(inflater.getContext());
        }
    }

    /**
     * Each call builds and sets up a new activity and adds the fragment with commitNow, so the
     * fragment already has its view when the processor receives it.
     */
    private Fragment fragment() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new ViewFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void widgetGroupIsFetchedAndCachedAndAnEmptyGroupIsAnError() throws Exception {
        List<Object> got = new ArrayList<>();
        // One list collects both outcomes, which is why the test reads the first entry and casts
        // it or checks its type.
        new WidgetGroupProcessor(app, "hometab_vertical").process(fragment(), got::add, got::add);
        await(got);
        List<WidgetItem> widgets = (List<WidgetItem>) got.get(0);
        assertEquals("digest", widgets.get(0).getId());
        // Reading the group back from the content provider under the stream key shows that the
        // processor also stored the widgets, not only delivered them.
        assertEquals("digest", ContentProviderFactory.getContentProvider()
                .getWidgets("hometab_vertical", "stream").get(0).getId());

        got.clear();
        // A group id the server does not know ends in the error callback, not in an empty widget
        // list.
        new WidgetGroupProcessor(app, "no_such_group").process(fragment(), got::add, got::add);
        await(got);
        assertTrue(got.get(0) instanceof IllegalArgumentException);
    }

    @Test
    public void breakingNewsLinksItsStoryByUuid() throws Exception {
        List<Object> got = new ArrayList<>();
        new BreakingNewsProcessor().process(fragment(), got::add, got::add);
        await(got);
        BreakingNews news = (BreakingNews) got.get(0);
        assertEquals("Breaking", news.getPrefix());
        assertEquals("Storm warning for the coast", news.getItems()[0].getText());
        assertEquals("a-top-2", news.getItems()[0].getLink());
        assertEquals(BreakingNews.LINK_TYPE_UUID, news.getItems()[0].getLinkType());
    }

    @Test
    public void promotionEventsOfTheRegionComeThroughThePromotionRequest() throws Exception {
        List<List<PromotionEvent>> got = new ArrayList<>();
        // This goes through the manager singleton with a single callback, so the list holds the
        // event lists themselves rather than mixed results and errors.
        PromotionEventManager.getInstance().fetchPromotionEvent(got::add);
        await(got);
        assertEquals(1, got.get(0).size());
        assertEquals("Spring fair", got.get(0).get(0).getTitle());
    }
}
