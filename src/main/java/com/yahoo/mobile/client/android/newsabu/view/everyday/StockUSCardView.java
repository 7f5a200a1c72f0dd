/*
 * Sets up a stock card for the US market: it inflates the US stock layout, reads its more and
 * share URLs from string resources, and then hands off to the StockCardView base. Its footer shows
 * the share icon and hides the settings icon.
 */
package com.yahoo.mobile.client.android.newsabu.view.everyday;

import android.content.Context;
import android.view.View;

import com.yahoo.mobile.client.android.newsabu.R;

public class StockUSCardView extends StockCardView {
    public StockUSCardView(Context context, OnButtonsClickListener onButtonsClickListener) {
        super(context, onButtonsClickListener);
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.everyday_stock_us);
    }

    @Override
    public void init(Context context) {
        // root, moreUrl and shareUrl are assigned before super.init(context) runs, so they are
        // already set when the base initialization starts.
        root = inflate(context, R.layout.view_everyday_stock_us, this);
        moreUrl = getResources().getString(R.string.everyday_usstock_more_url);
        shareUrl = getResources().getString(R.string.everyday_usstock_share_url);
        super.init(context);
    }

    @Override
    public void initFooterIcons() {
        ivSetting.setVisibility(View.GONE);
        ivShare.setVisibility(View.VISIBLE);
    }
}
