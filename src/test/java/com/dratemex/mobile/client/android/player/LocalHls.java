package com.dratemex.mobile.client.android.player;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** A local server for the player tests: /video.m3u8 is a 3.5 s HLS playlist, /live.m3u8 the same without its end (a
 *  live stream), /captioned.m3u8 a master playlist of it with an English subtitles track, /live.mpd the test's DASH
 *  manifest ({@link #mpd}), every other path (or any, while down) is a 404. */
public final class LocalHls {
    public static final String PLAYLIST = "#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:2.0,\na.ts\n#EXTINF:1.5,\nb.ts\n#EXT-X-ENDLIST\n";

    public static final String CAPTIONED = "#EXTM3U\n#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"subs\",NAME=\"English\","
            + "LANGUAGE=\"en\",URI=\"subs.m3u8\"\n#EXT-X-STREAM-INF:BANDWIDTH=800000,SUBTITLES=\"subs\"\nvideo.m3u8\n";

    public final HttpServer server;
    /** While set, every path is a 404 (the stream is down). */
    public volatile boolean down;
    /** The DASH manifest that /live.mpd answers, while set. */
    public volatile String mpd;

    public LocalHls() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            boolean found = !down && (path.equals("/video.m3u8") || path.equals("/live.m3u8") || path.equals("/captioned.m3u8")
                    || path.equals("/live.mpd") && mpd != null);
            byte[] body = (!found ? "missing" : path.equals("/live.mpd") ? mpd : path.equals("/video.m3u8") ? PLAYLIST
                    : path.equals("/live.m3u8") ? PLAYLIST.replace("#EXT-X-ENDLIST\n", "") : CAPTIONED)
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }
}
