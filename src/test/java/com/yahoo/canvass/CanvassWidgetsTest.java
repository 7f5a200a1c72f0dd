/*
 * Robolectric tests that drive the comments library's widgets and screens against a local comments
 * server that CommentsServer.start seeds for each test, then poll the main looper until the
 * asynchronous results land. setUp restarts that server with three messages in one youcard context
 * (two of them tagged) and two GIF entries. It also creates a plain host activity that the
 * carousel, the tag strip and the image launcher use. Each test then builds a view or activity,
 * triggers its load and checks what the UI shows or returns.
 */
package com.yahoo.canvass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.yahoo.canvass.stream.data.entity.gif.Gif;
import com.yahoo.canvass.stream.data.entity.message.ImageMessageDetail;
import com.yahoo.canvass.stream.data.entity.message.ImageMessageDetailsImage;
import com.yahoo.canvass.stream.external.api.CanvassParams;
import com.yahoo.canvass.stream.ui.view.activity.FullScreenImageActivity;
import com.yahoo.canvass.stream.ui.view.activity.GifSelectorActivity;
import com.yahoo.canvass.stream.ui.view.activity.GuidelinesActivity;
import com.yahoo.canvass.widget.carousel.ui.view.views.Carousel;
import com.yahoo.canvass.widget.jalvirex.ui.view.views.JalviRexView;
import com.yahoo.mobile.common.util.CanvassManager;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CanvassWidgetsTest {
    /**
     * Template for one GIF entry. String.format fills id, tag and file name in that order, so
     * format(GIF, "g1", "cat", "g1") gives id g1, tagged cat, pointing at g1.gif. The single
     * quotes become double ones inside CommentsServer.start.
     */
    private static final String GIF = "{'id':'%s','tags':'%s','gifs':[{'image':{'url':'https://media.example/%s.gif',"
            + "'width':200,'height':100,'mimeType':'image/gif'}}]}";

    private CanvassManager manager;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // start stops any server left from a previous test first, so each test sees only this
        // data; the manager it returns is built against the new server's port.
        manager = CommentsServer.start("{'me':'u-1','messages':["
                + "{'namespace':'yahoo_youcard','contextId':'yahoo_youcard-c1','author':'u-2','userText':'one','tags':['nba','mlb']},"
                + "{'namespace':'yahoo_youcard','contextId':'yahoo_youcard-c1','author':'u-2','userText':'two','tags':['nba']},"
                + "{'namespace':'yahoo_youcard','contextId':'yahoo_youcard-c1','author':'u-2','userText':'three'}],"
                + "'gifs':[" + String.format(GIF, "g1", "cat", "g1") + "," + String.format(GIF, "g2", "dog", "g2") + "]}");
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void carouselShowsTopCommentsUpToItsLimit() throws Exception {
        Carousel carousel = new Carousel(host);
        // Context c1 holds three messages, so a limit of 2 must cut the list; a count of 2 then
        // shows the limit at work rather than the data size.
        CanvassParams params = manager.buildParams(CanvassManager.YOUCARD, "c1").carouselItemLimit(2).build();

        manager.getCanvass().initializeCarousel(params, carousel);
        RecyclerView cards = carousel.findViewById(R.id.canvass_carousel_stream);

        // The condition first waits for any items at all, because the adapter is filled only after
        // the network answer is posted to main. awaitMain gives up after about 5 seconds and
        // returns false, which fails the assert.
        assertTrue(CommentsServer.awaitMain(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() > 0));
        assertEquals(2, cards.getAdapter().getItemCount());
    }

    @Test
    public void tagStripShowsTheTagsThatGoWithTheSelectedOne() throws Exception {
        JalviRexView strip = new JalviRexView(host);
        FrameLayout root = new FrameLayout(host);
        // The strip gets a fixed 720x300 size inside a root that becomes the content view, so it
        // is attached to the window and sized before it loads.
        root.addView(strip, new FrameLayout.LayoutParams(720, 300));
        host.setContentView(root);
        CanvassParams params = manager.buildParams(CanvassManager.YOUCARD, "c1").build();
        // The seeded messages tag nba together with mlb, so selecting nba leaves a related tag for
        // the strip's trending header to show.
        params.setSelectedTags(List.of("nba"));

        strip.initCanvassJalviRexView(params);

        assertTrue(CommentsServer.awaitMain(() -> strip.getVisibility() == View.VISIBLE
                && strip.findViewById(R.id.trending_tags_header).getVisibility() == View.VISIBLE));
    }

    @Test
    public void gifPickerShowsThePopularGifsAndReturnsTheTappedOne() throws Exception {
        GifSelectorActivity screen = Robolectric.buildActivity(GifSelectorActivity.class).setup().get();
        RecyclerView grid = screen.findViewById(R.id.show_gif);

        // An item count of 2 matches the two seeded GIF entries.
        assertTrue(CommentsServer.awaitMain(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2));
        // Measuring and laying out at 720x1200 makes the RecyclerView create its child views;
        // without layout, getChildAt(0) would return null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1200);

        // Tapping the first thumbnail must set RESULT_OK and return the g1 entry as the "gif"
        // parcelable extra.
        grid.getChildAt(0).findViewById(R.id.gif_thumbnail).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Gif picked = shadowOf(screen).getResultIntent().getParcelableExtra("gif");
        assertEquals("g1", picked.getId());
    }

    @Test
    public void gifPickerKeepsOneGridWhenRecreated() {
        ActivityController<GifSelectorActivity> controller = Robolectric.buildActivity(GifSelectorActivity.class).setup();
        // recreate destroys and rebuilds the activity with its saved state; idling the looper lets
        // pending fragment transactions commit before the fragments in gif_selector_container are
        // counted, and exactly one must remain.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment.getId() == R.id.gif_selector_container).count());
    }

    @Test
    public void guidelinesScreenShowsTheRules() {
        GuidelinesActivity screen = Robolectric.buildActivity(GuidelinesActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The rules text is checked only for being non-empty.
        assertTrue(((TextView) screen.findViewById(R.id.guideline_practices_text)).getText().length() > 0);
    }

    @Test
    public void fullScreenImageShowsAnImageAndClosesWithoutOne() {
        ImageMessageDetailsImage image = new ImageMessageDetailsImage();
        image.setUrl("https://media.example/p.jpg");
        image.setWidth(200);
        image.setHeight(100);
        // launch starts the activity from host; the intent it started is read back from host's
        // shadow and used to build the real activity.
        FullScreenImageActivity.Companion.launch(host, new ImageMessageDetail(null, null, false, image, null));
        Activity shown = Robolectric.buildActivity(FullScreenImageActivity.class, shadowOf(host).getNextStartedActivity())
                .setup().get();
        assertFalse(shown.isFinishing());
        // The shared layOut helper gives the views real sizes, so the height and parent checks
        // below test an actual layout.
        com.yahoo.mobile.client.android.newsabu.activity.ServerScreenTestBase.layOut(shown);
        View picture = shown.findViewById(R.id.full_screen_image_view);
        assertTrue(picture.getHeight() > 1000);
        assertEquals(shown.findViewById(R.id.full_screen_image_view_container), picture.getParent());

        // An ImageMessageDetail without an image makes the activity finish during setup.
        FullScreenImageActivity.Companion.launch(host, new ImageMessageDetail());
        Activity empty = Robolectric.buildActivity(FullScreenImageActivity.class, shadowOf(host).getNextStartedActivity())
                .setup().get();
        assertTrue(empty.isFinishing());
    }
}
