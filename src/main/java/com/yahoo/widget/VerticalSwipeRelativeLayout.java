package com.yahoo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The content layer of a {@link VerticalSwipeLayout}: the layer that is dragged up to uncover
 * the bottom button.
 */
public class VerticalSwipeRelativeLayout extends RelativeLayout {

    public VerticalSwipeRelativeLayout(Context context) {
        super(context);
    }

    public VerticalSwipeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
