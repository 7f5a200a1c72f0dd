/*
 * Shows its image clipped to one fixed outline: the image becomes a clamped BitmapShader on paint,
 * and onDraw fills glyphPath with that paint, scaled by scale, instead of drawing the image.
 * buildPath replays the command list in PathData and fits the result into a square of a given
 * pixel size, caching it per size in one PathData instance shared by every OrbImageView. A square
 * bitmap is used directly, other non-bitmap drawables are first rasterized at the view or layout
 * size, and onSizeChanged keeps scale in step with square resizes. When glyphPath is null the
 * ImageView draws as usual.
 */
package com.yahoo.mobile.common.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrbImageView extends ImageView {

    /**
     * Every view gets the same instance, so the cache, bounds and matrix are shared among all of
     * them.
     */
    public final PathData pathData = PathData.InstanceHolder.INSTANCE;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set to null by setImageDrawable for null or bitmap drawables and while no size is known;
     * setImageBitmap sets it again only for square bitmaps.
     */
    public Path glyphPath;
    /**
     * Ratio from the path's built size to the view width, applied to the canvas in onDraw.
     */
    public float scale = 1f;

    public OrbImageView(Context context) {
        this(context, null, 0);
    }

    public OrbImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OrbImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (glyphPath == null) {
            super.onDraw(canvas);
        } else {
            // save and restore keep the scale from affecting later drawing on this canvas.
            canvas.save();
            canvas.scale(scale, scale);
            canvas.drawPath(glyphPath, paint);
            canvas.restore();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only square sizes rescale the path.
        if (w != h) {
            return;
        }
        // The old width is 0 on the first layout: there a square bitmap's path is fitted to the
        // laid-out width, and a drawable set before any size was known is made the path. A square
        // view going from 100 to 150 multiplies the scale by 1.5.
        if (oldw > 0) {
            scale *= (float) w / (float) oldw;
        } else if (glyphPath != null && getDrawable() instanceof BitmapDrawable) {
            scale = (float) w / ((BitmapDrawable) getDrawable()).getBitmap().getWidth();
        } else if (glyphPath == null && getDrawable() != null) {
            setImageDrawable(getDrawable());
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);

        // ImageView has already passed the bitmap through setImageDrawable, which cleared
        // glyphPath, so a null or non-square bitmap draws normally.
        if (bm == null || bm.getWidth() != bm.getHeight()) {
            return;
        }

        final int size = bm.getWidth();

        BitmapShader shader = new BitmapShader(bm, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);

        // The path is built at the bitmap's own width so it lines up with the shader's pixels; a
        // 300px bitmap in a view 150 wide gives a path fitted to 300 and a scale of 0.5.
        buildPath(size);

        // Before layout, getWidth() is 0, so the layout params width is used instead; it may be
        // missing or match or wrap, so the first layout sets the scale again.
        final ViewGroup.LayoutParams lp = getLayoutParams();
        final int layoutWidth = getWidth() > 0 ? getWidth() : lp != null ? lp.width : 0;
        scale = (float) layoutWidth / size;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Bitmaps are left to ImageView here; setImageBitmap builds the path afterwards when the
        // bitmap is square. So is any drawable while no size is known yet, as when ImageView's
        // constructor sets the source before this class's fields are set: the first layout
        // turns it into the path.
        final ViewGroup.LayoutParams lp = getLayoutParams();
        if (drawable == null || drawable instanceof BitmapDrawable
                || ((getWidth() == 0 || getHeight() == 0)
                        && (lp == null || lp.width <= 0 || lp.height <= 0))) {
            glyphPath = null;
        } else {
            // Each side uses the laid-out size when known and otherwise the layout params size,
            // which the condition above ensures is positive whenever it is used.
            final Bitmap bitmapRep =
                Bitmap.createBitmap(getWidth() != 0 ? getWidth() : lp.width,
                                    getHeight() != 0 ? getHeight() : lp.height, Bitmap.Config.ARGB_8888);

            final Canvas canvas = new Canvas(bitmapRep);
            // The drawable is stretched over the whole bitmap; a view 120 by 80 gets a 120 by 80
            // image and a path built for size 120.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);

            if (bitmapRep != null) {
                BitmapShader shader =
                    new BitmapShader(bitmapRep, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                paint.setShader(shader);
            }

            // The path is built directly at the rasterized width and drawn unscaled.
            buildPath(bitmapRep.getWidth());
            scale = 1f;
        }

        // ImageView still stores the drawable, which onDraw falls back to and onSizeChanged reads
        // through getDrawable.
        super.setImageDrawable(drawable);
    }

    public final void buildPath(int size) {
        // Each size is built once; later views of that size reuse the same cached Path object.
        Path path = pathData.pathCache.get(size);
        if (path == null) {
            path = new Path();
            float lastX = 0f;
            float lastY = 0f;
            float lastCX = 0f;
            float lastCY = 0f;
            boolean cVisited = false;
            commandLoop:
            for (Pair<Character, float[]> command : pathData.commands) {
                char cmd = command.first;
                float[] points = command.second;
                switch (cmd) {
                    case 'm':
                    case 'M': {
                        float x = points[0];
                        float y = points[1];
                        if (cmd == 'm') {
                            path.rMoveTo(x, y);
                            // rMoveTo already applied the relative move; the point is made
                            // absolute only to track the current position.
                            x += lastX;
                            y += lastY;
                        } else {
                            path.moveTo(x, y);
                        }
                        lastX = x;
                        lastY = y;
                        // Once a curve was drawn, a move keeps the previous control point.
                        if (!cVisited) {
                            lastCX = x;
                            lastCY = y;
                        }
                        break;
                    }
                    case 'c':
                    case 'C': {
                        float sx1 = points[0];
                        float sy1 = points[1];
                        float sx2 = points[2];
                        float sy2 = points[3];
                        float endX = points[4];
                        float endY = points[5];
                        // Relative curves offset all three points by the current point; from (10,
                        // 20), c 1 2 3 4 5 6 ends at (15, 26).
                        if (cmd == 'c') {
                            sx1 += lastX;
                            sx2 += lastX;
                            endX += lastX;

                            sy1 += lastY;
                            sy2 += lastY;
                            endY += lastY;
                        }
                        path.cubicTo(sx1, sy1, sx2, sy2, endX, endY);
                        lastX = endX;
                        lastY = endY;
                        lastCX = sx2;
                        lastCY = sy2;
                        cVisited = true;
                        break;
                    }
                    case 's':
                    case 'S': {
                        float sx2 = points[0];
                        float sy2 = points[1];
                        float endX = points[2];
                        float endY = points[3];
                        // Relative forms offset both points the same way. For the mirrored control
                        // point, a current point of (30, 30) after a last control point of (20,
                        // 10) gives (40, 50).
                        if (cmd == 's') {
                            sx2 += lastX;
                            endX += lastX;
                            sy2 += lastY;
                            endY += lastY;
                        }
                        // The first control point mirrors the previous one around the current point.
                        path.cubicTo((2 * lastX) - lastCX, (2 * lastY) - lastCY, sx2, sy2, endX, endY);
                        lastX = endX;
                        lastY = endY;
                        lastCX = sx2;
                        lastCY = sy2;
                        cVisited = true;
                        break;
                    }
                    default:
                        // Any other command letter ends the replay, keeping the path built so far;
                        // the labelled break leaves the for loop, not just the switch.
                        break commandLoop;
                }
            }

            path.computeBounds(pathData.bounds, true);
            // The smaller ratio keeps both sides of the bounding box within size; bounds 800 wide
            // and 400 tall with size 200 give min(0.25, 0.5) = 0.25. This local scale leaves the
            // field untouched, and scaling is about the origin.
            float scale = Math.min(((float) size / pathData.bounds.width()), ((float) size /
                            pathData.bounds.height()));

            /* Scale the path so that it fits in the size */
            pathData.matrix.setScale(scale, scale);
            path.transform(pathData.matrix);
            pathData.matrix.reset();
            // The cached Path is the object every view of this size draws, so changing it would
            // change them all.
            pathData.pathCache.put(size, path);
        }
        glyphPath = path;
    }

    /**
     * Holds the scratch bounds and matrix used by buildPath, the path cache keyed by pixel size,
     * and the fixed command list, each entry a letter with its coordinates. InstanceHolder creates
     * the single instance the first time INSTANCE is referenced.
     */
    public static class PathData {
        public static class InstanceHolder {
            public static final PathData INSTANCE = new PathData();
        }
        public final RectF bounds = new RectF();
        public final Matrix matrix = new Matrix();
        public final Map<Integer, Path> pathCache = new HashMap<>();
        public final List<Pair<Character, float[]>> commands = new ArrayList<>();
        {
            commands.add(new Pair<>('M', new float[]{242.3f, 23.7f}));
            commands.add(new Pair<>('c', new float[]{-19.5f, 6.3f, -38f, 14.1f, -55.4f, 23.1f}));
            commands.add(new Pair<>('c', new float[]{-26.2f, 13.5f, -50.2f, 30.1f, -71.8f, 49.8f}));
            commands.add(new Pair<>('C', new float[]{78.8f, 129.4f, 50f, 171f, 30.3f, 221.2f}));
            commands.add(new Pair<>('C', new float[]{10.1f, 271.4f, 0f, 331f, 0f, 400f}));
            commands.add(new Pair<>('s', new float[]{10.1f, 128.6f, 30.3f, 178.8f}));
            commands.add(new Pair<>('C', new float[]{50.6f, 629f, 78.8f, 670.6f, 115f, 703.4f}));
            commands.add(new Pair<>('c', new float[]{36.2f, 32.9f, 78.6f, 57.1f, 127.3f, 72.9f}));
            commands.add(new Pair<>('c', new float[]{48.6f, 15.8f, 101f, 23.8f, 157f, 23.8f}));
            commands.add(new Pair<>('c', new float[]{57f, 0f, 109.7f, -7.9f, 158.4f, -23.7f}));
            commands.add(new Pair<>('c', new float[]{15.8f, -5.1f, 31f, -11.3f, 45.6f, -18.2f}));
            commands.add(new Pair<>('c', new float[]{30.1f, -14.4f, 57.4f, -32.5f, 81.8f, -54.6f}));
            commands.add(new Pair<>('c', new float[]{36.2f, -32.8f, 64.4f, -74.3f, 84.6f, -124.6f}));
            commands.add(new Pair<>('C', new float[]{789.9f, 528.6f, 800f, 469f, 800f, 400f}));
            commands.add(new Pair<>('s', new float[]{-10.1f, -128.6f, -30.3f, -178.8f}));
            commands.add(new Pair<>('C', new float[]{749.4f, 171f, 721.2f, 129.4f, 685f, 96.6f}));
            commands.add(new Pair<>('s', new float[]{-78.6f, -57.1f, -127.3f, -72.9f}));
            commands.add(new Pair<>('C', new float[]{509f, 7.9f, 456.2f, 0f, 399.4f, 0f}));
            commands.add(new Pair<>('C', new float[]{343.4f, 0f, 291f, 7.9f, 242.3f, 23.7f}));
        }
    }
}
