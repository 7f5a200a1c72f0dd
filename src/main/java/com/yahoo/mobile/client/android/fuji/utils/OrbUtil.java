package com.yahoo.mobile.client.android.fuji.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.yahoo.mobile.client.android.fuji.paths.OrbPathFactory;

import java.io.InputStream;

/**
 * Draws orbs: round avatar images made of tiles. A layer of n tiles splits the circle into n
 * equal sectors; tile indexes count from 1.
 */
public final class OrbUtil {

    private OrbUtil() {}

    /** A transparent square orb bitmap of the given side (at least 1 pixel). */
    public static Bitmap orbCreate(int side) {
        return orbCreate(null, side);
    }

    /** reuse when it is a mutable side x side bitmap, else a new one; cleared to transparent. */
    public static Bitmap orbCreate(Bitmap reuse, int side) {
        side = Math.max(side, 1);
        Bitmap orb = reuse;
        if (orb == null || orb.isRecycled() || !orb.isMutable() || orb.getWidth() != side || orb.getHeight() != side) {
            orb = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        }
        orb.eraseColor(Color.TRANSPARENT);
        return orb;
    }

    /**
     * Draws source, scaled to cover it, into tile baseTileIndex + 1 of a layer of `layer` tiles.
     * Returns that tile's index, or 0 when nothing was drawn.
     */
    public static int orbRenderTile(Bitmap orb, int layer, int baseTileIndex, Bitmap source) {
        if (orb == null || source == null || source.isRecycled() || layer < 1 || baseTileIndex < 0 || baseTileIndex >= layer) {
            return 0;
        }
        int side = orb.getWidth();
        Canvas canvas = new Canvas(orb);
        int saved = canvas.saveLayer(0, 0, side, side, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float sweep = 360f / layer;
        if (layer == 1) {
            canvas.drawPath(OrbPathFactory.getInstance().getPath(side), paint);
        } else {
            canvas.drawArc(new RectF(0, 0, side, side), -90 + sweep * baseTileIndex, sweep, true, paint);
        }
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, centerSquare(source), new Rect(0, 0, side, side), paint);
        canvas.restoreToCount(saved);
        return baseTileIndex + 1;
    }

    /** As {@link #orbRenderTile(Bitmap, int, int, Bitmap)}, from an encoded image. */
    public static int orbRenderTile(Bitmap orb, int layer, int baseTileIndex, InputStream encodedImage) {
        Bitmap source = BitmapFactory.decodeStream(encodedImage);
        return source == null ? 0 : orbRenderTile(orb, layer, baseTileIndex, source);
    }

    /** Draws the lines between the tiles of a layer of `layer` tiles; one tile has none. */
    public static void orbRenderGrid(Bitmap orb, int layer, int style) {
        if (orb == null || layer < 2) {
            return;
        }
        int side = orb.getWidth();
        float r = side / 2f;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(Math.max(1f, side / 50f));
        Canvas canvas = new Canvas(orb);
        for (int i = 0; i < layer; i++) {
            double angle = Math.toRadians(-90 + 360.0 * i / layer);
            canvas.drawLine(r, r, (float) (r + r * Math.cos(angle)), (float) (r + r * Math.sin(angle)), paint);
        }
    }

    private static Rect centerSquare(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        int s = Math.min(w, h);
        return new Rect((w - s) / 2, (h - s) / 2, (w - s) / 2 + s, (h - s) / 2 + s);
    }
}
