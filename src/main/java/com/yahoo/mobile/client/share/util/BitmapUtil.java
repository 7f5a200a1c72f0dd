/*
 * Resizes bitmaps with the platform scaler and blurs them with a box filter written in plain Java.
 * The blur averages each ARGB channel in one horizontal pass into a scratch array and then one
 * vertical pass back into the first array.
 */
package com.yahoo.mobile.client.share.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Bitmap scaling and blurring.
 */
public class BitmapUtil {

    public static Bitmap scaleBitmap(Bitmap src, int width, int height, boolean filter) {
        // A null bitmap, or one already at the requested size, is returned as it is, so no new
        // bitmap is made.
        if (src == null || (src.getWidth() == width && src.getHeight() == height)) {
            return src;
        }
        return Bitmap.createScaledBitmap(src, width, height, filter);
    }

    /** A box blur of the given radius (in pixels) over a copy of src. */
    public static Bitmap blurBitmap(Context context, Bitmap src, float radius) {
        // The radius is rounded and raised to at least 1, so 0.3 still averages a 3-pixel window.
        int r = Math.max(1, Math.round(radius));
        int w = src.getWidth();
        int h = src.getHeight();
        int[] in = new int[w * h];
        int[] tmp = new int[w * h];
        src.getPixels(in, 0, w, 0, 0, w, h);
        // Two one-dimensional passes approximate a square window at about 2(2r+1) reads per pixel
        // instead of (2r+1) squared.
        boxPass(in, tmp, w, h, r, true);
        boxPass(tmp, in, w, h, r, false);
        // The result is always ARGB_8888, whatever the source's config.
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(in, 0, w, 0, 0, w, h);
        return out;
    }

    private static void boxPass(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges, so n shrinks there: with r = 1, the pixel at
                // i = 0 averages only 2 pixels.
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int p = horizontal ? src[line * w + k] : src[k * w + line];
                    a += p >>> 24;
                    red += (p >> 16) & 0xFF;
                    g += (p >> 8) & 0xFF;
                    b += p & 0xFF;
                    n++;
                }
                // Integer division truncates, so red values 10 and 11 average to 10.
                int v = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
                if (horizontal) {
                    dst[line * w + i] = v;
                } else {
                    dst[i * w + line] = v;
                }
            }
        }
    }
}
