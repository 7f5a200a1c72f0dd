// Stand-in for the AR experience servers (experience JSON and the assets it names: object scenes,
// marquee and logo images), under /ar on the news stand-in server. It serves the files that a run or
// test gives it in the data's "ar" object (path under /ar -> file text, or {"base64": ...} for binary
// files); a path it doesn't hold answers 404. With a "version" query, "<path>@<version>" is served
// when the data holds it, else the file itself.
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class ArRoutes {
    private final JSONObject data;

    public ArRoutes(JSONObject data) {
        this.data = data;
    }

    /** The data's file at that path, as the data holds it now. */
    private byte[] file(String path) {
        JSONObject ar = data.optJSONObject("ar");
        if (ar == null || !ar.has(path)) {
            return null;
        }
        JSONObject binary = ar.optJSONObject(path);
        return binary != null ? Base64.getDecoder().decode(binary.optString("base64"))
                : ar.optString(path).getBytes(StandardCharsets.UTF_8);
    }

    public void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(Math.min(4, ex.getRequestURI().getPath().length()));
        String query = ex.getRequestURI().getQuery();
        byte[] body = null;
        if (query != null && query.startsWith("version=")) {
            body = file(path + "@" + query.substring("version=".length()));
        }
        if (body == null) {
            body = file(path);
        }
        int status = !ex.getRequestMethod().equals("GET") ? 405 : body == null ? 404 : 200;
        if (status != 200) {
            body = new byte[0];
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
