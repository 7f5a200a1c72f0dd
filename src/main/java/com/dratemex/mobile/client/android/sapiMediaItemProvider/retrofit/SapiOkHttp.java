/*
 * Holds the process-wide OkHttp client and Retrofit SapiMediaItemService for SAPI in static fields
 * that init builds once. init must run first: until then getClient and getSapiService return null,
 * and setLocation drops the location. The SapiHttpInterceptor created in init is kept so that
 * setLocation can pass it the location it adds to later requests.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.retrofit;

import android.location.Location;

import com.google.gson.GsonBuilder;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.config.SapiMediaItemProviderConfig;
import com.yahoo.mobile.client.share.yokhttp.YOkHttp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SapiOkHttp extends YOkHttp {
    private static SapiOkHttp INSTANCE = new SapiOkHttp();
    private static OkHttpClient client;
    private static SapiMediaItemService sapiService;
    private static SapiHttpInterceptor sapiHttpInterceptor;

    public static SapiOkHttp getInstance() {
        return INSTANCE;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public static SapiMediaItemService getSapiService() {
        return sapiService;
    }

    public synchronized static void init(SapiMediaItemProviderConfig config) {
        // Only the first call builds anything, and a later call with a different config is
        // ignored. synchronized stops two threads from building the client twice.
        if (client == null) {
            List<Interceptor> interceptors = new ArrayList<>();
            // Add the SAPI interceptor to do the handling required by SAPI
            sapiHttpInterceptor = new SapiHttpInterceptor(config);
            interceptors.add(sapiHttpInterceptor);

            OkHttpClient.Builder builder = YOkHttp.create(interceptors).newBuilder();

            client = builder
                    .connectTimeout(config.getOkHttpClientConnectionTimeoutMs(), TimeUnit.MILLISECONDS)
                    .readTimeout(30000L, TimeUnit.MILLISECONDS).build();
            // build retrofit service with the GSON converter
            Retrofit getRetrofitService = new Retrofit.Builder().baseUrl("https://placeholder.com/")
                    .callbackExecutor(Executors.newCachedThreadPool())
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
                    .client(client).build();
            // Callbacks of enqueued calls run on the cached thread pool set above rather than on
            // Retrofit's Android main-thread default, so listeners must post any UI work
            // themselves.
            sapiService = getRetrofitService.create(SapiMediaItemService.class);
        }
    }

    public void setLocation(Location location) {
        if (sapiHttpInterceptor != null) {
            sapiHttpInterceptor.setLocation(location);
        }
    }

}
