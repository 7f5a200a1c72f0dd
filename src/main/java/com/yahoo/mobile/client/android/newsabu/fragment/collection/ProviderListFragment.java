/*
 * Lists the user's followed content providers in the collection pager, using the fetch, cache and
 * remove flow of CollectionListFragment with an optional header that opens more recommended
 * providers. Remote pages carry the followed providers together with recommended ones, and both
 * lists go to notifyFetchingSuccess. When the header is present it takes list position 0, so
 * removal and item clicks shift positions down by one. A recommend-follow finished broadcast
 * reloads the list from remote for the provider type. Clicking a provider stores its follower
 * count and opens a provider content page in the activity container, replacing any page already
 * open.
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
import com.yahoo.mobile.client.android.newsabu.adapter.FollowProviderAdapter;
import com.yahoo.mobile.client.android.newsabu.fragment.ProviderContentListFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.MainActivityController;
import com.yahoo.mobile.client.android.newsabu.io.controller.FollowHelper;
import com.yahoo.mobile.client.android.newsabu.io.controller.StreamController;
import com.yahoo.mobile.client.android.newsabu.model.content.ChannelFollow;
import com.yahoo.mobile.client.android.newsabu.model.content.FollowFeed;
import com.yahoo.mobile.client.android.newsabu.provider.StreamProviderHelper;
import com.yahoo.mobile.common.util.Yi13nUtils;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ProviderListFragment extends CollectionListFragment<ChannelFollow> implements View.OnClickListener {

    /**
     * Compared in onClick with get$ClassId(); an override in a subclass makes its clicks skip the
     * SDK click hook.
     */
    public static long $CLASS_ID = 1809267954L;

    public long get$ClassId()
    {
        return $CLASS_ID;
    }

    /**
     * Null until initEmptyView runs from initListViewAdapter; refreshEmptyView does nothing before
     * then.
     */
    private View emptyView;
    private TextView tvPrimary;
    private TextView tvSecondary;
    private TextView tvAction;

    /**
     * Success path: the follows and the recommended follows come from the same feed;
     * recommendations may be null, but null follows take the failure path.
     */
    private BroadcastReceiver fetchSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }
            FollowFeed followFeed = intent.getParcelableExtra("key_data");
            int offset = intent.getIntExtra("key_offset", 0);
            boolean isEnd = intent.getBooleanExtra("key_is_end", false);

            List<ChannelFollow> dataList = null;
            List<ChannelFollow> recommendList = null;
            if (followFeed != null) {
                dataList = followFeed.getFollows();
            }

            if (followFeed != null) {
                recommendList = followFeed.getRecommendedFollows();
            }

            if (dataList != null) {
                // Without "key_next_offset", e.g. offset 0 with 15 providers gives a next offset
                // of 15.
                int nextOffset = intent.getIntExtra("key_next_offset", offset + dataList.size());
                notifyFetchingSuccess(dataList, recommendList, offset, nextOffset, isEnd);
            } else {
                getMainActivityController().showSnackBar(2, R.drawable.ic_alert, context.getString(R.string.bookmark_fetch_error));
                notifyFetchingFailure();
            }

        }
    };

    /**
     * Shows the fetch-error snackbar and reports failure to the base class.
     */
    private BroadcastReceiver fetchFailureReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }
            getMainActivityController().showSnackBar(2, R.drawable.ic_alert, context.getString(R.string.bookmark_fetch_error));
            notifyFetchingFailure();
        }
    };

    private BroadcastReceiver refreshDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }
            // Only TYPE_PROVIDER_LIST reloads the list from the remote source; a missing extra
            // reads as 0 and is ignored.
            int tab = intent.getIntExtra("type", 0);
            switch (tab) {
                case RecommendedListFragment.TYPE_PROVIDER_LIST:
                    refreshDataListFromRemote(getStreamController());
                    break;
                default:
            }
        }
    };

    /**
     * Receives the provider variants of the batch-remove actions; notifyRemoveResult in the base
     * class sorts out success from failure.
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
        if (get$ClassId() != $CLASS_ID) {
            onTabActionClick(v);
            return;
        }
        // The hook runs first, then the same action handling as the branch above.
        ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
        onTabActionClick(v);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Adds nothing to the base-class view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public List<ChannelFollow> getCacheListFromProvider(StreamProviderHelper streamProviderHelper) {
        // Cached followed providers read by the base class.
        return streamProviderHelper.getFollowProvider();
    }

    @NonNull
    @Override
    public CollectionListAdapter initListViewAdapter(List<ChannelFollow> dataList) {
        Context context = getContext();
        // No row listener is passed, so provider rows have no subscribe callback into this
        // fragment.
        return new FollowProviderAdapter(context, dataList, initEmptyView(context));
    }

    @Override
    public void onDestroyListAdapter(BaseAdapter adapter) {
        // The cast holds because initListViewAdapter creates a FollowProviderAdapter.
        FollowProviderAdapter followProviderAdapter = (FollowProviderAdapter) adapter;
        followProviderAdapter.clear();
    }

    @Override
    public void fetchDataListFromRemote(StreamController streamController, int offset) {
        // Nothing is returned; the page arrives via fetchSuccessReceiver or fetchFailureReceiver.
        streamController.fetchFollowProvider(offset);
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
        imageView.setImageResource(R.drawable.img_empty_provider);

        tvPrimary = emptyView.findViewById(R.id.primaryMsg);
        tvSecondary = emptyView.findViewById(R.id.secondaryMsg);

        tvAction = emptyView.findViewById(R.id.tv_action);
        // Clicks reach onTabActionClick through onClick.
        tvAction.setOnClickListener(this);
        updateEmptyView();

        return emptyView;
    }

    private void onTabActionClick(View v) {
        // Logged-in users go to bottom-navigation tab 1; others are sent to log in.
        if (v == tvAction) {
            if (getAccountManager().isUserLoggedIn()) {
                getMainActivityController().setTabOfBottomNavigation(1);
            } else {
                launchLogin();
            }
        }
    }

    private void updateEmptyView() {
        if (getAccountManager().isUserLoggedIn()) {
            tvPrimary.setText(R.string.collection_provider_primary_msg);
            tvSecondary.setText(R.string.collection_provider_secondary_msg);
            // INVISIBLE hides the button for logged-in users but keeps its space in the layout.
            tvAction.setVisibility(View.INVISIBLE);
        } else {
            tvPrimary.setText(R.string.collection_provider_no_login_primary_msg);
            tvSecondary.setText(R.string.myfollow_empty_no_login_secondary_msg_provider);
            // Must be made visible again, since an earlier call with a logged-in user may have
            // hidden it.
            tvAction.setVisibility(View.VISIBLE);
            tvAction.setText(R.string.my_login_btn_title);
        }
    }

    @Override
    public void onHeaderViewClick() {
        // Opens the recommended list with type 1 and the "more providers" title.
        launchRecommendedListFragment(1, getContext().getString(R.string.recommended_more_providers));
    }

    @Override
    public void onListUiUpdated(int oldSize) {
        // After each list update the base class decides whether the header belongs in the list.
        addHeaderViewIfNecessary();
    }

    @Override
    public void registerReceiver() {
        // Registers four receivers; the batch-remove receiver listens for a success and a failure
        // action.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        localBroadcastManager.registerReceiver(fetchSuccessReceiver, new IntentFilter("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_FOLLOW_PROVIDER_SUCCESS"));
        localBroadcastManager.registerReceiver(fetchFailureReceiver, new IntentFilter("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_FOLLOW_PROVIDER_FAILURE"));
        localBroadcastManager.registerReceiver(refreshDataReceiver, new IntentFilter("com.yahoo.mobile.client.android.newstw.action.ACTION_RECOMMEND_FOLLOW_FINISHED"));
        IntentFilter removeFilter = new IntentFilter();
        removeFilter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_FOLLOW_BATCH_PROVIDER_SUCCESS");
        removeFilter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_FOLLOW_BATCH_PROVIDER_FAILURE");
        localBroadcastManager.registerReceiver(batchRemoveResultReceiver, removeFilter);
    }

    @Override
    public void unregisterReceiver() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        localBroadcastManager.unregisterReceiver(fetchSuccessReceiver);
        localBroadcastManager.unregisterReceiver(fetchFailureReceiver);
        localBroadcastManager.unregisterReceiver(refreshDataReceiver);
        localBroadcastManager.unregisterReceiver(batchRemoveResultReceiver);
    }

    @Override
    public void removeSelectedItems() {

        ListView listView = getListView();
        FollowProviderAdapter adapter = (FollowProviderAdapter) getListViewAdapter();
        // removedUuids is cleared so ids from an earlier removal are not resent.
        removedUuids.clear();
        int totalCount = listView.getCount();
        // The header takes list position 0, so adapter indexes are shifted down by one.
        int headerCount = hasHeaderView() ? 1 : 0;
        for (int i = 0; i < totalCount; i++) {
            boolean isChecked = listView.isItemChecked(i);
            // The header position is never collected even if checked; with a header, a checked
            // position 3 maps to adapter item 2.
            if (isChecked && i >= headerCount) {
                ChannelFollow follow = (ChannelFollow) adapter.getItem(i - headerCount);
                removedUuids.add(follow.getUuid());
            }
        }

        //获取完要删除的uuid的列表，直接进行相关的删除操作
        if (!removedUuids.isEmpty()) {
            StreamController streamController = getStreamController();
            // No request is made when nothing is checked; the result comes back to
            // batchRemoveResultReceiver.
            streamController.removeFollowsBatch(removedUuids, 2);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // With a header, position 0 is ignored and later positions shift down by one, e.g.
        // position 4 becomes data index 3.
        if (hasHeaderView()) {
            if (i == 0) {
                return;
            }
            i--;
        }
        List<ChannelFollow> dataList = getDataList();
        if (i >= 0 && i < dataList.size()) {

            ChannelFollow followProvide = dataList.get(i);
            String uuid = followProvide.getUuid();
            String displayName = followProvide.getDisplayName();

            if (!StringUtils.isEmpty(String.valueOf(followProvide.getTotalCount()))) {
                try {
                    int totalCount = followProvide.getTotalCount();
                    //用一个数据库函数，更新该媒体的FollowerCount
                    FollowHelper.getInstance(getContext()).updateFollowerCount(uuid, totalCount);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            // The page opens only when both uuid and displayName are present, but the click is
            // logged in either case.
            if (uuid != null && displayName != null) {
                ProviderContentListFragment providerContentListFragment =
                        ProviderContentListFragment.getInstance(ProviderContentListFragment.DATA_SOURCE_PROVIDER, uuid, displayName);
                if (providerContentListFragment != null) {
                    FragmentManager fm;
                    // A nested fragment uses its parent's manager, the one that holds the parent,
                    // so the page is added beside it rather than inside it.
                    if (getParentFragment() != null) {
                        fm = getParentFragment().getFragmentManager();
                    } else {
                        fm = getFragmentManager();
                    }
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    // Drop an existing content page from the back stack before adding the new one.
                    Fragment currentFragment = fm.findFragmentByTag("ProviderContentListFragment");
                    try
                    {
                        // POP_BACK_STACK_INCLUSIVE pops the named entry as well as any entries
                        // above it, so at most one provider content page stays on the stack.
                        if(currentFragment != null) {
                            fm.popBackStack("ProviderContentListFragment",
                                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                        // Enter slides in from the left, pop slides out to the right; the tag and
                        // back-stack name match the lookup above so the next click can find and
                        // replace this page.
                        fragmentTransaction.setCustomAnimations(R.anim.slide_left_in, R.anim.no_animation, R.anim.no_animation, R.anim.slide_right_out)
                                .add(((MainActivityController) getActivity()).getContainerID(), providerContentListFragment, "ProviderContentListFragment")
                                .addToBackStack("ProviderContentListFragment").commit();
                    }
                    catch (java.lang.IllegalStateException e)
                    {
                        // If the transaction throws IllegalStateException, for example after the
                        // state has been saved, the trace is printed and no page opens.
                        e.printStackTrace();
                    }
                }
            }

            // Records the provider click with its name, uuid and the shared spaceId.
            Yi13nUtils.logClickMyItem("my_followprovider_click",
                    displayName,
                    uuid,
                    CollectionListFragment.spaceId);
        }
    }
}
