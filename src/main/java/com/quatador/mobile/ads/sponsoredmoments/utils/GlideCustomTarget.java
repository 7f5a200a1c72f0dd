/*
 * Receives a Glide bitmap load and passes the result to a GlideResourceReadyCallBack. The callback
 * overload is chosen by whether an ImageView was given. The one- and two-argument constructors
 * leave the icon drawable null and keep CustomTarget's default size. The five-argument constructor
 * sets the requested width and height. The image view and drawable are not touched here; they are
 * only handed on to the callback.
 */
package com.quatador.mobile.ads.sponsoredmoments.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.quatador.mobile.ads.sponsoredmoments.ui.callbacks.GlideResourceReadyCallBack;
import com.quatador.mobile.ads.sponsoredmoments.ui.component.HotpsotIconDrawable;

/**
 * Glide target that hands the loaded bitmap to a callback: with the image view (and hotspot icon
 * drawable) it was made for, or alone when it has none.
 */
public class GlideCustomTarget<T extends Bitmap> extends CustomTarget<T> {
    private final ImageView mImageView;
    private final HotpsotIconDrawable mIconDrawable;
    private final GlideResourceReadyCallBack mCallback;

    public GlideCustomTarget(GlideResourceReadyCallBack callback) {
        // A null image view makes onResourceReady use the bitmap-only callback.
        this(null, callback);
    }

    public GlideCustomTarget(ImageView imageView, GlideResourceReadyCallBack callback) {
        mImageView = imageView;
        mIconDrawable = null;
        mCallback = callback;
    }

    public GlideCustomTarget(int width, int height, ImageView imageView, HotpsotIconDrawable iconDrawable,
                             GlideResourceReadyCallBack callback) {
        super(width, height);
        mImageView = imageView;
        mIconDrawable = iconDrawable;
        mCallback = callback;
    }

    @Override
    public void onResourceReady(@NonNull T resource, @Nullable Transition<? super T> transition) {
        // A non-null view selects the three-argument overload even when the icon drawable is null,
        // as it is with the two-argument constructor.
        if (mImageView != null) {
            mCallback.onResourceReady(resource, mImageView, mIconDrawable);
        } else {
            mCallback.onResourceReady(resource);
        }
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }
}
