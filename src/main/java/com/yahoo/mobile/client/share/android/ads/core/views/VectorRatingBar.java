/*
 * Draws a row of vector stars whose filled share is rating, a fraction from 0 to 1 scaled by the
 * star count. initAttributes creates the three paints and then applies XML attributes or defaults
 * through the validating setters; the paints come first because the color setters read them.
 * onDraw moves the canvas to each star centre in turn and draws a whole star with the fill or
 * empty paint, or one split star through drawPartialStar. onMeasure derives the width from the
 * layout height, so each star fits a square.
 */
package com.yahoo.mobile.client.share.android.ads.core.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.yahoo.mobile.client.share.android.ads.ui.R;

public class VectorRatingBar extends View {

    public int  starsCount;
    public int  armsCount;
    public int  offset;
    /**
     * Cached radians form of offset, so onDraw does not convert degrees on each frame.
     */
    public double offsetRadians;
    public float  spaceBetweenStars;
    public float rating;
    /**
     * Inner vertex radius as a share of the outer radius.
     */
    public float radiiRatio;
    public Paint borderPaint;
    public Paint fillPaint;
    public Paint emptyPaint;

    public VectorRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    public VectorRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public VectorRatingBar(Context context) {
        super(context);
        initAttributes(null);
    }

    /**
     * Setter order matters: starsCount is set before rating because setRating builds the content
     * description from starsCount.
     */
    public final void initAttributes(AttributeSet attrs) {
        Context context = getContext();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3f);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(0f);

        emptyPaint = new Paint();
        emptyPaint.setStyle(Paint.Style.FILL);
        emptyPaint.setStrokeWidth(0f);

        float defaultSpaceBetweenStars = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.25f, displayMetrics);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VectorRatingBar);
            setRadiiRatio(typedArray.getFloat(R.styleable.VectorRatingBar_radii_ratio, 0.5f));
            setStarsCount(typedArray.getInt(R.styleable.VectorRatingBar_star_count, 5));
            setArmsCount(typedArray.getInt(R.styleable.VectorRatingBar_arms_count, 5));
            setSpaceBetweenStars(typedArray.getDimension(R.styleable.VectorRatingBar_horizontal_space, defaultSpaceBetweenStars));
            setRating(typedArray.getFloat(R.styleable.VectorRatingBar_rating, 0f));
            setBorderColor(typedArray.getColor(R.styleable.VectorRatingBar_border_color, 0xFFFFC700));
            setFillColor(typedArray.getColor(R.styleable.VectorRatingBar_fill_color, 0xFFFFC700));
            setEmptyColor(typedArray.getColor(R.styleable.VectorRatingBar_empty_color, 0));
            setOffset(typedArray.getInt(R.styleable.VectorRatingBar_offset, -90));
            typedArray.recycle();
        } else {
            setRadiiRatio(0.5f);
            setStarsCount(5);
            setArmsCount(5);
            setRating(0f);
            setSpaceBetweenStars(defaultSpaceBetweenStars);
            setBorderColor(0xFFFFC700);
            setFillColor(0xFFFFC700);
            setEmptyColor(0);
            setOffset(-90);
        }
    }

    /**
     * Reads the scaled value, e.g. rating 0.7 with 5 stars is spoken as 3.5 of 5.
     */
    public final void updateContentDescription() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        setContentDescription(getContext().getString(R.string.ymad_ad_rating_bar_content_description,
                rating * starsCount, starsCount));
    }

    /**
     * Vertices alternate outer and inner radius, stepping by angle (pi over arms), so a 5-arm star
     * has 10 points; b rotates the shape.
     */
    public void drawFullStar(@NonNull Canvas canvas, double angle, int pointLimit, double b, float radius,
            float innerRadius, @NonNull Paint borderPaint, @NonNull Paint fillPaint) {
        float x, y;
        float r;
        Path path = new Path();
        // The fill is drawn first so the border stroke lies on top.
        for (int i = 0; i < pointLimit; i++) {
            r = ((i & 1) == 0) ? radius : innerRadius;
            x = (float) (r * Math.cos(i * angle + b));
            y = (float) (r * Math.sin(i * angle + b));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, borderPaint);
    }

    /*
     * The assumptions here are star starts from left side and goes right,
     * Right now the empty portion and the filled part needs to be provided from outside
     */
    public void drawPartialStar(@NonNull Canvas canvas, double angle, int pointLimit, double b, float radius,
                                float innerRadius, @NonNull Paint borderPaint, @NonNull Paint fillPaint,
                                @NonNull Paint emptyFillPaint, float percentFilled) {
        float x, y, xPrev = 0, yPrev = 0;
        float r;
        // Maps the fill fraction onto the star's horizontal extent from -radius to radius, e.g.
        // 0.5 gives 0 and 0.25 gives -radius/2.
        float divisionPoint = 2 * radius * percentFilled - radius;

        boolean isShapePointingLeft = true;

        // Whole outline plus the parts left and right of the division point
        Path path = new Path();
        Path leftPath = new Path();
        Path rightPath = new Path();

        // Runs one step past the last vertex; that point is the first vertex again, so the edge
        // closing the star is also split.
        for (int i = 0; i <= pointLimit; i++) {
            r = ((i & 1) == 0) ? radius : innerRadius;
            x = (float) (r * Math.cos(i * angle + b));
            y = (float) (r * Math.sin(i * angle + b));
            if (i == 0) {
                // The side of the first vertex picks the drawing order below, since the left and
                // right paths are built from that vertex onward.
                if (x < divisionPoint) {
                    leftPath.moveTo(x, y);
                } else {
                    rightPath.moveTo(x, y);
                    isShapePointingLeft = false;
                }
                path.moveTo(x, y);
            } else {
                //Two cases
                // 1. Edge from left to right
                if (xPrev < divisionPoint && divisionPoint <= x) {
                    // Linear interpolation finds where the edge crosses the division line, and
                    // both halves share that point.
                    float slope = (y - yPrev) / (x - xPrev);
                    float yNew = yPrev + (divisionPoint - xPrev) * slope;
                    leftPath.lineTo(divisionPoint, yNew);
                    rightPath.lineTo(divisionPoint, yNew);
                    rightPath.lineTo(x, y);
                    // 2. Edge from right to left
                } else if (x < divisionPoint && divisionPoint <= xPrev) {
                    float slope = (y - yPrev) / (x - xPrev);
                    float yNew = yPrev + (divisionPoint - xPrev) * slope;
                    leftPath.lineTo(divisionPoint, yNew);
                    rightPath.lineTo(divisionPoint, yNew);
                    leftPath.lineTo(x, y);
                } else if (x < divisionPoint) {
                    leftPath.lineTo(x, y);
                } else {
                    rightPath.lineTo(x, y);
                }
                path.lineTo(x, y);
            }
            xPrev  = x;
            yPrev  = y;
        }

        // The shape is first painted whole in one paint, then the half path is painted over it in
        // the other.
        if (isShapePointingLeft) {
            canvas.drawPath(path, emptyFillPaint);
            canvas.drawPath(leftPath, fillPaint);
        } else {
            canvas.drawPath(path, fillPaint);
            canvas.drawPath(rightPath, emptyFillPaint);
        }

        // The outline is drawn last, over both fills.
        canvas.drawPath(path, borderPaint);
    }

    public int getOffset() {
        return offset;
    }

    public float getRating() {
        return rating;
    }

    @Override
    public void onDraw(Canvas canvas) {
        double angle = Math.PI / this.armsCount;
        int pointLimit = 2 * this.armsCount;
        int height = getHeight() - (getPaddingTop() + getPaddingBottom());
        // Integer division halves the content height before it becomes a float.
        float outerRadii  = height / 2;
        float innerRadii = (int) (radiiRatio * outerRadii);
        float xPos = outerRadii + getPaddingLeft();
        float yPos = outerRadii + getPaddingTop();

        // E.g. rating 0.7 with 5 stars gives 3.5: stars 1 to 3 full, star 4 split at half, star 5
        // empty.
        float scaledRating = rating * starsCount;
        float fracStar = scaledRating - (int) scaledRating;
        int totalStarsCount = (int) scaledRating;

        for (int i = 1; i <= starsCount; i++) {
            canvas.save();
            canvas.translate(xPos, yPos);
            // Only one star can be split; a whole-number scaled rating draws only full and empty
            // stars.
            if (i == totalStarsCount + 1 && fracStar > 0 && fracStar < 1 ) {
                drawPartialStar(canvas, angle, pointLimit, this.offsetRadians, outerRadii, innerRadii,
                        borderPaint, fillPaint, emptyPaint, fracStar);
            } else {
                drawFullStar(canvas, angle, pointLimit, this.offsetRadians, outerRadii, innerRadii,
                        borderPaint, (i <= totalStarsCount) ? fillPaint : emptyPaint);
            }

            canvas.restore();
            // Each step moves one diameter plus the gap to the next centre.
            xPos += spaceBetweenStars + 2 * outerRadii;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; the view relies on its layout params holding a pixel
        // height.
        int height = getLayoutParams().height;
        int rectSide = height - getPaddingTop() - getPaddingBottom();
        // E.g. a 40 px side, 5 stars and 6 px gaps give 200 + 24 = 224 px plus horizontal padding.
        int width = (int) (rectSide * this.starsCount + this.spaceBetweenStars * (this.starsCount - 1));
        width += getPaddingLeft();
        width += getPaddingRight();
        setMeasuredDimension(width, height);
    }

    public void setArmsCount(@IntRange(from = 3) int armsCount) {
        if (armsCount < 3) {
            throw new IllegalArgumentException("armsCount must be >= 3");
        }
        this.armsCount = armsCount;
        invalidate();
    }

    public void setBorderColor(@ColorInt int color) {
        if (borderPaint.getColor() != color) {
            borderPaint.setColor(color);
            invalidate();
        }
    }

    public void setEmptyColor(@ColorInt int color) {
        // Color 0 is always reapplied so the background's current color is picked up; without a
        // ColorDrawable background the empty paint stays transparent.
        if (color == 0 || emptyPaint.getColor() != color) {
            if (color == 0) {
                Drawable background = getBackground();
                if (background instanceof ColorDrawable) {
                    color = ((ColorDrawable) background).getColor();
                }
            }
            emptyPaint.setColor(color);
            invalidate();
        }
    }

    public void setFillColor(@ColorInt int color) {
        if (this.fillPaint.getColor() != color) {
            this.fillPaint.setColor(color);
            invalidate();
        }
    }

    public void setOffset(@IntRange(from = -180, to = 180) int offset) {
        if (offset < -180 || offset > 180) {
            throw new IllegalArgumentException("offset must be within [-180, 180]");
        }
        this.offset = offset;
        // E.g. the default -90 degrees becomes -pi/2, putting the first outer point straight up,
        // as canvas y grows downward.
        this.offsetRadians = offset * Math.PI / 180.0;
        invalidate();
    }

    public void setRadiiRatio(@FloatRange(from = 0.0, to = 1.0, fromInclusive = false, toInclusive = false) float radiiRatio) {
        if ((0 >= radiiRatio) || (radiiRatio >= 1)) {
            throw new IllegalArgumentException("Invalid radiiRatio rating. Must be 0 < radiiRatio < 1");
        }
        this.radiiRatio = radiiRatio;
        invalidate();
    }

    public void setRating(@FloatRange(from = 0.0, to = 1.0) float rating) {
        if (rating < 0 || rating > 1) {
            throw new IllegalArgumentException("rating be 0 <= rating <= 1");
        }
        this.rating = rating;
        // The spoken description follows the value, then the view redraws.
        updateContentDescription();
        invalidate();
    }

    public void setSpaceBetweenStars(@FloatRange(from = 0.0) float spaceBetweenStars) {
        if (spaceBetweenStars < 0) {
            throw new IllegalArgumentException("spaceBetweenStars must be >= 0");
        }
        this.spaceBetweenStars = spaceBetweenStars;
        invalidate();
        // Layout is requested as well because the gap changes the measured width; the same applies
        // in setStarsCount.
        requestLayout();
    }

    public void setStarsCount(@IntRange(from = 1) int starsCount) {
        this.starsCount = starsCount;
        updateContentDescription();
        invalidate();
        requestLayout();
    }
}
