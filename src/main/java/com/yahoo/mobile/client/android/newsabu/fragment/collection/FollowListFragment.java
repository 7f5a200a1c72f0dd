/*
 * Shows the user's followed channels as a list in the collection pager, built on the fetch, cache
 * and remove flow of CollectionListFragment. The list first comes from the local provider through
 * getCacheListFromProvider. Further pages are requested through fetchDataListFromRemote, and their
 * results arrive later as local broadcasts, which the receivers turn into notifyFetchingSuccess or
 * notifyFetchingFailure calls. Subscribe toggles from row views go out through StreamController
 * and return as update broadcasts that patch the matching item in place. registerReceiver and
 * unregisterReceiver handle the same four receivers, and each receiver ignores broadcasts while
 * the fragment is not added.
 */
package com.yahoo.mobile.client.android.newsabu.fragment.collection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.adapter.CollectionListAdapter;
import com.yahoo.mobile.client.android.newsabu.adapter.FollowAdapter;
import com.yahoo.mobile.client.android.newsabu.fragment.TipDialogFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.CollectionFragmentController;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.MainActivityController;
import com.yahoo.mobile.client.android.newsabu.fragment.tv24hours.ChannelContentFragment;
import com.yahoo.mobile.client.android.newsabu.io.controller.StreamController;
import com.yahoo.mobile.client.android.newsabu.model.content.ChannelFollow;
import com.yahoo.mobile.client.android.newsabu.model.content.FollowFeed;
import com.yahoo.mobile.client.android.newsabu.provider.StreamProviderHelper;
import com.yahoo.mobile.client.android.newsabu.view.FollowRowView;
import com.yahoo.mobile.common.store.SharedStore;
import com.yahoo.mobile.common.util.Yi13nUtils;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

import java.util.List;

public class FollowListFragment extends CollectionListFragment<ChannelFollow> implements View.OnClickListener,
        FollowRowView.Listener {

    /**
     * Compared in onClick with get$ClassId(); a subclass that overrides get$ClassId gets a
     * different value, so its clicks skip the SDK click hook.
     */
    public static long $CLASS_ID = 1751110278L;

    public long get$ClassId()
    {
        return $CLASS_ID;
    }


    /**
     * SharedStore key under which onStop writes the current time in epoch milliseconds each time
     * the fragment stops.
     */
    public static final String KEY_LAST_VISIT_TIMESTAMP = "last_visit_time";

    /**
     * Stays null until initListViewAdapter calls initEmptyView, which also sets the three
     * TextViews below; refreshEmptyView checks it so earlier calls do nothing.
     */
    private View emptyView;
    private TextView tvPrimary;
    private TextView tvSecondary;
    private TextView tvAction;
    private TipDialogFragment tipDialog;

    /**
     * Reads the FollowFeed, page offset and end flag from the success broadcast; a missing feed or
     * a feed whose follows list is null takes the failure path instead.
     */
    private BroadcastReceiver fetchSucessedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }
            FollowFeed followFeed = intent.getParcelableExtra("key_data");
            int offset = intent.getIntExtra("key_offset", 0);
            boolean isEnd = intent.getBooleanExtra("key_is_end", false);

            List<ChannelFollow> dataList = null;
            if (followFeed != null) {
                dataList = followFeed.getFollows();
            }

            if (dataList != null) {
                // Without a "key_next_offset" extra the next offset is offset plus page size, e.g.
                // offset 20 with 10 follows gives 30; the recommended list is null because this
                // list has none.
                int nextOffset = intent.getIntExtra("key_next_offset", offset + dataList.size());
                notifyFetchingSuccess(dataList, null, offset, nextOffset, isEnd);
            } else {
                // Same snackbar and notifyFetchingFailure call as fetchFailedReceiver, so a
                // malformed success broadcast behaves like a failed fetch.
                getMainActivityController().showSnackBar(2, R.drawable.ic_alert, context.getString(R.string.bookmark_fetch_error));
                notifyFetchingFailure();
            }

        }
    };

    private BroadcastReceiver fetchFailedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }
            getMainActivityController().showSnackBar(2, R.drawable.ic_alert, context.getString(R.string.bookmark_fetch_error));
            notifyFetchingFailure();
        }
    };

    /**
     * Handles the result of updateFollowSubscription; on success only the first item whose uuid
     * matches gets the new subscribed flag, and a null uuid matches nothing.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }
            if (intent == null || intent.getAction() == null) {
                return;
            }
            String uuid = intent.getStringExtra("key_content_uuid");
            boolean isSubscribed = intent.getBooleanExtra("key_is_subscribed", false);
            switch (intent.getAction()) {
                case "com.yahoo.mobile.client.android.newstw.action.ACTION_UPDATE_FOLLOW_SUCCESS":
                    List<ChannelFollow> dataList = getDataList();
                    for (ChannelFollow follow : dataList) {
                        if (uuid != null && uuid.equals(follow.getUuid())) {
                            follow.setIsSubscribed(isSubscribed);
                            break;
                        }
                    }
                    // Runs even when no item matched, so the rows always redraw from the data
                    // list.
                    getListViewAdapter().notifyDataSetChanged();
                    break;
                case "com.yahoo.mobile.client.android.newstw.action.ACTION_UPDATE_FOLLOW_FAILURE":
                    // The data list is left unchanged on failure, so redrawing shows each row with
                    // its stored subscribed state before the error snackbar.
                    getListViewAdapter().notifyDataSetChanged();
                    getMainActivityController().showSnackBar(2, R.drawable.ic_reminder_unsel, getString(R.string.error_please_try_again));
                    break;
                default:
            }
        }
    };

    /**
     * Both batch-remove actions come here; notifyRemoveResult in the base class tells success from
     * failure.
     */
    private BroadcastReceiver batchRemoveResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }
            notifyRemoveResult(intent);
        }
    };


    @Override
    public void onClick(View v) {
        // Calls the SDK hook before the click logic only when the class id matches this class.
        if (get$ClassId() != $CLASS_ID) {
            onTabActionClick(v);
            return;
        }
        ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
        onTabActionClick(v);
    }

    @Override
    public List<ChannelFollow> getCacheListFromProvider(StreamProviderHelper streamProviderHelper) {
        // Cached follows that the base class reads from the local provider.
        return streamProviderHelper.getFollows();
    }

    @NonNull
    @Override
    public CollectionListAdapter initListViewAdapter(List<ChannelFollow> dataList) {
        Context context = getContext();
        // Passing this as the row listener routes row subscribe clicks to
        // OnSubscribeButtonClicked; initEmptyView runs here and fills the empty-view fields.
        return new FollowAdapter(context, dataList, initEmptyView(context), this);
    }

    @Override
    public void onDestroyListAdapter(BaseAdapter adapter) {
        // The cast holds because initListViewAdapter creates a FollowAdapter.
        FollowAdapter followAdatper = (FollowAdapter) adapter;
        followAdatper.clear();
    }

    @Override
    public void fetchDataListFromRemote(StreamController streamController, int offset) {
        // Nothing is returned here; the page arrives via fetchSucessedReceiver or
        // fetchFailedReceiver.
        streamController.fetchFollows(offset);
    }

    @Override
    public void refreshEmptyView() {
        if (emptyView != null) {
            updateEmptyView();
        }
    }

    private View initEmptyView(Context context) {
        emptyView = LayoutInflater.from(context).inflate(R.layout.view_empty_collection, null);
        ImageView imageView = emptyView.findViewById(R.id.icon);
        imageView.setImageResource(R.drawable.img_empty_follow);

        tvPrimary = emptyView.findViewById(R.id.primaryMsg);
        tvSecondary = emptyView.findViewById(R.id.secondaryMsg);

        tvAction = emptyView.findViewById(R.id.tv_action);
        // Clicks go through onClick and then onTabActionClick.
        tvAction.setOnClickListener(this);
        // Sets the texts before the view is first shown, using the current login state.
        updateEmptyView();
        return emptyView;
    }

    private void onTabActionClick(View v) {
        // Only the action button reacts: a logged-in user is sent to bottom-navigation tab 2,
        // anyone else to the login flow.
        if (v == tvAction) {
            if (getAccountManager().isUserLoggedIn()) {
                getMainActivityController().setTabOfBottomNavigation(2);
            } else {
                launchLogin();
            }
        }
    }


    /**
     * Needs the TextViews set by initEmptyView; callers reach it only after emptyView exists.
     */
    private void updateEmptyView() {
        if (getAccountManager().isUserLoggedIn()) {
            tvPrimary.setText(R.string.myfollow_empty_primary_msg);
            tvSecondary.setText(R.string.myfollow_empty_secondary_msg);
            tvAction.setText(R.string.start_follow);
        } else {
            tvPrimary.setText(R.string.myfollow_empty_no_login_primary_msg);
            tvSecondary.setText(R.string.myfollow_empty_no_login_secondary_msg_follow);
            tvAction.setText(R.string.my_login_btn_title);
        }
    }


    @Override
    public void onListUiUpdated(int oldSize) {
        // A list that was empty before the update never triggers a tip, and later updates do so
        // only while this page is the one the collection controller shows.
        if (oldSize == 0) {
            return;
        }

        CollectionFragmentController controller = getCollectionFragmentController();
        if (controller != null && controller.getCurrentPageIndex() == getPageIndex()) {
            showTipIfNecessary();
        }

    }

    // Tips are currently disabled.
    private void showTipIfNecessary() {
    }

    @Override
    public void onPageSelected() {
        // Tips are only considered when the list has data.
        if (!getDataList().isEmpty()) {
            showTipIfNecessary();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        SharedStore.getInstance().setLong(KEY_LAST_VISIT_TIMESTAMP, System.currentTimeMillis());
        // The dialog reference is dropped each time the fragment stops.
        tipDialog = null;
    }

    @Override
    public void registerReceiver() {
        // Registers four receivers; the update and batch-remove receivers each listen for a
        // success and a failure action.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        localBroadcastManager.registerReceiver(fetchSucessedReceiver, new IntentFilter("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_FOLLOW_SUCCESS"));
        localBroadcastManager.registerReceiver(fetchFailedReceiver, new IntentFilter("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_FOLLOW_FAILURE"));
        IntentFilter updateFilter = new IntentFilter();
        updateFilter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_UPDATE_FOLLOW_SUCCESS");
        updateFilter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_UPDATE_FOLLOW_FAILURE");
        localBroadcastManager.registerReceiver(updateReceiver, updateFilter);
        IntentFilter removeFilter = new IntentFilter();
        removeFilter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_FOLLOW_BATCH_SUCCESS");
        removeFilter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_FOLLOW_BATCH_FAILURE");
        localBroadcastManager.registerReceiver(batchRemoveResultReceiver, removeFilter);
    }

    @Override
    public void unregisterReceiver() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        localBroadcastManager.unregisterReceiver(fetchSucessedReceiver);
        localBroadcastManager.unregisterReceiver(fetchFailedReceiver);
        localBroadcastManager.unregisterReceiver(updateReceiver);
        localBroadcastManager.unregisterReceiver(batchRemoveResultReceiver);
    }

    @Override
    public void removeSelectedItems() {
        ListView listView = getListView();
        FollowAdapter adapter = (FollowAdapter) getListViewAdapter();
        // removedUuids comes from the base class and is cleared so ids from an earlier removal are
        // not sent again.
        removedUuids.clear();
        int totalCount = listView.getCount();
        // No header is counted here, so each checked list position is used directly as the adapter
        // index.
        for (int i = 0; i < totalCount; i++) {
            boolean isChecked = listView.isItemChecked(i);
            if (isChecked) {
                ChannelFollow follow = (ChannelFollow) adapter.getItem(i);
                removedUuids.add(follow.getUuid());
            }
        }
        //获取完要删除的uuid的列表，直接进行相关的删除操作
        if (!removedUuids.isEmpty()) {
            StreamController streamController = getStreamController();
            // Nothing is sent when no row is checked; the outcome arrives at
            // batchRemoveResultReceiver.
            streamController.removeFollowsBatch(removedUuids, 1);
        }
    }

    @Override
    public void OnSubscribeButtonClicked(String uuid, String displayName, boolean isSubscribed) {
        StreamController streamController = getStreamController();
        // The local list is not changed here; updateReceiver patches it when the result broadcast
        // arrives.
        streamController.updateFollowSubscription(uuid, isSubscribed, displayName);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        List<ChannelFollow> dataList = getDataList();
        // Ignores positions outside the data list, and does nothing unless the host activity is a
        // MainActivityController; otherwise it opens the channel page and logs the click with the
        // shared spaceId.
        if (i >= 0 && i < dataList.size()) {
            if (getActivity() instanceof MainActivityController) {
                MainActivityController activity = (MainActivityController) getActivity();
                ChannelFollow follow = dataList.get(i);
                String uuid = follow.getUuid();
                String displayName = follow.getDisplayName();
                ChannelContentFragment.launch(getActivity().getSupportFragmentManager(), activity, uuid, displayName);
                Yi13nUtils.logClickMyItem("my_followchannel_click", displayName, uuid,
                        CollectionListFragment.spaceId);
            }
        }
    }
}
