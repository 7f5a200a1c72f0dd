package com.quatador.mobile.privacy;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.datatheorem.android.trustkit.TrustKit;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handle the communication with privacy server
 */
public class NetworkManager {
    /**
     * Read on every post. Set it before a request starts for that request to use TrustKit's pinned
     * socket factory for the host.
     */
    public static boolean sslPinningEnabled;
    /**
     * Public so tests can swap it. post() calls getInstance(), so a replaced instance supplies the
     * pinning, header and stream-reading logic.
     */
    public static NetworkManager instance;

    @VisibleForTesting
    public NetworkManager() {}

    /**
     * Singleton
     *
     * return the instance of object
     */
    public synchronized static NetworkManager getInstance() {
        // Lazily created under the class lock, so concurrent first calls through getInstance()
        // share one instance.
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    /**
     * Post the data to the server
     *
     * @param urlStr  the url of the request
     * @param headers the header of the request
     * @param body    the request body
     * @return the body of the response
     */
    public static JSONObject post(String urlStr, Map<String, String> headers, JSONObject body)
            throws IOException, NetworkException, JSONException {
        NetworkManager manager = getInstance();
        HttpsURLConnection urlConnection = null;
        BufferedWriter writer = null;
        long startTimestamp = System.currentTimeMillis();
        String response;

        try {
            URL url = new URL(urlStr);
            // The cast requires an https URL. An http URL throws ClassCastException here.
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            // A chunk length of 0 selects the default chunk size. The body is streamed without a
            // Content-Length header.
            urlConnection.setChunkedStreamingMode(0);
            urlConnection.setRequestMethod("POST");
            // Pinning and headers must be set before getOutputStream() opens the connection.
            // Headers set after that throw IllegalStateException.
            manager.applySslPinning(urlConnection, url);
            Map<String, String> requestHeaders = manager.buildRequestHeaders(headers);

            for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
            }

            OutputStream outputStream = urlConnection.getOutputStream();
            writer = new BufferedWriter(new OutputStreamWriter(outputStream));
            writer.write(body.toString());
            // the request ends before its response is read (this JVM's chunked stream refuses a later close)
            writer.close();

            // Any code other than 200, including other 2xx codes, is treated as a failure.
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                response = manager.readStream(urlConnection.getErrorStream());
                PrivacyLog.Helper helper = PrivacyLog.with();
                helper.parameters.put("uri", urlStr);
                // Duration counts from before the connection was opened, so it includes the body
                // upload.
                helper.withDuration(System.currentTimeMillis() - startTimestamp);
                helper.withResponseCode(urlConnection.getResponseCode());
                helper.withResponse(response);
                helper.sendTelemetry(PrivacyLog.networkFailure);
                throw NetworkException.from(response, urlConnection.getResponseCode());
            }
            response = manager.readStream(urlConnection.getInputStream());
            // A body that is not JSON throws JSONException here, before any success telemetry is
            // sent.
            JSONObject result = new JSONObject(response);
            PrivacyLog.Helper helper = PrivacyLog.with();
            helper.parameters.put("uri", urlStr);
            helper.withDuration(System.currentTimeMillis() - startTimestamp);
            helper.withResponseCode(urlConnection.getResponseCode());
            helper.withResponse(response);
            helper.sendTelemetry(PrivacyLog.networkSuccess);
            return result;
        } finally {
            // Runs on both success and failure paths. Closing the writer also closes the request
            // stream.
            if (writer != null) {
                writer.close();
            }

            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Apply SSL pinning to the connection
     *
     * @param urlConnection connection to apply patch
     * @return the connection patched by SSL pinning
     */
    @VisibleForTesting
    public HttpsURLConnection applySslPinning(HttpsURLConnection urlConnection, URL url) {
        if (sslPinningEnabled) {
            PrivacyLogger.d("Privacy-network", "SSL pinning is enabled");
            urlConnection.setSSLSocketFactory(TrustKit.getInstance().getSSLSocketFactory(url.getHost()));
        } else {
            PrivacyLogger.d("Privacy-network", "SSL pinning is disabled");
        }

        return urlConnection;
    }

    /**
     * build the headers for the request
     *
     * @param headers the raw header passed in
     * @return the final headers of the request
     */
    @NonNull
    public Map<String, String> buildRequestHeaders(Map<String, String> headers) {
        if (headers == null) {
            // With no caller headers, only Content-Type is sent. Both branches return an
            // unmodifiable map.
            return Collections.singletonMap("Content-Type", "application/json");
        }

        Map<String, String> map = new HashMap<>();
        map.putAll(headers);
        // Put after the caller's headers, so it overrides a caller value stored under this exact
        // key. Keys differing only in case are kept separately.
        map.put("Content-Type", "application/json");

        return Collections.unmodifiableMap(map);
    }

    /**
     * Read the inputStream and convert it to string used in generating Json object
     *
     * @param input inputStream to read; null, as an error stream without a body is, reads as ""
     * @return the string of the read
     */
    @NonNull
    public String readStream(InputStream input) throws IOException {
        if (input == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        BufferedReader r = null;

        try {
            // Uses the platform default charset, which is UTF-8 on Android.
            r = new BufferedReader(new InputStreamReader(input));
            // readLine drops line terminators, so a body of "{", "\"a\":1" and "}" on three lines
            // reads as {"a":1}. This is harmless for JSON, but it changes any text that relies on
            // newlines.
            for (String line = r.readLine(); line != null; line = r.readLine()) {
                sb.append(line);
            }
            return sb.toString();
        } finally {
            if (r != null) {
                r.close();
            }
        }
    }

    /**
     * Inner exception used in differentiate the http code and display in the error log
     */
    public static class NetworkException extends Exception {
        private int mResponseCode;

        /**
         * Logs the message at error level every time one is constructed.
         */
        public NetworkException(String message, int code) {
            super(message);
            mResponseCode = code;
            Log.e("Privacy-network", message);
        }

        public static NetworkException from(String message, int code) throws IOException {
            // Locale.US keeps the digits ASCII. For example, code 500 with message "oops" gives
            // "Network error, code: 500, message:oops".
            return new NetworkException(String.format(Locale.US, "Network error, code: %d, message:%s", code, message), code);
        }

        public int getResponseCode() {
            return mResponseCode;
        }
    }

}
