package com.yahoo.mobile.client.share.crashmanager;

import static org.junit.Assert.assertEquals;

import com.quatador.mobile.analytics.OathAnalyticsCore;
import com.quatador.mobile.analytics.YSNSnoopy;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;

import server.NewsStandInServer;

/** The app's own start points its crash reports at the crash-report stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class AppCrashReportsTest {
    private NewsStandInServer server;
    /** the default uncaught-exception handler of a process that the app has not started in */
    private static Thread.UncaughtExceptionHandler processDefault;

    @BeforeClass
    public static void firstProcess() throws Exception {
        processDefault = Thread.getDefaultUncaughtExceptionHandler();
        freshProcess();
    }

    /** As in a fresh process, so that the app's (next) start starts analytics and the crash reporter. */
    @After
    public void nextProcess() throws Exception {
        server.stop();
        freshProcess();
    }

    private static void freshProcess() throws Exception {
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
        Thread.setDefaultUncaughtExceptionHandler(processDefault);
    }

    @Before
    public void startServer() throws Exception {
        server = NewsStandInServer.start(NewsStandInServer.DEFAULT_PORT, new JSONObject());
    }

    private JSONArray reports() throws Exception {
        return new JSONArray(new String(new URL("http://localhost:" + server.getPort() + "/crash/reports")
                .openStream().readAllBytes(), "UTF-8"));
    }

    @Test
    public void aLoggedExceptionReachesTheCrashStandIn() throws Exception {
        YCrashManager.logHandledException(new IllegalStateException("boom"));
        JSONArray reports = new JSONArray();
        for (int i = 0; i < 250 && reports.length() == 0; i++) {
            Thread.sleep(20);
            reports = reports();
        }
        assertEquals(1, reports.length());
        assertEquals("exceptions", reports.getJSONObject(0).getString("kind"));
    }

    /** An uncaught exception on a thread goes to the app's handler, which keeps it; the next start sends it. */
    @Test
    public void anUncaughtExceptionReachesTheCrashStandInAtTheNextStart() throws Exception {
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("uncaught boom");
        });
        worker.start();
        worker.join();
        assertEquals(0, reports().length());

        freshProcess();
        RuntimeEnvironment.getApplication().onCreate();
        for (int i = 0; i < 250 && reports().length() == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(1, reports().length());
        assertEquals("crashes", reports().getJSONObject(0).getString("kind"));
    }
}
