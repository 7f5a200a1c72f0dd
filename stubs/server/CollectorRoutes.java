// Stand-in for the analytics collector that YI13N's uploader posts its batches to
// (https://<string ANALYTICS_ENDPOINT_URL>/v1/public/yql, localhost:8443 in the app's resources). It takes the
// uploader's YQL insert (q=INSERT INTO data.track2 (trackdata) VALUES ('<base64 of the gzipped batch>')), unpacks the
// batch and keeps each event with its batch params; "select * from data.track2" (optionally "where <field>='<value>'", e.g. _E for the event name)
// answers the events kept. The uploader speaks HTTPS only: the collector also listens with TLS on 8443, with the
// self-signed localhost certificate of stubs/server/localhost.p12 (password "standin"), which a run trusts through
// the JVM's javax.net.ssl.trustStore setting. The same listener serves the newest server's AR and ad routes (/ar, /ads),
// which the AR ad integration asks over HTTPS only.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CollectorRoutes {
    public static final int TLS_PORT = 8443;
    public static final String KEY_STORE = "stubs/server/localhost.p12";
    public static final String KEY_STORE_PASSWORD = "standin";

    private static final Pattern INSERT = Pattern.compile(
            "INSERT INTO data\\.track2 \\(trackdata\\) VALUES \\('([^']*)'\\)", Pattern.CASE_INSENSITIVE);
    private static final Pattern SELECT = Pattern.compile(
            "select \\* from data\\.track2(?: where (\\w+)='([^']*)')?", Pattern.CASE_INSENSITIVE);

    /** JVM-wide (each test sandbox loads this class anew): the 8443 listener, and the newest collector and config it hands to */
    private static final String LISTENER = "stubs.server.tls", COLLECTOR = "stubs.server.collector",
            CONFIG = "stubs.server.config";

    private final List<JSONObject> events = new ArrayList<>();

    public CollectorRoutes() {
        System.getProperties().put(COLLECTOR, (HttpHandler) this::exchange);
        System.getProperties().put(CONFIG, (HttpHandler) ex -> ConfigRoutes.current.exchange(ex));
        listenWithTls();
    }

    /** The route that the TLS listener hands its requests under prefix to (the newest server's). */
    static void alsoWithTls(String prefix, HttpHandler route) {
        System.getProperties().put(LISTENER + prefix, route);
    }

    /** One TLS listener on 8443 for the process; it serves the newest collector and config. */
    private static synchronized void listenWithTls() {
        if (System.getProperties().get(LISTENER) != null) {
            return;
        }
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, KEY_STORE_PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keys, KEY_STORE_PASSWORD.toCharArray());
            // the JDK's own TLS engine, which its HttpsServer is made for (a test sandbox may put another provider first)
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", TLS_PORT), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            // a thread an exchange: a client that stalls mid-request (its test over) must not hold up later ones
            server.setExecutor(Executors.newCachedThreadPool());
            server.createContext("/v1/public/yql", ex -> ((HttpHandler) System.getProperties().get(COLLECTOR)).handle(ex));
            server.createContext("/yconfig", ex -> ((HttpHandler) System.getProperties().get(CONFIG)).handle(ex));
            for (String prefix : new String[] {"/ar", "/ads"}) {
                server.createContext(prefix, ex -> ((HttpHandler) System.getProperties().get(LISTENER + prefix)).handle(ex));
            }
            server.start();
            System.getProperties().put(LISTENER, server);
        } catch (Exception e) {
            System.out.println("analytics collector: no TLS listener on " + TLS_PORT + ": " + e);
        }
    }

    public void exchange(HttpExchange ex) throws IOException {
        Map<String, List<String>> params = new HashMap<>();
        NewsStandInServer.parseForm(ex.getRequestURI().getRawQuery(), params);
        if (ex.getRequestMethod().equals("POST")) {
            NewsStandInServer.parseForm(NewsStandInServer.read(ex.getRequestBody()), params);
        }
        String q = params.containsKey("q") ? params.get("q").get(0) : "";
        int status = 200;
        String answer;
        try {
            synchronized (this) {
                answer = query(q.trim());
            }
        } catch (Exception e) {
            status = 400;
            answer = "{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        NewsStandInServer.sendJson(ex, status, answer);
    }

    private String query(String q) throws IOException, JSONException {
        Matcher m = INSERT.matcher(q);
        if (m.matches()) {
            byte[] zipped = Base64.getMimeDecoder().decode(m.group(1));
            JSONObject batch;
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped))) {
                batch = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            JSONArray list = batch.getJSONArray("r");
            for (int i = 0; i < list.length(); i++) {
                JSONObject event = list.getJSONObject(i);
                if (!event.has("bp")) {
                    event.putOpt("bp", batch.optJSONObject("bp"));
                }
                events.add(event);
            }
            return result(new JSONArray().put(list.length()));
        }
        m = SELECT.matcher(q);
        if (m.matches()) {
            JSONArray found = new JSONArray();
            for (JSONObject event : events) {
                if (m.group(1) == null || m.group(2).equals(event.optString(m.group(1)))) {
                    found.put(event);
                }
            }
            return result(found);
        }
        throw new IllegalArgumentException("not a collector query: " + q);
    }

    private static String result(JSONArray rows) throws JSONException {
        return new JSONObject().put("query", new JSONObject().put("count", rows.length())
                .put("results", rows)).toString();
    }
}
