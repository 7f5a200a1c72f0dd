/*
 * Drives the sticker manager singleton as a caller would, through its listeners. The test
 * registers a category-list listener and waits for its first delivery before reading the cached
 * categories, then registers a sticker listener for one category and waits for those stickers.
 * Afterwards it watches the manager's thread pool until the background work settles and drains the
 * main looper, to check that a reload which finds the same stickers calls no listener again. The
 * @After method clears the static singleton, so each test starts with a manager built anew.
 */
package com.yahoo.mobile.client.android.newsabu.stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.yahoo.mobile.client.android.newsabu.activity.ServerScreenTestBase;
import com.yahoo.mobile.client.android.newsabu.stickers.model.Icon;
import com.yahoo.mobile.client.android.newsabu.stickers.model.Sticker;
import com.yahoo.mobile.client.android.newsabu.stickers.model.StickerCategory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** The sticker part as a caller uses it, after the app's start, with the stand-in server's data. */
@RunWith(RobolectricTestRunner.class)
public class StickersManagerTest extends ServerScreenTestBase {

    @Test
    public void theCategoriesAndACategorysStickersLoadAndAnUnchangedReloadTellsNoOne() throws Exception {
        List<List<StickerCategory>> categoryLists = new ArrayList<>();
        StickersManager manager = StickersManager.getInstance();
        // Each delivered list is appended, so the size of categoryLists counts how many times the
        // listener was called.
        manager.addCategoryListListener(categoryLists::add);
        // Categories arrive asynchronously, so getStickerCategories is read only after the
        // listener has fired at least once.
        waitFor(() -> !categoryLists.isEmpty());
        List<String> categories = new ArrayList<>();
        for (StickerCategory category : manager.getStickerCategories()) {
            // Joining id, title and icon URL into one string lets a single equality check cover
            // all three fields and the order of the categories.
            categories.add(category.getId() + " " + category.getTitle() + " " + category.getIconUrl());
        }
        assertEquals(Arrays.asList("koala Koalas https://s.yimg.com/cv/ae/stickers/koala/s/cover.png",
                "footy Footy https://s.yimg.com/cv/ae/stickers/footy/s/cover.png"), categories);

        List<List<Sticker>> stickerLists = new ArrayList<>();
        manager.addStickersListener("koala", (id, stickers) -> stickerLists.add(stickers));
        // Right after registration the cache for "koala" is still empty, so registering a listener
        // does not fill it synchronously.
        assertNull(manager.getStickers("koala"));
        waitFor(() -> !stickerLists.isEmpty());
        List<String> stickers = new ArrayList<>();
        for (Sticker sticker : stickerLists.get(0)) {
            stickers.add(sticker.getCategory() + " " + sticker.getTitle() + " " + sticker.getIconUrl(Icon.MEDIUM));
        }
        assertEquals(Arrays.asList("koala Hello https://s.yimg.com/cv/ae/stickers/koala/m/hello.png",
                "koala Sleepy https://s.yimg.com/cv/ae/stickers/koala/m/sleepy.png"), stickers);

        // a reload of the same stickers (the category task and two sticker loads on the manager's pool) tells no one
        assertSame(stickerLists.get(0), manager.getStickers("koala"));
        // The cast fails with ClassCastException if the manager's executor is not a
        // ThreadPoolExecutor; the cast is needed to read getCompletedTaskCount.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) manager.getExecutor();
        // Waiting for the exact count means every background task, including the reload, has
        // finished before the checks below.
        waitFor(() -> pool.getCompletedTaskCount() == 3);
        // Runs any callbacks the finished tasks posted to the main thread, so a listener call from
        // the reload would already have happened.
        ShadowLooper.idleMainLooper();
        // An unchanged count after idling shows that the posted callbacks queued no further task.
        assertEquals(3, pool.getCompletedTaskCount());
        // Still one delivery: the reload found the same stickers and did not notify the listener.
        assertEquals(1, stickerLists.size());
    }

    /** The manager ends with the test's process: a new process has none until its first caller. */
    @After
    public void dropManager() throws Exception {
        // The static field "stickerManager" holds the singleton; nulling it makes the next
        // getInstance build a new manager, and renaming the field makes this throw
        // NoSuchFieldException.
        Field instance = StickersManager.class.getDeclaredField("stickerManager");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
