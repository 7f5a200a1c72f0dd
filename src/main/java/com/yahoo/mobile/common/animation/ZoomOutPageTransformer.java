package com.yahoo.mobile.common.animation;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Shrinks the pages beside the current one down to minScale and pulls them in by the pager's
 * side padding, so they peek in from the edges.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private final float minScale;
    private final int margin;

    public ZoomOutPageTransformer(float minScale, int margin) {
        this.minScale = minScale;
        this.margin = margin;
    }

    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();
        if (pageWidth == 0) {
            return;
        }
        // The pager's padding shifts positions: the current page sits at margin / width.
        float offset = position - (float) margin / pageWidth;
        float scale = Math.max(minScale, 1 - Math.abs(offset) * (1 - minScale));
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
