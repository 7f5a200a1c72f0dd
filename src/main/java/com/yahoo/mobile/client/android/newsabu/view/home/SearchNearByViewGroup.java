/*
 * Lays out shortcut items as a grid below a title. Each row is a horizontal LinearLayout of
 * SearchNearByRowView cells, with a 1dp horizontal divider above it and a 1dp vertical divider
 * after each row's first cell. bind removes the old rows and rebuilds them from the item's
 * shortcut list. Each cell's taps come back through onItemClicked, which forwards them to the
 * HomeWidgetAdapter callback.
 */
package com.yahoo.mobile.client.android.newsabu.view.home;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.home.HomeWidgetAdapter;
import com.yahoo.mobile.client.android.newsabu.model.content.ShortcutDataItem;
import com.yahoo.mobile.client.android.newsabu.model.content.ShortcutWidgetItem;

import java.util.List;

public class SearchNearByViewGroup extends FrameLayout implements SearchNearByRowView.SearchNearByClickListener{

    private TextView tvTitle;
    private ViewGroup container;
    private HomeWidgetAdapter.Callback callback;

    public SearchNearByViewGroup(Context context, HomeWidgetAdapter.Callback callback) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_search_nearby, this);
        tvTitle = findViewById(R.id.tvTitle);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        container = findViewById(R.id.innerContainer);
        this.callback = callback;
    }

    /**
     * Removes every row and divider, then adds the title back, so it stays the first child ahead
     * of the rebuilt rows.
     */
    private void clear() {
        if (container != null) {
            container.removeAllViews();
            container.addView(tvTitle);
        }
    }

    private View getHorizontalDividerInstance() {
        // 1dp is converted to pixels by the screen density, and the cast truncates: a density of 3
        // gives 3 px, and 1.5 gives 1 px.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        View instance = new View(getContext());
        instance.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
        instance.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.yahoo_home_search_nearby_divider_color));
        return instance;
    }

    private View getVerticalDividerInstance() {
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        View instance = new View(getContext());
        instance.setLayoutParams(new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT));
        instance.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.yahoo_home_search_nearby_divider_color));
        return instance;
    }

    public void bind(ShortcutWidgetItem item) {
        clear();

        List<ShortcutDataItem> dataItems = item.getShortcutDatas();

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Trace for five items A to E: A goes in, count 1, a divider is added, count 2; B brings
        // it to 3. At C the full row is added and a new one starts. This gives rows [A|B], [C|D]
        // and [E|], each after a horizontal divider. An empty list adds no rows, only the title.
        for (ShortcutDataItem dataItem : dataItems) {
            // at most three cells (row item + divider pairs) per row
            if (linearLayout.getChildCount() == 3) {
                container.addView(getHorizontalDividerInstance());
                container.addView(linearLayout);
                linearLayout = new LinearLayout(getContext());
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            SearchNearByRowView itemView = new SearchNearByRowView(getContext(), callback);
            itemView.bind(dataItem);
            itemView.setSearchNearByClickListener(this);

            linearLayout.addView(itemView);

            // The vertical divider follows each row's first cell, so it ends up between the two
            // cells.
            if (linearLayout.getChildCount() == 1) {
                linearLayout.addView(getVerticalDividerInstance());
            }
        }

        // The last row is added here, since the loop only adds a row when the next item starts a
        // new one. A lone cell with weight 1 fills the row apart from its divider.
        if (linearLayout.getChildCount() != 0) {
            if (linearLayout.getChildCount() == 1) {
                linearLayout.addView(getVerticalDividerInstance());
            }
            container.addView(getHorizontalDividerInstance());
            container.addView(linearLayout);
        }
    }

    /**
     * SearchNearByRowView.SearchNearByClickListener Impl Start
     */
    @Override
    public void onItemClicked(ShortcutDataItem data) {
        // Taps are dropped when the view was built with a null callback.
        if (callback != null) {
            callback.onVerticalSearchNearByClick(data);
        }
    }
    /**
     * SearchNearByRowView.SearchNearByClickListener Impl End
     */
}
