/*
 * Specializes the stock card with its own layout, title string, more and share URLs, and a footer
 * that hides settings and shows share; the parent handles binding and display.
 */
package com.yahoo.mobile.client.android.newsabu.view.everyday;

import android.content.Context;
import android.view.View;

import com.yahoo.mobile.client.android.newsabu.R;

public class StockTWCardView extends StockCardView {

    public StockTWCardView(Context context, OnButtonsClickListener listener) {
        super(context, listener);
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.everyday_stock_tw);
    }

    @Override
    public void init(Context context) {
        // Inflating first matters: the parent init, called next, finds every shared view through
        // root.
        root = View.inflate(context, R.layout.view_everyday_stock_tw, this);
        moreUrl = getResources().getString(R.string.everyday_twstock_more_url);
        shareUrl = getResources().getString(R.string.everyday_twstock_share_url);
        super.init(context);
    }

    @Override
    public void initFooterIcons() {
        ivSetting.setVisibility(GONE);
        ivShare.setVisibility(VISIBLE);
    }
}
