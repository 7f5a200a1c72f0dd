package com.yahoo.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.yahoo.mobile.client.android.fuji.R;

import java.util.HashSet;
import java.util.Set;

public class SwipeLayout extends FrameLayout {
    public static final int NO_OFFSET = 0;
    public TextView leftButtonText;
    public TextView rightButtonText;
    public ViewGroup buttonsContainer;
    public ViewGroup leftButton;
    public ViewGroup rightButton;
    public View contentView;
    public ViewDragHelper dragHelper;
    public VelocityTracker velocityTracker;
    public GestureDetector gestureDetector;
    public ISwipeListener swipeListener;
    public boolean needsCloseOnSettle;
    public boolean swipeStarted;
    public boolean buttonsHidden;
    public boolean leftSwipeSnapback;
    public boolean rightSwipeSnapback;
    public boolean leftSwipeEnabled;
    public boolean rightSwipeEnabled;
    public boolean longPressEnabled;
    public boolean tapEnabled;
    public int leftOpenThreshold;
    public int rightOpenThreshold;
    public int leftExtraThreshold;
    public int rightExtraThreshold;
    public int actionVelocityThreshold;
    public int snapVelocityThreshold;
    public int stickinessVelocityThreshold;
    public int minDistanceForAngle;
    public Set<ClickView> clickViews;
    public RippleDrawable rippleDrawable;
    public PointF touchDownPoint = new PointF();

    public SwipeLayout(Context context) {
        super(context);
        // Always throws; this view must be created with attributes, for example from XML.
        throw new UnsupportedOperationException("Cannot instantiate this view with just a context.");
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        needsCloseOnSettle = false;
        swipeStarted = false;
        buttonsHidden = true;
        leftSwipeEnabled = true;
        rightSwipeEnabled = true;
        longPressEnabled = true;
        tapEnabled = true;

        clickViews = new HashSet<>();

        Resources res = getResources();
        leftOpenThreshold = res.getDimensionPixelSize(R.dimen.fuji_left_open_threshold);
        rightOpenThreshold = res.getDimensionPixelSize(R.dimen.fuji_right_open_threshold);
        leftExtraThreshold = res.getDimensionPixelSize(R.dimen.fuji_left_extra_threshold);
        rightExtraThreshold = res.getDimensionPixelSize(R.dimen.fuji_right_extra_threshold);
        actionVelocityThreshold = res.getDimensionPixelOffset(R.dimen.fuji_action_velocity_threshold);
        snapVelocityThreshold = res.getDimensionPixelOffset(R.dimen.fuji_snap_velocity_threshold);
        stickinessVelocityThreshold = res.getDimensionPixelOffset(R.dimen.fuji_stickiness_velocity_threshold);
        minDistanceForAngle = res.getDimensionPixelOffset(R.dimen.fuji_min_distance_for_angle_calculation);

        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.fuji_SwipeLayout,
                0, 0);

        String leftButtonText;
        Drawable leftButtonBackground;
        Drawable leftButtonDrawable;
        int leftTextColor;
        int leftTextAppearance;
        String rightButtonText;
        Drawable rightButtonBackground;
        Drawable rightButtonDrawable;
        int rightTextColor;
        int rightTextAppearance;

        int defaultTextColor = getResources().getColor(android.R.color.primary_text_light);

        try {
            leftSwipeEnabled = typedArray.getBoolean(R.styleable.fuji_SwipeLayout_fuji_left_swipe_enabled, true);
            leftSwipeSnapback = typedArray.getBoolean(R.styleable.fuji_SwipeLayout_fuji_left_doesSwipeSnapback, false);
            leftButtonText = typedArray.getString(R.styleable.fuji_SwipeLayout_fuji_left_buttonText);
            leftButtonBackground = typedArray.getDrawable(R.styleable.fuji_SwipeLayout_fuji_left_buttonBackground);
            leftButtonDrawable = typedArray.getDrawable(R.styleable.fuji_SwipeLayout_fuji_left_buttonIcon);
            leftTextColor = typedArray.getColor(R.styleable.fuji_SwipeLayout_fuji_left_buttonText_color, defaultTextColor);
            rightSwipeEnabled = typedArray.getBoolean(R.styleable.fuji_SwipeLayout_fuji_right_swipe_enabled, true);
            rightSwipeSnapback = typedArray.getBoolean(R.styleable.fuji_SwipeLayout_fuji_right_doesSwipeSnapback, false);
            rightButtonText = typedArray.getString(R.styleable.fuji_SwipeLayout_fuji_right_buttonText);
            rightButtonBackground = typedArray.getDrawable(R.styleable.fuji_SwipeLayout_fuji_right_buttonBackground);
            rightButtonDrawable = typedArray.getDrawable(R.styleable.fuji_SwipeLayout_fuji_right_buttonIcon);
            rightTextColor = typedArray.getColor(R.styleable.fuji_SwipeLayout_fuji_right_buttonText_color, defaultTextColor);
            leftTextAppearance = typedArray.getResourceId(R.styleable.fuji_SwipeLayout_fuji_left_buttonTextAppearance,
                    R.style.FujiFontStyleBody1);
            rightTextAppearance = typedArray.getResourceId(R.styleable.fuji_SwipeLayout_fuji_right_buttonTextAppearance,
                    R.style.FujiFontStyleBody1);
        } finally {
            // Recycled in finally so the array is returned even if reading an attribute throws.
            typedArray.recycle();
        }

        buttonsContainer = new FrameLayout(getContext());
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        buttonsContainer.setLayoutParams(layoutParams);

        LayoutInflater
                .from(getContext())
                .inflate(R.layout.fuji_template_swipe_button_left, buttonsContainer);
        leftButton = (ViewGroup) buttonsContainer.findViewById(R.id.left_button);
        leftButton.setBackground(leftButtonBackground);
        this.leftButtonText = (TextView) buttonsContainer.findViewById(R.id.left_button_text);
        // A missing text attribute leaves the button label empty rather than passing null.
        this.leftButtonText.setText(leftButtonText == null ? "" : leftButtonText);
        this.leftButtonText.setCompoundDrawablesWithIntrinsicBounds(leftButtonDrawable, null, null, null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.leftButtonText.setTextAppearance(leftTextAppearance);
        } else {
            this.leftButtonText.setTextAppearance(getContext(), leftTextAppearance);
        }
        // Set after the text appearance so an explicit or default color overrides the appearance's
        // color.
        this.leftButtonText.setTextColor(leftTextColor);

        LayoutInflater
                .from(getContext())
                .inflate(R.layout.fuji_template_swipe_button_right, buttonsContainer);
        rightButton = (ViewGroup) buttonsContainer.findViewById(R.id.right_button);
        rightButton.setBackground(rightButtonBackground);
        this.rightButtonText = (TextView) buttonsContainer.findViewById(R.id.right_button_text);
        this.rightButtonText.setText(rightButtonText == null ? "" : rightButtonText);
        this.rightButtonText.setCompoundDrawablesWithIntrinsicBounds(rightButtonDrawable, null, null, null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.rightButtonText.setTextAppearance(rightTextAppearance);
        } else {
            this.rightButtonText.setTextAppearance(getContext(), rightTextAppearance);
        }
        this.rightButtonText.setTextColor(rightTextColor);

        // Index 0 puts the buttons behind the content. It also makes this container one of the two
        // children onFinishInflate expects, with the XML child landing at index 1.
        addView(buttonsContainer, 0);
    }

    /**
     * Adds a new view to the clickable views list. The swipe layout knows which click event to detect by adding a
     * <code>ClickView</code> reference here.
     *
     * @param extraClickView reference to the view that should capture click events.
     */
    public void addClickView(ClickView extraClickView) {
        clickViews.add(extraClickView);
    }

    /**
     * Move the content view to the desired location.
     *
     * @param x The x-coordinate to move the view to.
     */
    public final void smoothSlideTo(int x) {
        // Does nothing before onAttachedToWindow creates the drag helper. buttonsHidden is cleared
        // only when a settle actually starts, not when the content is already at x.
        if (dragHelper != null && dragHelper.smoothSlideViewTo(contentView, x, 0)) {
            buttonsHidden = false;
            ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);
        }
    }

    /**
     * Closes the item to its default resting position.
     */
    public void close() {
        smoothSlideTo(0);
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            // A snapback fling first slides fully out. Only after that settle ends is the slide
            // back to 0 started, so the closing slide cannot cut the outgoing one short.
            if (needsCloseOnSettle) {
                needsCloseOnSettle = false;
                smoothSlideTo(0);
            } else if (!buttonsHidden && !isOpen()) {
                // Hide the buttons once the content is closed
                buttonsHidden = true;
                if (buttonsContainer.getVisibility() != GONE) {
                    buttonsContainer.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Enables / disables the left button text for accessibility.
     *
     * @param enabled {@code true} if we want the Talk back for this button
     */
    public void enableLeftButtonTextForAccessibility(boolean enabled) {
        this.leftButtonText.setImportantForAccessibility(enabled ? IMPORTANT_FOR_ACCESSIBILITY_YES : IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    /**
     * Enables / disables the right button text for accessibility.
     *
     * @param enabled {@code true} if we want the Talk back for this button
     */
    public void enableRightButtonTextForAccessibility(boolean enabled) {
        this.rightButtonText.setImportantForAccessibility(enabled ? IMPORTANT_FOR_ACCESSIBILITY_YES : IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SwipeLayout that = (SwipeLayout) o;

        if (leftSwipeSnapback != that.leftSwipeSnapback) {
            return false;
        }
        if (rightSwipeSnapback != that.rightSwipeSnapback) {
            return false;
        }
        if (needsCloseOnSettle != that.needsCloseOnSettle) {
            return false;
        }
        if (swipeStarted != that.swipeStarted) {
            return false;
        }
        if (buttonsHidden != that.buttonsHidden) {
            return false;
        }
        if (leftSwipeEnabled != that.leftSwipeEnabled) {
            return false;
        }
        if (rightSwipeEnabled != that.rightSwipeEnabled) {
            return false;
        }
        if (contentView != null ? !contentView.equals(that.contentView) : that.contentView != null) {
            return false;
        }
        if (buttonsContainer != null ? !buttonsContainer.equals(that.buttonsContainer) : that.buttonsContainer != null) {
            return false;
        }
        if (dragHelper != null ? !dragHelper.equals(that.dragHelper) : that.dragHelper != null) {
            return false;
        }
        if (velocityTracker != null ? !velocityTracker.equals(that.velocityTracker) : that.velocityTracker != null) {
            return false;
        }
        if (leftButton != null ? !leftButton.equals(that.leftButton) : that.leftButton != null) {
            return false;
        }
        return rightButton != null ? rightButton.equals(that.rightButton) : that.rightButton == null;

    }

    /**
     * Return the current drag state of SwipeLayout. This will return one of
     * {@link ViewDragHelper#STATE_DRAGGING}, {@link ViewDragHelper#STATE_IDLE}, or
     * {@link ViewDragHelper#STATE_SETTLING}.
     *
     * @return The drag state
     */
    public int getState() {
        return dragHelper.getViewDragState();
    }

    @Override
    public int hashCode() {
        int result = contentView != null ? contentView.hashCode() : 0;
        result = 31 * result + (buttonsContainer != null ? buttonsContainer.hashCode() : 0);
        result = 31 * result + (dragHelper != null ? dragHelper.hashCode() : 0);
        result = 31 * result + (velocityTracker != null ? velocityTracker.hashCode() : 0);
        result = 31 * result + (leftButton != null ? leftButton.hashCode() : 0);
        result = 31 * result + (leftSwipeSnapback ? 1 : 0);
        result = 31 * result + (rightButton != null ? rightButton.hashCode() : 0);
        result = 31 * result + (leftSwipeSnapback ? 1 : 0);
        result = 31 * result + (rightButton != null ? rightButton.hashCode() : 0);
        result = 31 * result + (rightSwipeSnapback ? 1 : 0);
        result = 31 * result + (needsCloseOnSettle ? 1 : 0);
        result = 31 * result + (swipeStarted ? 1 : 0);
        result = 31 * result + (buttonsHidden ? 1 : 0);
        result = 31 * result + (leftSwipeEnabled ? 1 : 0);
        result = 31 * result + (rightSwipeEnabled ? 1 : 0);
        return result;
    }

    /**
     * Determines if content is currently open.
     *
     * @return {@code true} if it is currently open
     */
    public boolean isOpen() {
        // Any non-zero offset counts as open, including the half-open rest position and a full
        // slide-out.
        return (contentView.getLeft() != 0);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        rippleDrawable = contentView.getBackground() instanceof RippleDrawable ? (RippleDrawable) contentView.getBackground() : null;
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(getContext(), gestureListener);
        }
        buttonsContainer.setVisibility(GONE);
        // A new drag helper is created on every attach. The buttons start hidden until the first
        // move or peek makes them visible.
        dragHelper = ViewDragHelper.create(this, 1.0f, dragCallback);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Exactly one XML child plus the buttons container added in the constructor. The XML child
        // becomes the content view.
        if (getChildCount() != 2) {
            throw new IllegalStateException("You can only add one child to this view via XML.");
        }

        View firstChild = getChildAt(1);
        contentView = firstChild;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Always claims the gesture, so children never get touch events directly: taps on them
        // reach them only through the ClickView list and performClick in onSingleTapUp.
        return true;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutButtonContainer();
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Lays out the buttons container behind the content view, reaching a left button width to the left and a
     * right button width to the right of the content view.
     */
    public final void layoutButtonContainer() {
        // Example: content spanning 0..1080 with both buttons 200 wide gives a container spanning
        // -200..1280. Each button then sits just outside the content's edge and is uncovered as
        // the content slides.
        buttonsContainer.layout(
                contentView.getLeft() - leftButton.getWidth(),
                contentView.getTop(),
                contentView.getRight() + rightButton.getWidth(),
                contentView.getBottom());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (contentView.getMeasuredHeight() > 0) {
            // Remeasures with the content's height as an upper bound, so the MATCH_PARENT buttons
            // container cannot make this layout taller than the content. This is skipped while the
            // content measures 0, so the layout never caps itself to zero height.
            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(contentView.getMeasuredHeight(), MeasureSpec.AT_MOST));
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // The gesture detector sees every event, so taps and long presses still work when both
        // swipe directions are disabled.
        gestureDetector.onTouchEvent(event);
        if (leftSwipeEnabled || rightSwipeEnabled) {
            int action = MotionEventCompat.getActionMasked(event);
            int actionIndex = MotionEventCompat.getActionIndex(event);
            int pointerId = MotionEventCompat.getPointerId(event, actionIndex);

            // The drag helper and velocity tracker are fed only by down events or by a pointer the
            // helper already tracks.
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN || dragHelper.isPointerDown(pointerId)) {
                dragHelper.processTouchEvent(event);
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(1000);
            }
        }

        switch (event.getAction()) {
            // Returning true on down keeps the rest of the gesture coming to this view.
            case MotionEvent.ACTION_DOWN: {
                this.touchDownPoint.set(event.getX(), event.getY());
                return true;
            }

            case MotionEvent.ACTION_MOVE: {
                if (buttonsContainer.getVisibility() != VISIBLE) {
                    buttonsContainer.setVisibility(VISIBLE);
                }
                float xDistance = Math.abs(event.getX() - touchDownPoint.x);
                float yDistance = Math.abs(event.getY() - touchDownPoint.y);
                // This is the straight-line distance from the down point. Example: dx 30, dy 10
                // gives about 31.6 px and an angle of about 18.4 degrees. That counts as a
                // horizontal swipe once the distance reaches minDistanceForAngle.
                float touchSlop = (float) Math.sqrt(yDistance * yDistance + xDistance * xDistance);

                if (touchSlop >= minDistanceForAngle) {
                    // Both distances are absolute values, so the angle is always 0..90 degrees
                    // whatever the drag direction.
                    float angle = (float) ((float) Math.atan2(yDistance, xDistance) * (180 / Math.PI));
                    // Run when angle is bellow 30 degrees to disallow swipe while trying to scroll vertically
                    if (angle < 30) {
                        ViewParent parent = getParent();
                        if (parent != null) {
                            //disallow the parent to intercept the touch event
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                        // The listener's onSwipeStarted fires once per gesture. swipeStarted is
                        // reset in onViewReleased.
                        if (!swipeStarted && swipeListener != null) {
                            swipeListener.onSwipeStarted();
                        }
                        swipeStarted = true;
                        return true;
                    }
                }
                return false;
            }

            // Gives interception back to the parent and releases the velocity tracker. The next
            // ACTION_DOWN obtains a fresh tracker.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                return false;
        }

        return true;
    }

    public void removeSwipeListener() {
        this.swipeListener = null;
    }

    public void setLeftButtonBackgroundDrawable(Drawable drawable) {
        leftButton.setBackground(drawable);
    }

    public void setLeftButtonDrawable(Drawable drawable) {
        leftButtonText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    public void setLeftButtonText(String text) {
        this.leftButtonText.setText(text);
    }

    public void setLeftSwipeEnabled(boolean enabled) {
        leftSwipeEnabled = enabled;
    }

    public void setLeftSwipeSnapback(boolean swipeSnapback) {
        this.leftSwipeSnapback = swipeSnapback;
    }

    /**
     * Indicates whether a long press action is enabled on this content view.
     *
     * @param enabled indicates if we want the long press action to be enabled
     */
    public void setLongPressEnabled(boolean enabled) {
        longPressEnabled = enabled;
    }

    public void setRightButtonBackgroundDrawable(Drawable drawable) {
        rightButton.setBackground(drawable);
    }

    public void setRightButtonDrawable(Drawable drawable) {
        rightButtonText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    public void setRightButtonText(String text) {
        this.rightButtonText.setText(text);
    }

    public void setRightSwipeEnabled(boolean enabled) {
        rightSwipeEnabled = enabled;
    }

    public void setRightSwipeSnapback(boolean swipeSnapback) {
        this.rightSwipeSnapback = swipeSnapback;
    }

    public void setSwipeEnabled(boolean enabled) {
        leftSwipeEnabled = enabled;
        rightSwipeEnabled = enabled;
    }

    public void setSwipeListener(ISwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    /**
     * Indicates whether tap action is enabled on this content view.
     *
     * @param enabled indicates if we want the tap action to be enabled
     */
    public void setTapEnabled(boolean enabled) {
        tapEnabled = enabled;
    }

    /**
     * Peeks the left button as the content slides out and back again
     *
     * @param peekSwipeListener For notifying peek events
     * @param slideOutDelay     How far to slide the content to the right
     * @param slideInDelay      How long to wait before slide content in
     * @param notifyDelay       How long to wait before notify peekSwipeListener
     */
    public void showLeftPeekAnimation(
            @Nullable final IPeekSwipeListener peekSwipeListener,
            @IntRange(from = 0) int slideOutDelay,
            @IntRange(from = 0) int slideInDelay,
            @IntRange(from = 0) final int notifyDelay) {
        // The container is GONE after attach and after every close, so it must be shown before
        // sliding or the button would not be drawn.
        if (buttonsContainer.getVisibility() != VISIBLE) {
            buttonsContainer.setVisibility(VISIBLE);
        }

        // slideOutDelay is used as the target x offset in pixels. A positive value reveals the
        // left button.
        smoothSlideTo(slideOutDelay);
        // After slideInDelay ms the content slides back. onPeekEnded follows notifyDelay ms later.
        // Example: 500 and 300 notify about 800 ms after the call.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                smoothSlideTo(NO_OFFSET);
                if (peekSwipeListener != null) {
                    SwipeLayout.this.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            peekSwipeListener.onPeekEnded();
                        }
                    }, notifyDelay);
                }
            }
        }, slideInDelay);
    }

    /**
     * Peeks the right button as the content slides out and back again
     *
     * @param peekSwipeListener For notifying peek events
     * @param slideOutDelay     How far to slide the content to the left
     * @param slideInDelay      How long to wait before slide content in
     * @param notifyDelay       How long to wait before notify peekSwipeListener
     */
    public void showRightPeekAnimation(
            @Nullable final IPeekSwipeListener peekSwipeListener,
            @IntRange(from = 0) int slideOutDelay,
            @IntRange(from = 0) int slideInDelay,
            @IntRange(from = 0) final int notifyDelay) {
        if (buttonsContainer.getVisibility() != VISIBLE) {
            buttonsContainer.setVisibility(VISIBLE);
        }

        // The offset is negated so the content moves left and uncovers the right button.
        smoothSlideTo(-slideOutDelay);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                smoothSlideTo(NO_OFFSET);
                if (peekSwipeListener != null) {
                    SwipeLayout.this.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            peekSwipeListener.onPeekEnded();
                        }
                    }, notifyDelay);
                }
            }
        }, slideInDelay);
    }

    /**
     * Peeks at the right button as the content slides to the left, and then peeks at the left button as the content
     * slides to the right.
     *
     * @param peakDelay  How long to wait before the second slide transition
     * @param rightFirst When true, the directions of both slides are reversed
     */
    public void showRightThenLeftPeekAnimation(@IntRange(from = 0) int peakDelay, boolean rightFirst) {
        if (buttonsContainer.getVisibility() != VISIBLE) {
            buttonsContainer.setVisibility(VISIBLE);
        }

        // Both slides are sized by the left button's width. Example: width 300 and rightFirst
        // false slide to -100 first, then to +150 after peakDelay. rightFirst true gives +100,
        // then -150.
        final int direction = rightFirst ? -1 : 1;
        Runnable slideToRightButton = new Runnable() {
            @Override
            public void run() {
                smoothSlideTo(-direction * leftButton.getWidth() / 3);
            }
        };
        Runnable slideToLeftBtn = new Runnable() {
            @Override
            public void run() {
                smoothSlideTo(direction * leftButton.getWidth() / 2);
            }
        };

        post(slideToRightButton);
        postDelayed(slideToLeftBtn, peakDelay);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void showRippleEffect(float x, float y) {
        if (contentView == null) {
            return;
        }
        // The background is read again on each call, so a ripple background set after attach is
        // still used.
        rippleDrawable = contentView.getBackground() instanceof RippleDrawable ? (RippleDrawable) this.contentView.getBackground() : null;
        if (rippleDrawable != null) {
            contentView.drawableHotspotChanged(x, y);
            rippleDrawable.setState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed});
            // The pressed state is cleared after 100 ms, and only while the content is still
            // attached.
            contentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (contentView.isAttachedToWindow() && rippleDrawable != null) {
                        rippleDrawable.setState(new int[]{});
                    }
                }
            }, 100);
        }
    }

    /**
     * Checks whether the given point lies within the view's hit rect, expanded by the hit slop, in the coordinates
     * of this layout.
     */
    private boolean isViewInside(int x, int y, View view, int hitSlop) {
        Rect hitRect = new Rect();
        Rect parentHitRect = new Rect();
        view.getHitRect(hitRect);
        // Offset the hit rect by every parent up to this layout
        while (view.getParent() != null && view.getParent() != this) {
            view = (View) view.getParent();
            view.getHitRect(parentHitRect);
            hitRect.top += parentHitRect.top;
            hitRect.left += parentHitRect.left;
            hitRect.bottom += parentHitRect.top;
            hitRect.right += parentHitRect.left;
        }
        hitRect.top -= hitSlop;
        hitRect.left -= hitSlop;
        hitRect.bottom += hitSlop;
        hitRect.right += hitSlop;
        return hitRect.contains(x, y);
    }

    /**
     * Listener passed to showLeftPeekAnimation or showRightPeekAnimation to be notified when the peek ends.
     */
    public interface IPeekSwipeListener {
        /**
         * Indicates that the peek animation has finished.
         */
        void onPeekEnded();
    }

    /**
     * Notifies the listener about swipe events.
     */
    public interface ISwipeListener {
        /**
         * Retrieves any SwipeLayout that is currently half open.
         * <p>
         * This method will get called when an item is touched down; a half-open SwipeLayout other than the touched
         * one gets closed.
         *
         * @return a reference to a half-open SwipeLayout (may be {@code null} if nothing is half opened)
         */
        @Nullable
        SwipeLayout getHalfOpenSwipe();

        /**
         * Called when the item is clicked at the given coordinates.
         */
        void onItemClick(float x, float y);

        /**
         * Called when the item is touched down.
         */
        void onItemDown();

        /**
         * Called when the item is long pressed.
         */
        void onItemLongClick();

        /**
         * Called when the left action is triggered.
         */
        void onLeftActionTriggered();

        /**
         * Called when the right action is triggered.
         */
        void onRightActionTriggered();

        /**
         * Called when a started swipe is released.
         */
        void onSwipeEnded();

        /**
         * Notifies what view is being half opened. If {@code null}, no view is half-opened.
         */
        void onSwipeHalfOpened(@Nullable SwipeLayout swipeLayout);

        /**
         * Called when a swipe starts.
         */
        void onSwipeStarted();
    }

    /**
     * View callback for swipe item dragging.
     */
    public ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {

        /**
         * Called when the user has dragged to a particular X in the view.
         *
         * @param child Child view being dragged
         * @param left Attempted motion along the X axis
         * @param dx Proposed change in position for left
         * @return The new clamped position for left
         */
        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Worked range with content width 1080 and left button width 200: the content's left
            // stays within -1080..1080, and the buttons container's left within -400..0. The
            // container sits one left button width left of the content, so container left 0 means
            // content at +200, and -400 means content at -200.
            int maxLeft = 0;
            int minLeft = 0;

            // A closed item only starts moving above the stickiness velocity
            if (child.getLeft() == 0 && velocityTracker != null) {
                if (Math.abs(velocityTracker.getXVelocity()) < stickinessVelocityThreshold) {
                    return 0;
                }
            }

            if (child == contentView) {
                maxLeft = leftSwipeEnabled ? contentView.getWidth() : 0;
                minLeft = rightSwipeEnabled ? -contentView.getWidth() : 0;
            } else if (child == buttonsContainer) {
                maxLeft = leftSwipeEnabled ? 0 : -leftButton.getWidth();
                minLeft = rightSwipeEnabled ? -2 * leftButton.getWidth() : -contentView.getWidth();
            }

            if (left > maxLeft) {
                return maxLeft;
            } else if (left < minLeft) {
                return minLeft;
            }

            return left;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return contentView.getWidth();
        }

        /**
         * When the buttons container is dragged, the content view is moved along with it, then the container is
         * laid out again behind the content view.
         */
        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);

            // Dragging the buttons container moves the content with it, keeping the content's left
            // one left button width right of the container. The width is saved first because
            // setLeft alone would resize the view.
            if (changedView == buttonsContainer) {
                int contentViewWidth = contentView.getWidth();
                contentView.setLeft(buttonsContainer.getLeft() + leftButton.getWidth());
                contentView.setRight(contentView.getLeft() + contentViewWidth);
            }
            // Runs for both draggable children, so the container is always re-placed around the
            // content's new position.
            layoutButtonContainer();
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xVelocity, float yVelocity) {
            super.onViewReleased(releasedChild, xVelocity, yVelocity);
            if (swipeStarted && swipeListener != null) {
                swipeListener.onSwipeEnded();
            }
            swipeStarted = false;
            // Left side: the content must be at least leftOpenThreshold to the right and not
            // moving left. With a left button width of 200 and leftExtraThreshold 40, the action
            // fires once the left edge passes 140, or on a fling faster than
            // actionVelocityThreshold. Otherwise the item rests half open at 100.
            if (contentView.getLeft() >= leftOpenThreshold && xVelocity >= 0) {
                // Over swiped

                if (contentView.getLeft() > (leftButton.getWidth() / 2 + leftExtraThreshold)
                        || xVelocity > actionVelocityThreshold) {

                    // Without snapback the content stays slid out. With snapback, a fast fling
                    // still slides out and needsCloseOnSettle brings it back in computeScroll. A
                    // slower release returns straight to 0. In all three cases the left action is
                    // reported.
                    if (!leftSwipeSnapback) {
                        smoothSlideTo(contentView.getWidth());
                    } else if (xVelocity > snapVelocityThreshold) {
                        needsCloseOnSettle = true;
                        smoothSlideTo(contentView.getWidth());
                    } else {
                        smoothSlideTo(0);
                    }

                    if (swipeListener != null) {
                        swipeListener.onLeftActionTriggered();
                    }
                } else { // Reached the left threshold
                    smoothSlideTo(leftButton.getWidth() / 2);
                    if (swipeListener != null) {
                        swipeListener.onSwipeHalfOpened(SwipeLayout.this);
                    }
                }
            } else if (contentView.getLeft() >= 0 && xVelocity < 0) { // We are closing an open swipe
                smoothSlideTo(0);
                if (swipeListener != null) {
                    swipeListener.onSwipeHalfOpened(null);
                }
            } else if (contentView.getLeft() < -rightOpenThreshold && xVelocity <= 0) {
                // Over swiped

                if (contentView.getLeft() < -(rightButton.getWidth() / 2 + rightExtraThreshold)
                        || Math.abs(xVelocity) > actionVelocityThreshold) {

                    if (!rightSwipeSnapback) {
                        smoothSlideTo(-contentView.getWidth());
                    } else {
                        if (Math.abs(xVelocity) > snapVelocityThreshold) {
                            needsCloseOnSettle = true;
                            smoothSlideTo(-contentView.getWidth());
                        } else {
                            smoothSlideTo(0);
                        }
                    }

                    if (swipeListener != null) {
                        swipeListener.onRightActionTriggered();
                    }
                } else { // Reached the right threshold
                    smoothSlideTo(-rightButton.getWidth() / 2);
                    if (swipeListener != null) {
                        swipeListener.onSwipeHalfOpened(SwipeLayout.this);
                    }
                }
            } else { // No threshold reached, and no open, or no threshold reached, and open, but wrong side
                smoothSlideTo(0);
                if (swipeListener != null) {
                    swipeListener.onSwipeHalfOpened(null);
                }
            }
        }

        /**
         * Only the content view and the buttons container can be dragged.
         */
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the content and the buttons container can be captured. Touches on other
            // children start no drag.
            return child == contentView || child == buttonsContainer;
        }
    };

    public GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            if (swipeListener != null) {
                SwipeLayout prevHalfOpenSwipe = swipeListener.getHalfOpenSwipe();
                // Touching down on one item slides any other half-open item closed before
                // reporting onItemDown.
                if (prevHalfOpenSwipe != null && (!prevHalfOpenSwipe.equals(SwipeLayout.this))) {
                    prevHalfOpenSwipe.smoothSlideTo(0);
                }
                swipeListener.onItemDown();
            }

            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (swipeListener != null && longPressEnabled) {
                showRippleEffect(e.getX(), e.getY());
                performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                // We want the click event to be propagated after the press event
                contentView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (swipeListener != null) {
                            swipeListener.onItemLongClick();
                        }
                    }
                }, 150);
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (swipeListener != null && tapEnabled) {
                // A tap left of the content's left edge lands on the uncovered left button and
                // triggers the left action. A tap at or right of the content's right edge does the
                // same for the right button.
                if (e.getX() < contentView.getLeft()) {
                    if (!leftSwipeSnapback) {
                        smoothSlideTo(contentView.getWidth());
                    } else {
                        smoothSlideTo(0);
                    }
                    swipeListener.onLeftActionTriggered();
                } else if (e.getX() >= contentView.getRight()) {
                    if (!rightSwipeSnapback) {
                        smoothSlideTo(-contentView.getWidth());
                    } else {
                        smoothSlideTo(0);
                    }
                    swipeListener.onRightActionTriggered();
                } else {
                    // Taps inside the content count only while it is closed. Click views are tried
                    // first, in the set's iteration order, and the first hit takes the click
                    // instead of the item click.
                    if (!isOpen()) {

                        // Compare the location of the click with the location of the extra click views
                        for (ClickView clickView : clickViews) {
                            // The view is skipped in case it's disabled or not visible
                            if (!clickView.view.isEnabled() || clickView.view.getVisibility() != View.VISIBLE) {
                                continue;
                            }

                            if (isViewInside((int) e.getX(), (int) e.getY(), clickView.view, clickView.hitSlop)) {
                                clickView.view.performClick();
                                return true;
                            }
                        }
                        showRippleEffect(e.getX(), e.getY());
                        swipeListener.onItemClick(e.getX(), e.getY());
                    }
                }
            }
            return false;
        }
    };

    /**
     * Clickable item on top of the swipe layout.
     */
    public static class ClickView {
        public View view;
        public int hitSlop;

        /**
         * hitSlop widens the view's hit rect by that many pixels on every side.
         */
        public ClickView(View view, int hitSlop) {
            this.view = view;
            this.hitSlop = hitSlop;
        }
    }
}
