/*
 * Lays children out in one row with a weight sum of maxChildCount. addView(View) gives each child
 * zero width and weight 1, so each child takes 1/maxChildCount of the row even when fewer children
 * are added.
 */
package com.yahoo.mobile.client.android.newsabu.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class ShareAppRowView extends LinearLayout {
    private int maxChildCount;
    public ShareAppRowView(Context context, int maxChildCount) {
        super(context);
        this.maxChildCount = maxChildCount;
        setWeightSum(maxChildCount);
    }
    
    @Override
    public void addView(View child) {
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
        super.addView(child, params);
    }
}
