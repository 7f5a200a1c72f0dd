/*
 * Every request goes through execute, which opens an HttpURLConnection and copies the caller's
 * headers. It then writes any body as UTF-8 and reads either the success stream or the error
 * stream with read. The finally block in execute disconnects the connection on every path, whether
 * the call returned or threw. The one shared instance keeps no per-request state, so concurrent
 * calls use separate connections.
 */
package com.quatador.mobile.network.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Synchronous HTTP calls of the account library: GET and JSON POST, answering the response body.
 * A response code other than 2xx, or no response at all, throws {@link NetworkException}.
 */
public class Network {
    /**
     * Created lazily by getInstance and shared by every caller; it holds no fields of its own.
     */
    private static Network sInstance;

    private Network() {
    }

    /**
     * Synchronized so that two threads making the first call at once still end up with one
     * instance.
     */
    public static synchronized Network getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Network();
        }
        return sInstance;
    }

    /**
     * False when the system returns no ConnectivityManager or there is no active network;
     * otherwise whether that network reports itself connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public String executeGetSync(Context context, Uri uri, Map<String, String> headers) throws NetworkException {
        return execute(uri, "GET", headers, null);
    }

    public String executeJsonPostSync(Context context, Uri uri, Map<String, String> headers, String body) throws NetworkException {
        return execute(uri, "POST", headers, body);
    }

    /**
     * A code from 200 to 299 returns the body. For example, 404 throws NetworkException with the
     * error body and 404, while an IOException such as a failed connect throws with code 0 and the
     * exception's message.
     */
    private String execute(Uri uri, String method, Map<String, String> headers, String body) throws NetworkException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setRequestMethod(method);
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            if (body != null) {
                connection.setDoOutput(true);
                // A Content-Type the caller gave under exactly that key is kept; the JSON default
                // is set only when there is no header map or no such key.
                if (headers == null || !headers.containsKey("Content-Type")) {
                    connection.setRequestProperty("Content-Type", "application/json");
                }
                // The body must be written before getResponseCode, which sends the request and
                // waits for the reply.
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                // getErrorStream can return null, in which case read gives an empty string as the
                // message.
                throw new NetworkException(read(connection.getErrorStream()), code);
            }
            return read(connection.getInputStream());
        } catch (IOException e) {
            // NetworkException is not an IOException, so the one thrown for a non-2xx code passes
            // through this catch unchanged.
            throw new NetworkException(e.getMessage(), 0);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reads to the end in 4096-byte chunks and decodes all bytes at once as UTF-8, so a multi-byte
     * character split between chunks still decodes correctly; a null stream yields "".
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        return buffer.toString("UTF-8");
    }
}
