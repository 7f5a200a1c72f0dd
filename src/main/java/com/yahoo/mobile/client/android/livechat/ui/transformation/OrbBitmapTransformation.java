/*
 * Glide bitmap transformation that takes a pooled ARGB_8888 bitmap of the requested size, passes
 * it through OrbUtil.orbCreate, and then renders the source into it with OrbUtil.orbRenderTile.
 * Its disk cache key is the constant class-name bytes, so every instance contributes the same key.
 */
package com.yahoo.mobile.client.android.livechat.ui.transformation;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.yahoo.mobile.client.android.fuji.utils.OrbUtil;

import java.security.MessageDigest;

/**
 * A BitmapTransformation that transforms the input into an orb
 */
public class OrbBitmapTransformation extends BitmapTransformation {

    private static final String ID = "com.yahoo.mobile.client.android.livechat.ui.transformation.OrbBitmapTransformation";
    private static final byte[] ID_BYTES = ID.getBytes();

    /**
     * The context argument is not used.
     */
    public OrbBitmapTransformation(Context context) {
      // no-op
    }

    @Override
    public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform,
                               int outWidth, int outHeight) {
        Bitmap output = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        // The returned bitmap replaces the pooled one, and it is what gets drawn into and
        // returned.
        output = OrbUtil.orbCreate(output, outHeight);

        //Transform to ARGB_8888
        if (toTransform.getConfig() != Bitmap.Config.ARGB_8888) {
            // Sources in any other config are copied to a mutable ARGB_8888 bitmap, so
            // orbRenderTile always receives ARGB_8888.
            toTransform = toTransform.copy(Bitmap.Config.ARGB_8888, true);
        }

        OrbUtil.orbRenderTile(output, 1, 0, toTransform);

        return output;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }
}
