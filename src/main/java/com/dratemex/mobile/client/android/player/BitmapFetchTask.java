package com.dratemex.mobile.client.android.player;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

/**
 * A grab of the frame the player shows; {@link VDMSPlayer#getCurrentBitmap} hands the result to its
 * {@link Listener}.
 */
public final class BitmapFetchTask {

    private BitmapFetchTask() {
    }

    public interface Listener {
        /**
         * @param bitmap the frame, or null when the player has no surface or the capture failed
         */
        void onBitmapAvailable(@Nullable Bitmap bitmap);
    }
}
