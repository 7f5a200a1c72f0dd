package com.dratemex.mobile.client.android.player.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.VisibleForTesting;

/**
 * A View that will adjust its size depending on the content size and priority
 * reported to it.
 * In order to have the surface use the correct size, that size needs to be calculated as early
 * as possible.
 */
public class ChildContentListenerView extends FrameLayout implements ContentSizeListener {
/**
 * Until a real size is reported, the content is treated as 16:9.
 */
private static final int DEFAULT_WIDTH = 16;
private static final int DEFAULT_HEIGHT = 9;
    private int mContentWidth = DEFAULT_WIDTH;
    private int mContentHeight = DEFAULT_HEIGHT;
    private int mMinPriority;

    /**
     * Constructors assign to super class.
     *
     * @param context            : The context of the application
     */
    public ChildContentListenerView(final Context context) {
        this(context, null);
    }

    /**
     * Constructors assign to super class.
     *
     * @param context            : The context of the application
     * @param attrs              : Any extra attributes to be used to configure
     */
    public ChildContentListenerView(final Context context,
                                    final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructors assign to super class.
     *
     * @param context            : The context of the application
     * @param attrs              : Any extra attributes to be used to configure
     * @param defStyleAttr       : The default style attribute
     */
    public ChildContentListenerView(final Context context, final AttributeSet attrs,
                                    final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @VisibleForTesting
    public int getContentHeight() {
        return mContentHeight;
    }

    @VisibleForTesting
    public int getContentWidth() {
        return mContentWidth;
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The computed size is passed down as EXACTLY specs, so the frame and its children take
        // that size whatever the parent offered.
        int[] maxContentDimen = ScalableViewUtils.getMaxContentDimen(widthMeasureSpec,
                heightMeasureSpec, mContentWidth, mContentHeight);
        super.onMeasure(MeasureSpec.makeMeasureSpec(maxContentDimen[0], MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(maxContentDimen[1], MeasureSpec.EXACTLY));
    }

    /**
     * Callback when the size of the child surface is availble.
     *
     * @param width    : the native width of the player content
     * @param height   : the native height of the player content
     * @param priority : sizes with a lower priority than the current one are ignored
     */
    @Override
    public void onSizeChange(final int width, final int height, final int priority) {
        // A zero side is rejected so the ratio below never divides by zero. A priority equal to
        // the current minimum is still accepted; only a lower one is dropped.
        if (priority < mMinPriority || width == 0 || height == 0) {
            return;
        }
        // The minimum priority is raised even when the ratio is unchanged, so later lower-priority
        // sizes stay ignored.
        mMinPriority = priority;
        float aspectRatioOld = (float) mContentWidth / (float) mContentHeight;
        float aspectRatioNew = (float) width / height;
        // Only a ratio change of more than 0.01 triggers a relayout. For example, 1280x720 after
        // 1920x1080 (both about 1.778) keeps the stored 1920x1080.
        if (Math.abs(aspectRatioOld - aspectRatioNew) > 0.01f) {
            mContentHeight = height;
            mContentWidth = width;
            requestLayout();
        }
    }

    /**
     * Reset the view to the its default state
     */
    public void resetView() {
        // Setting the priority back to 0 lets the next size report of any non-negative priority
        // take effect.
        mMinPriority = 0;
        mContentHeight = DEFAULT_HEIGHT;
        mContentWidth = DEFAULT_WIDTH;
        requestLayout();
    }

}
