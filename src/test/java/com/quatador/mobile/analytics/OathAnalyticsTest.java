/*
 * End-to-end tests of the OathAnalytics facade against a local collector server that is started
 * once for the class; collected() asks that server over plain HTTP for the stored events with a
 * given name. The first test initialises analytics from the app's resources, sets a global
 * parameter and logs a tap. It then repeatedly flushes, announces the written batch files and
 * drains the main looper until the collector has the event. The second test checks that null
 * params are accepted. @AfterClass stops the server and resets both analytics singletons for later
 * classes.
 */
package com.quatador.mobile.analytics;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.location.Location;
import android.os.FileObserver;

import com.flurry.android.ymadlite.ad.impl.YahooAdModuleInternal;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.uda.yi13n.YI13NFactory;
import com.yahoo.uda.yi13n.impl.YI13NImpl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import server.NewsStandInServer;

@RunWith(RobolectricTestRunner.class)
public class OathAnalyticsTest {
    private static NewsStandInServer server;

    @BeforeClass
    public static void startCollector() throws Exception {
        // the uploader speaks HTTPS only: the test JVM trusts the stand-in collector's certificate (pom.xml)
        server = NewsStandInServer.start(0, new JSONObject());
    }

    @AfterClass
    public static void stopCollector() throws Exception {
        server.stop();
        // later test classes share this sandbox: leave analytics uninitialised for them
        OathAnalyticsCore.initialized = false;
        OathAnalyticsCore.instance = null;
        java.lang.reflect.Field initialized = YSNSnoopy.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(YSNSnoopy.getInstance(), false);
    }

    static JSONArray collected(String name) throws Exception {
        // The query selects data.track2 rows whose _E equals the event name, and is URL-encoded to
        // go in the q parameter.
        String q = URLEncoder.encode("select * from data.track2 where _E='" + name + "'", "UTF-8");
        // try-with-resources closes the reply stream; the rows are in query.results of the JSON
        // reply.
        try (InputStream in = new URL("http://localhost:" + server.getPort() + "/v1/public/yql?q=" + q).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONObject("query").getJSONArray("results");
        }
    }

    /** The app's start: init, then an event with a global parameter reaches the collector. */
    @Test
    public void initThenEventsReachTheCollector() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The key and the space id come from string resources, and the space id is parsed to a
        // long; applicationSpaceId must return the same digits as a string.
        OathAnalytics.with(app, app.getString(R.string.oath_analytics_app_key),
                        Long.parseLong(app.getString(R.string.oath_analytics_space_id)))
                .flurryModules(Collections.singletonList(new YahooAdModuleInternal())).init();
        assertEquals("2023538075", OathAnalytics.applicationSpaceId());

        OathAnalytics.setGlobalParameter("site", "news");
        // The custom param pos 3 and the TAP trigger reappear in the collected event's "pp" object
        // as "pos" and "etrg".
        OathAnalytics.logEvent("article_tap", Config.EventTrigger.TAP,
                EventParamMap.withDefaults().customParams(Collections.singletonMap("pos", 3)));
        // The cast to YI13NImpl exposes vNodeDataProvider, which is used below to list and
        // announce the logging files.
        YI13NImpl yi13n = (YI13NImpl) YI13NFactory.getDefault();
        JSONArray found = new JSONArray();
        // At most 300 rounds of 200 ms, about a minute; the loop stops as soon as the collector
        // returns a matching event.
        for (int i = 0; i < 300 && found.length() == 0; i++) {
            YI13NFactory.getDefault().flush();
            Thread.sleep(200);
            // the device tells the logger of each batch file written (Robolectric's FileObserver gives no CLOSE_WRITE)
            for (String file : yi13n.vNodeDataProvider.lsLoggingFiles()) {
                yi13n.vNodeDataProvider.onChanged(file, FileObserver.CLOSE_WRITE);
            }
            // Runs the tasks posted to the main looper during this round before the collector is
            // queried.
            ShadowLooper.idleMainLooper();
            found = collected("article_tap");
        }
        // Exactly one article_tap must arrive, with the global "site" and the custom "pos" merged
        // into its page params.
        assertEquals(1, found.length());
        JSONObject page = found.getJSONObject(0).getJSONObject("pp");
        assertEquals("news", page.getString("site"));
        assertEquals(3, page.getInt("pos"));
        assertEquals("tap", page.getString("etrg"));
        assertEquals(2023538075L, page.getLong("_sid"));
    }

    /** Params are optional: an event or a location without them is logged with the defaults, not a crash. */
    @Test
    public void nullParamsFallBackToDefaults() {
        // The casts pick the EventParamMap overloads; the test passes if neither call throws.
        OathAnalytics.logEvent("article_open", Config.EventTrigger.TAP, (EventParamMap) null);
        OathAnalytics.logLocationEvent(new Location("gps"), (EventParamMap) null);
    }
}
