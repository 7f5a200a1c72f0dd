/*
 * Stops a view's ancestors from taking over a touch gesture, then passes the event to the view's
 * own onTouchEvent and returns its result. Two shared instances exist, built with codes 0 and 1,
 * and both codes, like any other, take the same steps.
 */
package com.quatador.mobile.ads.sponsoredmoments.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps the parent from intercepting touch events so that the view itself handles them.
 */

public final class ParentNoInterceptTouchListener implements View.OnTouchListener {
  public static final ParentNoInterceptTouchListener PARENT_NO_INTERCEPT    = new ParentNoInterceptTouchListener(0);
  public static final ParentNoInterceptTouchListener STREAM_NO_INTERCEPT = new ParentNoInterceptTouchListener(1);
  public final int action;

  public ParentNoInterceptTouchListener(final int action) {
    this.action = action;
  }

  @Override
  public boolean onTouch(final View v, final MotionEvent event) {
    switch (action) {
    case 0:
        // The request goes to the direct parent and is passed up the chain, so scrolling
        // containers leave the whole gesture to this view.
        v.getParent().requestDisallowInterceptTouchEvent(true);
        return v.onTouchEvent(event);

    default:
      v.getParent().requestDisallowInterceptTouchEvent(true);
      return v.onTouchEvent(event);
    }
  }
}
