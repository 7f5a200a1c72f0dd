package com.yahoo.mobile.common.http;

import androidx.annotation.NonNull;

import com.yahoo.mobile.client.share.crashmanager.YCrashManager;
import com.yahoo.mobile.client.share.logging.Log;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHttpClient {

    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");

    /**
     * The web client used to communication with the remote server. It communicates via HTTP
     */
    public OkHttpClient okHttpClient;
    /**
     * Handed to OkHttp in init and filled by setCookies, so cookies set before or after init reach
     * the same jar.
     */
    public InMemoryCookieJar cookieJar = new InMemoryCookieJar();
    /**
     * Set by init and added to every built request, so init must run before any build method.
     */
    public String userAgent;
    public final UrlBuilder baseUrl;

    public JsonHttpClient(String host) {
        // A port of -1 makes buildUrl leave the port out, so the scheme's default port is used.
        this(host, -1);
    }

    public JsonHttpClient(String host, int port) {
        this(host, port, true);
    }

    public JsonHttpClient(String host, int port, boolean useSSL) {
        baseUrl = new UrlBuilder(host, port, useSSL ? "https" : "http");
    }

    public static class UrlBuilder {
        public String host;
        public String scheme;
        public int port;

        public UrlBuilder(String host, int port, String scheme) {
            this.host = host;
            this.scheme = scheme;
            this.port = port;
        }

        public String buildUrl() {
            StringBuilder sb = new StringBuilder();
            sb.append(scheme);
            sb.append("://");
            sb.append(host);
            if (port != -1) {
                sb.append(':').append(Integer.toString(port));
            }
            return sb.toString();
        }
    }

    public enum RequestType {
        POST, GET, DELETE
    }

    @NonNull
    public Request.Builder buildRequest(String path, RequestType requestType, List<NameValuePair> params) {
        // No separator is added, so the path must carry its own leading slash: path /a gives base
        // + /a.
        String url = baseUrl.buildUrl().concat(path);
        // Records method, full URL and thread name so crash reports show which request was in
        // flight.
        YCrashManager.leaveBreadcrumb(requestType + ":" + url + ":" + Thread.currentThread().getName());

        // removeHeader before addHeader leaves exactly one User-Agent value; identity encoding
        // asks the server for an uncompressed body.
        Request.Builder reqBuilder = new Request.Builder()
                .header("Accept-Encoding", "identity")
                .url(url).removeHeader("User-Agent")
                .addHeader("User-Agent", this.userAgent);

        switch (requestType) {
            case GET:
                reqBuilder = reqBuilder.get();
                break;
            case DELETE:
                reqBuilder = reqBuilder.delete();
                break;
            // Any type other than GET or DELETE becomes a form POST; params is iterated here, so
            // it must be non-null, while GET and DELETE ignore it (hence the null from get, getRaw
            // and delete).
            case POST:
            default:
                FormBody.Builder builder = new FormBody.Builder();
                for (NameValuePair param : params) {
                    builder.add(param.getName(), param.getValue());
                }
                reqBuilder = reqBuilder.post(builder.build());
                break;
        }

        return reqBuilder;
    }

    public final String executeRequest(String path, RequestType requestType, List<NameValuePair> params) {
        String response;
        try {
            // Blocks until the whole body is read into a string; an IOException is printed and
            // turns into a null result.
            response = okHttpClient.newCall(buildRequest(path, requestType, params).build()).execute().body().string();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            response = null;
        }

        return response;
    }

    /**
     * Unlike getRaw, this passes IOException on, and throws JSONException when the body is not a
     * JSON object.
     */
    public JSONObject get(String path) throws IOException, JSONException {
        String raw = okHttpClient.newCall(buildRequest(path, RequestType.GET, null).build()).execute().body().string();
        return new JSONObject(raw);
    }

    public String getRaw(String path) {
        return executeRequest(path, RequestType.GET, null);
    }

    public void init(String userAgent) {
        // Default connect timeout is 10000 ms, i.e. 10 seconds.
        init(userAgent, 10000L);
    }

    /**
     * Calling it again builds a new client but keeps the same cookieJar, so stored cookies
     * survive.
     */
    public void init(String userAgent, long connectTimeoutMillis) {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();

        this.userAgent = userAgent;
        builder.connectTimeout(connectTimeoutMillis, TimeUnit.MILLISECONDS);
        builder.cookieJar(cookieJar);

        okHttpClient = builder.build();

        Log.d("JsonHttpClient", String.format("Using user agent: %s", userAgent));
    }

    public String post(String path, List<NameValuePair> params) {
        return executeRequest(path, RequestType.POST, params);
    }

    /**
     * Any exception, not only IOException, is caught here and gives null.
     */
    public String postJson(String path, JSONArray json) {
        try {
            return postJson(path, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String postJson(String path, JSONObject json) {
        try {
            return postJson(path, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @NonNull
    public Request.Builder buildPostJsonRequest(String path, String json) {
        // The JSON text is sent as UTF-8 bytes typed application/json.
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, json.getBytes(Charset.forName("UTF-8")));
        String urlString = baseUrl.buildUrl().concat(path);

        YCrashManager.leaveBreadcrumb("POST:" + urlString + ":" + Thread.currentThread().getName());

        // Content-Type is taken from the body's media type rather than written as a literal.
        Request.Builder reqBuilder = new Request.Builder().removeHeader("User-Agent").addHeader("User-Agent",
                this.userAgent).header("Accept-Encoding", "identity")
                .addHeader("Content-Type", body.contentType().toString()).url(urlString).post(body);
        return reqBuilder;
    }

    public String putJson(String path, JSONObject json) {
        try {
            return putJson(path, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same as buildPostJsonRequest but with PUT and a literal application/json Content-Type.
     */
    public Request.Builder buildPutJsonRequest(String path, String json) {

        String url = baseUrl.buildUrl().concat(path);

        YCrashManager.leaveBreadcrumb("PUT:" + url + ":" + Thread.currentThread().getName());

        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, json.getBytes(Charset.forName("UTF-8")));

        Request.Builder reqBuilder = new Request.Builder().header("Accept-Encoding", "identity")
                .addHeader("Content-Type", "application/json")
                .url(url).removeHeader("User-Agent")
                .addHeader("User-Agent", this.userAgent)
                .put(body);
        return reqBuilder;
    }

    public String putJson(String path, String json) {
        String response;
        try {
            response = okHttpClient.newCall(buildPutJsonRequest(path, json).build()).execute().body().string();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            response = null;
        }

        return response;
    }

    public String postJson(String path, String json) {
        String response;
        try {
            response = okHttpClient.newCall(buildPostJsonRequest(path, json).build()).execute().body().string();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            response = null;
        }

        return response;
    }

    public String delete(String path) {
        return executeRequest(path, RequestType.DELETE, null);
    }

    /**
     * Replaces every cookie in the jar: all entries go under baseUrl.host, so {a=1, b=2} leaves
     * host -> [a=1, b=2], and an empty map leaves the jar empty.
     */
    public void setCookies(Map<String, String> cookies) {
        InMemoryCookieJar cookieJar = this.cookieJar;
        String domain = baseUrl.host;
        cookieJar.cookies.clear();

        ArrayList<Cookie> nameValuePairList = new ArrayList<Cookie>();
        for (String key : cookies.keySet()) {
            String cookieValue = cookies.get(key);
            Cookie.Builder b = new Cookie.Builder();
            b.name(key).value(cookieValue).domain(domain);
            nameValuePairList.add(b.build());
            cookieJar.cookies.put(domain, nameValuePairList);
        }
    }

    public static class InMemoryCookieJar implements CookieJar {
        /**
         * Maps an exact host name to the cookies sent to it; written only by setCookies.
         */
        public final HashMap<String, List<Cookie>> cookies = new HashMap<>();

        @Override
        public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl httpUrl) {
            String host = httpUrl.host();
            // Exact host match: a subdomain of baseUrl.host gets no cookies, and a miss yields an
            // empty list rather than null.
            List<Cookie> currentCookies = cookies.get(host);

            if (currentCookies == null) {
                currentCookies = new ArrayList<>();
            }

            return currentCookies;
        }
    }
}
