/*
 * Wraps a vertical RecyclerView of daily recreation rows inside a CardView with margins. Data and
 * the item listener are passed straight to the `DailyRecreationAdapter`. `fireAdImpression` walks
 * the rows currently laid out on screen and reports an impression for each ad row that is at least
 * partly visible.
 */
package com.yahoo.mobile.client.android.newsabu.view.home;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flurry.android.internal.AdParams;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.adapter.DailyRecreationAdapter;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.model.content.ContentListGroup;

public class DailyRecreationView extends FrameLayout {

    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private DailyRecreationAdapter adapter;

    public DailyRecreationView(Context context) {
        super(context);

        Resources resources = getResources();
        // The horizontal margin is used for both the left and the right side.
        int leftMargin = resources.getDimensionPixelSize(R.dimen.group_card_view_container_style_card_margin_horizontal);
        int vTopMargin = resources.getDimensionPixelSize(R.dimen.group_card_view_container_style_card_margin_top);
        int bottomMargin = resources.getDimensionPixelSize(R.dimen.group_card_view_container_style_card_margin_bottom);

        CardView cardView = new CardView(context);
        ViewGroup.MarginLayoutParams layoutParams = generateDefaultLayoutParams();
        layoutParams.setMargins(leftMargin, vTopMargin, leftMargin, bottomMargin);
        addView(cardView, layoutParams);

        recyclerView = new RecyclerView(context);
        adapter = new DailyRecreationAdapter();
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(context);
        // Auto-measure lets the list take the height of its items inside the card.
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        cardView.addView(recyclerView);
    }

    public void setData(ContentListGroup contentListGroup) {
        adapter.setData(contentListGroup);
    }

    public void setListener(DailyRecreationAdapter.Listener listener) {
        adapter.setListener(listener);
    }

    /**
     * Checks every position between the first and last visible items. It skips positions whose
     * adapter view type is not 2, views that are not `DailyRecreationRowView`, and rows without
     * Yahoo ad content.
     */
    public void fireAdImpression() {
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        Rect localVisibleRect = new Rect();
        for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
            if (adapter.getItemViewType(i) != 2) {
                continue;
            }
            View childAt = layoutManager.findViewByPosition(i);
            if (!(childAt instanceof DailyRecreationRowView)) {
                continue;
            }
            DailyRecreationRowView row = (DailyRecreationRowView) childAt;
            Content content = row.getContent();
            if (content == null || !content.isYahooAd()) {
                continue;
            }
            // `getLocalVisibleRect` returns true when any part of the row is on screen. The
            // impression carries the adapter position, for example 3 for the fourth item.
            if (row.getLocalVisibleRect(localVisibleRect)) {
                content.getAd().notifyShown(AdParams.buildStreamImpression(i), row);
            }
        }
    }
}
