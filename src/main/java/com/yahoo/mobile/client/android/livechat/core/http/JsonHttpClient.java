/*
 * Performs blocking HTTP calls with OkHttp against one base URL and returns each response body as
 * a string, or parsed as a JSONObject in get. A Builder collects the base URL, user agent, connect
 * timeout and an initial cookie map. The private constructor turns those cookies into a
 * MyCookieJar keyed by the base URL's host. Every request method appends its path to the base URL
 * and sets the same User-Agent and Accept-Encoding headers. One OkHttpClient is created lazily on
 * the first request and reused afterwards. Failures are printed and become a null result rather
 * than an exception, except in get.
 */
package com.yahoo.mobile.client.android.livechat.core.http;

import com.yahoo.mobile.common.http.NameValuePair;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.yahoo.mobile.client.share.logging.Log;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHttpClient {
    /**
     * Media type of the JSON bodies sent by postJson and putJson; it carries no charset parameter
     * even though those bodies are always encoded as UTF-8.
     */
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");
    private static final String DEV_HOST = "https://dev-host.example";
    /**
     * Default connect timeout in milliseconds, used when the Builder's timeout is never set.
     */
    private static final int CONNECTION_TIMEOUT_MS = 10000;
    private static final String TAG = "JsonHttpClient";
    private static Context context;
    private static volatile boolean needInstallProvider = true;
    private static Object sLock = new Object();

    public enum RequestType {
        POST, GET, DELETE
    }

    /**
     * Base URL; each request path is appended to it by plain string concatenation.
     */
    private final String hostUrl;
    private MyCookieJar cookieJar;
    private String userAgent;
    /**
     * Null until the first request, when getClient creates it; every later call on this instance
     * reuses it.
     */
    private OkHttpClient client;
    /**
     * Applied only as the connect timeout, in milliseconds; read and write timeouts keep OkHttp's
     * defaults.
     */
    private long timeOut;
    private boolean isDevHost;

    public static class Builder {
        private final String url;
        private String userAgent;
        private long timeout;
        private Map<String, String> cookies;
        private String cookieDomain;
        private boolean isDevHost;

        /**
         * Defaults are an empty user agent, a 10000 ms connect timeout and no cookies; the cookie
         * domain stays null, so the outer constructor falls back to the URL's host.
         */
        public Builder(String url) {
            this.url = url;
            this.userAgent = "";
            this.timeout = CONNECTION_TIMEOUT_MS;
            this.cookies = null;
            this.isDevHost = false;
        }

        public JsonHttpClient build() {
            return new JsonHttpClient(this);
        }

        public Builder cookieDomain(String domain) {
            this.cookieDomain = domain;
            return this;
        }

        public Builder cookies(Map<String, String> cookies) {
            this.cookies = cookies;
            return this;
        }

        public Builder devHost(boolean isDev) {
            this.isDevHost = isDev;
            return this;
        }

        public Builder timeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder userAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        /**
         * These static accessors let the outer constructor read each Builder setting; they return
         * the raw field, so unset values come back as the defaults above or null.
         */
        public static String getCookieDomain(Builder builder) {
            return builder.cookieDomain;
        }

        public static Map getCookies(Builder builder) {
            return builder.cookies;
        }

        public static boolean isDevHost(Builder builder) {
            return builder.isDevHost;
        }

        public static long getTimeout(Builder builder) {
            return builder.timeout;
        }

        public static String getUrl(Builder builder) {
            return builder.url;
        }

        public static String getUserAgent(Builder builder) {
            return builder.userAgent;
        }
    }

    private JsonHttpClient(Builder builder) {
        hostUrl = Builder.getUrl(builder);
        String cookieDomain = Builder.getCookieDomain(builder);
        Uri hostUri = Uri.parse(hostUrl);
        // An explicit cookie domain wins; otherwise the host of the base URL is used.
        if (cookieDomain == null)
            cookieDomain = hostUri.getHost();

        cookieJar = new MyCookieJar();
        MyCookieJar.initCookies(cookieJar, Builder.getCookies(builder), hostUri.getHost(), cookieDomain);
        userAgent = Builder.getUserAgent(builder);
        timeOut = Builder.getTimeout(builder);
        isDevHost = Builder.isDevHost(builder);
    }

    private void addStethoInterceptor(OkHttpClient.Builder builder) {
        try {
            Class<?> clazz = Class.forName("com.facebook.stetho.okhttp3.StethoInterceptor");
            Interceptor interceptor = (Interceptor) clazz.newInstance();
            builder.addNetworkInterceptor(interceptor);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private SSLSocketFactory createSSLSocketFactory(X509TrustManager trustManager) {
        SSLSocketFactory ssfFactory = null;

        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[] {trustManager}, new SecureRandom());

            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ssfFactory;
    }

    /**
     * Builds a client with the configured connect timeout and the preloaded cookie jar. Callers
     * cache the result in client, so if building throws, client stays null and the next request
     * tries again.
     */
    private OkHttpClient getClient() throws GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        OkHttpClient httpClient = new OkHttpClient();
        OkHttpClient.Builder builder = httpClient.newBuilder();
        builder.connectTimeout(timeOut, TimeUnit.MILLISECONDS);
        builder.cookieJar(cookieJar);

        return builder.build();
    }

    /**
     * Shared path for GET, DELETE and form POST; any type other than GET and DELETE takes the
     * default branch and is sent as a form-encoded POST built from param. The body text is
     * returned whatever the HTTP status, because OkHttp's execute throws only on transport
     * failures. Any exception, including one from building the client, is printed and yields null.
     */
    private String getRawJson(String url, RequestType type, List<NameValuePair> param) {
        String fullUrl = hostUrl.concat(url);
        // Identity encoding asks the server for an uncompressed body. Removing User-Agent and then
        // adding it leaves exactly one value, the configured one, which is empty by default.
        Request.Builder requestBuilder = new Request.Builder()
                .header("Accept-Encoding", "identity")
                .url(fullUrl)
                .removeHeader("User-Agent")
                .addHeader("User-Agent", userAgent);

        Request request;
        switch (type) {
            case GET:
                request = requestBuilder.get().build();
                break;
            case DELETE:
                request = requestBuilder.delete().build();
                break;
            default:
                // Each pair becomes one form field in list order; param must be non-null on this
                // branch.
                FormBody.Builder formBuilder = new FormBody.Builder();
                Iterator<NameValuePair> iterator = param.iterator();
                while (iterator.hasNext()) {
                    NameValuePair next = iterator.next();
                    formBuilder.add(next.getName(), next.getValue());
                }

                request = requestBuilder.post(formBuilder.build()).build();
                break;
        }

        String result = null;
        try {
            // The first request creates the client; later requests reuse it and its cookie jar.
            if (client == null) {
                client = getClient();
            }
            Call call = client.newCall(request);
            Response response = call.execute();
            // string() reads the whole body and closes it; a non-2xx response still returns its
            // body text here.
            result = response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Keeps only the application context from the first caller; once it is set, later calls change
     * nothing.
     */
    public static void init(@NonNull Context con) {
        if (context == null) {
            context = con.getApplicationContext();
        }
    }

    public String delete(String url) {
        return getRawJson(url, RequestType.DELETE, null);
    }

    /**
     * A null raw result, which stands for any transport or client failure, becomes an IOException
     * naming the path. A body that is not a JSON object, such as an array or an HTML error page,
     * raises JSONException.
     */
    public JSONObject get(String url) throws IOException, JSONException {
        String raw = getRaw(url);
        Log.d(TAG, "get " + raw);
        if (raw == null) {
            throw new IOException("No response for " + url);
        }
        return new JSONObject(raw);
    }

    public String getRaw(String url) {
        return getRawJson(url, RequestType.GET, null);
    }

    public String post(String url, List<NameValuePair> param) {
        return getRawJson(url, RequestType.POST, param);
    }

    /**
     * Serialises the object and delegates to the String overload; any exception on the way, such
     * as one from a null json, is printed and returns null.
     */
    public String postJson(String url, JSONObject json) {
        try {
            return postJson(url, json.toString());
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }

    /**
     * Creates the shared client up front and then delegates to the String overload, which also
     * creates it when it is missing; a failure is printed and returns null.
     */
    public String putJson(String url, JSONObject json) {
        try {
            if (client == null) {
                client = getClient();
            }

            return putJson(url, json.toString());
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }

    public String postJson(String url, JSONArray json) {
        try {
            return postJson(url, json.toString());
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }

    /**
     * The body is the UTF-8 bytes of json whatever the platform default charset, and Content-Type
     * is copied from the body's media type. Headers, client reuse and error handling match
     * getRawJson.
     */
    public String postJson(String url, String json) {
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, json.getBytes(Charset.forName("UTF-8")));
        String fullUrl = hostUrl.concat(url);
        Request.Builder requestBuilder = new Request.Builder()
                .removeHeader("User-Agent")
                .addHeader("User-Agent", userAgent)
                .header("Accept-Encoding", "identity")
                .addHeader("Content-Type", body.contentType().toString())
                .url(fullUrl)
                .post(body);
        Request request = requestBuilder.build();

        String result = null;
        try {
            if (client == null) {
                client = getClient();
            }
            Call call = client.newCall(request);
            Response response = call.execute();
            result = response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same flow as postJson(String) but sends a PUT; here the Content-Type header is written as a
     * literal instead of being read from the body.
     */
    public String putJson(String url, String json) {
        String fullUrl = hostUrl.concat(url);
        Request.Builder requestBuilder = new Request.Builder()
                .header("Accept-Encoding", "identity")
                .addHeader("Content-Type", "application/json")
                .url(fullUrl)
                .removeHeader("User-Agent")
                .addHeader("User-Agent", userAgent)
                .put(RequestBody.create(MEDIA_TYPE_JSON, json.getBytes(Charset.forName("UTF-8"))));
        Request request = requestBuilder.build();

        String result = null;
        try {
            if (client == null) {
                client = getClient();
            }
            Call call = client.newCall(request);
            Response response = call.execute();
            result = response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Holds cookies per host, filled once from the Builder's map. saveFromResponse keeps nothing,
     * so cookies set by responses are dropped and each request to the base host carries exactly
     * the initial cookies.
     */
    public static class MyCookieJar implements CookieJar {
        private final HashMap<String, List<Cookie>> cookieStore = new HashMap<>();

        private MyCookieJar() {}

        /**
         * Clears the store, makes one cookie per map entry and stores the shared list under host.
         * The entry exists only when the map has at least one cookie. Example: {a=1, b=2} with
         * host h.example gives h.example mapped to [a=1, b=2].
         */
        private void setCookieJar(Map<String, String> cookies, String host, String domain) {
            cookieStore.clear();
            if (cookies != null) {
                List<Cookie> cookieList = new ArrayList<>();
                for (String key : cookies.keySet()) {
                    String value = cookies.get(key);
                    Cookie.Builder builder = new Cookie.Builder();
                    builder.name(key).value(value).domain(domain);
                    cookieList.add(builder.build());
                    cookieStore.put(host, cookieList);
                }
            }
        }

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> result = cookieStore.get(url.host());

            return result != null ? result : new ArrayList<Cookie>();
        }

        /**
         * Replaces the jar's contents with cookies built from the given map; a null map leaves the
         * jar empty.
         */
        public static void initCookies(MyCookieJar cookieJar, Map cookies, String host, String domain) {
            cookieJar.setCookieJar(cookies, host, domain);
        }
    }
}
