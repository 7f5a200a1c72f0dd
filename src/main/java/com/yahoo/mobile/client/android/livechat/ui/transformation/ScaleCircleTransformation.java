/*
 * Glide transformation that centers the source on a transparent square whose side is the source's
 * longer edge, and masks it to the circle inscribed in that square. The bitmap pool comes from
 * Glide for the context constructor or is passed in directly, and it serves both to get the output
 * bitmap and to wrap the result; the requested width and height are ignored.
 */
package com.yahoo.mobile.client.android.livechat.ui.transformation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.security.MessageDigest;

/**
 * Glide transformation that any non-quadrilateral image to quadrilateral with the original drawable
 * in center.
 */
public class ScaleCircleTransformation implements Transformation<Bitmap> {

    private BitmapPool mBitmapPool;
    private static final String ID = "com.yahoo.mobile.client.android.livechat.ui.transformation.ScaleCircleTransformation";
    private static final byte[] ID_BYTES = ID.getBytes();

    public ScaleCircleTransformation(Context context) {
        this(Glide.get(context).getBitmapPool());
    }

    public ScaleCircleTransformation(BitmapPool pool) {
        mBitmapPool = pool;
    }

    @NonNull
    @Override
    public Resource<Bitmap> transform(@NonNull Context context, @NonNull Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();

        // The square side is the longer edge: a 100x60 source gives maxSize 100, radius 50, left 0
        // and top 20.
        int maxSize = Math.max(source.getWidth(), source.getHeight());
        Bitmap output = mBitmapPool.get(maxSize, maxSize, Bitmap.Config.ARGB_8888);
        // Falls back to a new bitmap when the pool has none to give.
        if (output == null) {
            output = Bitmap.createBitmap(maxSize, maxSize, Bitmap.Config.ARGB_8888);
        }

        float r = (float) maxSize / 2f;
        int left = (maxSize - source.getWidth()) / 2;
        int top = (maxSize - source.getHeight()) / 2;

        Canvas canvas = new Canvas(output);
        // A reused pooled bitmap may still hold old pixels, so it is cleared to transparent before
        // drawing.
        canvas.drawARGB(0, 0, 0, 0);

        // Draw circle
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The opaque white circle serves only as an alpha mask; under SRC_IN its color does not
        // show.
        paint.setColor(0xffffffff);
        canvas.drawCircle(r, r, r, paint);

        // Draw bitmap
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // SRC_IN keeps source pixels only where the circle was drawn, leaving the square's corners
        // transparent.
        canvas.drawBitmap(source, new Rect(0, 0, maxSize, maxSize),
                new Rect(left, top, maxSize + left, maxSize + top), paint);

        // Wrapping with the same pool lets the bitmap go back to it when Glide recycles the
        // resource.
        return BitmapResource.obtain(output, mBitmapPool);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }
}
