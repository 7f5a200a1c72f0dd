/*
 * Wraps one image fetch for a labelled URL. fetch hands this object to the shared AdImageCache as
 * its callback. On success the LoadCallback is asked whether to use the drawable, and only then is
 * it applied. The context is held weakly, so once it has been collected fetch passes null; the
 * cache then registers the callback but starts no load.
 */
package com.yahoo.mobile.client.share.android.ads.core.loader;

import app.strings.StringHelper;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.yahoo.mobile.client.share.logging.Log;

import java.lang.ref.WeakReference;
import java.net.URL;

/**
 * Helper class for loading images
 */
public class ImageLoader implements AdImageCache.AdImageCallback {

    public interface LoadCallback {
        boolean shouldUpdate(ImageLoader imageLoader, Drawable drawable, String url);
        void apply(Drawable drawable);
    }

    public final URL url;
    public final String label;
    public final LoadCallback loadCallback;

    /**
     * A weak reference, so a pending loader does not keep its Context reachable; getContext
     * returns null once it has been collected.
     */
    public WeakReference<Context> context = new WeakReference<>(null);

    public ImageLoader(URL url, String label, LoadCallback loadCallback, Context context) {
        // Rejected here because onSuccess calls shouldUpdate and apply without a null check.
        if(loadCallback == null) {
            throw new IllegalArgumentException("loadCallback may not be null");
        }
        this.url = url;
        this.label = label;
        this.loadCallback = loadCallback;
        this.context = new WeakReference<>(context);
    }

    public void fetch() {
        AdImageCache.getInstance().asyncLoadImage(getContext(), AdImageCache.toURI(url), this);
    }

    public Context getContext() {
        return this.context.get();
    }

    @Override
    public void onSuccess(Drawable drawable, String url) {
        StringBuilder sb = new StringBuilder("Successfully loaded image for ");
        StringHelper.appendStrings(sb, label, " from ", url);
        // The drawable is applied only when shouldUpdate returns true; failures never reach the
        // LoadCallback.
        if (loadCallback.shouldUpdate(this, drawable, url)) {
            sb.append("; populating drawable.");
            loadCallback.apply(drawable);
        } else {
            sb.append("; not populating because shouldUpdate() returned false");
        }
        // The message is built either way but written only when the log level is 3 or lower.
        if (Log.sLogLevel <= 3) {
            Log.d("ImageLoader", sb.toString());
        }
    }

    @Override
    public void onFailure(Drawable drawable, String url) {
        if(Log.sLogLevel <= 3) {
            Log.d("ImageLoader", "Unable to load " + url);
        }
    }
}
