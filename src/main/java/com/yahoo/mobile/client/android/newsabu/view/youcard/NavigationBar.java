/*
 * Draws a vertical strip of small dots, one per card. `initCount` creates the dots and `setIndex`
 * marks one as selected. Each dot tracks its own new, current or read state and shows it by
 * swapping its background drawable. It does not use the View's selected state for this.
 */
package com.yahoo.mobile.client.android.newsabu.view.youcard;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.yahoo.mobile.client.android.newsabu.R;

public class NavigationBar extends LinearLayout {

    public NavigationBar(Context context) {
        super(context);
        init(context);
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.bg_youcard_navigation_bar);
        Resources res = context.getResources();
        int horizontalPadding = res.getDimensionPixelSize(R.dimen.youcard_navigation_bar_padding_horizontal);
        int verticalPadding = res.getDimensionPixelSize(R.dimen.youcard_navigation_bar_padding_vertical);
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        setGravity(Gravity.CENTER);
    }

    /**
     * Appends items without removing existing ones, so a second call adds more dots. Every item
     * but the last gets the interval as its bottom margin; with itemCount 3, items 0 and 1 get it.
     */
    public void initCount(int itemCount) {
        Resources res = getResources();
        int itemSize = res.getDimensionPixelSize(R.dimen.youcard_navigation_bar_item_size);
        int itemInterval = res.getDimensionPixelSize(R.dimen.youcard_navigation_bar_item_interval);
        for (int i = 0; i < itemCount; i++) {
            ItemView itemView = new ItemView(getContext());
            LayoutParams params = new LayoutParams(itemSize, itemSize);
            if (i != itemCount - 1) {
                params.bottomMargin = itemInterval;
            }
            addView(itemView, params);
        }
    }

    /**
     * Every child is deselected except the one at index; an out-of-range index deselects them all.
     */
    public void setIndex(int index) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            v.setSelected(i == index);
        }
    }

    public static class ItemView extends View {

        /**
         * Own selection flag; setSelected below never calls super, so the View's built-in selected
         * state is left unchanged.
         */
        private boolean isSelected = false;
        /**
         * Set the first time the item is selected and never cleared.
         */
        private boolean hasRead = false;
        public ItemView(Context context) {
            super(context);
            init();
        }

        public ItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init();
        }

        private void init() {
            setBackgroundResource(R.drawable.youcard_navigation_bar_item_new);
        }

        @Override
        public void setSelected(boolean selected) {
            // Skips unchanged states, so repeated setIndex calls with the same index do not reload
            // drawables.
            if (this.isSelected != selected) {
                this.isSelected = selected;
                if (isSelected) {
                    // remember that this item has been shown, so it is marked as read once deselected
                    hasRead = true;
                    setBackgroundResource(R.drawable.youcard_navigation_bar_item_current);
                } else {
                    // A deselected item that was ever selected shows read, otherwise new; the
                    // sequence is new, then current, then read, and it never returns to new.
                    if (hasRead) {
                        setBackgroundResource(R.drawable.youcard_navigation_bar_item_read);
                    } else {
                        setBackgroundResource(R.drawable.youcard_navigation_bar_item_new);
                    }
                }
            }
        }
    }
}
