/*
 * Deduplicates image loads by URI and hands one Glide result to every callback waiting on it.
 * asyncLoadImage adds a callback to callbacksByUri while holding that map's lock. The first
 * registration for a URI records a start time, and each call then starts a Glide load into an
 * AdImageCacheTarget bound to that URI. Whichever target finishes first takes the whole callback
 * list, logs timing or an error through analytics, calls every callback and removes the entry.
 * Later targets for the same URI then find nothing and do nothing.
 */
package com.yahoo.mobile.client.share.android.ads.core.loader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;

import androidx.core.util.Pair;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.yahoo.mobile.client.share.android.ads.core.impl.Ylog;
import com.yahoo.mobile.client.share.android.ads.core.impl.analytic.AdAnalytics;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdImageCache {

    public interface AdImageCallback {
        void onSuccess(Drawable drawable, String url);
        void onFailure(Drawable drawable, String url);
    }

    /**
     * Shared instance, created on the first getInstance call and returned on every call after
     * that.
     */
    public static AdImageCache instance = null;
    /**
     * Both target callbacks use this without a null check, so setAnalytics must be called before
     * any load finishes.
     */
    public AdAnalytics analytics;

    /**
     * A URI is present only while at least one callback is waiting for it. The pair holds the
     * elapsed-realtime millis of the first registration and the callbacks in the order they were
     * added. Every access in this class is synchronized on this map.
     */
    public final Map<Uri, Pair<Long/*start time elapsed millis*/, List<AdImageCallback>>> callbacksByUri =
            new HashMap<>();

    public static AdImageCache getInstance() {
        if(instance == null) {
            instance = new AdImageCache();
        }
        return instance;
    }

    /**
     * Holds no callbacks itself; when Glide reports a result it looks up the current list for its
     * URI in callbacksByUri.
     */
    public class AdImageCacheTarget extends SimpleTarget<Drawable> {
        public final Uri uri;

        public AdImageCacheTarget(Uri uri) {
            this.uri = uri;
        }

        public void onLoadFailed(Drawable drawable) {
            synchronized (callbacksByUri) {
                // The URI is absent when another target for it has already delivered a result, and
                // then this failure is ignored.
                if (callbacksByUri.containsKey(uri)) {
                    String url = uri.toString();
                    Pair<Long/*start time elapsed millis*/, List<AdImageCallback>> callbacksForUri =
                            callbacksByUri.get(uri);
                    analytics.logError(null,
                                       101014,
                                       String.valueOf(101014),
                                       url,
                                       false);

                    // Each waiting callback receives the failure drawable Glide supplied, and the
                    // callbacks run while the map lock is still held.
                    for(AdImageCallback callback : callbacksForUri.second) {
                        callback.onFailure(drawable, url);
                    }
                    Ylog.p(2, "AdImageCache",
                            "[onImageLoadFailed] All listeners with URI (" + url + ") removed from registry");
                    callbacksByUri.remove(uri);
                }
            }
        }

        public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
            synchronized (callbacksByUri) {
                if (callbacksByUri.containsKey(uri)) {
                    String url = uri.toString();
                    Ylog.p(2, "AdImageCache",
                            "[onImageReady] Sending drawable (" + drawable + ") from (" + url + ")");
                    Pair<Long/*start time elapsed millis*/, List<AdImageCallback>> callbacksForUri =
                            callbacksByUri.get(uri);
                    //Log Time Taken
                    long timeTaken = SystemClock.elapsedRealtime() - callbacksForUri.first;
                    analytics.logAdAction(null,
                                          1205,
                                          String.valueOf(timeTaken),
                                          url,
                                          false);
                    Ylog.p(2, "AdImageCache", "[onImageReady] TimeTaken: " + timeTaken);
                    for (AdImageCallback callback : callbacksForUri.second) {
                        callback.onSuccess(drawable, url);
                    }
                    Ylog.p(2, "AdImageCache",
                            "[onImageReady] All listeners with URI (" + url + ") removed from registry");
                    callbacksByUri.remove(uri);
                }
            }
        }
    }

    public Target<Drawable> asyncLoadImage(final Context context, final Uri uri, final AdImageCallback callback) {
        synchronized (callbacksByUri) {
            // Only a request that finds no pending entry records a start time; later requests join
            // the existing list.
            if (!callbacksByUri.containsKey(uri)) {
                Ylog.p(2, "AdImageCache", "[loadImage] Adding new callback for uri (" + uri.toString() + ")");
                long startTimeInElapsedMillis = SystemClock.elapsedRealtime();
                Pair<Long, List<AdImageCallback>> callbacks = new Pair<>(startTimeInElapsedMillis, new ArrayList<AdImageCallback>());
                callbacksByUri.put(uri, callbacks);
            }
            callbacksByUri.get(uri).second.add(callback);
        }
        // The callback stays registered even when no load starts here. It is then served only if
        // another load of the same URI completes.
        if(context == null) {
            return null;
        } else if (context instanceof Activity) {
            Activity a = (Activity) context;
            if (a.isFinishing()) {
                return null;
            } else if (a.isDestroyed()) {
                return null;
            }
        }
        // Each call that reaches this point starts its own Glide load with a new target, even for
        // a URI that is already pending; only the first to finish dispatches.
        return Glide.with(context)
                .load(uri)
                .into(new AdImageCacheTarget(uri));
    }

    public static Uri toURI(URL url) {
        // Converts through the URL's external string form, so the Uri carries the same text as the
        // URL.
        return Uri.parse(url.toExternalForm());
    }

    public static Bitmap getBitmapfromDrawable(Drawable drawable){
        // Only a BitmapDrawable yields a Bitmap here; any other drawable, or null, gives null.
        if(drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable)drawable).getBitmap();
        }
        return null;
    }

    public void setAnalytics(AdAnalytics analytics) {
        this.analytics = analytics;
    }
}
