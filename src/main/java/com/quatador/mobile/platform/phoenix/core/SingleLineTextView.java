/*
 * Single-line text view that shrinks its text to a minimum size, the minTextSize attribute in
 * pixels, the first time its content gets ellipsized.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A {@link AppCompatTextView} instance which always draws text on
 * a single line.
 */
public class SingleLineTextView extends AppCompatTextView {

    /**
     * A value of 0 disables shrinking in onMeasure; initAttributes also raises any smaller
     * starting text size to this value.
     */
    public float minTextSize = 0;

    public boolean ellipsized = false;


    public SingleLineTextView(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public SingleLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public void initAttributes(AttributeSet attrs, int defStyle) {
        setSingleLine();

        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.SingleLineTextView, defStyle, 0);

        minTextSize = a.getDimension(R.styleable.SingleLineTextView_minTextSize, minTextSize);
        float textSize = getTextSize();
        if (textSize < minTextSize) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
        }
        a.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!ellipsized) {
            Layout layout = getLayout();
            if (layout != null && layout.getEllipsisCount(0) > 0) {
                if (minTextSize != 0) {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
                }
                ellipsized = true;
            }
        }
    }
}
