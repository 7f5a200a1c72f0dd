package com.dratemex.mobile.client.android.player.ui;

import android.graphics.Bitmap;

/** Loads the image at a URL and hands it to a callback; the request it returns cancels the load. */
public interface ImageLoader {

    interface Callback {
        void onLoadingComplete(String url, Bitmap bitmap);

        void onLoadFailed(Exception e);
    }

    ImageRequest loadBitmap(String url, Callback callback);
}
