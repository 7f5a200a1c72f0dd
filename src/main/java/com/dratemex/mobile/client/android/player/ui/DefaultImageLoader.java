/*
 * Loads a bitmap for a URL in the background with GetBitmapTask and reports the bitmap or the
 * failure to the caller's Callback, returning an ImageRequest whose cancel stops that task.
 */
package com.dratemex.mobile.client.android.player.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.dratemex.mobile.client.android.player.ui.util.GetBitmapTask;
import com.dratemex.mobile.client.android.player.ui.util.SafeAsyncTask;

public class DefaultImageLoader implements ImageLoader {

    public final Context context;

    /**
     * Constructor
     * 
     * @param context
     */
    public DefaultImageLoader(Context context) {
        this.context = context;
    }

    @Override
    public ImageRequest loadBitmap(final String url, final Callback callback) {
        SafeAsyncTask.Callback<Bitmap> resultCallback = new SafeAsyncTask.Callback<Bitmap>() {
            @Override
            public void onResult(Bitmap result) {
                callback.onLoadingComplete(url, result);
            }

            @Override
            public void onError(Throwable e) {
                // Any Throwable is wrapped, so the callback always receives a RuntimeException.
                callback.onLoadFailed(new RuntimeException(e));
            }
        };

        final GetBitmapTask task = new GetBitmapTask(context, url, resultCallback);
        // THREAD_POOL_EXECUTOR lets several loads run at once instead of queueing on AsyncTask's
        // serial default executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return new ImageRequest() {
            @Override
            public void cancel() {
                // Passing true lets the worker thread be interrupted if the load is already
                // running.
                task.cancel(true);
            }
        };
    }

}
