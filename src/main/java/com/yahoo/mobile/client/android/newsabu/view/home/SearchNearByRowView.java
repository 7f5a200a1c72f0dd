/*
 * Shows one shortcut cell with an icon and a label, sized to take an equal share of a horizontal
 * row. bind stores the item, sets the label and loads the icon. A tap on the cell sends the stored
 * item to the SearchNearByClickListener, which in this package is SearchNearByViewGroup.
 */
package com.yahoo.mobile.client.android.newsabu.view.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.home.HomeWidgetAdapter;
import com.yahoo.mobile.client.android.newsabu.model.content.ShortcutDataItem;
import com.yahoo.mobile.common.util.ImageFetcher;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

public class SearchNearByRowView extends FrameLayout implements View.OnClickListener{

    private ImageView ivIcon;
    private TextView tvText;
    private ShortcutDataItem data;
    private HomeWidgetAdapter.Callback callback;
    private SearchNearByClickListener listener;

    public SearchNearByRowView(Context context, HomeWidgetAdapter.Callback callback) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_search_nearby_row, this);
        ivIcon = findViewById(R.id.icon);
        tvText = findViewById(R.id.text);
        this.callback = callback;

        // LinearLayout params with weight 1 make the cells in a row split the width evenly, so the
        // parent must be a LinearLayout.
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f));
        setOnClickListener(this);
    }

    private void setIcon(String url) {
        // A null or empty URL leaves the icon untouched. Otherwise the URL is forced to https and
        // loaded by Glide, with the default nearby icon shown until the image arrives.
        if (url != null && !url.isEmpty()) {
            Glide.with(getContext()).load(ImageFetcher.forceToHttps(url)).placeholder(R.drawable.ic_nearby_default).into(ivIcon);
        }
    }

    private void setText(String s) {
        tvText.setText(s);
    }

    public void bind(ShortcutDataItem dataItem) {
        this.data = dataItem;
        setText(dataItem.getLabel());
        setIcon(dataItem.getImageUrl());
    }

    public void setSearchNearByClickListener(SearchNearByClickListener listener) {
        this.listener = listener;
    }
    public interface SearchNearByClickListener {
        void onItemClicked(ShortcutDataItem data);
    }

    public static long classId = 2282042874L;
    public long getClassId() { return classId; }

    private void handleClick(View view){
        // Taps before bind or before a listener is set do nothing.
        if (listener != null) {
            if (data != null) {
                listener.onItemClicked(data);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Runs the click hook before handleClick whenever getClassId matches the static field;
        // both paths end in handleClick.
        if (getClassId() != classId) {
            handleClick(view);
            return;
        }

        ViewSwazzledHooks.OnClickListener._preOnClick(this, view);

        handleClick(view);
    }
}
