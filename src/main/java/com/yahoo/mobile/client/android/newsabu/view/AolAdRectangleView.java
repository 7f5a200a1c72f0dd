/*
 * FrameLayout that inflates its own layout and hosts an ad view centred at wrap-content size.
 * addAdView first detaches the ad from any other parent, since a view may have only one parent.
 */
package com.yahoo.mobile.client.android.newsabu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yahoo.mobile.client.android.newsabu.R;

/** A layout for AOL Rectangle Sponsored Articles */
public class AolAdRectangleView extends FrameLayout {

    public AolAdRectangleView(@NonNull Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_aol_rectangle_ad, this);

        // Converts dp to pixels; at density 2.0, 8 dp gives 16 px and 4 dp gives 8 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        int marginTb = Math.round(8 * scale);
        int marginLr = Math.round(4 * scale);
        setPadding(0, marginTb, 0, marginLr);
    }

    public void addAdView(@NonNull View adView) {
        ViewParent viewParent = adView.getParent();
        // Already a child of this layout, so re-adding is skipped.
        if (viewParent == this) {
            return;
        } else if (viewParent != null) {
            ((ViewGroup) viewParent).removeView(adView);
        }
        // When more than one child is present, every child is removed, inflated layout children
        // included, before the new ad is added.
        if (this.getChildCount() > 1) {
            this.removeAllViews();
        }
        this.addView(adView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
    }

    public AolAdRectangleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AolAdRectangleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

}
