/*
 * Supplies one shared OkHttp interceptor that retries failed responses. A non-successful response
 * is retried up to five more times, so at most six calls go down the chain. Client errors (4xx)
 * are returned at once, and 307 and 308 responses switch the request to their Location header. Any
 * other failure repeats the same request, and whatever the last attempt returns is handed back,
 * successful or not.
 */
package com.dratemex.mobile.client.android.player;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class PlayerOkHttpInterceptor {
    public static PlayerOkHttpInterceptor sharedInstance = new PlayerOkHttpInterceptor();

    public static PlayerOkHttpInterceptor getInstance() {
        return sharedInstance;
    }

    public Interceptor retryInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Response response = chain.proceed(request);
            int count = 0;
            // Responses 503, 503 and 200 make three calls and return the 200; six 500s in a row
            // return the sixth.
            while (!response.isSuccessful() && count < 5) {
                if (isClientError(response.code())) {
                    return response;
                }
                ++count;
                if (isRedirect(response.code())) {
                    String newUrl = response.header("Location");
                    // An empty or missing Location keeps the previous URL, so the redirect is
                    // simply retried.
                    if (!TextUtils.isEmpty(newUrl)) {
                        request = request.newBuilder()
                                .url(newUrl)
                                .build();
                    }
                }
                // Release the failed response before retrying
                response.close();
                response = chain.proceed(request);
            }

            return response;
        }
    };

    public Interceptor getInterceptor() {
        return retryInterceptor;
    }

    private boolean isClientError(int code) {
        return (code >= 400 && code < 500);
    }

    private boolean isRedirect(int code) {
        // Only the two redirect codes that keep the request method are followed here.
        return (code == 307 || code == 308);
    }
}
