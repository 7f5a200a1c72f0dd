// Stand-in for the remote config (traffic splitter) server that yconfig's HttpTransport posts its fetch to
// (https://<string TRAFFIC_SPLITTER_URL_*>, localhost:8443/yconfig in the app's resources; the TLS listener is
// CollectorRoutes'). It answers the data's "yconfig" object ({"changeIndex", "features", "experiments", "log"} as
// yconfig's Parser reads it) as it stands at the time of the request, with an ETag of its content: a request whose
// If-None-Match names the current ETag gets 304. Data without "yconfig" gets an empty config.
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class ConfigRoutes {
    /** the config server the TLS listener hands its requests to: the newest one */
    static volatile ConfigRoutes current;

    private final JSONObject data;

    public ConfigRoutes(JSONObject data) {
        this.data = data;
        current = this;
    }

    public void exchange(HttpExchange ex) throws IOException {
        NewsStandInServer.read(ex.getRequestBody());
        String answer;
        synchronized (data) {
            JSONObject config = data.optJSONObject("yconfig");
            answer = config == null ? "{}" : config.toString();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        String etag = "\"" + Integer.toHexString(answer.hashCode()) + "\"";
        ex.getResponseHeaders().set("Etag", etag);
        if (etag.equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
            ex.sendResponseHeaders(304, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
