/*
 * Tests how the Skyhigh network service handles HTTP 429, using a JDK HttpServer on a free
 * loopback port. The /breaks handler counts calls and answers 429 until the count exceeds okAfter,
 * then answers 200 with "ok". post builds a service with a given retry count, sends one JSON POST
 * and blocks until the listener reports success or error. The listener stores the code and body in
 * fields that the test then checks.
 */
package com.yahoo.mobile.client.android.analtyics.skyhigh.processors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.CancellationSignal;

import com.dratemex.mobile.ad.client.network.listener.NetworkListener;
import com.dratemex.mobile.ad.client.network.model.NetworkRequest;
import com.dratemex.mobile.ad.client.network.model.NetworkStats;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The Skyhigh network policy: a 429 answer is retried, up to the configured number of attempts. */
@RunWith(RobolectricTestRunner.class)
public class SkyhighNetworkServiceTest {
    private HttpServer server;
    private final AtomicInteger calls = new AtomicInteger();
    /**
     * The default MAX_VALUE makes every call get 429; the field is volatile because the server
     * thread reads it.
     */
    private volatile int okAfter = Integer.MAX_VALUE;
    /**
     * Written by listener callbacks on another thread and read only after latch.await returns,
     * which orders the write before the read.
     */
    private int resultCode;
    private String result;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port, which is read back later through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/breaks", exchange -> {
            int n = calls.incrementAndGet();
            // With okAfter set to 1, call 1 gets 429 and call 2 gets 200 with "ok".
            byte[] out = (n > okAfter ? "ok" : "slow down").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(n > okAfter ? 200 : 429, out.length);
            try (OutputStream os = exchange.getResponseBody()) { os.write(out); }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void post(int retries) throws InterruptedException {
        // retries goes in as the config's first argument; the two 5000L values are passed through
        // unchanged.
        SkyhighNetworkService service = new SkyhighNetworkService(RuntimeEnvironment.getApplication(),
                new SkyhighNetworkPolicyConfig(retries, 5000L, 5000L));
        CountDownLatch latch = new CountDownLatch(1);
        service.executeJsonPostAsync(
                new NetworkRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/breaks?v=2",
                        java.util.Collections.emptyMap(), "{}", java.util.Collections.emptyMap()),
                new NetworkListener<String>() {
                    @Override
                    public void onSuccess(int statusCode, String body, NetworkStats networkStats) {
                        resultCode = statusCode;
                        result = body;
                        latch.countDown();
                    }

                    @Override
                    public void onError(int errorCode, String message, NetworkStats networkStats) {
                        resultCode = errorCode;
                        result = message;
                        latch.countDown();
                    }
                }, new CancellationSignal());
        // Fails if no callback arrives within 10 seconds.
        assertTrue(latch.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void tooManyRequestsIsRetriedUpToThePolicy() throws Exception {
        // With every answer 429 and three attempts allowed, exactly 3 calls must reach the server
        // and the final code must be 429.
        post(3);
        assertEquals(3, calls.get());
        assertEquals(429, resultCode);

        // The count must be reset, because okAfter is compared with the running total of calls.
        calls.set(0);
        okAfter = 1;
        // The first attempt gets 429 and the retry gets 200, so 2 calls are made and the body "ok"
        // reaches onSuccess.
        post(3);
        assertEquals(2, calls.get());
        assertEquals(200, resultCode);
        assertEquals("ok", result);
    }
}
