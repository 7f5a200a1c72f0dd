package com.yahoo.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.yahoo.mobile.client.android.fuji.R;

/**
 * Swipe layout that shows a button from the bottom when scrolling down.
 *
 * <b>Usage:</b>
 * <pre class="prettyprint">
 * &lt;com.yahoo.widget.VerticalSwipeLayout
 *  xmlns:android=&quot;http://schemas.android.com/apk/res/android&quot;
 *  android:id=&quot;@+id/swipe_layout&quot;
 *  android:layout_width=&quot;match_parent&quot;
 *  android:layout_height=&quot;match_parent&quot;&gt;
 * &lt;!-- Put target layout inside (web view or scroll view, etc), only one child is allowed, or else you will get an {@link IllegalStateException} --&gt;
 * &lt;/com.yahoo.widget.VerticalSwipeLayout&gt;
 * </pre>
 */
public class VerticalSwipeLayout extends FrameLayout {

    /**
     * Interface definition for a callback to be invoked when the button in the
     * bottom bar was clicked.
     */
    public interface IButtonClickListener {
        void onClick();
    }

    /**
     * Any top other than 0 counts as shifted, so even a partly dragged content view makes this
     * true. The drag clamp keeps the top between minus the bottom bar height and 0.
     */
    public static boolean isContentShifted(VerticalSwipeLayout layout) {
        return layout.contentView.getTop() != 0;
    }

    /** Container of the button at the bottom. */
    public ViewGroup bottomView;

    /** Main content; its first child is a {@link WebView}. */
    public VerticalSwipeRelativeLayout contentView;

    /**
     * Stays null until onAttachedToWindow. Settling, computeScroll and touch interception all
     * dereference it.
     */
    public ViewDragHelper dragHelper;

    /**
     * Cleared when a settle starts. It is set again in computeScroll only after settling ends with
     * the content back at top 0, which also hides the bar.
     */
    public boolean bottomHidden = true;

    /** Click listener. */
    public IButtonClickListener buttonClickListener;

    @Nullable
    public AnimationDrawable iconAnimation;

    public ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            final int topBound = -bottomView.getHeight();
            int newTop = top;
            WebView webView = (WebView) contentView.getChildAt(0);
            // While shifted and the web view is scrolled above its own top, the content is pinned
            // at 0.
            if (isContentShifted(VerticalSwipeLayout.this) &&
                    webView.getScrollY() < 0 &&
                    webView.getScrollY() < bottomView.getHeight()) {
                return 0;
            } else if (!isContentShifted(VerticalSwipeLayout.this) &&
                    webView.getScrollY() + webView.getMeasuredHeight() < webView.getContentHeight() * webView.getScale()) {
                // While not shifted and the web view still has content below its visible area
                // (content height scaled by zoom), the default clamp (0) keeps the content still.
                return super.clampViewPositionVertical(child, top, dy);
            }
            // Otherwise clamp into the range from topBound to 0.
            if (top < topBound) {
                newTop = topBound;
            } else if (top > 0) {
                newTop = 0;
            }
            return newTop;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A range above zero lets the helper start vertical drags on the child.
            return contentView.getHeight();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            // The bottom offset represents how many pixels the button overlaps
            // content vertically.
            final int bottomOffset = bottomView.getBottom() - contentView.getBottom();
            // A release with the content at top 0 settles nothing. Example: with a 100px bar and
            // content top at -50, the offset is 50. Swiping up opens it (50 >= 40); swiping down
            // closes it (50 < 60).
            if (isContentShifted(VerticalSwipeLayout.this)) {
                // A negative y velocity means swiping up, else swiping down.
                // The revealed part of the button needed to settle open is
                // smaller when swiping up than when swiping down.
                if ((yvel < 0 && bottomOffset >= bottomView.getHeight() * 0.4) ||
                        (yvel >= 0 && bottomOffset >= bottomView.getHeight() * 0.6)) {
                    // Reveal the button at the bottom fully.
                    settleTo(-bottomView.getHeight());
                } else if ((yvel < 0 && bottomOffset < bottomView.getHeight() * 0.4) ||
                        (yvel >= 0  && bottomOffset < bottomView.getHeight() * 0.6)) {
                    // Swipe down: try to hide the button on the bottom.
                    settleTo(0);
                    // Stop the icon animation.
                    if (iconAnimation != null) {
                        iconAnimation.stop();
                    }
                }
            }
        }

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the content is captured, matching settleTo which always moves contentView.
            return child == contentView;
        }

    };

    public GestureDetector gestureDetector;

    public GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Only take action when the button is shown on top of the content.
            if (isContentShifted(VerticalSwipeLayout.this) &&
                    e.getY() > contentView.getBottom()) {
                // Try to perform click action.
                if (buttonClickListener != null) {
                    buttonClickListener.onClick();
                }
            }
            // The result is ignored because onTouchEvent always returns true.
            return false;
        }
    };

    /**
     * Delegates to the attribute-set constructor, which builds the bottom bar and the gesture detector.
     */
    public VerticalSwipeLayout(Context context) {
        this(context, null);
    }

    public VerticalSwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(getContext(), gestureListener);

        // Initialize layout for bottom bar.
        bottomView = new FrameLayout(getContext());
        bottomView.setLayoutParams(new FrameLayout.LayoutParams(
        // The bottom bar should always match the width, and the height is
        // wrapped.
        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        LayoutInflater.from(getContext()).inflate(R.layout.fuji_template_swipe_button_bottom, bottomView);
        // Index 0 places the bar behind the content, leaving the XML child at index 1 where
        // onAttachedToWindow reads it.
        addView(bottomView, 0);
    }

    /**
     * smoothSlideViewTo returns false when the content is already at finalTop; then nothing,
     * including bottomHidden, changes.
     */
    public final void settleTo(int finalTop) {
        if (dragHelper.smoothSlideViewTo(contentView, 0, finalTop)) {
            // Not hidden until settling ends with the content back at the top.
            bottomHidden = false;
            dragHelper.continueSettling(true);
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public void computeScroll() {
        // Keeps requesting frames while the helper is still settling.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            // The state changed from fully showing the button on top of the
            // content, to hide.
            if (!bottomHidden && !isContentShifted(this)) {
                bottomHidden = true;
                if (bottomView.getVisibility() != GONE) {
                    bottomView.setVisibility(GONE);
                }
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Exactly two children: the bottom bar added in the constructor plus one XML child.
        if (getChildCount() != 2) {
            throw new IllegalStateException("You can only add one child to this view via XML.");
        }
        // Get main content after the button view is added at index 0.
        contentView = (VerticalSwipeRelativeLayout) getChildAt(1);
        // Initially we don't want to show the button bar.
        bottomView.setVisibility(GONE);
        // Initialize drag helper.
        dragHelper = ViewDragHelper.create(this, 1.0f, dragCallback);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);
        final int pointerId = MotionEventCompat.getPointerId(ev, MotionEventCompat.getActionIndex(ev));
        // The helper only sees downs and pointers it already tracks, so moves from unknown
        // pointers are not fed in.
        if (action == MotionEvent.ACTION_DOWN ||
                action == MotionEvent.ACTION_POINTER_DOWN ||
                dragHelper.isPointerDown(pointerId)) {
            dragHelper.processTouchEvent(ev);
        }
        // The first move shows the bar and starts the icon animation. computeScroll hides the bar
        // again once it has closed.
        if (action == MotionEvent.ACTION_MOVE &&
                bottomView.getVisibility() != VISIBLE) {
            bottomView.setVisibility(VISIBLE);
            // Start the icon animation.
            if (iconAnimation != null) {
                iconAnimation.start();
            }
        }
        // Touches are taken from the content only while a settle is running.
        return dragHelper.getViewDragState() == ViewDragHelper.STATE_SETTLING;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Always consumes, so the rest of the gesture keeps arriving here. The detector only
        // reacts to taps.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Sets the button background color.
     *
     * @param backgroundColor The color to set as the button's background.
     */
    public void setButtonBackgroundColor(@ColorInt int backgroundColor) {
        bottomView.setBackgroundColor(backgroundColor);
    }

    /**
     * Sets the click listener for the button in the bottom bar.
     *
     * @param listener Click listener.
     */
    public void setButtonClickListener(IButtonClickListener listener) {
        buttonClickListener = listener;
    }

    /**
     * Sets the button icon drawable.
     *
     * @param iconDrawableRes Drawable resource ID of the animated icon.
     */
    public void setButtonIconDrawable(@DrawableRes int iconDrawableRes) {
        final ImageView bottomIcon = (ImageView) bottomView.findViewById(R.id.bottom_button_icon);
        bottomIcon.setBackgroundResource(iconDrawableRes);
        // Get the animation out of the image view so we can manipulate it.
        iconAnimation = (AnimationDrawable) bottomIcon.getBackground();
    }

    /**
     * Sets the button text.
     *
     * @param buttonText The text to use as the button's label.
     */
    public void setButtonText(@NonNull String buttonText) {
        final TextView bottomText = (TextView) bottomView.findViewById(R.id.bottom_button_text);
        bottomText.setText(buttonText);
    }

    public void setButtonTextColor(@ColorInt int buttonTextColor) {
        final TextView bottomText = (TextView) bottomView.findViewById(R.id.bottom_button_text);
        bottomText.setTextColor(buttonTextColor);
    }

}
