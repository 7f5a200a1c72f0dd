/*
 * Makes RecyclerView smooth scrolling stop with the target item one third of the way into the
 * visible area instead of at an edge. Each smoothScrollToPosition call builds a
 * TopSnappedSmoothScroller. That scroller asks the enclosing manager for the scroll direction and
 * overrides the distance calculation that places the target view.
 */
package com.yahoo.mobile.client.android.newsabu.view.recyclerview;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CustomLinearLayoutManager  extends LinearLayoutManager {

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CustomLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A fresh scroller is built on every call. It targets the given adapter position and uses
        // the RecyclerView's context.
        RecyclerView.SmoothScroller smoothScroller = new TopSnappedSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    /**
     * Inner (non-static) class so it can call the enclosing manager's
     * computeScrollVectorForPosition, which takes orientation and reverse layout into account.
     */
    public class TopSnappedSmoothScroller extends LinearSmoothScroller {
        public TopSnappedSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return CustomLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        public int getVerticalSnapPreference() {
            // Both axes report SNAP_TO_START, so calculateDtToFit takes its one-third branch for
            // vertical and horizontal layouts alike.
            return SNAP_TO_START;
        }

        @Override
        public int getHorizontalSnapPreference() {
            return SNAP_TO_START;
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Example: with a box from 0 to 900 and a target starting at 1200, the result is 900/3
            // + 0 - 1200 = -900. That moves the view so its start lands at 300.
            if (snapPreference != SNAP_TO_START) {
                return super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference);
            } else {
                // Place the start of the target view one third of the way into the box
                return ((boxEnd - boxStart)/3) + boxStart - viewStart;
            }
        }
    }
}
