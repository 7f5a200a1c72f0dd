/*
 * Text view that measures to its full text height when the parent only gives an upper bound.
 */
package com.yahoo.mobile.client.share.android.ads.core.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class RigidTextView extends TextView {
    public RigidTextView(final Context context) {
        super(context);
    }

    public RigidTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public RigidTextView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int mode = MeasureSpec.getMode(heightMeasureSpec);

        // An AT_MOST height becomes UNSPECIFIED so the parent's limit cannot clip the text;
        // EXACTLY specs are left alone.
        if (mode == MeasureSpec.AT_MOST) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

}
