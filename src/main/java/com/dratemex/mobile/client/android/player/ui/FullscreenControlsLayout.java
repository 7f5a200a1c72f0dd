package com.dratemex.mobile.client.android.player.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.RequiresApi;

/**
 * Used to setup proper top/bottom controls for fullscreen mode.
 *
 */
public class FullscreenControlsLayout extends ControlsLayout {

    /**
     * These are the insets currently added to the padding, or null when none are. They are kept so
     * they can be subtracted on the next call.
     */
    public Rect systemWindowInsets = null;
    
    /**
     * Constructor for apps creating the view in code, sets up internal state.
     *
     * @param context
     */
    public FullscreenControlsLayout(Context context) {
        super(context);
    }

    /**
     * Constructor for apps describing view attributes in xml, sets up internal state.
     *
     * @param context
     */
    public FullscreenControlsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor for apps describing view attributes in xml and has a custom style override, sets up internal state.
     *
     * @param context
     */
    public FullscreenControlsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Constructor for apps describing view attributes in xml and has a custom style override, sets up internal state.
     *
     * @param context
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    public FullscreenControlsLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Removes any previously applied systemWindowInsets and adds in the newly set insets.
     *
     * @param insets is the newly set window insets.
     * @return Always returns false, so the insets are not consumed.
     */
    @Override
    public boolean fitSystemWindows(Rect insets) {
        // If previous insets exist, pad by their negative amounts to fully remove them
        if(systemWindowInsets != null){
            // Subtracting the old insets first keeps repeated calls from stacking. With top
            // padding 8 and a top inset of 24, the padding becomes 32, and a second call with 24
            // gives 32 again, not 56.
            setPadding(getPaddingLeft() - systemWindowInsets.left, getPaddingTop() - systemWindowInsets.top,
                    getPaddingRight() - systemWindowInsets.right, getPaddingBottom() - systemWindowInsets.bottom);
            systemWindowInsets = null;
        }

        // If new insets exist, pad by their positive amounts to add in the spacing.
        if(insets != null){
            // A null argument leaves the insets removed and the stored value null.
            systemWindowInsets = new Rect(insets);
            setPadding(getPaddingLeft() + systemWindowInsets.left, getPaddingTop() + systemWindowInsets.top,
                    getPaddingRight() + systemWindowInsets.right, getPaddingBottom() + systemWindowInsets.bottom);
        }

        // Not consuming the insets lets them continue to be dispatched to other views.
        return false;
    }
}
