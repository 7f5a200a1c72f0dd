/*
 * Draws a speech-bubble outline behind its children: a rectangle whose bottom edge carries a
 * triangular arrow pointing down. init turns the dp defaults into pixels, lets XML attributes
 * override them, and creates the one Paint and Path reused on every draw. onDraw builds the same
 * outline twice, filled and then stroked, so the stroke lies over the fill; a pass is skipped when
 * its color is 0.
 */
package com.yahoo.mobile.common.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.FrameLayout;

import com.yahoo.mobile.client.android.newsabu.R;

public class MessageBubbleLayout extends FrameLayout {

    public Paint paint;

    public Path path;
    public int fillColor;
    public int strokeColor;
    public float arrowWidth;
    public float arrowHeight;
    public float arrowOffset;

    public MessageBubbleLayout(Context context) {
        super(context);
        init(context, null);
    }

    public MessageBubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MessageBubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public final void init(Context context, AttributeSet attrs) {
        // FrameLayout skips onDraw when it has no background, so without this the bubble is never
        // painted.
        setWillNotDraw(false);
        fillColor = 0x00000000;
        strokeColor = 0xff888888;

        float strokeWidth;

        Resources r = context.getResources();
        DisplayMetrics dm = r.getDisplayMetrics();
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm);
        arrowWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);
        arrowHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, dm);
        arrowOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, dm);

        if (attrs != null) {
            // Attributes are read by position in the MessageBubbleView styleable: 0 fill, 1 stroke
            // color, 2 stroke width, 3 arrow height, 4 arrow offset, 5 arrow width; the int casts
            // truncate the pixel defaults.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MessageBubbleView);
            fillColor = a.getColor(0, fillColor);
            strokeColor = a.getColor(1, strokeColor);
            strokeWidth = a.getDimensionPixelSize(2, (int) strokeWidth);
            arrowWidth = a.getDimensionPixelSize(5, (int) arrowWidth);
            arrowHeight = a.getDimensionPixelSize(3, (int) arrowHeight);
            arrowOffset = a.getDimensionPixelSize(4, (int) arrowOffset);
            a.recycle();
        }

        paint = new Paint();
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        path = new Path();
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (width > 0 && height > 0) {
            // The outline is inset by half the stroke width so the stroke stays inside the view.
            // With a 4px stroke p is 2; for height 100 and a 14px arrow, arrowTop is 84 and the
            // tip sits at 96; with offset 56 and width 24 the arrow spans x 56 to 80, tip at 68.
            float p = paint.getStrokeWidth()/2;
            float right = width - p;
            float bottom = height;
            float arrowTop = bottom - arrowHeight - p;
            // The default fill is 0, so only the stroke is drawn unless an attribute sets a fill
            // color.
            if (fillColor != 0) {
                paint.setColor(fillColor);
                paint.setStyle(Paint.Style.FILL);

                path.reset();
                path.moveTo(p, p);
                path.lineTo(p, arrowTop);
                path.lineTo(arrowOffset, arrowTop);
                path.lineTo(arrowOffset + arrowWidth/2, bottom - 2*p);
                path.lineTo(arrowOffset + arrowWidth, arrowTop);
                path.lineTo(right, arrowTop);
                path.lineTo(right, p);
                path.close();

                canvas.drawPath(path, paint);
            }

            if (strokeColor != 0) {
                paint.setColor(strokeColor);
                paint.setStyle(Paint.Style.STROKE);

                path.reset();
                path.moveTo(p, p);
                path.lineTo(p, arrowTop);
                path.lineTo(arrowOffset, arrowTop);
                path.lineTo(arrowOffset + arrowWidth / 2, bottom - 2 * p);
                path.lineTo(arrowOffset + arrowWidth, arrowTop);
                path.lineTo(right, arrowTop);
                path.lineTo(right, p);
                path.close();

                canvas.drawPath(path, paint);
            }

        }
    }
}
