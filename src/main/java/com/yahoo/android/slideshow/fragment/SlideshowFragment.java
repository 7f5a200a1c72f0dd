/*
 * Displays one slideshow photo in a TouchImageView sized to the whole display. onCreate reads the
 * Image and an optional cookie array from the fragment arguments. onCreateView resolves the photo
 * URL to a local file Uri or a remote GlideUrl, then loads it as a bitmap through Glide with a
 * downscaling transformation, a cross-fade, a listener that hides the overlay activity's loading
 * indicator, and a byte-size telemetry listener. The hosting activity uses getCurrentView and
 * setOpacity to reset zoom and cross-fade between pages.
 */
package com.yahoo.android.slideshow.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.yahoo.android.slideshow.R;
import com.yahoo.android.slideshow.activity.ActionBarOverlaySlideshowActivity;
import com.yahoo.android.slideshow.activity.SlideshowActivity;
import com.yahoo.android.slideshow.glide.ByteSizeMonitorRequestListener;
import com.yahoo.android.slideshow.model.Image;
import com.yahoo.android.slideshow.utils.DisplayUtils;
import com.yahoo.android.slideshow.view.TouchImageView;
import com.yahoo.mobile.client.share.util.BitmapUtil;
import com.yahoo.mobile.client.share.util.Util;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/*
 * SlideshowFragment is the fragment displayed within a SlideshowActivity. It
 * shows a single photo of the slideshow.
 */
public class SlideshowFragment extends Fragment {
    public Image photo;
    /**
     * Alternating header names and values, consumed in pairs when the remote URL is built.
     */
    public String[] cookies;
    /**
     * This stays null until onCreateView runs, which is why setOpacity and the activity's callers
     * check for null.
     */
    public TouchImageView currentView;

    public TouchImageView getCurrentView() {
        return currentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be created with arguments; a null bundle here throws.
        final Bundle extras = getArguments();
        this.photo = extras.getParcelable(SlideshowActivity.KEY_SLIDESHOW_PHOTO);
        this.cookies = extras.getStringArray(SlideshowActivity.KEY_SLIDESHOW_COOKIES);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View viewRoot = inflater.inflate(R.layout.fragment_slide_show, null);
        currentView = (TouchImageView) viewRoot.findViewById(R.id.ivSlide);
        ViewGroup.LayoutParams params = currentView.getLayoutParams();
        // The image view is sized to the full display in pixels, whatever the container size.
        params.height = DisplayUtils.getDisplayHeightPixels(this.getActivity());
        params.width = DisplayUtils.getDisplayWidthPixels(this.getActivity());
        Uri uri = Uri.parse(photo.getUrl());
        final boolean isLocalUri;
        // A URL without a scheme is treated as a local file path and given the file scheme.
        if (Util.isEmpty(uri.getScheme())) {
            uri = uri.buildUpon().scheme("file").build();
            isLocalUri = true;
        } else {
            // Only the file scheme counts as local. Every other scheme, including content, goes
            // through the GlideUrl branch below.
            isLocalUri = uri.getScheme().equals("file");
        }

        ScaledDownTransformation scaleTransformation = new ScaledDownTransformation();
        if (photo != null) {
            // create request and transition listener
            final RequestListener requestListener = new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    // Returning false lets Glide carry on with its normal failure handling for the
                    // target.
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    FragmentActivity activity = SlideshowFragment.this.getActivity();
                    // By the time the load finishes the activity may be gone or finishing, and
                    // only the overlay activity has a loading indicator to hide.
                    if (!Util.isFinishing(activity)) {
                        if (activity instanceof ActionBarOverlaySlideshowActivity) {
                            ((ActionBarOverlaySlideshowActivity) activity).setLoadingIndicatorVisibility(View.GONE);
                        }
                    }
                    // Returning false lets Glide still place the bitmap into the target view.
                    return false;
                }
            };
            RequestOptions requestOptions = new RequestOptions()
                    .transform(scaleTransformation);

            // create glide builder
            RequestBuilder<Bitmap> builder = Glide.with(this)
                    .asBitmap()
                    .apply(requestOptions)
                    .transition(BitmapTransitionOptions.withCrossFade())
                    .addListener(requestListener);

            // add listeners for telemetry
            Context appContext = getActivity().getApplicationContext();
            // Glide notifies every added listener, so the telemetry listener runs alongside the
            // one above.
            builder = builder.addListener(new ByteSizeMonitorRequestListener(appContext));

            // load
            if (isLocalUri) {
                builder.load(uri).into(currentView);
            } else {
                GlideUrl url = null;
                if (cookies == null || cookies.length == 0) {
                    url = new GlideUrl(photo.getUrl());
                } else {
                    LazyHeaders.Builder headersBuilder = new LazyHeaders.Builder();
                    // Each pass consumes two entries: a name at i and a value at i + 1. For
                    // example, {"Cookie", "a=1"} adds a Cookie header of "a=1". A pair is skipped
                    // if its name is null or empty or its value is null.
                    for (int i = 0; i < cookies.length; i++) {
                        String key = cookies[i];
                        String value = cookies[++i];
                        if (key != null && key.length() > 0 && value != null) {
                            headersBuilder.addHeader(key, value);
                        }
                    }
                    LazyHeaders headers = headersBuilder.build();
                    url = new GlideUrl(photo.getUrl(), headers);
                }
                builder.load(url).into(currentView);
            }
        }

        return viewRoot;
    }

    /**
     * Sets the opacity of the underlying image to the specified value.
     *
     * @param value The desired opacity (0 to 1)
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setOpacity(float value) {
        // Before onCreateView there is no view, so the call does nothing.
        if (currentView != null) {
            currentView.setAlpha(value);
        }
    }

    /**
     * Transformation for scaling down bitmaps larger than 1024 to fit in 1024x1024 while maintaining aspect ratio.
     */
    public static final class ScaledDownTransformation extends BitmapTransformation {

        /**
         * These fixed bytes identify this transformation in Glide's disk cache key.
         */
        public final byte[] cacheKey = "com.yahoo.android.slideshow.fragment.SlideshowFragment.ScaledDownTransformation"
                .getBytes(Charset.forName("UTF-8"));

        @Override
        public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform,
                                   int outWidth, int outHeight) {
            // outWidth and outHeight are ignored; the only goal is to cap the longer side at 1024.
            int width = toTransform.getWidth();
            int height = toTransform.getHeight();
            int maxDimens = 1024;
            if (width <= maxDimens && height <= maxDimens) {
                // no transformation necessary
                return toTransform;
            }

            // calculate scaled dimensions which do not exceed maxDimens
            Pair<Integer, Integer> newDimens;
            // A landscape 4000x3000 image becomes 1024x768 (1024 / 4000 * 3000). A portrait
            // 1500x3000 image takes the next branch and becomes 512x1024. A square 2048x2048 image
            // goes here and becomes 1024x1024.
            if (width >= height && width > maxDimens) {
                height = (int) (maxDimens / (float) width * height);
                width = maxDimens;
            } else if (height > width && height > maxDimens) {
                width = (int) (maxDimens / (float) height * width);
                height = maxDimens;
            }
            newDimens = new Pair<>(width, height);

            // create new scaled bitmap
            return BitmapUtil.scaleBitmap(toTransform, newDimens.first, newDimens.second, true);
        }

        @Override
        public int hashCode() {
            // All instances are equal, so they must share one hash code, which keeps Glide's
            // memory cache lookups consistent.
            return -1187630311;
        }

        // Required implementations of Transformation class.
        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest digest) {
            digest.update(cacheKey);
        }

        @Override
        public boolean equals(Object o) {
            // The class holds no per-instance settings, so any ScaledDownTransformation equals any
            // other.
            return o instanceof ScaledDownTransformation;
        }
    }
}
