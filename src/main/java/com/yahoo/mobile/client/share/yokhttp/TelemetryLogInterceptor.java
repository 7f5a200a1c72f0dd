/*
 * OkHttp interceptor that re-sends the same request after an IOException. It stops when an attempt
 * returns a response or the retries run out, and then rethrows the last exception.
 */
package com.yahoo.mobile.client.share.yokhttp;

import android.content.Context;
import java.io.IOException;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Passes each request on and retries a failed one up to the given number of times.
 */
public final class TelemetryLogInterceptor implements Interceptor {
    private final int maxRetries;

    private TelemetryLogInterceptor(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public static TelemetryLogInterceptor create(Context context, int maxRetries) {
        return new TelemetryLogInterceptor(maxRetries);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        IOException last = null;
        // A maxRetries of 2 allows up to 3 attempts. Exceptions other than IOException pass
        // through at once.
        for (int attempt = 0; attempt <= maxRetries; attempt++) {
            try {
                // Any response, including an HTTP error status, is returned without a retry.
                return chain.proceed(chain.request());
            } catch (IOException e) {
                last = e;
            }
        }
        throw last;
    }
}
