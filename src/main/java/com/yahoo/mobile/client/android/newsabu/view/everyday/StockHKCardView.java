/*
 * Specializes the stock card with its own layout, title string, more and share URLs, and a footer
 * that shows only the share icon; all data binding and display logic come from the parent.
 */
package com.yahoo.mobile.client.android.newsabu.view.everyday;

import android.content.Context;
import android.view.View;

import com.yahoo.mobile.client.android.newsabu.R;

public class StockHKCardView extends StockCardView {

    public StockHKCardView(Context context, OnButtonsClickListener listener) {
        super(context, listener);
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.everyday_stock_hk);
    }

    @Override
    public void init(Context context) {
        // root must be inflated before the parent init, because that init looks up the shared
        // views inside it.
        root = View.inflate(context, R.layout.view_everyday_stock_hk, this);
        moreUrl = getResources().getString(R.string.everyday_hkstock_more_url);
        shareUrl = getResources().getString(R.string.everyday_hkstock_share_url);
        super.init(context);
    }

    @Override
    public void initFooterIcons() {
        ivSetting.setVisibility(GONE);
        ivShare.setVisibility(VISIBLE);
    }
}
