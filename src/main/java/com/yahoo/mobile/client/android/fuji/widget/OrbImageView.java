/*
 * Replaces whatever image the view is given with an orb bitmap that OrbUtil renders from that
 * image, sized to the view's shorter side. setImageDrawable, setImageBitmap and setImageResource
 * all funnel into setOrbBitmap. setOrbBitmap overwrites the shared mOrbBitmap field, and the
 * BitmapDrawable that is actually shown wraps that field. A drawable set before the view has a
 * size is shown unchanged; onSizeChanged re-applies the current drawable once the view is square
 * and non-empty. recycleOrbImage frees the generated bitmap.
 */
package com.yahoo.mobile.client.android.fuji.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.yahoo.mobile.client.android.fuji.utils.OrbUtil;

/**
 * A widget that displays an Orb created from Bitmap.
 */
public class OrbImageView extends AppCompatImageView {

    private final Paint    mPaint     = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Holds the most recently generated orb; it is null before the first conversion and after
     * recycleOrbImage.
     */
    private Bitmap         mOrbBitmap;

    /**
     * Reports the view as non-opaque so the framework keeps drawing whatever lies behind it.
     */
    @Override
    public boolean isOpaque() {
        return false;
    }

    public OrbImageView(Context context) {
        super(context);
    }

    public OrbImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OrbImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private Bitmap makePaintFromDrawable(Drawable drawable) {
        Bitmap bitmap = null;
        // An intrinsic size of -1, as a ColorDrawable reports, clamps to 0, so such drawables
        // yield null and setImageDrawable falls back to the original drawable.
        final int w = Math.max(drawable.getIntrinsicWidth(), 0);
        final int h = Math.max(drawable.getIntrinsicHeight(), 0);

        if (0 != w && 0 != h) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        return bitmap;
    }

    private void setOrbBitmap(Bitmap bitmap) {
        // Null or recycled input leaves mOrbBitmap untouched, so a caller that wraps mOrbBitmap
        // afterwards gets the previous orb, or null if none exists.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        //check size and assign orbbitmap with the right size
        final int aspectRatio = 1;
        final int orbStyle = 0;
        // The orb is square: a 300×200 view gives a side of 200.
        final int side = Math.min(getWidth(), getHeight());
        mOrbBitmap = OrbUtil.orbCreate(side);
        OrbUtil.orbRenderTile(mOrbBitmap, aspectRatio, orbStyle, bitmap);
        OrbUtil.orbRenderGrid(mOrbBitmap, aspectRatio, orbStyle);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // After a conversion, getDrawable() returns the orb wrapper, so this re-renders from the
        // existing orb rather than from the first source.
        if (w == h && w != 0 &&  getDrawable() != null) {
            //if width and height are equal, then current drawable can be the orb source
            setImageDrawable(getDrawable());
        }
    }

    public void recycleOrbImage() {
        if (mOrbBitmap != null && !mOrbBitmap.isRecycled()) {
            mOrbBitmap.recycle();
            mOrbBitmap = null;
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        setImageDrawable(getContext().getDrawable(resId));
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        setOrbBitmap(bm);
        super.setImageDrawable(new BitmapDrawable(getResources(), mOrbBitmap));
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // With no measured size there is no side to render at, so the drawable is shown as is
        // until onSizeChanged retries.
        final boolean isValidSize = drawable != null && getHeight() > 0 && getWidth() > 0;
        if (isValidSize) {

            final Bitmap rawBitmap;
            if (drawable instanceof BitmapDrawable) {
                rawBitmap = ((BitmapDrawable)drawable).getBitmap();
            } else {
                rawBitmap = makePaintFromDrawable(drawable);
            }

            setOrbBitmap(rawBitmap);
            // When a source bitmap exists, the caller's drawable is replaced by one wrapping the
            // generated orb.
            if (rawBitmap != null) {
                drawable = new BitmapDrawable(getResources(), mOrbBitmap);
            }
        }

        super.setImageDrawable(drawable);
    }
}
