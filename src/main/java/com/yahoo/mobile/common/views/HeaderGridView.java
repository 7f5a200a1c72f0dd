package com.yahoo.mobile.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.GridView;

/**
 * A grid whose cells can expand in place: a cell that grows tells the grid, which lays its rows
 * out again as the cell animates.
 */
public class HeaderGridView extends GridView {

    /** Told when a cell changes its height. */
    public interface IExpandListener {
        void onExpand(int index, int fromHeight, int toHeight, Interpolator interpolator, long duration);
    }

    /** A cell that can expand. */
    public interface IExpandable {
        void setExpandListener(IExpandListener listener, int position);
    }

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
