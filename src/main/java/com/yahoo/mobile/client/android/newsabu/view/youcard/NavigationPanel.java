/*
 * Shows a scrollable list of card titles with a close button. `bind` rebuilds one row per card and
 * `setCurrentIndex` highlights a row and scrolls it into view when it lies near or past the edges.
 * Taps on rows and on the close button go to a single listener, as a row index or a close
 * callback. Each row keeps a new, current or read marker like the navigation bar's dots.
 */
package com.yahoo.mobile.client.android.newsabu.view.youcard;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.cardnews.NewsCard;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class NavigationPanel extends RelativeLayout implements View.OnClickListener {

    /**
     * The index given to onNavigationIndexSelected is the card's position in the list passed to
     * bind.
     */
    public interface Listener {
        void onNavigationIndexSelected(int index);
        void onNavigationPanelCloseClicked();
    }

    private ScrollView scrollView;
    private LinearLayout itemContainer;

    private Listener listener;

    public NavigationPanel(Context context) {
        super(context);
        init(context);
    }

    public NavigationPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NavigationPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_youcard_navigation_panel, this);

        scrollView = findViewById(R.id.scrollView);

        itemContainer = findViewById(R.id.itemContainer);

        findViewById(R.id.close).setOnClickListener(this);

        setBackgroundResource(R.drawable.bg_youcard_navigation_panel);
    }

    /**
     * A null or empty list leaves the current rows untouched. Otherwise all rows are replaced with
     * fresh ones, so read markers from earlier are lost.
     */
    public void bind(List<NewsCard> dataList) {
        if (dataList == null || dataList.isEmpty()) {
            return;
        }

        if (itemContainer.getChildCount() > 0) {
            itemContainer.removeAllViews();
        }

        Context context = getContext();
        int count = dataList.size();
        for (int i = 0; i < count; i++) {
            ItemView itemView = new ItemView(context);
            itemView.bind(i, dataList.get(i));
            itemView.setOnClickListener(this);
            // On a fresh row hasRead is false, so this sets the new marker and normal typeface.
            itemView.setCurrent(false);

            itemContainer.addView(itemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped while no listener is set.
        if (listener != null) {
            if (v.getId() == R.id.close) {
                listener.onNavigationPanelCloseClicked();
            } else if (v instanceof ItemView) {
                listener.onNavigationIndexSelected(((ItemView) v).getIndex());
            }
        }
    }

    public void setCurrentIndex(int index) {
        int count = itemContainer.getChildCount();
        // Out-of-range indexes are ignored, which includes any index before the first bind, when
        // count is 0.
        if (index < 0 || index >= count) {
            return;
        }

        for (int i = 0; i < count; i++) {
            boolean isCurrent = (i == index);
            ItemView itemView = (ItemView) itemContainer.getChildAt(i);
            itemView.setCurrent(isCurrent);
            if (isCurrent) {
                Rect scrollBounds = new Rect();
                scrollView.getHitRect(scrollBounds);
                //The item requires little margin to avoid being displayed on the edge
                scrollBounds.top += 40;
                scrollBounds.bottom -= 40;
                // The item's bounds in this panel's coordinates, as scrollBounds are; it is
                // scrolled into place unless all of it lies inside scrollBounds.
                Rect itemBounds = new Rect(0, 0, itemView.getWidth(), itemView.getHeight());
                offsetDescendantRectToMyCoords(itemView, itemBounds);
                // The scroll target is the item's top within itemContainer minus a third of the
                // shrunk bounds' height, clamped at 0. For example, a 900 px hit rect shrinks to
                // 820, a third is 273, and an item top of 1500 scrolls to 1227.
                if (!scrollBounds.contains(itemBounds)) {
                    // scroll the position if it's current item
                    scrollView.smoothScrollTo(0, Math.max(0, itemView.getTop() - scrollBounds.height() / 3));
                }
            }
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public static class ItemView extends LinearLayout {

        /**
         * Position given by bind; reported back to the panel's listener on click.
         */
        private int index;
        /**
         * Set by setCurrent(true) and cleared only by bind.
         */
        private boolean hasRead;

        private TextView titleView;
        private ImageView point;

        public ItemView(Context context) {
            super(context);
            init(context);
        }

        private void init(Context context) {
            LayoutInflater.from(context).inflate(R.layout.view_youcard_navigation_panel_item, this);
            titleView = findViewById(R.id.title);
            point = findViewById(R.id.point);
            setOrientation(HORIZONTAL);
            int verticalPadding = context.getResources()
                    .getDimensionPixelSize(R.dimen.youcard_navigation_panel_item_padding_vertical);
            setPadding(0, verticalPadding, 0, verticalPadding);
        }

        /**
         * TYPE_ME rows show the author string resource. Other rows show the main title, falling
         * back to the plain title when the main title is null or empty.
         */
        public void bind(int index, NewsCard data) {
            this.index = index;
            this.hasRead = false;
            if (data.getType() == NewsCard.TYPE_ME) {
                titleView.setText(R.string.author);
            } else {
                String title = data.getMainTitle();
                if (StringUtils.isEmpty(title)) {
                    title = data.getTitle();
                }
                titleView.setText(title);
            }
        }

        public int getIndex() {
            return index;
        }

        /**
         * Unlike NavigationBar, styling is reapplied on every call, even when the state has not
         * changed.
         */
        public void setCurrent(boolean current) {
            if (current) {
                hasRead = true;
                titleView.setTypeface(null, Typeface.BOLD);
                point.setImageResource(R.drawable.youcard_navigation_panel_point_current);
            } else {
                if (hasRead) {
                    titleView.setTypeface(null, Typeface.NORMAL);
                    point.setImageResource(R.drawable.youcard_navigation_panel_point_read);
                } else {
                    titleView.setTypeface(null, Typeface.NORMAL);
                    point.setImageResource(R.drawable.youcard_navigation_panel_point_new);
                }
            }
        }
    }
}
