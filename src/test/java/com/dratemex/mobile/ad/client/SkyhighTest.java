/*
 * Runs Skyhigh end to end against a local HTTP server that plays the breaks endpoint. The server
 * records each request's query, the X-Test header and the POST body, and answers with whatever
 * httpCode and responseBody hold. setUp starts it on a free port, wires Skyhigh to it through
 * ThunderballAdResolver and DefaultNetworkService, and registers a listener that fills one Result
 * and opens its latch. The tests cover a resolved preroll, a config without a preroll that makes
 * no request, and three kinds of failed answer.
 */
package com.dratemex.mobile.ad.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.dratemex.mobile.ad.client.model.Ad;
import com.dratemex.mobile.ad.client.model.AdType;
import com.dratemex.mobile.ad.client.model.ClientConfig;
import com.dratemex.mobile.ad.client.model.ErrorInfo;
import com.dratemex.mobile.ad.client.model.Pod;
import com.dratemex.mobile.ad.client.network_okhttp.DefaultNetworkService;
import com.dratemex.mobile.ad.client.resolver.AdResolutionStats;
import com.dratemex.mobile.ad.client.resolver.AdResolver;
import com.dratemex.mobile.ad.client.resolver_thunderball.ThunderballAdResolver;
import com.dratemex.mobile.ad.client.resolver_thunderball.ThunderballConfig;
import com.dratemex.mobile.client.android.commondatautils.AdPosition;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Ad breaks: Skyhigh over the Thunderball resolver and the OkHttp network service, against a local breaks server. */
@RunWith(RobolectricTestRunner.class)
public class SkyhighTest {
    /**
     * A config with one preroll pod; the first test expects this exact text back as the request
     * body.
     */
    private static final String PREROLL_AD_CONFIG =
            "{\"schema\":{\"pods\":[{\"type\":\"PREROLL\",\"slots\":[{\"type\":\"PREROLL\",\"aeg\":[{\"id\":\"a1\"}]}]}]}}";
    /**
     * A successful answer with one preroll ad that has a media file, a 5-second skip, two start
     * tracking URLs and type vast, all of which the first test reads back.
     */
    private static final String BREAKS_OK = "{\"breaks\":[{\"offsets\":[\"pre\"],\"pods\":[{\"ads\":[{\"id\":\"ad1\","
            + "\"mediaFiles\":[{\"url\":\"http://cdn.invalid/ad1.mp4\"}],\"clickThrough\":\"http://click.invalid\",\"skip\":5.0,"
            + "\"trackings\":{\"start\":[{\"urls\":[\"http://t.invalid/s1\",\"http://t.invalid/s2\"]}]},\"type\":\"vast\"}],"
            + "\"label\":\"preroll\",\"resolved\":true}],\"resolved\":true,\"type\":\"linear\"}],\"status\":{\"code\":200,\"msg\":\"OK\"}}";

    private HttpServer server;
    /**
     * These fields are volatile because the server's handler thread and the test thread each write
     * some of them and read the others.
     */
    private volatile int httpCode = 200;
    private volatile String responseBody = BREAKS_OK;
    private volatile String requestQuery;
    private volatile String requestBody;
    private volatile String requestHeader;
    private Skyhigh skyhigh;
    /**
     * Replaced by every setUp, so a test that calls setUp again waits on a new latch.
     */
    private Result result;

    /**
     * Filled by the listener on its callback thread and read by the test after the latch opens;
     * countDown before await makes those writes visible.
     */
    private static class Result {
        final CountDownLatch latch = new CountDownLatch(1);
        Map<String, List<Pod>> adBreaks;
        ErrorInfo errorInfo;
        AdResolutionStats stats;
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/breaks", exchange -> {
            requestQuery = exchange.getRequestURI().getQuery();
            requestHeader = exchange.getRequestHeaders().getFirst("X-Test");
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            requestBody = buf.toString("UTF-8");
            byte[] out = responseBody.getBytes(StandardCharsets.UTF_8);
            // The content length is the UTF-8 byte count, not the character count.
            exchange.sendResponseHeaders(httpCode, out.length);
            try (OutputStream os = exchange.getResponseBody()) { os.write(out); }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        Context context = RuntimeEnvironment.getApplication();
        // The header map sends X-Test: h1, which the handler records.
        ClientConfig clientConfig = new ClientConfig(Collections.singletonMap("X-Test", "h1"), "vsdk1", "asdk1",
                "app", "android", "US", "smartphone", "b1", "site1");
        skyhigh = new Skyhigh(clientConfig, new ThunderballAdResolver(
                new ThunderballConfig(base + "/ads?v=2", base + "/breaks?v=2"), new DefaultNetworkService(context)));
        result = new Result();
        skyhigh.addAdResolverListener(new AdResolver.Listener() {
            @Override
            public void onAdBreaksAvailable(String refId, Map<String, ? extends List<Pod>> adBreaks, ErrorInfo errorInfo,
                                            AdResolutionStats stats) {
                result.adBreaks = (Map<String, List<Pod>>) adBreaks;
                result.errorInfo = errorInfo;
                result.stats = stats;
                // Counting down only after the fields are set is what lets resolve read them
                // safely.
                result.latch.countDown();
            }

            @Override
            public void onAdsAvailable(String refId, List<Ad> ads, ErrorInfo errorInfo, AdResolutionStats stats) {
            }
        });
    }

    @After
    public void tearDown() {
        // stop(0) closes the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    private Result resolve(String adConfig) throws InterruptedException {
        // The refId, nonce, experience and 360 height passed here reappear in the query the first
        // test checks.
        skyhigh.prepareAndMayResolveAdBreaks("ref1", adConfig, AdPosition.PREROLL, new NonceString("n1"), "exp1", 360, 640);
        // Fails after 10 seconds instead of hanging if no callback comes.
        assertTrue("no ad breaks callback", result.latch.await(10, TimeUnit.SECONDS));
        return result;
    }

    @Test
    public void prerollOpportunityIsResolvedByTheBreaksServer() throws Exception {
        Result r = resolve(PREROLL_AD_CONFIG);

        assertFalse(r.errorInfo.hasError());
        Pod pod = r.adBreaks.get("preroll").get(0);
        assertEquals("http://cdn.invalid/ad1.mp4", pod.getFirstMediaUrl());
        assertEquals(5f, pod.getSkipOffset(), 0f);
        assertEquals(AdType.VAST, pod.getAds().get(0).getType());
        assertEquals(2, pod.getAds().get(0).getStartTrackingUrls().size());
        // the ad config is the POST body; nonce, refId and the view size go into the query, the headers as given
        assertEquals(PREROLL_AD_CONFIG, requestBody);
        assertTrue(requestQuery, requestQuery.contains("nonce=n1") && requestQuery.contains("refid=ref1")
                && requestQuery.contains("height=360") && requestQuery.contains("experience=exp1"));
        assertEquals("h1", requestHeader);
    }

    @Test
    public void noPrerollOpportunityAnswersNoOppWithoutARequest() throws Exception {
        // The only pod is a midroll, so no preroll request should be made.
        Result r = resolve("{\"schema\":{\"pods\":[{\"type\":\"MIDROLL\",\"slots\":[]}]}}");

        assertFalse(r.errorInfo.hasError());
        // Even without a request, the preroll key holds a pod whose single ad has type NOOPP.
        assertEquals(AdType.NOOPP, r.adBreaks.get("preroll").get(0).getAds().get(0).getType());
        // Zero network latency and a null request body show the server was never called.
        assertEquals(0L, r.stats.getNetworkLatencyMs());
        assertNull(requestBody);
    }

    @Test
    public void failedBreaksResponseIsReportedAsError() throws Exception {
        // The HTTP call succeeds, but the status inside the body reports 404; that becomes the
        // error and leaves no breaks.
        responseBody = "{\"breaks\":[],\"status\":{\"code\":404,\"msg\":\"no site\"}}";
        Result r = resolve(PREROLL_AD_CONFIG);
        assertEquals(new ErrorInfo(404, "no site"), r.errorInfo);
        assertTrue(r.adBreaks.isEmpty());

        // Restarting gives a new server, Skyhigh and Result with an unopened latch. setUp does not
        // reset responseBody or httpCode, so each is set afterwards.
        tearDown();
        setUp();
        responseBody = "{\"breaks\": [";
        // A truncated JSON body is expected to be reported with error code 1055.
        assertEquals(1055, resolve(PREROLL_AD_CONFIG).errorInfo.getCode());

        tearDown();
        setUp();
        // A 503 with a non-JSON body is expected to surface the HTTP status as the error code.
        httpCode = 503;
        responseBody = "busy";
        Result http = resolve(PREROLL_AD_CONFIG);
        assertEquals(503, http.errorInfo.getCode());
        assertTrue(http.errorInfo.hasError());
    }
}
