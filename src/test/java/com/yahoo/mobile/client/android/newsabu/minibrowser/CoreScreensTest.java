/*
 * Robolectric tests of two screens. MiniBrowserActivity shows a URL only when it matches the
 * configured allow-list patterns. BlockerActivity is opened by the region check when the served
 * data marks the region as blocked. The first test installs patterns into the
 * MiniBrowserConfigManager instance and opens activities through open(). The second test swaps the
 * inherited server for one serving edited data, then polls with awaitStarted() until the blocker
 * intent appears. dropPatterns() runs after each test so that installed patterns never reach a
 * later test.
 */
package com.yahoo.mobile.client.android.newsabu.minibrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.blocker.BlockerActivity;
import com.yahoo.mobile.client.android.newsabu.io.request.JsonHttpClientFactory;
import com.yahoo.mobile.client.android.newsabu.io.service.ProcessorServiceJobs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import server.NewsStandInServer;

/** The core's own screens: the mini browser's allow-list, the region blocker that the app's start joins. */
@RunWith(RobolectricTestRunner.class)
public class CoreScreensTest extends ProcessorServiceJobs {
    @After
    public void dropPatterns() {
        // An empty AllowListConfigs replaces whatever patterns the test put into the instance
        // getInstance() returns, so a URL allowed here is not allowed in a later test.
        MiniBrowserConfigManager.getInstance().setAllowListConfigsInstance(new MiniBrowserConfigManager.AllowListConfigs());
    }

    private MiniBrowserActivity open(Intent intent) {
        // setup() drives the activity through create, start and resume, so any finish() or
        // startActivity() made while opening is already visible to the caller.
        return Robolectric.buildActivity(MiniBrowserActivity.class, intent).setup().get();
    }

    @Test
    public void miniBrowserShowsListedUrlsAndHandsOthersToTheBrowser() throws Exception {
        MiniBrowserConfigManager.AllowListConfigs configs = new MiniBrowserConfigManager.AllowListConfigs();
        // Patterns are regular expressions under the "whitelist" key. The escaped dot makes
        // "news.example" match literally, so only URLs on that host followed by a slash are
        // listed.
        configs.setPatterns(new JSONObject().put("whitelist", new JSONArray().put("https://news\\.example/.*")));
        MiniBrowserConfigManager.getInstance().setAllowListConfigsInstance(configs);

        MiniBrowserActivity listed = open(MiniBrowserActivity.getIntent(app, "https://news.example/bridge-reopens"));
        assertFalse(listed.isFinishing());

        MiniBrowserActivity other = open(MiniBrowserActivity.getIntent(app, "https://elsewhere.example/page"));
        // An unlisted URL is not shown here: the activity finishes and passes the URL to the
        // system as the data of an ACTION_VIEW intent.
        assertTrue(other.isFinishing());
        Intent browser = shadowOf(other).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://elsewhere.example/page", browser.getDataString());

        // allow-list only: an unlisted URL is dropped
        MiniBrowserActivity only = open(MiniBrowserActivity.getIntent(app, "https://elsewhere.example/page")
                .putExtra(MiniBrowserActivity.OPEN_ALLOWLIST_ONLY, true));
        assertTrue(only.isFinishing());
        assertNull(shadowOf(only).getNextStartedActivity());
    }

    private Intent awaitStarted(Activity activity) throws InterruptedException {
        Intent started = null;
        // Polls at most 250 times with 20 ms sleeps, about 5 s in all. The main looper is idled
        // each round so posted work can start the activity. Returns null if nothing starts in
        // time.
        for (int i = 0; i < 250 && started == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivity();
        }
        return started;
    }

    @Test
    public void aBlockedRegionGetsTheBlockerOnResumeAndOnAnAccountTrap() throws Exception {
        // The region block is added to a copy of the default data. The inherited server is then
        // restarted on port 0 with that data, and the client factory is pointed at the port the
        // new server reports.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(NewsStandInServer.DEFAULT_DATA).toPath())));
        data.put("region_block", new JSONObject().put("block", true).put("blockUrl", "https://news.example/region"));
        server.stop();
        server = NewsStandInServer.start(0, data);
        JsonHttpClientFactory.MOCK_SERVER_PORT = server.getPort();

        // A bare Activity brought to resume is enough for the region check to run. The activity
        // must start BlockerActivity and finish itself.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent blocker = awaitStarted(activity);
        assertEquals(BlockerActivity.class.getName(), blocker.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // the account SDK's trap broadcast checks again: the region's answer is kept
        server.stop();
        // The server was stopped just before this broadcast, so a second blocker start can only
        // come from the answer kept by the first check, not from a new request.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.quatador.mobile.phoenix.trap"));
        assertEquals(BlockerActivity.class.getName(), awaitStarted(activity).getComponent().getClassName());

        // The blocker is built from the intent captured at resume. It must show the region text
        // and a visible "more" view, and it must finish when its button is clicked.
        BlockerActivity screen = Robolectric.buildActivity(BlockerActivity.class, blocker).setup().get();
        assertEquals(app.getString(R.string.region_blocker_description),
                ((TextView) screen.findViewById(R.id.description)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.more).getVisibility());
        screen.findViewById(R.id.button).performClick();
        assertTrue(screen.isFinishing());
    }
}
