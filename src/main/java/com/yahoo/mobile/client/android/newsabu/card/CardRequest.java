/*
 * Runnable that performs one HTTP GET for a card and passes the parsed JSON object to a
 * BackendClientListener. run builds the URL from getURI, which subclasses override. It then sets
 * the user agent and 15-second timeouts, reads the body as UTF-8 and parses it. Each failure path
 * prints the trace and calls listener.onError with the last status code seen, which is 0 if no
 * response arrived.
 */
package com.yahoo.mobile.client.android.newsabu.card;

import android.content.Context;

import com.yahoo.mobile.client.android.newsabu.application.HomerunApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class CardRequest implements Runnable {

    public static final String USER_AGENT = "User-Agent";
    public static final int HTTP_TIMEOUT = 15000;

    /**
     * Stays 0 until getResponseCode returns, so errors before a response report status 0.
     */
    private int statusCode = 0;
    private HttpURLConnection conn;
    private String cardType;
    private Context context;
    private BackendClientListener listener;

    public CardRequest(Context context, String cardType, BackendClientListener listener) {
        this.context = context;
        this.cardType = cardType;
        this.listener = listener;
    }

    private void onResponse(final InputStream ins) {
        try {
            String uriJson = convertInputStreamToString(ins);
            // A null body means convertInputStreamToString has already reported the error, so
            // nothing more is sent.
            if (uriJson != null && listener != null) {
                JSONObject jsonResp = new JSONObject(uriJson);
                listener.onSuccess(this, jsonResp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onError(this, statusCode, e);
        }
    }

    public String convertInputStreamToString(InputStream inputStream) {

        StringBuilder sb = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(inputStream,
                Charset.forName("UTF-8")));
        String line;
        try {
            // readLine strips line breaks, so lines are joined with none between them. JSON stays
            // valid this way, since JSON strings cannot hold raw line breaks.
            while ((line = r.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            listener.onError(this, statusCode, e);
            return null;
        }

        return sb.toString();
    }

    public String getCardType() {
        return this.cardType;
    }

    public void onPreConnect(HttpURLConnection conn) {

        try {
            conn.setRequestMethod("GET");
        } catch (ProtocolException e) {
            e.printStackTrace();
            listener.onError(this, statusCode, e);
        }

        // HTTP_TIMEOUT is in milliseconds, giving 15 seconds each for connecting and for reading.
        conn.setConnectTimeout(HTTP_TIMEOUT);
        conn.setReadTimeout(HTTP_TIMEOUT);
    }

    /**
     * Base requests have no address; subclasses such as CardDownloader return the endpoint.
     */
    public String getURI() {
        return null;
    }

    @Override
    public void run() {

        String uriStr = getURI();
        URL uri;
        try {
            uri = new URL(uriStr);
            conn = (HttpURLConnection) uri.openConnection();
            conn.setRequestProperty(USER_AGENT, HomerunApplication.getUserAgent());
            onPreConnect(conn);
            conn.connect();
            // getInputStream throws IOException for error status codes, so those responses take
            // the IOException branch with their code already recorded.
            statusCode = conn.getResponseCode();
            onResponse(conn.getInputStream());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            listener.onError(this, statusCode, e);
        } catch (IOException e) {
            e.printStackTrace();
            listener.onError(this, statusCode, e);
        } finally {
            // The connection is released whether the request succeeded or failed.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
