/*
 * Drives the crash reporter end to end against a local NewsStandInServer: config starts the server
 * and points the reporter's report host at its /crash path, the tests raise exceptions, then they
 * poll the server's /crash/reports list and read single reports back through YCrashReportParser.
 * The first test uses the process-wide singleton, so it clears that instance's fields under its
 * lock before initialize. The other two build separate YCrashManager instances to play two starts
 * of the app, where the second start picks up what the first one left on disk. Sending runs off
 * the test thread, so results are polled with waitFor.
 */
package com.yahoo.mobile.client.share.crashmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import server.NewsStandInServer;

/** A handled exception becomes a report with its breadcrumbs and tags, posted to the report host (stand-in). */
@RunWith(RobolectricTestRunner.class)
public class YCrashManagerTest {
    /**
     * Set only in config, so every test must call config before stopServer runs.
     */
    private NewsStandInServer server;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Port 0 lets the system pick a free port; data goes to the server as is (the throttle test
     * passes a crash_quota there), and the report host is the server's /crash path, under which
     * reports are later listed.
     */
    private YCrashManagerConfig config(JSONObject data) throws Exception {
        server = NewsStandInServer.start(0, data);
        return new YCrashManagerConfig().setReportHost("http://localhost:" + server.getPort() + "/crash");
    }

    /**
     * Renders one stored report through YCrashReportParser using the response's content type, so
     * the asserts can match on "key": "value" text; the connection is closed even when reading
     * throws.
     */
    private String get(String path) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + server.getPort() + path).openConnection();
        try {
            return new YCrashReportParser(c.getInputStream(), c.getContentType()).prettyString();
        } finally {
            c.disconnect();
        }
    }

    /**
     * The server's list of received reports, each entry carrying a kind such as exceptions or
     * crashes.
     */
    private JSONArray reports() throws Exception {
        URL url = new URL("http://localhost:" + server.getPort() + "/crash/reports");
        return new JSONArray(new String(url.openStream().readAllBytes(), "UTF-8"));
    }

    /**
     * Calls done up to 250 times, 20 ms apart, so it waits about 5 seconds at most; on timeout it
     * returns quietly and leaves the failure to the assert that follows.
     */
    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void postsAHandledExceptionWithItsContext() throws Exception {
        YCrashManager reporter = YCrashManager.getInstance();
        synchronized (reporter) { // as in a fresh process: another test's analytics start may have started it
            reporter.started = false;
            reporter.config = null;
            reporter.breadcrumbs = null;
            reporter.context = null;
            reporter.reportSender = null;
        }
        // Passing a config whose report host is the local server makes this run's reports go
        // there.
        YCrashManager.initialize(app, "test-app", config(new JSONObject()));
        assertTrue(YCrashManager.isStarted());
        Robolectric.buildActivity(Activity.class).setup(); // the lifecycle callbacks make the app active
        YCrashManager.leaveBreadcrumb("opened article 42");
        YCrashManager.setTag("edition", "tw");
        YCrashManager.setUsername("reader");

        // A handled exception is posted without a restart and is expected under kind exceptions
        // with severity info, carrying the tag, user name, app state and breadcrumb set above.
        YCrashManager.logHandledException(new IllegalStateException("boom"));

        waitFor(() -> reports().length() > 0);
        assertEquals(1, reports().length());
        assertEquals("exceptions", reports().getJSONObject(0).getString("kind"));
        // The first report the server has received is read at /crash/reports/1.
        String report = get("/crash/reports/1");
        assertTrue(report, report.contains("\"app_id\": \"test-app\""));
        assertTrue(report, report.contains("\"severity\": \"info\""));
        assertTrue(report, report.contains("\"edition\": \"tw\""));
        assertTrue(report, report.contains("\"username\": \"reader\""));
        assertTrue(report, report.contains("\"app_state\": \"active\""));
        assertTrue(report, report.contains("java.lang.IllegalStateException"));
        assertTrue(report, report.contains("boom"));
        assertTrue(report, report.contains("opened article 42"));
        // a sent report is deleted
        File reportDir = YCrashManager.getInstance().reportSender.reportDir;
        // Deleting can lag behind the post, so the count is polled before it is asserted.
        waitFor(() -> YCrashReportUtil.listReports(reportDir, true).length == 0);
        assertEquals(0, YCrashReportUtil.listReports(reportDir, true).length);
    }

    @Test
    public void reportsBelowTheFloorAreDroppedAndAFatalOneGoesOutAtTheNextStart() throws Exception {
        YCrashManagerConfig config = config(new JSONObject());
        config.minimumReportingSeverity = YCrashSeverity.WARNING;
        YCrashManager run1 = new YCrashManager();
        run1.init(app, "test-app", config);
        // With WARNING as the floor, the silent exception below it is expected to leave no file,
        // so the one report on disk is the fatal one.
        run1.handleSilentException(new IllegalStateException("below the floor"));
        run1.recordException(new IllegalStateException("fatal"), YCrashSeverity.FATAL);
        waitFor(() -> YCrashReportUtil.listReports(run1.reportSender.reportDir, true).length > 0);
        // The extra pause gives a late send or a late second file time to show up, so the counts
        // that follow are not read too early.
        Thread.sleep(300);
        assertEquals(1, YCrashReportUtil.listReports(run1.reportSender.reportDir, true).length);
        assertEquals(0, reports().length()); // a fatal report waits for the next start

        // A second instance with the same config plays the next start; its init finds the report
        // kept by run1 and posts it under kind crashes.
        YCrashManager run2 = new YCrashManager();
        run2.init(app, "test-app", config);
        waitFor(() -> reports().length() > 0);
        assertEquals(1, reports().length());
        assertEquals("crashes", reports().getJSONObject(0).getString("kind"));
        String report = get("/crash/reports/1");
        assertTrue(report, report.contains("\"severity\": \"fatal\""));
        assertTrue(report, report.contains("fatal"));
    }

    @Test
    public void aThrottledFatalReportIsKeptAndTheSenderBacksOff() throws Exception {
        // With a crash quota of 0 handed to the server, the send at the next start is expected to
        // be throttled.
        YCrashManagerConfig config = config(new JSONObject().put("crash_quota", 0));
        YCrashManager run1 = new YCrashManager();
        run1.init(app, "test-app", config);
        run1.recordException(new IllegalStateException("fatal"), YCrashSeverity.FATAL);
        waitFor(() -> YCrashReportUtil.listReports(run1.reportSender.reportDir, true).length > 0);

        YCrashManager run2 = new YCrashManager();
        run2.init(app, "test-app", config);
        // One throttle is expected to set a retry delay of 60000 ms, while the report stays on
        // disk for the retry and the server has received none.
        waitFor(() -> run2.reportSender.throttleCount > 0);
        assertEquals(1, run2.reportSender.throttleCount);
        assertEquals(60_000L, run2.reportSender.retryDelay);
        assertEquals(1, YCrashReportUtil.listReports(run2.reportSender.reportDir, true).length);
        assertEquals(0, reports().length());
    }
}
