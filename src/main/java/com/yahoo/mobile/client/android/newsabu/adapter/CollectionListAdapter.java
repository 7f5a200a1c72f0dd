/*
 * Base for list adapters that have an empty-view state and a selection mode. Subclasses supply the
 * BaseAdapter methods plus isShowEmptyView, and they read choiceMode when binding rows.
 */
package com.yahoo.mobile.client.android.newsabu.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class CollectionListAdapter extends BaseAdapter {

    public boolean choiceMode = false;

    public boolean recommendedFollowMode = false;

    @Override
    public abstract int getCount();

    @Override
    public abstract Object getItem(int position);

    @Override
    public abstract long getItemId(int position);

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    public abstract boolean isShowEmptyView();

    public boolean getChoiceMode() {
        return choiceMode;
    }

    public void setChoiceMode(boolean choiceMode) {
        // Notifying redraws the visible rows so that they pick up the new mode at once.
        this.choiceMode = choiceMode;
        notifyDataSetChanged();
    }

    /**
     * Only the flag is set and no redraw is requested, so the change shows on the next rebind.
     */
    public void showFollowButton() {
        this.recommendedFollowMode = true;
    }
}
