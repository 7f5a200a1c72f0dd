/*
 * Keeps its own copy of the scroll listener it is given and forwards it to NestedScrollView, so a
 * caller can read back the listener in use and wrap it.
 */
package com.yahoo.mobile.common.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

/**
 * A NestedScrollView that tells its scroll listener, so a caller can wrap the current one.
 */
public class AbuNestedScrollView extends NestedScrollView {
    private OnScrollChangeListener onScrollChangeListener;

    public AbuNestedScrollView(Context context) {
        super(context);
    }

    public AbuNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnScrollChangeListener(@Nullable OnScrollChangeListener listener) {
        // Stored before the super call so the getter matches the listener just set; null clears
        // both.
        onScrollChangeListener = listener;
        super.setOnScrollChangeListener(listener);
    }

    @Nullable
    public OnScrollChangeListener getOnScrollChangeListener() {
        return onScrollChangeListener;
    }
}
