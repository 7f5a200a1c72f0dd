/*
 * Wraps one shared OkHttp client, built with a disk cache sized from a resource and a telemetry
 * network interceptor, and offers HTTPS request helpers on top of it. Every request method first
 * checks its URL with isValidUrl. The asynchronous helpers (delete, postForm, postJsonAsync)
 * enqueue the call and report through a callback, using negative reason codes or the HTTP status.
 * The blocking helpers go through execute, which checks connectivity and turns transport errors
 * and non-2xx codes other than 400 into HttpConnectionException. They then read the body through
 * readBody, or close the response and return just its status code.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yahoo.mobile.client.share.util.Util;
import com.yahoo.mobile.client.share.yokhttp.TelemetryLogInterceptor;
import com.yahoo.mobile.client.share.yokhttp.YOkHttp;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class AccountNetworkAPI {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    public static volatile AccountNetworkAPI instance = null;
    public volatile OkHttpClient httpClient;

    public AccountNetworkAPI(Context context) {
        // The cache size in bytes comes from an integer resource, and cached responses go to the
        // app's cache directory.
        long size = context.getResources().getInteger(R.integer.phoenix_okhttp_cache_size);
        Cache cache = new Cache(context.getCacheDir(), size);
        httpClient = YOkHttp.newBuilder()
                .addNetworkInterceptor(TelemetryLogInterceptor.create(context, 0))
                .cache(cache)
                .build();
    }

    public static AccountNetworkAPI getInstance(Context context) {
        // Only the first caller's context builds the client; contexts passed on later calls are
        // ignored.
        if (instance == null) {
            synchronized (AccountNetworkAPI.class) {
                if (instance == null) {
                    instance = new AccountNetworkAPI(context);
                }
            }
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return httpClient;
    }

    public interface ResponseCallback {
        void onSuccess(String body);
        void onFailure(int reason, HttpConnectionException e);
    }

    /**
     * Same shape as ResponseCallback; postForm reports through this type.
     */
    public interface FormResponseCallback {
        void onSuccess(String body);
        void onFailure(int reason, HttpConnectionException e);
    }

    public static boolean isNetworkConnected(Context context) {
        boolean retVal = false;
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            // A network that is still connecting counts as connected; a missing
            // ConnectivityManager or no active network gives false.
            retVal = networkInfo != null && networkInfo.isConnectedOrConnecting();
        }
        return retVal;
    }

    public static boolean isValidUrl(String url) {
        boolean retVal = false;
        if (!Util.isEmpty(url) && URLUtil.isHttpsUrl(url)) {
            try {
                URI uri = new URI(url);
                String host = uri.getHost();
                retVal = !Util.isEmpty(host);
            } catch (URISyntaxException e) {
                return false;
            }
        }
        return retVal;
    }

    public void delete(final Context context, String url, Map<String,String> headerMap,
                ResponseCallback callback) {
        if (!isValidUrl(url)) {
            // Validation and connectivity failures reach the callback on the calling thread before
            // any request is made: an invalid URL gives -10 and no network gives -11.
            callback.onFailure(-10, null);
            return;
        }

        if (!isNetworkConnected(context)) {
            callback.onFailure(-11, null);
            return;
        }

        Headers.Builder headersBuilder = new Headers.Builder();
        if (!headerMap.isEmpty()) {
            for (Map.Entry<String,String> entryset : headerMap.entrySet()) {
                headersBuilder.add(entryset.getKey(), entryset.getValue());
            }
        }

        Request req = new Request.Builder()
                .url(url)
                .headers(headersBuilder.build())
                .delete()
                .build();

        final ResponseCallback cb = callback;
        httpClient.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure reuses the -11 reason of the no-connectivity case, and the
                // IOException is not passed on.
                cb.onFailure(-11, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                final ResponseBody body = response.body();

                // A 204 has no body, so the response is closed and success gets null. A 200 passes
                // the body text, and any other status is reported with the status itself as the
                // reason and the body text inside the exception.
                if (code == HttpURLConnection.HTTP_NO_CONTENT) {
                    response.close();
                    cb.onSuccess(null);
                } else if (code == HttpURLConnection.HTTP_OK) {
                    String responseString = body.string();
                    cb.onSuccess(responseString);
                } else {
                    HttpConnectionException e = new HttpConnectionException(code,
                            "Non 200 response from server", body.string());
                    cb.onFailure(code, e);
                }
            }
        });

    }

    public void postForm(final Context context, String url, Map<String,String> headerMap,
                String formData, final FormResponseCallback callback) {

        // Here an invalid URL gives -50, and no network or a transport failure gives -24.
        if (!isValidUrl(url)) {
            callback.onFailure(-50, null);
            return;
        }

        if (!isNetworkConnected(context)) {
            callback.onFailure(-24, null);
            return;
        }

        Headers.Builder headersBuilder = new Headers.Builder();
        if (!Util.isEmpty(headerMap)) {
            for (Map.Entry<String,String> entryset : headerMap.entrySet()) {
                headersBuilder.add(entryset.getKey(), entryset.getValue());
            }
        }

        // formData is sent unchanged under the form-urlencoded content type, so the caller
        // supplies it already encoded.
        Request req = new Request.Builder()
                .url(url)
                .headers(headersBuilder.build())
                .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"),
                        formData))
                .build();

        final FormResponseCallback cb = callback;
        httpClient.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                cb.onFailure(-24, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                final ResponseBody body = response.body();
                // A missing body is reported as -50, the same reason as an invalid URL. A non-200
                // status gives -40, with the status and body carried in the exception.
                if (body == null) {
                    cb.onFailure(-50, null);
                } else {
                    String responseBody = body.string();
                    if (code == HttpURLConnection.HTTP_OK) {
                        cb.onSuccess(responseBody);
                    } else {
                        HttpConnectionException e = new HttpConnectionException(code,
                                "Non 200 response from server", responseBody);
                        cb.onFailure(-40, e);
                    }
                }
            }
        });
    }

    /**
     * Post FormData, and empty the response data for only return the response code.
     *
     * @param context    the context for getting some values.
     * @param url        the url be requested.
     * @param headerMap  the headers map.
     * @param formParams the map of form parameters.
     * @return The code of the response.
     */
    public int postFormForCode(Context context, String url, @Nullable Map<String,String> headerMap, @NonNull Map<String, String> formParams) throws HttpConnectionException {
        // Because execute lets 400 through and throws on other non-2xx codes, the returned code
        // is either 2xx or 400.
        if (!isValidUrl(url)) {
            throw new HttpConnectionException(2400, "Input url is invalid.", null);
        }
        Headers.Builder headersBuilder = new Headers.Builder();
        if (!Util.isEmpty(headerMap)) {
            for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                headersBuilder.add(entry.getKey(), entry.getValue());
            }
        }

        // Parameters are encoded here; a null result is reported as 2200 before any request is
        // made.
        String postData = AuthUrlBuilder.encodeQuery(formParams);
        if (postData == null) {
            throw new HttpConnectionException(2200, context.getString(R.string.phoenix_login_transport_error));
        }

        Request req = new Request.Builder()
                .url(url)
                .headers(headersBuilder.build())
                .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), postData))
                .build();

        Response response = execute(context, req);
        // Only the status is wanted, so the response is closed and its body discarded; the status
        // code stays readable on the closed response.
        response.close();
        return response.code();
    }

    public String get(Context context, String url,  Headers headers)  throws HttpConnectionException {
        if (!isValidUrl(url)) {
            throw new HttpConnectionException(2400, "Input url is invalid.", null);
        }
        headers.newBuilder().add("content-type", "application/x-www-form-urlencoded").build();

        Request req = new Request.Builder()
                .url(url)
                .headers(headers)
                .build();

        // Because execute passes 400 through, this can return the body of a 400 response as well
        // as a 2xx one.
        return readBody(execute(context, req));
    }

    public String postJson(Context context, String url, @Nullable Map<String,String> headerMap, String jsonData) throws HttpConnectionException {
        if (!isValidUrl(url)) {
            throw new HttpConnectionException(2400, "Input url is invalid.", null);
        }
        if (headerMap == null) {
            // A null header map is replaced by an empty one before Headers.of builds the headers.
            headerMap = new HashMap<>();
        }
        Headers headers = Headers.of(headerMap);

        Request req = new Request.Builder()
                .url(url)
                .headers(headers)
                .post(RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonData))
                .build();

        Response response = execute(context, req);

        // A 204 returns null before the content-type check, since it carries no body.
        if (response.code() == HttpURLConnection.HTTP_NO_CONTENT) {
            return null;
        }

        // Compare the content type case-insensitively.
        String contentType = response.header("Content-Type");
        String contentTypeLC = (contentType != null) ? contentType.toLowerCase() : null;
        // The lowercased type must start with application/json, so "application/json;
        // charset=utf-8" passes. A value like "text/html", or no header at all, closes the
        // response and throws 2200.
        if (Util.isEmpty(contentTypeLC) || contentTypeLC.indexOf("application/json") != 0) {
            response.close();
            throw new HttpConnectionException(2200, context.getString(R.string.phoenix_login_transport_error));
        }
        return readBody(response);
    }

    public void postJsonAsync(final Context context, String url, @Nullable Map<String,String> headerMap, String jsonData, ResponseCallback callback)
            throws HttpConnectionException {
        if (!isValidUrl(url)) {
            // Unlike the other asynchronous helpers, an invalid URL throws here instead of
            // reaching the callback; missing connectivity still goes to the callback as -11.
            throw new HttpConnectionException(2400, "Input url is invalid.", null);
        }

        if (!isNetworkConnected(context)) {
            callback.onFailure(-11, null);
            return;
        }

        Request req = new Request.Builder()
                .url(url)
                .headers(Headers.of(headerMap == null ? new HashMap<String, String>() : headerMap))
                .post(RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonData))
                .build();

        final ResponseCallback cb = callback;
        httpClient.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                cb.onFailure(-11, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                if (code == HttpURLConnection.HTTP_NO_CONTENT) {
                    cb.onSuccess(null);
                    return;
                }

                // Compare the content type case-insensitively.
                String contentType = response.header("Content-Type");
                String contentTypeLC = (contentType != null) ? contentType.toLowerCase() : null;
                // Exact match after lowercasing: "Application/JSON" passes, but "application/json;
                // charset=utf-8" is reported as -12, unlike postJson, which accepts a parameter
                // suffix.
                if (Util.isEmpty(contentTypeLC) || !contentTypeLC.equals("application/json")) {
                    response.close();
                    cb.onFailure(-12, new HttpConnectionException(2200, context.getString(R.string.phoenix_login_transport_error)));
                    return;
                }

                // get data body and handle it according to status code
                String responseString = readBody(response);
                // The body is read before the status check so that a non-2xx reply carries it in
                // the exception reported as -13.
                if (code >= 200 && code < 300) {
                    cb.onSuccess(responseString);
                } else {
                    HttpConnectionException e = new HttpConnectionException(code,
                            "Non 2xx response from server", responseString);
                    cb.onFailure(-13, e);
                }
            }
        });
    }

    /**
     * Post json data, and empty the response data for only return the response code.
     *
     * @param context the context for getting some values.
     * @param url the url be requested.
     * @param headerMap the headers map.
     * @param jsonData the body of json.
     *
     * @return The code of the response.
     */
    public int postJsonForCode(Context context, String url, @Nullable Map<String, String> headerMap, String jsonData) throws HttpConnectionException {
        if (!isValidUrl(url)) {
            throw new HttpConnectionException(2400, "Input url is invalid.", null);
        }

        Request req = new Request.Builder()
                .url(url)
                .headers(Headers.of(headerMap == null ? new HashMap<String, String>() : headerMap))
                .post(RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonData))
                .build();

        // As in postFormForCode, the code returned is one that execute let through, and the body
        // is discarded when the response is closed.
        Response response = execute(context, req);
        response.close();
        return response.code();
    }

    /**
     * Class representing a form-data MIME part.
     *
     * Used by {@link #postMultipart(Context, Uri, java.util.Map, java.util.List)}
     */
    public static class MultipartPart {
        /**
         * For a plain field, data holds the text; for a file part, filename and body are set
         * together instead.
         */
        public String name;
        public String data;
        public String filename;
        public RequestBody body;

        public MultipartPart(@NonNull String name, @NonNull String data) {
            this.name = name;
            this.data = data;
        }

        /**
         * postMultipart checks for a non-null filename to send a part as a file.
         */
        public MultipartPart(@NonNull String name, @NonNull String filename, @NonNull RequestBody body) {
            this.name = name;
            this.filename = filename;
            this.body = body;
        }
    }

    /**
     * Posts a multipart form request.
     *
     * @param url the url be requested.
     * @param headerMap the headers map.
     * @param parts the multi parts for making a request body.
     *
     * @return The content of response body (null if no body).
     */
    public String postMultipart(Context context, Uri url, @Nullable Map<String, String> headerMap,
                         @NonNull List<MultipartPart> parts) throws HttpConnectionException {

        if (!isValidUrl(url.toString())) {
            throw new HttpConnectionException(2400, "Input url is invalid.", null);
        }

        // An empty part list throws 2306 before any request is built.
        if (Util.isEmpty(parts)) {
            // Must have at least one part
            throw new HttpConnectionException(2306, "Multipart body must have at least one part", null);
        }

        final Headers headers = Headers.of(headerMap == null ? new HashMap<String, String>() : headerMap);
        final Request.Builder reqBuilder = new Request.Builder()
                .headers(headers)
                .url(url.toString());

        final MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (MultipartPart part : parts) {
            // Parts with a filename are sent as file parts using body, others with data as text
            // fields, and a part with neither is skipped.
            if (part.filename != null) {
                // File
                bodyBuilder.addFormDataPart(part.name, part.filename, part.body);
            } else if (part.data != null) {
                // Data
                bodyBuilder.addFormDataPart(part.name, part.data);
            }
        }

        reqBuilder.post(bodyBuilder.build());

        final Response response;
        response = execute(context, reqBuilder.build());
        // Returns the body text, or null when the response has no body.
        return readBody(response);
    }
    // Throws for any of the following reasons:
    // 1. no network connection
    // 2. response code is not 2xx (not including 400)
    // 3. IOException occurred
    //
    // Else returns normal response
    public Response execute(Context context, Request req) throws HttpConnectionException {
        // Check if network is on
        if (!isNetworkConnected(context)) {
            // Without connectivity, the airplane-mode system setting picks the error: 1 gives
            // 2303, and any other value gives 2300.
            if(Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1){
                throw new HttpConnectionException(2303, context.getString(R.string.phoenix_login_airplane_mode));
            } else {
                throw new HttpConnectionException(2300, context.getString(R.string.phoenix_no_internet_connection));
            }
        }

        final Response response;
        // The SSL and socket exceptions are subclasses of IOException, so they are caught before
        // the final IOException clause to keep their own codes: handshake failure 2302, unverified
        // peer 2301, socket errors and timeouts 2304, and any other IOException 2200.
        try {
            // Blocks the calling thread until the server responds, so neither this method nor the
            // helpers built on it can run on Android's main thread.
            response = httpClient.newCall(req).execute();

        } catch (SSLHandshakeException e) {
            throw new HttpConnectionException(2302, context.getString(R.string.phoenix_error_check_date_time));
        } catch (SSLPeerUnverifiedException e) {
            throw new HttpConnectionException(2301, context.getString(R.string.phoenix_network_authentication_required));
        } catch (SocketTimeoutException | SocketException e) {
            throw new HttpConnectionException(2304, context.getString(R.string.phoenix_no_internet_connection));
        } catch (IOException e) {
            throw new HttpConnectionException(2200, context.getString(R.string.phoenix_login_transport_error));
        }

        // Check HTTP response code -
        // HTTP 400 is returned to the caller without throwing an exception
        if (!response.isSuccessful()) {
            int respCode = response.code();
            // A 400 response stays open for the caller to read; every other failing response is
            // closed here because an exception follows.
            if (respCode != HttpURLConnection.HTTP_BAD_REQUEST) response.close();
            // Case order has no effect in a switch. 401 and 403 throw with their own status and
            // the server's reason phrase, and 408 and 504 throw with their status and the
            // no-internet message. Any other non-2xx status, such as 500, becomes 2200.
            switch (respCode) {
                case HttpURLConnection.HTTP_BAD_REQUEST:
                    break;
                default:
                    throw new HttpConnectionException(2200, context.getString(R.string.phoenix_login_transport_error));
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                case HttpURLConnection.HTTP_FORBIDDEN:
                    throw new HttpConnectionException(respCode, response.message());
                case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                    throw new HttpConnectionException(respCode, context.getString(R.string.phoenix_no_internet_connection));
            }
        }
        return response;
    }

    public String readBody(Response response) throws HttpConnectionException {
        // Retrieve response body
        final ResponseBody body = response.body();
        String bodyContent = null;
        // The body is closed in finally whether or not the read succeeds. A read failure becomes
        // 2200 with no message, and a response without a body yields null.
        if (body != null) {
            try { bodyContent = body.string(); } catch (IOException e) { throw new HttpConnectionException(2200, null); } finally { body.close(); }
        }
        return bodyContent;
    }
}
