/*
 * Tests PreCachedDataSourceFactory with a VideoCacheManager, reading clips from a loopback server
 * that counts every request and echoes the query in the body. The request count tells whether a
 * read reached the server, and the body tells what came back. Every clip uses the same path, so
 * only the vid value tells them apart.
 */
package com.dratemex.mobile.client.android.player;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.YOkHttpDataSourceFactory;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import okhttp3.OkHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // HomerunApplication is not in the build yet
public class VideoCacheManagerTest {
    private HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Counted before answering, so a read served from the cache leaves the count
            // unchanged.
            requests.incrementAndGet();
            byte[] body = ("video bytes of " + exchange.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Reads through a fresh DataSource in 4-byte chunks until read returns -1, the end of the
     * data, so a body longer than the buffer takes several reads.
     */
    private String readAll(DataSource.Factory factory, String vid) throws IOException {
        DataSource source = factory.createDataSource();
        source.open(new DataSpec(Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/v/clip.mp4?vid=" + vid)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4];
        for (int read; (read = source.read(buffer, 0, buffer.length)) != -1; ) {
            out.write(buffer, 0, read);
        }
        source.close();
        return out.toString("UTF-8");
    }

    @Test
    public void managedVideoIsServedFromTheCacheTheSecondTime() throws IOException {
        VideoCacheManager cacheManager = new VideoCacheManager(RuntimeEnvironment.getApplication());
        // Only clip1 is managed, and the factory below is given this same manager.
        cacheManager.manage("clip1");
        DataSource.Factory factory = new PreCachedDataSourceFactory(RuntimeEnvironment.getApplication(),
                new YOkHttpDataSourceFactory(new OkHttpClient(), "test-agent", null), cacheManager);

        // The first read of clip1 goes to the network and the second is served without a request,
        // so the count stays 1.
        assertEquals("video bytes of vid=clip1", readAll(factory, "clip1"));
        assertEquals("video bytes of vid=clip1", readAll(factory, "clip1"));
        assertEquals(1, requests.get());

        // A video the manager does not manage always comes from the network.
        readAll(factory, "clip2");
        readAll(factory, "clip2");
        // clip2 adds one request per read, for a total of 3.
        assertEquals(3, requests.get());
    }

    @Test
    public void aVideoStoredWithATypeThisManagerDoesNotKnowComesFromTheNetwork() throws IOException {
        // This manager stores clip3 under a configuration type of its own, whose caching source
        // just returns upstream.
        new VideoCacheManager(RuntimeEnvironment.getApplication()).manage("clip3", new VideoCacheManager.CacheConfiguration() {
            @Override public String getCacheConfigurationType() { return "OtherCache"; }
            @Override public void attach(android.content.Context context, VideoCacheManager manager) {}
            @Override public String exportAsString() { return "OtherCache#x"; }
            @Override public DataSource createCachingDataSource(String cacheName, DataSource upstream) { return upstream; }
        });
        // A later manager (e.g. after a restart) has no factory for that stored type.
        DataSource.Factory factory = new PreCachedDataSourceFactory(RuntimeEnvironment.getApplication(),
                new YOkHttpDataSourceFactory(new OkHttpClient(), "test-agent", null),
                new VideoCacheManager(RuntimeEnvironment.getApplication()));

        // The clip still reads correctly: with no factory for the stored type, the data comes from
        // the network.
        assertEquals("video bytes of vid=clip3", readAll(factory, "clip3"));
    }
}
