package com.flurry.android.common.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** Loads an ad's images into views. */
public final class ImageUtils {
    private ImageUtils() {
    }

    /**
     * Loads the image at the address into the view (the ad unit id names the ad the image belongs
     * to). An empty address loads nothing.
     */
    public static void loadImageIntoView(ImageView imageView, String adUnitId, String imageUrl) {
        if (imageView == null || imageUrl == null || imageUrl.isEmpty()) {
            return;
        }
        Glide.with(imageView.getContext()).load(imageUrl).into(imageView);
    }
}
