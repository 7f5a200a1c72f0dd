/*
 * Shows a drawable through an image matrix built from two parts: a fit-and-centre matrix
 * recomputed from the current view and drawable sizes, and zoomMatrix, which collects pinch
 * scaling and drag movement. Scaling, dragging, resets and size changes all go through
 * applyMatrix. applyMatrix combines the two parts, shifts the result so no gap opens at an edge
 * (or centres a side smaller than the view), and folds that shift back into zoomMatrix. A new
 * drawable resets the zoom, and getImageOnBound lets a parent decide whether a swipe is its own.
 */
package com.yahoo.android.slideshow.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A photo that fits the view and can be pinched to zoom (up to 4x) and dragged while zoomed.
 */
public class TouchImageView extends AppCompatImageView {
    public static final float MAX_ZOOM = 4f;

    /**
     * Holds only pinch and drag; the fit is not stored here, so a size change refits the photo
     * without losing the zoom.
     */
    public final Matrix zoomMatrix = new Matrix();
    /**
     * Total scale over the fitted size, kept between 1 and MAX_ZOOM.
     */
    public float zoom = 1f;
    public final ScaleGestureDetector scaleDetector;
    public float lastX;
    public float lastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // The factor is clamped through the total zoom: at zoom 3.5 a factor of 1.5 would
                // give 5.25, so target is 4 and the factor applied becomes 4/3.5, about 1.14.
                float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
                factor = target / zoom;
                zoom = target;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    /** Back to the whole photo, fitted and centred. */
    public void resetMatrix() {
        zoom = 1f;
        zoomMatrix.reset();
        applyMatrix();
    }

    /**
     * True when the photo is not zoomed, or is dragged to its left or right edge, so that a swipe
     * belongs to the pager.
     */
    public boolean getImageOnBound() {
        if (zoom <= 1f) {
            return true;
        }
        RectF bounds = displayedBounds();
        // A one-pixel tolerance lets an edge that sits at the view border count as reached despite
        // rounding.
        return bounds == null || bounds.left >= -1f || bounds.right <= getWidth() + 1f;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first, so pinch and drag share one event stream.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // No drag while unzoomed, because the photo then fits the view, and none during a
                // pinch, which moves the photo itself.
                if (zoom > 1f && !scaleDetector.isInProgress()) {
                    zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    applyMatrix();
                }
                // The last position is updated even when no drag is applied, so a drag that starts
                // after a pinch does not jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        // Returns true to keep receiving the rest of the gesture.
        return true;
    }

    /** Fits the photo into the view, then applies the zoom, keeping the photo over the view. */
    public void applyMatrix() {
        Drawable drawable = getDrawable();
        // Before layout, or without a measurable drawable, there is nothing to fit; the next size
        // change or new drawable applies the matrix again.
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        Matrix matrix = fitMatrix(drawable);
        matrix.postConcat(zoomMatrix);
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(bounds);
        float dx = edgeCorrection(bounds.left, bounds.right, getWidth());
        float dy = edgeCorrection(bounds.top, bounds.bottom, getHeight());
        // The correction also goes into zoomMatrix, so the clamped position persists and the next
        // drag starts from it.
        zoomMatrix.postTranslate(dx, dy);
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    private Matrix fitMatrix(Drawable drawable) {
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        return matrix;
    }

    private RectF displayedBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getImageMatrix().mapRect(bounds);
        return bounds;
    }

    /** The shift that centres a side smaller than the view, or closes a gap at an edge. */
    private static float edgeCorrection(float start, float end, int size) {
        float length = end - start;
        // In a view 1000 wide, a photo spanning 100 to 700 (length 600) gets (1000 - 600) / 2 -
        // 100 = 100 and ends up spanning 200 to 800, centred.
        if (length <= size) {
            return (size - length) / 2f - start;
        }
        // Wider than the view: a gap on the left (start 50) shifts by -50, and a gap on the right
        // (end 900 in a view 1000 wide) shifts by +100.
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }
}
