/*
 * Feeds a ListView with bookmarked Content rows, or with one caller-supplied empty view when the
 * list is null or empty. getCount and getView both branch on isShowEmptyView, so in the empty
 * state the adapter reports exactly one row and that row is the empty view. Otherwise each row is
 * a MediumRowView, reused from convertView when possible. Each row is given the inherited
 * choiceMode, the ListView's checked state for its position, and a row kind derived from the list
 * size.
 */
package com.yahoo.mobile.client.android.newsabu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.view.MediumRowView;

import java.util.List;

public class BookmarkAdapter extends CollectionListAdapter {
    private Context context;
    private List<Content> list;
    private View emptyView;

    public BookmarkAdapter(Context context, List<Content> list, @NonNull View emptyView) {
        this.context = context;
        this.list = list;
        this.emptyView = emptyView;
    }

    /**
     * Drops the references held by this adapter.
     */
    public void clear() {
        // Once list is null, isShowEmptyView turns true, so getCount reports a single row and
        // getView stops reading the list.
        context = null;
        list = null;
        emptyView = null;
    }

    @Override
    public int getCount() {
        // The empty state counts as one row rather than zero so that the ListView still asks
        // getView for the empty view.
        return isShowEmptyView() ? 1 : list.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Content getItem(int position) {
        return list.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isShowEmptyView()) {
            return emptyView;
        }

        MediumRowView mediumRowView = null;
        if (convertView instanceof MediumRowView) {
            mediumRowView = (MediumRowView) convertView;
        } else {
            mediumRowView = MediumRowView.createMediumRowView(context);
        }
        Content content = getItem(position);
        // The parent is cast to ListView, so this adapter must be attached to one. The checked
        // state comes from the ListView, not from the adapter.
        boolean isItemSelected = ((ListView) parent).isItemChecked(position);
        mediumRowView.setChoiceMode(choiceMode, isItemSelected);

        // Row kind: 3 single row, 0 first, 1 middle, 2 last
        int type = 3;
        int size = list.size();
        // Example: with 3 items, position 0 gives 0, 1 gives 1 and 2 gives 2; with 1 item this
        // block is skipped and the kind stays 3.
        if (size > 1) {
            boolean hasPrev = position != 0;
            boolean hasNext = position < size - 1;
            if (hasPrev && hasNext) {
                type = 1;
            } else if (hasNext) {
                type = 0;
            } else if (hasPrev) {
                type = 2;
            }
        }

        mediumRowView.bind(content, type);

        return mediumRowView;
    }

    @Override
    public boolean isShowEmptyView() {
        return list == null || list.isEmpty();
    }
}
