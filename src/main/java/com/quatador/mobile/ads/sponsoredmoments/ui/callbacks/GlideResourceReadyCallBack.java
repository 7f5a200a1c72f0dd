package com.quatador.mobile.ads.sponsoredmoments.ui.callbacks;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.quatador.mobile.ads.sponsoredmoments.ui.component.HotpsotIconDrawable;

/**
 * Told when Glide has loaded a bitmap, alone or for an image view and its placeholder drawable.
 */
public interface GlideResourceReadyCallBack {
    void onResourceReady(Bitmap resource);

    void onResourceReady(Bitmap resource, ImageView imageView, HotpsotIconDrawable drawable);
}
