package com.yahoo.mobile.client.share.crashmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A handled exception becomes a report with its breadcrumbs and tags, posted to the report host. */
@RunWith(RobolectricTestRunner.class)
public class YCrashManagerTest {
    private HttpServer server;
    private final List<String[]> posts = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            posts.add(new String[]{exchange.getRequestURI().getPath(),
                    exchange.getRequestHeaders().getFirst("Content-type"), body.toString("ISO-8859-1")});
            byte[] reply = "{}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void postsAHandledExceptionWithItsContext() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        YCrashManager.initialize(app, "test-app",
                new YCrashManagerConfig().setReportHost("http://localhost:" + server.getAddress().getPort()));
        assertTrue(YCrashManager.isStarted());
        YCrashManager.leaveBreadcrumb("opened article 42");
        YCrashManager.setTag("edition", "tw");
        YCrashManager.setUsername("reader");

        YCrashManager.logHandledException(new IllegalStateException("boom"));

        for (int i = 0; i < 250 && posts.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals(1, posts.size());
        String[] post = posts.get(0);
        assertEquals("/exceptions", post[0]);
        String report = new YCrashReportParser(new ByteArrayInputStream(post[2].getBytes("ISO-8859-1")), post[1])
                .prettyString();
        assertTrue(report, report.contains("\"app_id\": \"test-app\""));
        assertTrue(report, report.contains("\"severity\": \"info\""));
        assertTrue(report, report.contains("\"edition\": \"tw\""));
        assertTrue(report, report.contains("\"username\": \"reader\""));
        assertTrue(report, report.contains("java.lang.IllegalStateException"));
        assertTrue(report, report.contains("boom"));
        assertTrue(report, report.contains("opened article 42"));
        // a sent report is deleted
        java.io.File reportDir = YCrashManager.getInstance().reportSender.reportDir;
        for (int i = 0; i < 50 && YCrashReportUtil.listReports(reportDir, true).length > 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(0, YCrashReportUtil.listReports(reportDir, true).length);
    }
}
