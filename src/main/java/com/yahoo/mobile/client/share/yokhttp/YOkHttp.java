package com.yahoo.mobile.client.share.yokhttp;

import java.util.List;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * The shared OkHttp client factory: a plain OkHttp client with the given interceptors.
 */
public class YOkHttp {
    protected YOkHttp() {}

    public static OkHttpClient.Builder newBuilder() {
        return new OkHttpClient.Builder();
    }

    public static OkHttpClient create(List<Interceptor> interceptors) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        for (Interceptor interceptor : interceptors) {
            builder.addInterceptor(interceptor);
        }
        return builder.build();
    }
}
