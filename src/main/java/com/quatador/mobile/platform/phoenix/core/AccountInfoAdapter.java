/*
 * Backs the account info list with a flat list of MenuEntry objects: entries whose item is null
 * are group headers, and the rest are clickable rows. getItemViewType maps each entry to 1
 * (header) or 2 (row), onCreateViewHolder inflates the matching layout, and onBindViewHolder hands
 * the entry to that holder's bind. The list starts empty and is changed from outside the adapter;
 * AccountInfoActivity, for example, clears it on pause. Row holders receive the Callback, which
 * the activity implements to open an entry.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.VisibleForTesting;
import androidx.recyclerview.widget.RecyclerView;

import com.yahoo.mobile.client.share.util.Util;

import java.util.ArrayList;
import java.util.List;

public class AccountInfoAdapter extends RecyclerView.Adapter {
    public final AccountInfoAdapter.Callback callback;
    @VisibleForTesting
    public List<MenuEntry> items;

    public AccountInfoAdapter(final AccountInfoAdapter.Callback callback) {
        this.callback = callback;
        this.items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null item marks a header (type 1); GroupViewHolder.bind then reads entry.header, so
        // header entries need a non-null header.
        return items.get(position).item == null ? 1 : 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseViewHolder viewHolder = (BaseViewHolder) holder;
        // The cast holds because onCreateViewHolder only ever returns BaseViewHolder subclasses.
        viewHolder.bind(items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder;
        switch (viewType) {
            case 1:
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.phoenix_account_info_group, parent, false);
                viewHolder = new GroupViewHolder(headerView);
                break;
            case 2:
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.phoenix_account_info_item, parent, false);
                viewHolder = new AccountInfoAdapter.ItemViewHolder(itemView, callback);
                break;
            default:
                // getItemViewType only yields 1 or 2, so this is reached only if the two methods
                // stop matching.
                throw new IllegalArgumentException("Invalid View Type");
        }
        return viewHolder;
    }

    public static class ItemViewHolder extends BaseViewHolder {
        public final TextView titleView;
        public final TextView subtitleView;
        /**
         * Updated on each bind, because RecyclerView reuses one holder for different positions.
         */
        public MenuEntry boundItem;
        public View bottomDivider;
        public final Callback callback;

        public ItemViewHolder(final View itemView, final Callback callback) {
            super(itemView);
            titleView = itemView.findViewById(R.id.account_info_item_title);
            subtitleView = itemView.findViewById(R.id.account_info_item_subtitle);
            this.callback = callback;
            itemView.setOnClickListener(new ClickHandler(this, 1));
            bottomDivider = itemView.findViewById(R.id.item_bottom_divider);
        }

        @Override
        public void bind(Object object) {
            // An argument that is not a MenuEntry is ignored, and the views keep whatever they
            // showed before.
            if (object instanceof MenuEntry) {
                MenuEntry boundEntry = (MenuEntry) object;
                titleView.setText(boundEntry.item.title);
                titleView.setContentDescription(boundEntry.item.title + " " + titleView.getContext().getString(R.string.phoenix_accessibility_button));
                subtitleView.setText(boundEntry.item.desc);
                boundItem = boundEntry;
            }
        }
    }

    public static class GroupViewHolder extends BaseViewHolder {
        public View groupView;
        public TextView headerView;
        public View bottomDivider;

        public GroupViewHolder(View itemView) {
            super(itemView);
            headerView = itemView.findViewById(R.id.phoenix_account_info_header);
            groupView = itemView.findViewById(R.id.account_info_group);
            bottomDivider = itemView.findViewById(R.id.group_bottom_divider);
        }

        @Override
        public void bind(Object object) {
            if (object instanceof MenuEntry) {
                MenuEntry boundEntry = (MenuEntry) object;
                headerView.setText(boundEntry.header.title);
                headerView.setContentDescription(headerView.getContext().getString(R.string.phoenix_accessibility_heading) + " " + boundEntry.header.title);
                // When the header title is empty, the group row's height is set to the
                // phoenix_account_info_header_height dimension.
                if (Util.isEmpty(boundEntry.header.title)) {
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) groupView.getLayoutParams();
                    layoutParams.height = groupView.getResources().getDimensionPixelSize(R.dimen.phoenix_account_info_header_height);
                    groupView.setLayoutParams(layoutParams);
                }
            }
        }
    }

    public abstract static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(Object object);
    }

    /**
     * AccountInfoActivity gets the entry's lock type as type and treats "ENHANCED" as needing
     * device credentials first.
     */
    public interface Callback {
        void onAccountInfoItemClick(final String type, final String uri);
    }
}
