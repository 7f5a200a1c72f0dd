/*
 * Makes one padded TextView per term of the given CapTerms and places them left to right, starting
 * a new row when the next tag would pass the right padding edge. onMeasure and onLayout apply the
 * same wrap rule, one counting from 0 inside the padding and the other from the left padding, so
 * their rows match. Each tag's selected state lives on its view and flips on every tap.
 */
package com.yahoo.mobile.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yahoo.mobile.client.android.newsabu.model.content.CapTerms;

/**
 * Tags laid out in rows that wrap. A tap selects or deselects a tag; the listener hears the tap
 * and the change of the selection.
 */
public class TagsFlowLayout extends ViewGroup {

    public interface TagsListener {
        void onTagClicked(CapTerms.Item item, boolean selected, boolean fromUser);

        void onTagStatusChanged(CapTerms.Item item, boolean added);
    }

    private TagsListener listener;
    /**
     * Eight density-independent pixels in device pixels, used as the gap between tags and between
     * rows and as tag padding.
     */
    private final int spacing;

    public TagsFlowLayout(Context context) {
        this(context, null);
    }

    public TagsFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (8 * getResources().getDisplayMetrics().density);
    }

    public void setListener(TagsListener listener) {
        this.listener = listener;
    }

    public void bind(CapTerms capTerms) {
        // Rebinding drops the old tags and their selected states; null leaves the layout empty.
        removeAllViews();
        if (capTerms == null) {
            return;
        }
        for (final CapTerms.Item item : capTerms.getList()) {
            final TextView tag = new TextView(getContext());
            tag.setText(item.getTerm());
            tag.setPadding(spacing * 2, spacing, spacing * 2, spacing);
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean selected = !tag.isSelected();
                    tag.setSelected(selected);
                    if (listener != null) {
                        // The tap is reported first, marked as coming from the user, then the new
                        // state as an add or a removal.
                        listener.onTagClicked(item, selected, true);
                        listener.onTagStatusChanged(item, selected);
                    }
                }
            });
            addView(tag);
        }
    }

    public void clear() {
        removeAllViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With no width limit the tags stay in one row and the width comes from that row's extent
        // instead of the spec.
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // A tag never wraps when it is first in its row, so one wider than the limit still
            // gets a row to itself. The trailing gap is not counted: with a 300 px limit and 8 px
            // spacing, three 100 px tags reach 108, then 216, then 216 + 100 = 316 > 300, so the
            // third wraps.
            if (!unbounded && x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += w + spacing;
            // Subtracting the gap just added gives the row's real right edge.
            widest = Math.max(widest, x - spacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
        int width = unbounded ? widest + getPaddingLeft() + getPaddingRight() : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            if (x > getPaddingLeft() && x + w > maxWidth) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + child.getMeasuredHeight());
            x += w + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
