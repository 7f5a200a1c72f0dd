/*
 * Renders breaking news items as single TextView rows inflated from row_breaking_news. Each row
 * takes the font color and click listener set beforehand. A recycled view is kept only when its
 * tag equals the item now at that position; otherwise a fresh row is inflated. The item is written
 * back as the tag after every bind, and that tag is what the reuse check reads.
 */
package com.yahoo.mobile.client.android.newsabu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.content.BreakingNews;

public class BreakingNewsItemAdapter extends ArrayAdapter<BreakingNews.BreakingNewsItem> {

    private static final String TAG = "BreakingNewsItemAdapter";
    private Context mContext;
    private int mFontColor;
    private View.OnClickListener mOnClickListener;

    public BreakingNewsItemAdapter(Context context, int resource) {
        super(context, resource);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BreakingNews.BreakingNewsItem item = getItem(position);
        View view = null;
        // A recycled row is reused only if it last showed an equal item, so a row for a different
        // item is replaced rather than rebound.
        if (convertView == null || !convertView.getTag().equals(item)) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.row_breaking_news, parent, false);

            TextView textView = (TextView) view;
            // Color and listener are applied only when a row is inflated, so setFontColor or
            // setOnClickListener calls made later reach new rows only.
            textView.setTextColor(mFontColor);
            textView.setOnClickListener(mOnClickListener);

        } else {
            view = convertView;
        }
        ((TextView) view).setText(item.getText());
        // This tag is what the equality check above compares on the next call.
        view.setTag(item);
        return view;
    }

    public void setFontColor(int fontColor) {
        mFontColor = fontColor;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }
}
