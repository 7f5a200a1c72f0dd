/*
 * Shows a horizontal list of recommended providers, each with an avatar, a name and a follow
 * button. bind passes a ProviderInfo to the adapter, which rebinds every row. A tap on a row or on
 * the follow count reaches onProviderInfoClicked. A follow-button tap reaches
 * onProviderFollowClicked. Both use the item at the holder's current adapter position. clear only
 * drops the adapter's callback, so later taps are ignored while the list stays on screen.
 */
package com.yahoo.mobile.client.android.newsabu.view.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.home.HomeWidgetAdapter;
import com.yahoo.mobile.client.android.newsabu.model.content.ProviderInfo;
import com.yahoo.mobile.client.android.newsabu.model.content.ResultWrapper;
import com.yahoo.mobile.client.android.newsabu.view.AvatarView;
import com.yahoo.mobile.client.android.newsabu.view.FollowButton;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

public class RecommendedProvidersView extends FrameLayout {
    private RecyclerView recyclerView;
    private Adapter adapter;

    public RecommendedProvidersView(@NonNull Context context, HomeWidgetAdapter.Callback callback) {
        super(context);
        init(context, callback);
    }

    /**
     * The avatar diameter is read once from resources and given to the adapter, so every row gets
     * the same size. The view itself spans the full width and wraps its height.
     */
    private void init(Context context, HomeWidgetAdapter.Callback callback) {
        LayoutInflater.from(context).inflate(R.layout.view_recommended_providers, this);
        recyclerView = findViewById(R.id.recyclerView);
        int avatarDiameter = context.getResources().getDimensionPixelSize(R.dimen.recommended_provider_icon_size);
        adapter = new Adapter(avatarDiameter, callback);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);

        FrameLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
    }

    public void bind(ProviderInfo providerInfo) {
        // A null ProviderInfo is ignored, so the previous list stays bound.
        if (providerInfo == null) {
            return;
        }

        adapter.setProviderInfo(providerInfo);
    }

    public void clear() {
        adapter.clear();
    }

    public static class Adapter extends RecyclerView.Adapter<ViewHolder> implements FollowButton.Listener, View.OnClickListener {
        public static long classId = 566376107L;

        private ProviderInfo providerInfo;
        private HomeWidgetAdapter.Callback callback;
        private int avatarDiameter;

        public Adapter(int avatarDiameter, HomeWidgetAdapter.Callback callback) {
            super();

            this.avatarDiameter = avatarDiameter;
            this.callback = callback;
        }

        public void clear() {
            this.callback = null;
        }

        @Override
        public int getItemCount() {
            // ProviderInfo is read through its ResultWrapper type. The count is zero until
            // setProviderInfo has run, so no rows are created before data arrives.
            ResultWrapper providerInfo = this.providerInfo;
            return providerInfo != null ? providerInfo.getListSize() : 0;
        }

        @Override
        public void onStatusChanged(FollowButton v, boolean isFollowing, int type) {
        }

        @Override
        public void onClicked(FollowButton followButton, boolean isFollowing, boolean responseNeeded) {
            // The tap is ignored after clear, or when the button's tag is not a ViewHolder.
            if (callback != null) {
                if (followButton.getTag() instanceof ViewHolder) {
                    // The position is read at tap time from the holder stored in the tag, so it
                    // follows later item moves. A tap at RecyclerView.NO_POSITION (-1) is ignored.
                    int position = ((ViewHolder) followButton.getTag()).getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    ProviderInfo.Item item = providerInfo.getItem(position);
                    callback.onProviderFollowClicked(item, isFollowing, responseNeeded);
                }
            }
        }

        /**
         * notifyDataSetChanged rebinds every visible row, since the whole list may have changed.
         */
        public void setProviderInfo(ProviderInfo providerInfo) {
            this.providerInfo = providerInfo;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            ProviderInfo.Item item = providerInfo.getItem(position);

            // The holder is stored as the tag on both the row and the follow button, so
            // handleClick and onClicked can find the adapter position from either view.
            viewHolder.itemView.setTag(viewHolder);

            viewHolder.avatar.bind(item.getLogo(), item.getId(), item.getName());
            viewHolder.name.setText(item.getName());

            // The button is set up with the provider id and the "content-provider" type.
            // Visibility and clickability are set again on every bind because holders are reused.
            viewHolder.followButton.setup(item.getId(), "content-provider", null);
            viewHolder.followButton.setVisibility(View.VISIBLE);
            viewHolder.followButton.setClickable(true);
            viewHolder.followButton.setTag(viewHolder);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The adapter is the single click listener for every row and for the follow-count
            // child inside each follow button.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_recommended_providers_item, parent, false);

            ViewHolder viewHolder = new ViewHolder(view);
            view.setOnClickListener(this);

            viewHolder.avatar.setDiameter(avatarDiameter);
            // The name size is two thirds of the diameter, using integer division: 48 px gives 32,
            // and 50 px gives 100 / 3 = 33.
            viewHolder.avatar.setNameTextSize(0, avatarDiameter * 2 / 3);

            viewHolder.followButton.setListener(this);
            viewHolder.followButton.findViewById(R.id.follow_button_count).setOnClickListener(this);

            return viewHolder;
        }

        private void handleClick(View view) {
            if (callback == null) {
                return;
            }

            View target = view;
            // A tap on the follow count is redirected two levels up to the follow button, whose
            // tag holds the holder. This relies on how the follow button's layout is nested.
            if (view.getId() == R.id.follow_button_count){
                target = (View) view.getParent().getParent();
            }

            Object tag = target.getTag();
            if (tag instanceof ViewHolder) {
                int position = ((ViewHolder) tag).getAdapterPosition();
                // NO_POSITION means the holder is no longer tied to an item, for example during a
                // data change, so the tap is dropped.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                ProviderInfo.Item item = providerInfo.getItem(position);
                callback.onProviderInfoClicked(item, position);
            }
        }

        public long getClassId() {
            return classId;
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

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public AvatarView avatar;
        public TextView name;
        public FollowButton followButton;

        public ViewHolder(View itemView) {
            super(itemView);

            avatar = itemView.findViewById(R.id.avatar);
            name = itemView.findViewById(R.id.name);
            followButton = itemView.findViewById(R.id.followButton);
        }
    }
}
