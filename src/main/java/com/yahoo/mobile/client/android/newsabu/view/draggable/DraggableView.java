package com.yahoo.mobile.client.android.newsabu.view.draggable;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A full-window layer that holds one target view above the activity's content. The target is
 * maximized at its return position at full size, or minimized to a smaller copy in the
 * bottom-right corner (inside the given margins), where it can be dragged and flung out to the
 * left or right to close it; a tap on the minimized target maximizes it again.
 */
public class DraggableView extends FrameLayout {
    private static final float MIN_SCALE = 0.5f;
    private static final long ANIMATION_MS = 200L;

    /** The target, where it starts in the window and its size; the return position is the start unless overridden. */
    public static class ViewProvider {
        private final View target;
        private final int startLeft;
        private final int startTop;
        private final int width;
        private final int height;

        public ViewProvider(@NonNull View target, int startLeft, int startTop, int width, int height) {
            this.target = target;
            this.startLeft = startLeft;
            this.startTop = startTop;
            this.width = width;
            this.height = height;
        }

        public View getTarget() {
            return target;
        }

        /** Left of the maximized target in the window, -1 for centred. */
        public int getReturnLeft() {
            return startLeft;
        }

        /** Top of the maximized target in the window, -1 for centred. */
        public int getReturnTop() {
            return startTop;
        }
    }

    private final ViewProvider provider;
    private final View target;
    private final int touchSlop;
    @Nullable
    private DraggableListener listener;
    private int marginBottom;
    private int marginRight;
    private boolean minimized;

    private float downX;
    private float downY;
    private float downTranslationX;
    private float downTranslationY;
    private boolean dragging;

    public DraggableView(Activity activity, ViewProvider provider) {
        super(activity);
        this.provider = provider;
        this.target = provider.getTarget();
        this.touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(provider.width, provider.height, Gravity.TOP | Gravity.START);
        lp.leftMargin = provider.startLeft;
        lp.topMargin = provider.startTop;
        target.setPivotX(0f);
        target.setPivotY(0f);
        addView(target, lp);
    }

    public void setDraggableListener(@Nullable DraggableListener listener) {
        this.listener = listener;
    }

    public void setTopViewMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }

    public void setTopViewMarginRight(int marginRight) {
        this.marginRight = marginRight;
    }

    public boolean isMinimized() {
        return minimized;
    }

    /** Shrinks the target into the bottom-right corner. */
    public void minimize() {
        if (listener != null) {
            listener.onStartToMinimize();
        }
        minimized = true;
        float x = getWidth() - marginRight - MIN_SCALE * target.getWidth() - target.getLeft();
        float y = getHeight() - marginBottom - MIN_SCALE * target.getHeight() - target.getTop();
        target.animate().scaleX(MIN_SCALE).scaleY(MIN_SCALE).translationX(x).translationY(y)
                .setDuration(ANIMATION_MS).withEndAction(() -> {
                    if (listener != null) {
                        listener.onTransitionOffsetChanged(1f);
                        listener.onMinimized();
                    }
                });
    }

    /** Brings the target back, full size, to its return position. */
    public void maximize() {
        if (listener != null) {
            listener.onStartToMaximize();
        }
        minimized = false;
        int left = provider.getReturnLeft();
        int top = provider.getReturnTop();
        float x = (left == -1 ? (getWidth() - target.getWidth()) / 2f : left) - target.getLeft();
        float y = (top == -1 ? (getHeight() - target.getHeight()) / 2f : top) - target.getTop();
        target.animate().scaleX(1f).scaleY(1f).translationX(x).translationY(y)
                .setDuration(ANIMATION_MS).withEndAction(() -> {
                    if (listener != null) {
                        listener.onTransitionOffsetChanged(0f);
                        listener.onMaximized();
                    }
                });
    }

    /** Slides the target out to the left; the listener hears onClosedToLeft when it is gone. */
    public void closeToLeft() {
        target.animate().translationX(-getWidth()).setDuration(ANIMATION_MS).withEndAction(() -> {
            if (listener != null) {
                listener.onClosedToLeft();
            }
        });
    }

    private void closeToRight() {
        target.animate().translationX(getWidth()).setDuration(ANIMATION_MS).withEndAction(() -> {
            if (listener != null) {
                listener.onClosedToRight();
            }
        });
    }

    /** Takes the target out of this view, back to its own size and place, for its owner to re-attach. */
    public void releaseTarget() {
        target.animate().cancel();
        target.setScaleX(1f);
        target.setScaleY(1f);
        target.setTranslationX(0f);
        target.setTranslationY(0f);
        removeView(target);
    }

    private boolean isOnTarget(MotionEvent event) {
        float left = target.getLeft() + target.getTranslationX();
        float top = target.getTop() + target.getTranslationY();
        return event.getX() >= left && event.getX() <= left + target.getWidth() * target.getScaleX()
                && event.getY() >= top && event.getY() <= top + target.getHeight() * target.getScaleY();
    }

    /** Touches outside the minimized target reach the activity below; the maximized target takes its own. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!minimized) {
            return super.dispatchTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && !isOnTarget(event)) {
            return false;
        }
        return onTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!minimized) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                downTranslationX = target.getTranslationX();
                downTranslationY = target.getTranslationY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    target.setTranslationX(downTranslationX + dx);
                    target.setTranslationY(downTranslationY + dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    maximize();
                    return true;
                }
                float moved = target.getTranslationX() - downTranslationX;
                float limit = target.getWidth() * MIN_SCALE / 2f;
                if (moved < -limit) {
                    closeToLeft();
                } else if (moved > limit) {
                    closeToRight();
                } else {
                    minimize();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                minimize();
                return true;
            default:
                return true;
        }
    }
}
