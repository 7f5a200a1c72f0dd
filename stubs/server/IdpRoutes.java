// Stand-in for the account library's sign-in (identity) service (not rebuilt), which it asks at
// https://<prefix>.login.<oath_idp_top_level_domain>: its login page (/oauth2/request_auth) signs in one of the
// data's idp.accounts (the form's username, else the login hint) and redirects with a code; the token endpoint
// (/oauth2/get_token) trades a code, a refresh token or an ID token for tokens (an ID token of the account,
// device secret, cookies, crumb); /oauth2/revoke drops a refresh token; /openid/v1/userinfo answers the bearer's
// profile; /api/v1/legal/links the data's idp.links; /oauth2/register issues a client id to a request with a software
// statement; /api/v3/services/pushSystems/disassociate answers 200 for a known bearer (401 else), as before an account
// switch. The library speaks HTTPS to its own host names: a run reaches
// this stand-in through the JVM's https.proxyHost/https.proxyPort setting (proxyPort()), a tunnel that takes
// CONNECTs for the data's idp.domain to a TLS listener with the certificate of stubs/server/localhost.p12 (its names
// include *.login.idp.example). The tunnel also takes the hosts that another stand-in gives alsoServe (PrivacyRoutes).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class IdpRoutes {
    /** JVM-wide (each test sandbox loads this class anew): the tunnel, and the newest routes and domain it serves */
    private static final String TUNNEL = "stubs.server.idp.tunnel", CURRENT = "stubs.server.idp",
            DOMAIN = "stubs.server.idp.domain", OTHERS = "stubs.server.idp.others";

    private final JSONObject idp;
    /** code -> {login, nonce, client_id}; refresh and access token -> login */
    private final Map<String, JSONObject> codes = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>(), accessTokens = new HashMap<>();

    public IdpRoutes(JSONObject data) {
        idp = data.optJSONObject("idp") != null ? data.optJSONObject("idp") : new JSONObject();
        System.getProperties().put(CURRENT, (HttpHandler) this::exchange);
        System.getProperties().put(DOMAIN, idp.optString("domain"));
        listen();
    }

    /** The tunnel takes CONNECTs for these hosts too and hands their requests to the routes (the newest server's). */
    @SuppressWarnings("unchecked")
    static void alsoServe(JSONArray hosts, HttpHandler routes) {
        Map<String, HttpHandler> others = (Map<String, HttpHandler>) System.getProperties()
                .computeIfAbsent(OTHERS, k -> new java.util.concurrent.ConcurrentHashMap<String, HttpHandler>());
        for (int i = 0; hosts != null && i < hosts.length(); i++) {
            others.put(hosts.optString(i), routes);
        }
    }

    /** The routes of another stand-in that serves the host, or null. */
    @SuppressWarnings("unchecked")
    private static HttpHandler other(String host) {
        Map<String, HttpHandler> others = (Map<String, HttpHandler>) System.getProperties().get(OTHERS);
        return others == null ? null : others.get(host.replaceAll(":\\d+$", ""));
    }

    /** The port of the tunnel, for https.proxyPort (with https.proxyHost localhost). */
    public static int proxyPort() {
        return ((ServerSocket) System.getProperties().get(TUNNEL)).getLocalPort();
    }

    private static synchronized void listen() {
        if (System.getProperties().get(TUNNEL) != null) {
            return;
        }
        try (InputStream in = new FileInputStream(CollectorRoutes.KEY_STORE)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, CollectorRoutes.KEY_STORE_PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keys, CollectorRoutes.KEY_STORE_PASSWORD.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.setExecutor(Executors.newCachedThreadPool());
            server.createContext("/", ex -> {
                HttpHandler other = other(String.valueOf(ex.getRequestHeaders().getFirst("Host")));
                (other != null ? other : (HttpHandler) System.getProperties().get(CURRENT)).handle(ex);
            });
            server.start();
            ServerSocket tunnel = new ServerSocket();
            tunnel.bind(new InetSocketAddress("localhost", 0));
            Thread accept = new Thread(() -> {
                while (true) {
                    try {
                        Socket client = tunnel.accept();
                        new Thread(() -> connect(client, server.getAddress().getPort())).start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }, "idp tunnel");
            accept.setDaemon(true);
            accept.start();
            System.getProperties().put(TUNNEL, tunnel);
        } catch (Exception e) {
            System.out.println("sign-in service: no listener: " + e);
        }
    }

    /** A CONNECT to a host of the domain, or of alsoServe, is joined to the TLS listener; others are refused. */
    private static void connect(Socket client, int port) {
        try (Socket in = client) {
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            InputStream from = in.getInputStream();
            for (int b; !head.toString("ISO-8859-1").endsWith("\r\n\r\n") && (b = from.read()) != -1; ) {
                head.write(b);
            }
            String[] request = head.toString("ISO-8859-1").split(" ");
            String host = request.length > 1 ? request[1].replaceAll(":\\d+$", "") : "";
            String domain = (String) System.getProperties().get(DOMAIN);
            OutputStream to = in.getOutputStream();
            if (!"CONNECT".equals(request[0]) || other(host) == null
                    && (domain.isEmpty() || !(host.equals(domain) || host.endsWith("." + domain)))) {
                to.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            try (Socket out = new Socket("localhost", port)) {
                to.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                Thread back = new Thread(() -> pipe(out, in));
                back.start();
                pipe(in, out);
                back.join();
            }
        } catch (IOException | InterruptedException e) {
            // the client went away
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            byte[] buffer = new byte[8192];
            InputStream in = from.getInputStream();
            for (int n; (n = in.read(buffer)) != -1; ) {
                to.getOutputStream().write(buffer, 0, n);
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // one side closed
        }
    }

    public void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, List<String>> params = new HashMap<>();
        NewsStandInServer.parseForm(ex.getRequestURI().getRawQuery(), params);
        String body = NewsStandInServer.read(ex.getRequestBody());
        NewsStandInServer.parseForm(body.startsWith("{") ? null : body, params);
        String host = ex.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
        try {
            synchronized (this) {
                if (path.equals("/oauth2/request_auth")) {
                    ex.getResponseHeaders().add("Location", authorize(params));
                    ex.sendResponseHeaders(302, -1);
                    ex.close();
                } else if (path.equals("/oauth2/get_token")) {
                    String answer = token(params, host);
                    NewsStandInServer.sendJson(ex, answer == null ? 400 : 200,
                            answer == null ? "{\"error\":\"invalid_grant\"}" : answer);
                } else if (path.equals("/oauth2/revoke")) {
                    refreshTokens.remove(param(params, "token"));
                    NewsStandInServer.sendJson(ex, 200, "{}");
                } else if (path.equals("/openid/v1/userinfo")) {
                    String bearer = String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).replace("Bearer ", "");
                    String login = accessTokens.get(bearer);
                    NewsStandInServer.sendJson(ex, login == null ? 401 : 200, login == null ? "{}" : claims(login).toString());
                } else if (path.equals("/api/v3/services/pushSystems/disassociate")) {
                    // before an account switch: the bearer's account is let go of (no push associations are kept here)
                    String bearer = String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).replace("Bearer ", "");
                    NewsStandInServer.sendJson(ex, accessTokens.containsKey(bearer) ? 200 : 401, "{}");
                } else if (path.equals("/oauth2/register")) {
                    // dynamic client registration: a client id for a request with the app's software statement
                    boolean statement = !new JSONObject(body).optString("software_statement").isEmpty();
                    NewsStandInServer.sendJson(ex, statement ? 201 : 400, statement ? new JSONObject()
                            .put("client_id", UUID.randomUUID().toString()).toString() : "{\"error\":\"invalid_software_statement\"}");
                } else if (path.equals("/api/v1/legal/links")) {
                    NewsStandInServer.sendJson(ex, 200, new JSONObject().put("response",
                            new JSONObject().put("links", idp.optJSONObject("links"))).toString());
                } else {
                    NewsStandInServer.sendJson(ex, 404, "{}");
                }
            }
        } catch (JSONException e) {
            NewsStandInServer.sendJson(ex, 500, "{}");
        }
    }

    private static String param(Map<String, List<String>> params, String name) {
        return params.containsKey(name) ? params.get(name).get(0) : null;
    }

    /** The login page: the hinted account of the data signs in at once; others are refused. */
    private String authorize(Map<String, List<String>> params) throws JSONException, IOException {
        // the page's form field, else the hint that the app gave
        String login = param(params, "username") != null ? param(params, "username") : param(params, "login_hint");
        String redirect = param(params, "redirect_uri") + "?state=" + URLEncoder.encode(String.valueOf(param(params, "state")), "UTF-8");
        if (login == null || accounts().optJSONObject(login) == null) {
            return redirect + "&error=access_denied";
        }
        String code = UUID.randomUUID().toString();
        codes.put(code, new JSONObject().put("login", login).put("nonce", param(params, "nonce"))
                .put("client_id", param(params, "client_id")));
        return redirect + "&code=" + code;
    }

    /** The token endpoint's grants; null for an unknown code or token. */
    private String token(Map<String, List<String>> params, String host) throws JSONException {
        String grant = String.valueOf(param(params, "grant_type"));
        String login, nonce = null, refresh;
        if (grant.equals("authorization_code")) {
            JSONObject code = codes.remove(String.valueOf(param(params, "code")));
            if (code == null) {
                return null;
            }
            login = code.getString("login");
            nonce = code.optString("nonce", null);
            refresh = UUID.randomUUID().toString();
        } else {
            // refresh_token, or the token exchange of a refresh token or of an ID token
            String subject = grant.equals("refresh_token") ? param(params, "refresh_token") : param(params, "subject_token");
            login = refreshTokens.get(subject);
            if (login == null && subject != null && subject.split("\\.").length == 3) {
                login = new JSONObject(new String(Base64.getUrlDecoder().decode(subject.split("\\.")[1]),
                        StandardCharsets.UTF_8)).optString("alias", null);
            }
            if (login == null || accounts().optJSONObject(login) == null) {
                return null;
            }
            refresh = refreshTokens.containsKey(subject) ? subject : UUID.randomUUID().toString();
        }
        String access = UUID.randomUUID().toString();
        refreshTokens.put(refresh, login);
        accessTokens.put(access, login);
        long now = System.currentTimeMillis() / 1000;
        JSONObject claims = claims(login).put("iss", "https://" + host).put("aud", String.valueOf(param(params, "client_id")))
                .put("iat", now).put("exp", now + 3600);
        if (nonce != null) {
            claims.put("nonce", nonce);
        }
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        String signed = base64.encodeToString("{\"alg\":\"HS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
        String idToken = signed + "." + base64.encodeToString(sign(signed));
        String deviceSecret = param(params, "actor_token") != null ? param(params, "actor_token") : param(params, "device_secret");
        String domain = host.substring(host.indexOf(".login.") + ".login.".length());
        return new JSONObject().put("access_token", access).put("token_type", "Bearer").put("expires_in", 3600)
                .put("refresh_token", refresh).put("id_token", idToken)
                .put("device_secret", deviceSecret == null || deviceSecret.isEmpty() ? UUID.randomUUID().toString() : deviceSecret)
                .put("cookies", new JSONArray().put(new JSONObject().put("name", "T").put("value", access + "; Domain=." + domain)).toString())
                .put("tcrumb", Integer.toHexString(access.hashCode())).toString();
    }

    /** The ID token's signature: an HMAC of the token with this stand-in's own key (nothing checks it). */
    private static byte[] sign(String token) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec(IdpRoutes.class.getName().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return mac.doFinal(token.getBytes(StandardCharsets.UTF_8));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject accounts() {
        return idp.optJSONObject("accounts") != null ? idp.optJSONObject("accounts") : new JSONObject();
    }

    /** The account's profile claims: its data and its login as alias. */
    private JSONObject claims(String login) throws JSONException {
        return new JSONObject(accounts().getJSONObject(login).toString()).put("alias", login);
    }
}
