/*
 * Wraps a java.net.URL built from a spec string and opens a fresh HTTP connection to it on each
 * call; a malformed spec fails as soon as the object is built.
 */
package com.yahoo.onepush.notification.comet.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;

/**
 * The comet endpoint; opens one HTTP connection per request.
 */
public class URL {
    public final java.net.URL url;

    public URL(String spec) throws MalformedURLException {
        url = new java.net.URL(spec);
    }

    public HttpURLConnection openConnection() throws IOException {
        return (HttpURLConnection) url.openConnection();
    }
}
