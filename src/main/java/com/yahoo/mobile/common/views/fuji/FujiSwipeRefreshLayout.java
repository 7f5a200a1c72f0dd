/*
 * Sets the refresh spinner to a single colour from the fuji resources, resolved against the given
 * context at construction.
 */
package com.yahoo.mobile.common.views.fuji;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.yahoo.mobile.client.android.fuji.R;

/**
 * Pull-to-refresh in the fuji colours.
 */
public class FujiSwipeRefreshLayout extends SwipeRefreshLayout {

    public FujiSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public FujiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ContextCompat turns the colour resource into a colour value on every API level.
        setColorSchemeColors(ContextCompat.getColor(context, R.color.fuji_dory));
    }
}
