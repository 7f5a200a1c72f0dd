/*
 * Shows followed channels as FollowRowView rows inside a ListView, or one supplied empty view when
 * the list is null or empty. Each row is reused when possible, given the list's checked state and
 * the inherited choice mode, and bound with a background type from its place in the list. clear
 * drops every reference, after which isShowEmptyView reports true.
 */
package com.yahoo.mobile.client.android.newsabu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.yahoo.mobile.client.android.newsabu.model.content.ChannelFollow;
import com.yahoo.mobile.client.android.newsabu.view.FollowRowView;

import java.util.List;

public class FollowAdapter extends CollectionListAdapter {
    private Context context;
    private List<ChannelFollow> list;
    private View emptyView;
    private FollowRowView.Listener listener;

    public FollowAdapter(Context context, List<ChannelFollow> list, @NonNull View emptyView, FollowRowView.Listener listener) {
        this.context = context;
        this.list = list;
        this.emptyView = emptyView;
        this.listener = listener;
    }

    public void clear() {
        this.context = null;
        this.list = null;
        this.emptyView = null;
        this.listener = null;
    }

    @Override
    public int getCount() {
        // The empty view counts as one row, so the count never drops to zero.
        return isShowEmptyView() ? 1 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isShowEmptyView()) {
            return emptyView;
        }

        // Any recycled FollowRowView is reused; other views are replaced by a new row wired to the
        // row listener.
        View result = (convertView instanceof FollowRowView ? convertView
                : FollowRowView.createFollowRowView(context, listener, 1));
        ChannelFollow channelFollow = list.get(position);

        // Checked state is read from the parent, which must be a ListView for this cast to
        // succeed.
        boolean isChecked = ((ListView) parent).isItemChecked(position);
        FollowRowView followRowView = (FollowRowView) result;
        followRowView.setChoiceMode(choiceMode, isChecked);

        // row background: 0 first, 1 middle, 2 last, 3 single
        int listSize = list.size();
        // E.g. with 3 rows, positions 0, 1 and 2 get 0, 1 and 2; with one row the default 3 stays.
        // The inner 3 is unreachable, since with two or more rows a row at either end always has
        // one neighbour.
        int backgroundType = 3;
        if (listSize > 1) {
            boolean hasPrev = position != 0;
            boolean hasNext = position < listSize - 1;
            if (!hasPrev || !hasNext) {
                backgroundType = hasNext
                        ? 0
                        : hasPrev
                        ? 2
                        : 3;
            } else {
                backgroundType = 1;
            }
        }

        followRowView.bind(channelFollow, backgroundType);
        return result;
    }

    @Override
    public boolean isShowEmptyView() {
        return list == null || list.isEmpty();
    }
}
