/*
 * Reports a ScrollView's scroll changes, over-scrolls and flings to a single
 * ScrollViewOnScrollListener, and keeps focus from moving into or scrolling to its children.
 * Scroll and fling reach the listener after ScrollView has handled them, while an over-scroll is
 * offered to the listener first and a true answer skips ScrollView's own handling. With no
 * listener set it acts as a ScrollView apart from the focus overrides.
 */
package com.yahoo.mobile.common.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * A class that extends the Android ScrollView class to provide callbacks to handle the Scroll
 * change of ScrollView.
 */
public class ObservableScrollView extends ScrollView {

    /**
     * The scroll view listener
     */
    public ScrollViewOnScrollListener scrollListener = null;

    /**
     * @see android.widget.ScrollView#ScrollView(android.content.Context)
     */
    public ObservableScrollView(Context context) {
        super(context);
    }

    /**
     * @see android.widget.ScrollView#ScrollView(android.content.Context, android.util.AttributeSet)
     */
    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @see android.widget.ScrollView#ScrollView(android.content.Context,
     *      android.util.AttributeSet, int)
     */
    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ArrayList<View> getFocusables(int direction) {
        // An empty list means focus searches find nothing focusable inside this view.
        return new ArrayList<View>();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onRequestFocusInDescendants(int direction,
                                                  Rect previouslyFocusedRect) {
        // Reports success without giving focus to any descendant, so a focus request never lands
        // on a child.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void requestChildFocus(View child, View focused) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onScrollChanged(int x, int y, int oldx, int oldy) {
        // super runs first so the view's scroll position is updated before the listener is told.
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    /**
     * {@inheritDoc}
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Let the listener handle the over-scroll first.
        if (scrollListener != null) {
            // The vertical over-scroll limit is passed as 0 here and to super, so maxOverScrollY
            // is ignored and content cannot be pulled past its vertical edges.
            if (scrollListener.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
                    0, isTouchEvent)) {
                return true;
            }
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, 0,
                isTouchEvent);
    }

    /**
     * @param scrollViewListener listener for scroll events
     */
    public void setScrollViewListener(ScrollViewOnScrollListener scrollViewListener) {
        // Replaces any earlier listener; null turns the callbacks off.
        this.scrollListener = scrollViewListener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void fling(int velocityY) {
        // The listener hears the velocity after ScrollView has started the fling.
        super.fling(velocityY);
        if (scrollListener != null) {
            scrollListener.onFling(velocityY);
        }
    }
}
