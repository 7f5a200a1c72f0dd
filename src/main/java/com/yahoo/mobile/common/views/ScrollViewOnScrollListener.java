package com.yahoo.mobile.common.views;

/**
 * Scroll events of an {@link ObservableScrollView}.
 */
public interface ScrollViewOnScrollListener {
    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);

    /** Return true to consume the over-scroll, so the view does not scroll itself. */
    boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                         int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent);

    void onFling(int velocityY);
}
