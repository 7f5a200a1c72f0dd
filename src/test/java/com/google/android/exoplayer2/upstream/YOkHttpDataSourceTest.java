/*
 * Exercises YOkHttpDataSource, built through YOkHttpDataSourceFactory, against an HTTP server on a
 * loopback port inside the test process. Each test opens a source, reads or fails, then checks
 * what the server saw through rangeHeaders and what the TransferListener recorded in events. The
 * cases are reading from an offset when the server answers 200 with the whole body, an error
 * status whose body travels in the exception, and a playlist served from a URI-keyed map without a
 * request.
 */
package com.google.android.exoplayer2.upstream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import okhttp3.OkHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // HomerunApplication is not in the build yet
public class YOkHttpDataSourceTest {
    /**
     * Created and started before each test and stopped after it; port 0 lets the system choose a
     * free port, which uri() reads back.
     */
    private HttpServer server;
    /**
     * Gets one entry per request that reaches the server, null when no Range header was sent, so
     * an empty list means no request was made.
     */
    private final List<String> rangeHeaders = new ArrayList<>();
    private final List<String> events = new ArrayList<>();

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler only records Range and never honours it: /segment.ts gets status 200 with
        // all ten bytes and any other path gets 404 with a text body, so skipping to the position
        // is up to the data source.
        server.createContext("/", exchange -> {
            rangeHeaders.add(exchange.getRequestHeaders().getFirst("Range"));
            boolean found = exchange.getRequestURI().getPath().equals("/segment.ts");
            byte[] body = (found ? "0123456789" : "no such segment").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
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

    private Uri uri(String path) {
        return Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + path);
    }

    private YOkHttpDataSource source() {
        // Initialising is not recorded, so events holds only start, byte counts and end.
        TransferListener listener = new TransferListener() {
            @Override public void onTransferInitializing(DataSource s, DataSpec d, boolean n) {}
            @Override public void onTransferStart(DataSource s, DataSpec d, boolean n) { events.add("start"); }
            @Override public void onBytesTransferred(DataSource s, DataSpec d, boolean n, int bytes) { events.add("bytes " + bytes); }
            @Override public void onTransferEnd(DataSource s, DataSpec d, boolean n) { events.add("end"); }
        };
        return new YOkHttpDataSourceFactory(new OkHttpClient(), "test-agent", listener).createDataSource();
    }

    @Test
    public void readsFromThePositionWhenTheServerIgnoresTheRange() throws IOException {
        YOkHttpDataSource source = source();
        // The server sends Content-Length 10 and the position is 3, so open must report 10 - 3 = 7
        // remaining bytes, and the read that follows yields 3456789 and then end of input.
        assertEquals(7, source.open(new DataSpec(uri("/segment.ts"), 3, -1, null)));
        byte[] buffer = new byte[20];
        int read = source.read(buffer, 0, buffer.length);
        assertEquals("3456789", new String(buffer, 0, read, StandardCharsets.UTF_8));
        assertEquals(-1, source.read(buffer, 0, buffer.length));
        source.close();

        assertEquals("bytes=3-", rangeHeaders.get(0));
        assertEquals("start", events.get(0));
        // One byte report must carry exactly 3, the count of bytes before the requested position.
        assertTrue(events.contains("bytes 3"));
        assertEquals("end", events.get(events.size() - 1));
    }

    @Test
    public void errorStatusCarriesTheBody() throws IOException {
        YOkHttpDataSource source = source();
        try {
            source.open(new DataSpec(uri("/missing.ts")));
            fail();
        } catch (YOkHttpDataSource.InvalidResponseCodeWithBodyException e) {
            assertEquals(404, e.responseCode);
            assertEquals("no such segment", e.responseBody);
        }
        source.close();
        // Close still succeeds after a failed open, and no start or end event is emitted.
        assertTrue(events.isEmpty());
    }

    @Test
    public void cachedPlaylistIsServedWithoutARequest() throws IOException {
        Uri playlist = uri("/master.m3u8");
        java.util.Map<String, String> cache = new java.util.HashMap<>();
        cache.put(playlist.toString(), "#EXTM3U");
        YOkHttpDataSource source = new YOkHttpDataSourceFactory(new OkHttpClient(), "test-agent", null, null, cache)
                .createDataSource();
        source.open(new DataSpec(playlist));
        byte[] buffer = new byte[20];
        assertEquals("#EXTM3U", new String(buffer, 0, source.read(buffer, 0, 20), StandardCharsets.UTF_8));
        // The handler records every request, so an empty list shows that the #EXTM3U text came
        // from the map.
        assertTrue(rangeHeaders.isEmpty());
    }
}
