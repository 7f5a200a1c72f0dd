/*
 * Lists provider channels as FollowRowView rows for a ListView, falling back to one empty view
 * when the list is null or empty. Rows are recycled when possible; new ones are built without a
 * row listener and flagged through setAtLeastOneFollow. Every bound row gets the inherited choice
 * mode, the list's checked state, recommended-follow mode when the inherited flag is set, and a
 * background type from its position. clear nulls all references, leaving the adapter in the
 * empty-view state.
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

public class FollowProviderAdapter extends CollectionListAdapter {
    private Context context;
    private List<ChannelFollow> list;
    private View emptyView;

    public FollowProviderAdapter(Context context, List<ChannelFollow> list, @NonNull View emptyView) {
        this.context = context;
        this.list = list;
        this.emptyView = emptyView;
    }

    public void clear() {
        this.context = null;
        this.list = null;
        this.emptyView = null;
    }

    @Override
    public int getCount() {
        // Reports one row for the empty view instead of zero.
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

        View result;
        if (convertView instanceof FollowRowView) {
            result = convertView;
        } else {
            // setAtLeastOneFollow(true) is applied only here, at creation; a recycled row is used
            // as it is.
            FollowRowView followRecommendView = FollowRowView.createFollowRowView(context, null, 3);
            followRecommendView.setAtLeastOneFollow(true);
            result = followRecommendView;
        }
        ChannelFollow channelFollow = list.get(position);

        // The parent is cast to ListView to read whether this position is checked.
        boolean isChecked = ((ListView) parent).isItemChecked(position);
        FollowRowView followView = (FollowRowView) result;
        followView.setChoiceMode(choiceMode, isChecked);
        // Applied on every bind while the inherited flag is set, recycled rows included.
        if (recommendedFollowMode) {
            followView.enableRecommendedFollowMode();
        }

        // row background: 0 first, 1 middle, 2 last, 3 single
        int listSize = list.size();
        // E.g. with 4 rows, position 0 gets 0, positions 1 and 2 get 1, and position 3 gets 2; a
        // list of one keeps 3.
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

        followView.bind(channelFollow, backgroundType);
        return result;
    }

    @Override
    public boolean isShowEmptyView() {
        return list == null || list.isEmpty();
    }
}
