package com.yahoo.mobile.client.share.crashmanager;

import static org.junit.Assert.assertEquals;

import com.quatador.mobile.analytics.OathAnalyticsCore;
import com.quatador.mobile.analytics.YSNSnoopy;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;

import server.NewsStandInServer;

/** The app's own start points its crash reports at the crash-report stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class AppCrashReportsTest {
    private static NewsStandInServer server;

    @BeforeClass
    public static void freshProcess() throws Exception {
        // as in a fresh process, so that this test's app start starts analytics and the crash reporter
        YCrashManager reporter = YCrashManager.getInstance();
        synchronized (reporter) {
            reporter.started = false;
            reporter.config = null;
            reporter.breadcrumbs = null;
            reporter.context = null;
            reporter.reportSender = null;
        }
        OathAnalyticsCore.initialized = false;
        java.lang.reflect.Field initialized = YSNSnoopy.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(YSNSnoopy.getInstance(), false);
        server = NewsStandInServer.start(NewsStandInServer.DEFAULT_PORT, new JSONObject());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void aLoggedExceptionReachesTheCrashStandIn() throws Exception {
        YCrashManager.logHandledException(new IllegalStateException("boom"));
        JSONArray reports = new JSONArray();
        for (int i = 0; i < 250 && reports.length() == 0; i++) {
            Thread.sleep(20);
            reports = new JSONArray(new String(new URL("http://localhost:" + server.getPort() + "/crash/reports")
                    .openStream().readAllBytes(), "UTF-8"));
        }
        assertEquals(1, reports.length());
        assertEquals("exceptions", reports.getJSONObject(0).getString("kind"));
    }
}
