package com.yahoo.mobile.client.android.newsabu.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.content.StockItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Row of StockViews sharing the width equally, with a publisher label and a time below.
 */
public class CollectionRowView extends LinearLayout{
    private static final String TAG = "CollectionRowView";

    private LinearLayout mCollection;
    private TextView mTvPublisher;
    private TextView mTvPublishTime;
    public CollectionRowView(Context context) {
        super(context);
    }

    public CollectionRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CollectionRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Finalize inflating a view from XML.  This is called as the last phase
     * of inflation, after all child views have been added.
     * <p>
     * <p>Even if the subclass overrides onFinishInflate, they should always be
     * sure to call the super method, so that we get called.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mCollection = findViewById(R.id.collectionContainer);
        mTvPublisher = findViewById(R.id.tvPublisher);
        mTvPublishTime = findViewById(R.id.tvPublishTime);
    }

    public void bind(List<StockItem> stockItems) {
        // The pattern comes from resources and uses the default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat(getResources().getString(R.string.stock_published_timeformat));

        // Cleared on every bind so rebinding does not stack views. An empty list leaves it empty
        // but still sets the labels.
        mCollection.removeAllViews();

        Drawable vDivider = getResources().getDrawable(R.drawable.divider_v);
        mCollection.setDividerDrawable(vDivider);
        mCollection.setShowDividers(SHOW_DIVIDER_MIDDLE);

        for (StockItem stockItem : stockItems) {
            StockView stockView = StockView.create(getContext());
            stockView.bind(stockItem);

            // Zero width and weight 1 each, so with 3 items each gets a third of the width.
            LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);

            stockView.setLayoutParams(layoutParams);
            mCollection.addView(stockView, layoutParams);
        }

        mTvPublisher.setText(R.string.stock_app);
        mTvPublisher.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_stock_app, 0, R.drawable.ic_out_link, 0);

        // Shows the time of binding, not a time taken from the stock items.
        String format = dateFormat.format(new Date());
        mTvPublishTime.setText(format);
    }
}
