/*
 * Drives TrackingWorkManager end to end against a loopback HttpServer whose /pixel handler records
 * each request as method, URI and User-Agent. setUp must keep its order: the server starts first
 * so its port can go into the URL, the shadowed ConnectivityManager then reports a validated
 * internet network, and only then are the providers started so WorkManager exists before work is
 * enqueued. The first test waits for the hit and then for the returned work id to finish. The
 * second test expects the empty URL to throw from the call itself.
 */
package com.dratemex.mobile.ad.client.analytics.processors.tracking.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import org.robolectric.RuntimeEnvironment;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.sun.net.httpserver.HttpServer;

import com.yahoo.mobile.client.android.newsabu.activity.ServerScreenTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.net.InetSocketAddress;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Tracking pixels: queued on WorkManager and fired by TrackingWorker as a GET with the user agent. */
@RunWith(RobolectricTestRunner.class)
public class TrackingWorkManagerTest {
    private HttpServer server;
    /**
     * Filled on the server's handler thread and drained by the test thread, hence a thread-safe
     * blocking queue; poll with a timeout returns null when nothing arrived.
     */
    private final LinkedBlockingQueue<String> hits = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, read back later through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pixel", exchange -> {
            hits.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("User-Agent"));
            // A length of -1 means no response body, so the exchange can be closed at once.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        // a connected, validated network: the pixels wait for one
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // WorkManager starts from the manifest's start-up provider, as the app's process start creates it
        ServerScreenTestBase.startProviders(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void pixelIsFiredWithTheUserAgent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pixel?ev=start";

        UUID id = new TrackingWorkManager(context).tryFiringTrackingPixels(url, "ua-test");

        String hit = null;
        // Up to 100 rounds of idling the main looper and waiting 100 ms, about 10 s in all, before
        // hit stays null and the assertion fails.
        for (int i = 0; i < 100 && hit == null; i++) {
            ShadowLooper.idleMainLooper();
            hit = hits.poll(100, TimeUnit.MILLISECONDS);
        }
        assertEquals("GET /pixel?ev=start ua-test", hit);
        WorkInfo info = null;
        // The request can arrive before WorkManager records the result, so the state is polled up
        // to 50 times, 50 ms apart.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            info = WorkManager.getInstance(context).getWorkInfoById(id).get();
            if (info.getState().isFinished()) break;
            Thread.sleep(50);
        }
        assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
    }

    @Test
    public void emptyUrlIsRejected() {
        try {
            new TrackingWorkManager(RuntimeEnvironment.getApplication()).tryFiringTrackingPixels("", "ua");
            // fail throws AssertionError, which this catch does not take, so reaching this line
            // fails the test.
            fail();
        } catch (IllegalArgumentException expected) {
            assertTrue(true);
        }
    }
}
