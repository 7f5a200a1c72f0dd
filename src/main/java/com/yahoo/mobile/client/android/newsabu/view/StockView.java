/*
 * Displays one stock quote row: index name, price, and change with an up, down or flat colour and
 * arrow. Views are looked up in onFinishInflate, so instances must come from inflating the layout,
 * as create does. bind then fills them from a StockItem and replaces the item's own name with a
 * localized string for a fixed set of index symbols.
 */
package com.yahoo.mobile.client.android.newsabu.view;

import app.strings.StringHelper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.content.StockItem;

import java.util.HashMap;
import java.util.Map;

public class StockView extends LinearLayout {

    /**
     * Maps index symbols to string resource ids. bind looks a symbol up here before falling back
     * to the item's own name.
     */
    private static final Map<String, Integer> sDefaultNames = new HashMap<String, Integer>();
    static {
        // The cast holds because the field is constructed as a HashMap.
        final HashMap<String, Integer> map = (HashMap<String, Integer>) sDefaultNames;
        StringHelper.putIntEntries(R.string.stock_twii, map, "^TWII", R.string.stock_twoii, "^TWOII", R.string.stock_teli,
                "^TELI", R.string.stock_n225, "^N225");
        StringHelper.putIntEntries(R.string.stock_hsi, map, "^HSI", R.string.stock_dji, "^DJI", R.string.stock_hsce,
                "^HSCE", R.string.stock_000001ss, "000001.SS");

    }

    private TextView mTvName;
    private TextView mTvValue;
    private TextView mTvDelta;
    private ImageView mIvDelta;

    public StockView(Context context) {
        super(context);
    }

    public StockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static StockView create(Context context) {
        return (StockView) LinearLayout.inflate(context, R.layout.view_stock, null);
    }

    public void bind(StockItem item) {
        String name;
        if (sDefaultNames.containsKey(item.getSymbol())) {
            name = getResources().getString(sDefaultNames.get(item.getSymbol()));
        } else {
            name = item.getName();
        }

        mTvName.setText(name);
        mTvValue.setText(item.getPrice());

        int color, imgRes;
        // Diff 1 means up, -1 means down, and any other value is flat. Flat uses image resource 0,
        // which clears the arrow.
        switch (item.getDiff()) {
            case 1:
                color = R.color.stock_up;
                imgRes = R.drawable.ic_up;
                break;

            case -1:
                color = R.color.stock_down;
                imgRes = R.drawable.ic_down;
                break;

            default:
                color = R.color.stock_even;
                imgRes = 0;
        }
        mTvValue.setTextColor(getResources().getColor(color));
        // Widths 1 and 2 are minimums that only pad shorter values, so change "+1.2" and
        // percentage "0.9%" format as "+1.2 (0.9%)".
        mTvDelta.setText(String.format("%1s (%2s)", item.getChange(), item.getPercentage()));
        mTvDelta.setTextColor(getResources().getColor(color));

        mIvDelta.setImageResource(imgRes);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        mTvName = (TextView) findViewById(R.id.name);
        mTvValue = (TextView) findViewById(R.id.value);
        mTvDelta = (TextView) findViewById(R.id.delta);
        mIvDelta = (ImageView) findViewById(R.id.ivDelta);

    }

}
