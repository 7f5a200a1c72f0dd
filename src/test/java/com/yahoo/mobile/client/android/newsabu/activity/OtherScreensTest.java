package com.yahoo.mobile.client.android.newsabu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.common.util.NewsCategoryManager;
import com.yahoo.mobile.common.store.SharedStore;
import com.yahoo.mobile.common.views.dslv.DragSortListView;
import com.yahoo.mobile.client.android.newsabu.io.request.JsonHttpClientFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import server.NewsStandInServer;

/** The screens the main screen starts: settings, category order, card stack, card list, slideshow, mail chooser. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
    private NewsStandInServer server;

    @Before
    public void startServer() throws Exception {
        server = NewsStandInServer.start(0, new File(NewsStandInServer.DEFAULT_DATA));
        JsonHttpClientFactory.MOCK_SERVER_PORT = server.getPort();
        JsonHttpClientFactory.setEnableMockableClient(true);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(type.getSimpleName(), activity.isFinishing());
        return activity;
    }

    @Test
    public void settingsShowsItsPreferences() {
        SettingsActivity activity = start(SettingsActivity.class, new Intent());
        assertNotNull(activity.getActionBar());
        assertNotNull(activity.getFragmentManager().findFragmentById(android.R.id.content));
    }

    @Test
    public void categoryOrderSavesAnUncheckedCategoryOnBack() throws Exception {
        NewsCategoryManager.getInstance(RuntimeEnvironment.getApplication()).fetchCategories(true, (list, type) -> { });
        for (int i = 0; i < 500 && SharedStore.getInstance().getString("SectionList", "").isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        CategorySettingActivity activity = start(CategorySettingActivity.class, new Intent());
        DragSortListView list = activity.findViewById(R.id.lvCategorySetting);
        String first = (String) list.getAdapter().getItem(list.getHeaderViewsCount());
        list.setItemChecked(list.getHeaderViewsCount(), false);
        activity.findViewById(R.id.menu_item_back).performClick();
        assertTrue(SharedStore.getInstance().getString("SectionList", "").contains(first + ",0"));
    }

    @Test
    public void cardStackAndCardListOpen() {
        start(YouCardActivity.class, new Intent().putExtra("KEY_UUID", "a-top-1"));
        start(YouCardListActivity.class, new Intent());
    }

    @Test
    public void slideshowByUuidOpens() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoSlideshowActivity.launchActivity(host, "a-top-1");
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(PhotoSlideshowActivity.class.getName(), intent.getComponent().getClassName());
        start(PhotoSlideshowActivity.class, intent);
    }

    @Test
    public void mailChooserOpens() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MailInterstitialActivity.launch(host);
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        start(MailInterstitialActivity.class, intent);
    }
}
