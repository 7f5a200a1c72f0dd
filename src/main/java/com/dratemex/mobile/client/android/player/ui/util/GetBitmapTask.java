/*
 * Downloads an image with a blocking Retrofit call and decodes it into a Bitmap scaled down by a
 * power of two to roughly fit maxWidth by maxHeight. The Retrofit service is a static field built
 * once, by the first task constructed, on an OkHttp client with a 10 MiB disk cache in the app
 * cache directory and an interceptor that rewrites each response's Cache-Control header.
 * Cancellation is checked before the request, after the response and after decoding, and each
 * check throws so that SafeAsyncTask wraps it as an error.
 */
package com.dratemex.mobile.client.android.player.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * AsyncTask to download a bitmap from the given url.
 */
@SuppressWarnings("WeakerAccess")
public class GetBitmapTask extends SafeAsyncTask<Bitmap> {

    public final String url;
    public final int maxWidth;
    public final int maxHeight;

    public static ImageDownloadApi api;

    public GetBitmapTask(final @NonNull Context context,
                         @NonNull final String url,
                         @NonNull final Callback<Bitmap> callback) {
        // 426 by 240 are the upper bounds used to pick the downsampling factor, not an exact
        // output size.
        this(context, url, 426, 240, callback); // defaults to 240p
    }

    public GetBitmapTask(final @NonNull Context context,
                         @NonNull final String url,
                         final int maxWidth,
                         final int maxHeight,
                         @NonNull Callback<Bitmap> callback) {
        super(callback);
        this.url = url;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        // Only the first construction builds the shared service, so the cache directory comes from
        // that first context and later contexts are not used for it.
        if (api == null) {
            Cache cache = new Cache(new File(context.getCacheDir(), "image-cache"),
                    10 * 1024 * 1024);
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new CacheControlInterceptor())
                    .cache(cache)
                    .build();

            // Retrofit requires a base URL, but getResponse passes the full url through @Url, and
            // an absolute @Url replaces the base.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://placeholder.com/")
                    .client(client)
                    .build();
            api = retrofit.create(ImageDownloadApi.class);
        }
    }

    @Override public Bitmap doInBackgroundWithException(Object... params) throws Exception {
        if (isCancelled()) {
            throw new RuntimeException("Cancelled before request");
        }
        Call<ResponseBody> call = api.getResponse(url);
        Response<ResponseBody> response = call.execute();

        if (isCancelled()) {
            throw new RuntimeException("Request cancelled");
        }

        if (response.isSuccessful()) {
            // The whole body is read into memory because it is decoded twice, once for bounds and
            // once for pixels.
            byte[] responseBody = response.body().bytes();

            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length, options);
            options.inJustDecodeBounds = false;
            int width = options.outWidth;
            int height = options.outHeight;
            int inSampleSize = 1;
            // Example: 1920x1080 with 426x240 limits gives halves 960x540; inSampleSize 1 passes,
            // 2 passes (480x270), 4 fails (240x135), so it stays 4 and decodes about 480x270,
            // keeping both sides at least the limits.
            if (height > maxHeight || width > maxWidth) {

                final int halfHeight = height / 2;
                final int halfWidth = width / 2;

                while ((halfHeight / inSampleSize) >= maxHeight
                        && (halfWidth / inSampleSize) >= maxWidth) {
                    inSampleSize *= 2;
                }
            }
            options.inSampleSize = inSampleSize;
            // If the bytes cannot be decoded, BitmapFactory returns null and that null is
            // delivered as the result.
            Bitmap bitmap = BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length,
                    options);

            if (isCancelled()) {
                throw new RuntimeException("Request cancelled");
            }

            return bitmap;
        }
        // Reached for any non-2xx status, which reaches the callback through onError.
        throw new RuntimeException("Failed to resolve resource request");
    }

    public interface ImageDownloadApi {
        @GET
        Call<ResponseBody> getResponse(@Url String url);
    }

    /**
     * An interceptor to force caching for the response.
     */
    public static class CacheControlInterceptor implements Interceptor {

        /**
         * Sets max-age to one day, so Cache-Control reads max-age=86400 on every response that
         * passes through.
         */
        @Override public okhttp3.Response intercept(@NonNull Interceptor.Chain chain) throws IOException {
            okhttp3.Response originalResponse = chain.proceed(chain.request());
            CacheControl cc = new CacheControl.Builder()
                    .maxAge(1, TimeUnit.DAYS)
                    .build();
            return originalResponse.newBuilder()
                    .header("Cache-Control", cc.toString())
                    .build();
        }
    }
}
