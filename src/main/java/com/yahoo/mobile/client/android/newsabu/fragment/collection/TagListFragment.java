/*
 * Shows the user's followed tags as a CollectionListFragment, supplying the tag-specific pieces:
 * the adapter and its empty view, the fetchFollowTag request, the cached list from
 * StreamProviderHelper, and batch removal of checked rows. Fetch and batch-removal results arrive
 * as local broadcasts handled by four receivers, which registerReceiver and unregisterReceiver add
 * and remove together and which hand results to the base class notify methods. A header click
 * opens RecommendedListFragment for tags, and that fragment's finished broadcast triggers a remote
 * refresh here. Tapping a tag updates its cached follower count, opens ProviderContentListFragment
 * in place of any earlier one, and logs the click.
 */
package com.yahoo.mobile.client.android.newsabu.fragment.collection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.adapter.CollectionListAdapter;
import com.yahoo.mobile.client.android.newsabu.adapter.FollowTopicAdapter;
import com.yahoo.mobile.client.android.newsabu.fragment.ProviderContentListFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.MainActivityController;
import com.yahoo.mobile.client.android.newsabu.io.controller.FollowHelper;
import com.yahoo.mobile.client.android.newsabu.io.controller.StreamController;
import com.yahoo.mobile.client.android.newsabu.model.content.ChannelFollow;
import com.yahoo.mobile.client.android.newsabu.model.content.FollowFeed;
import com.yahoo.mobile.client.android.newsabu.provider.StreamProviderHelper;
import com.yahoo.mobile.common.util.Yi13nUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TagListFragment extends CollectionListFragment<ChannelFollow> implements View.OnClickListener{

    /**
     * Created in initEmptyView when the adapter is built and null before that; refreshEmptyView
     * checks this before touching the text views.
     */
    private View emptyView;
    private TextView tvPrimary;
    private TextView tvSecondary;
    private TextView tvAction;

    @Override
    @NonNull
    public CollectionListAdapter initListViewAdapter(List<ChannelFollow> dataList) {
        Context context = getContext();
        return new FollowTopicAdapter(context, dataList, initEmptyView(context));
    }

    @Override
    public void fetchDataListFromRemote(StreamController streamController, int offset) {
        // The offset supplied by the base class is passed through unchanged, so paging is decided
        // there.
        streamController.fetchFollowTag(offset);
    }

    @Override
    public List<ChannelFollow> getCacheListFromProvider(StreamProviderHelper helper) {
        return helper.getFollowTag();
    }

    /**
     * The cast holds because initListViewAdapter always builds a FollowTopicAdapter.
     */
    @Override
    public void onDestroyListAdapter(BaseAdapter adapter) {
        ((FollowTopicAdapter)adapter).clear();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only delegates to the base class.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onHeaderViewClick() {
        // The header opens the recommended list in tag mode, titled with the "more tags" string.
        launchRecommendedListFragment(RecommendedListFragment.TYPE_TAG_LIST,
                getContext().getString(R.string.recommended_more_tags));
    }

    @Override
    public void onListUiUpdated(int dataLength) {
        // The data length is not used here; the header decision is left to
        // addHeaderViewIfNecessary after every update.
        addHeaderViewIfNecessary();
    }

    @Override
    public void refreshEmptyView() {
        // Skipped when the adapter, and with it the empty view, has not been created yet.
        if (emptyView != null) {
            updateEmptyView();
        }
    }

    @Override
    public void removeSelectedItems() {
        // removedUuids is cleared first so an earlier selection is not resent. List view positions
        // include header rows, so checked position i maps to adapter item i minus headerCount;
        // with one header, checked position 3 is adapter item 2. The batch request is sent only
        // when at least one row is checked.
        ListView listView = getListView();
        FollowTopicAdapter adapter = (FollowTopicAdapter)getListViewAdapter();
        removedUuids.clear();

        int size = listView.getCount();
        int headerCount = listView.getHeaderViewsCount();
        for (int i = headerCount; i < size; i++) {
            if (listView.isItemChecked(i)) {
                ChannelFollow object = (ChannelFollow)adapter.getItem(i - headerCount);
                removedUuids.add(object.getUuid());
            }
        }

        if (!removedUuids.isEmpty()) {
            getStreamController().removeFollowsBatch(removedUuids, 3);
        }
    }

    @Override
    public void registerReceiver() {
        // Four receivers are registered here, and unregisterReceiver must remove the same four to
        // keep registrations balanced.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getContext());
        broadcastManager.registerReceiver(fetchSuccessReceiver, new IntentFilter("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_FOLLOW_TAG_SUCCESS"));
        broadcastManager.registerReceiver(fetchFailureReceiver, new IntentFilter("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_FOLLOW_TAG_FAILURE"));
        // Listens for RecommendedListFragment's finished event so that new follows made there show
        // up here.
        broadcastManager.registerReceiver(refreshDataReceiver, new IntentFilter("com.yahoo.mobile.client.android.newstw.action.ACTION_RECOMMEND_FOLLOW_FINISHED"));

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_FOLLOW_BATCH_TAG_SUCCESS");
        filter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_FOLLOW_BATCH_TAG_FAILURE");
        broadcastManager.registerReceiver(batchRemoveResultReceiver, filter);
    }

    @Override
    public void unregisterReceiver() {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getContext());
        manager.unregisterReceiver(fetchSuccessReceiver);
        manager.unregisterReceiver(fetchFailureReceiver);
        manager.unregisterReceiver(refreshDataReceiver);
        manager.unregisterReceiver(batchRemoveResultReceiver);
    }

    // callbacks and listeners
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // when there is header view, position needs to be decreased since it's a part of the adapter of listview
        if (hasHeaderView()) {
            // Position 0 is the header row and is ignored; later positions shift down by one, so
            // position 3 reads data item 2.
            if (position == 0) {
                return;
            }

            position -= 1;
        }

        List<ChannelFollow> dataList = getDataList();
        // The bounds check guards against a click arriving for a row that is no longer in the data
        // list.
        if (position >= 0 && position < dataList.size()) {
            ChannelFollow follow = dataList.get(position);
            String uuid;
            String displayName;
            uuid = follow.getUuid();
            displayName = follow.getDisplayName();

            // Set tag cache
            if (!StringUtils.isEmpty(String.valueOf(follow.getTotalCount()))) {
                try {
                    int tagCount = follow.getTotalCount();
                    if (tagCount <= 0) tagCount = 1;
                    FollowHelper.getInstance(getContext()).updateFollowerCount(uuid, tagCount);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            if (uuid != null && displayName != null) {
                ProviderContentListFragment fragment = ProviderContentListFragment.getInstance(
                        ProviderContentListFragment.DATA_SOURCE_TAG, uuid, displayName);
                if (fragment != null) {
                    // When nested in a parent fragment, the parent's fragment manager is used so
                    // the detail fragment joins the same back stack as the parent.
                    FragmentManager manager = getParentFragment() != null ?
                            getParentFragment().getFragmentManager() : getFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    Fragment existFrag = manager.findFragmentByTag("ProviderContentListFragment");
                    try {
                        // An earlier ProviderContentListFragment entry and everything above it is
                        // popped, so only one such screen is stacked at a time.
                        if (existFrag != null) {
                            // Remove the layout if already existed in the container
                            manager.popBackStack("ProviderContentListFragment",
                                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }

                        // Slides in from the left on entry and slides out to the right when
                        // popped, with no animation for the screen underneath.
                        transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.no_animation,
                                R.anim.no_animation, R.anim.slide_right_out)
                                .add(((MainActivityController) getActivity()).getContainerID(), fragment,
                                        "ProviderContentListFragment")
                                .addToBackStack("ProviderContentListFragment")
                                .commit();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }

            // tracking when click follow item
            Yi13nUtils.logClickMyItem("my_followtag_click", displayName, uuid, CollectionListFragment.spaceId);
        }
    }

    private BroadcastReceiver fetchSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // fragment is not added, just ignore
            if (!isAdded()) {
                return;
            }

            // Reads the feed under "key_data" and the offset under "key_offset" (default 0). The
            // next offset defaults to offset plus the number of follows, so offset 20 with 10
            // follows gives 30.
            FollowFeed feed = intent.getParcelableExtra("key_data");
            int cursorId = intent.getIntExtra("key_offset", 0);
            boolean isEnd = intent.getBooleanExtra("key_is_end", false);

            // A missing feed or follow list is treated as a failure, with the same snack bar and
            // notifyFetchingFailure as the failure broadcast.
            List<ChannelFollow> follows = feed != null ? feed.getFollows() : null;
            List<ChannelFollow> recommendedFollows = feed != null ? feed.getRecommendedFollows() : null;
            if (follows != null) {
                int nextCursor = intent.getIntExtra("key_next_offset", cursorId + follows.size());
                notifyFetchingSuccess(follows, recommendedFollows, cursorId, nextCursor, isEnd);
            } else {
                getMainActivityController().showSnackBar(2,
                        R.drawable.ic_alert, context.getString(R.string.bookmark_fetch_error));
                notifyFetchingFailure();
            }
        }
    };

    private BroadcastReceiver fetchFailureReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // fragment is not added, just ignore
            if (!isAdded()) {
                return;
            }

            // Shows the fetch error and lets the base class end its loading state through
            // notifyFetchingFailure.
            getMainActivityController().showSnackBar(2,
                    R.drawable.ic_alert, context.getString(R.string.bookmark_fetch_error));
            notifyFetchingFailure();
        }
    };

    private BroadcastReceiver refreshDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }

            // Only a finished event for the tag list triggers a refetch; provider-type events are
            // ignored.
            int type = intent.getIntExtra("type", 0);
            if (type == RecommendedListFragment.TYPE_TAG_LIST) {
                refreshDataListFromRemote(getStreamController());
            }
        }
    };

    private BroadcastReceiver batchRemoveResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }

            // The base class receives the whole intent and tells the success and failure actions
            // apart itself.
            notifyRemoveResult(intent);
        }
    };

    private View initEmptyView(Context context) {
        // Inflated without a parent; the view and its text views are kept in fields so
        // updateEmptyView can change them later.
        emptyView = LayoutInflater.from(context).inflate(R.layout.view_empty_collection, null);

        ImageView icon = (ImageView)emptyView.findViewById(R.id.icon);
        icon.setImageResource(R.drawable.img_empty_topic);

        tvPrimary = (TextView)emptyView.findViewById(R.id.primaryMsg);
        tvSecondary = (TextView)emptyView.findViewById(R.id.secondaryMsg);
        tvAction = (TextView)emptyView.findViewById(R.id.tv_action);
        // Clicks on the action text are handled by this fragment's onClick.
        tvAction.setOnClickListener(this);

        // default UI showing
        updateEmptyView();

        return emptyView;
    }

    private void updateEmptyView() {
        // Logged-in users get the topic messages with no action button; logged-out users get the
        // login prompt text and a visible login button.
        if (getAccountManager().isUserLoggedIn()) {
            tvPrimary.setText(R.string.collection_topic_primary_msg);
            tvSecondary.setText(R.string.collection_topic_secondary_msg);
            tvAction.setVisibility(View.GONE);
        } else {
            tvPrimary.setText(R.string.collection_topic_no_login_primary_msg);
            tvSecondary.setText(R.string.myfollow_empty_no_login_secondary_msg_tag);
            tvAction.setText(R.string.my_login_btn_title);
            tvAction.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the action text is handled: logged-in users switch the bottom navigation tab, and
        // others are sent to login.
        if (view == tvAction) {
            if (getAccountManager().isUserLoggedIn()) {
                getMainActivityController().setTabOfBottomNavigation(1);
            } else {
                launchLogin();
            }
        }
    }
}
