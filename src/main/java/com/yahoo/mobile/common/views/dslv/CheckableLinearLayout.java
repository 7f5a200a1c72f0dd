/*
 * Stores the checked flag and pushes each change down the child tree, so checkable children show
 * the row's state; toggle flips the stored flag through the same path.
 */
package com.yahoo.mobile.common.views.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * A list row that a ListView can check: its checked state is passed to its checkable children
 * (e.g. a CheckedTextView).
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {
    /**
     * The source for isChecked; the children only mirror it.
     */
    private boolean checked;

    public CheckableLinearLayout(Context context) {
        super(context);
    }

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        setCheckedOn(this, checked);
    }

    private static void setCheckedOn(ViewGroup group, boolean checked) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // A checkable child takes the state and its own children are not visited; other view
            // groups are searched recursively, and plain views are skipped.
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(checked);
            } else if (child instanceof ViewGroup) {
                setCheckedOn((ViewGroup) child, checked);
            }
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
