/*
 * Text view that, once setLineSpacing has been given a negative extra or a multiplier below 1,
 * adds the last line's descent to its measured height after normal measuring.
 */
package com.yahoo.mobile.common.views;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class ReducedLineSpacingTextView extends AppCompatTextView {

    public boolean reducedLineSpacing;

    public ReducedLineSpacingTextView(Context context) {
        super(context);
    }

    public ReducedLineSpacingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReducedLineSpacingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (reducedLineSpacing) {
            Layout layout = getLayout();
            // The descent of the last line is taken from the layout built by super.onMeasure.
            int descent = layout.getLineDescent(layout.getLineCount() - 1);

            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() + descent);
        }
    }

    @Override public void setLineSpacing(float add, float mult) {
        // The flag is set before passing the values on, so the measure pass that follows sees the
        // current setting.
        reducedLineSpacing = add < 0 || mult < 1;
        super.setLineSpacing(add, mult);
    }
}
