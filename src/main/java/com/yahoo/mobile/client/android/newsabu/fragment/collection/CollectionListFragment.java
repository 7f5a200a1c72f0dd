/*
 * An abstract list fragment that shows a paged collection for the signed-in account. It first
 * fills the list from a local cache on a background task and then from remote pages, loading more
 * as the user scrolls near the end. Subclasses start the fetches, and results come back through
 * notifyFetchingSuccess or notifyFetchingFailure, which clear the isFetching flag that gates
 * scroll loads, pull-to-refresh and selection mode. The flags isUsingCacheDataFromProvider and
 * isEntirelyRefresh decide whether a result replaces the list or appends to it, and nextOffset
 * rejects pages that arrive out of turn. A multi-choice action mode is driven through a parent
 * ActionModeController, an optional header view is kept in step with selection, and the cumulative
 * scroll distance is reported to a parent controller.
 */
package com.yahoo.mobile.client.android.newsabu.fragment.collection;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;
import com.yahoo.mobile.client.android.newsabu.adapter.CollectionListAdapter;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.CollectionFragmentController;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.MainActivityController;
import com.yahoo.mobile.client.android.newsabu.io.controller.StreamController;
import com.yahoo.mobile.client.android.newsabu.io.factory.ContentProviderFactory;
import com.yahoo.mobile.client.android.newsabu.io.factory.StreamControllerFactory;
import com.yahoo.mobile.client.android.newsabu.minibrowser.MiniBrowserActivity;
import com.yahoo.mobile.client.android.newsabu.provider.StreamProviderHelper;
import com.yahoo.mobile.client.android.newsabu.view.FollowButton;
import com.yahoo.mobile.client.android.newsabu.view.FooterView;
import com.yahoo.mobile.common.util.DeviceUtils;
import com.yahoo.mobile.common.util.SpaceID;
import com.yahoo.mobile.common.views.fuji.FujiSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class CollectionListFragment<T> extends Fragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, HomerunAccountManager.AccountStateListener {

    /**
     * Values for the followType argument of launchRecommendedListFragment.
     */
    public static final int FOLLOW_TYPE_CHANNEL = 1;
    public static final int FOLLOW_TYPE_PROVIDER = 2;
    public static final int FOLLOW_TYPE_TAG = 3;

    /**
     * Sentinel for nextOffset meaning no server offset is known; scroll loads then use list.size()
     * as the offset, and any appended page is accepted.
     */
    private static final int UNDEFINED = -1;
    /**
     * Number of trailing rows that, once reached by scrolling, triggers the next page request in
     * onScroll.
     */
    private static final int DEFAULT_THRESHOLD_TO_LOAD_MORE = 5;
    public static final long spaceId = SpaceID.getCollectionSpaceId();

    /**
     * The same instance is handed to initListViewAdapter, so the UI updates by mutating this list
     * and then calling notifyDataSetChanged.
     */
    private final List<T> list = new ArrayList<>();
    /**
     * Replaced on every first-page or signed-out result and handed to RecommendedListFragment.
     */
    public final List<T> recommendedList = new ArrayList<>();
    /**
     * Public so other code can fill it; notifyRemoveResult drains and clears it after a successful
     * removal.
     */
    public final List<String> removedUuids = new ArrayList<>();
    /**
     * Row heights keyed by adapter position, recorded by getScroll as each row becomes the first
     * visible one; cleared whenever the list contents are replaced.
     */
    private final SparseIntArray listViewItemHeights = new SparseIntArray();
    /**
     * Assigned during field initialization, so an override of initLoadMoreThreshold runs before
     * the subclass's own fields are assigned and must not depend on them.
     */
    private final int loadMoreThreshold = initLoadMoreThreshold();

    private FujiSwipeRefreshLayout refreshLayout;
    private ListView listView;
    private CollectionListAdapter adapter;
    private StreamController streamController;
    private StreamProviderHelper streamProvider;
    private HomerunAccountManager accountManager;
    private FooterView footerView;
    @Nullable private HeaderView headerView;
    private MainActivityController mainActivityController;
    private CollectionFragmentController collectionFragmentController;
    /**
     * Non-null only between onCreateActionMode returning true and onDestroyActionMode; the
     * select-all and delete methods do nothing while it is null.
     */
    private ActionMode actionMode = null;

    /**
     * Read from the arguments in onAttach and sent with every scroll notification.
     */
    private int pageIndex;
    private boolean isEnd = false;
    /**
     * Starts equal to UNDEFINED.
     */
    private int nextOffset = -1;
    /**
     * True from the start of a fetch until a notify callback arrives; while set, scroll loads,
     * pull-to-refresh and action mode are all refused.
     */
    private boolean isFetching = false;
    /**
     * True until the first remote success. While it is true, only offset-0 results are applied, as
     * replacements; cache results may be shown; scroll loading stays off.
     */
    private boolean isUsingCacheDataFromProvider = true;
    /**
     * Makes the next offset-0 success replace the list instead of appending.
     */
    private boolean isEntirelyRefresh = false;

    /**
     * Must be implemented by the parent fragment; action mode will not start otherwise.
     */
    public interface ActionModeController {
        void onActionModeCancel();
        void onActionModeDelete();
        void onEnterActionMode();
        void onLeaveActionMode();
        void updateActionModeState(int checkedCount);
    }

    public static class HeaderView extends FrameLayout {
        private TextView tvTitle;
        private TextView tvSummary;

        public HeaderView(Context context, LayoutInflater inflater) {
            super(context);
            View root = inflater.inflate(R.layout.view_collection_list_header, this);
            tvTitle = (TextView) root.findViewById(R.id.tvTitle);
            tvSummary = (TextView) root.findViewById(R.id.tvSummary);
        }

        public void setSummary(String summary) {
            tvSummary.setText(summary);
        }

        public void setTitle(String title) {
            tvTitle.setText(title);
        }
    }

    /**
     * The implementation must eventually call notifyFetchingSuccess or notifyFetchingFailure,
     * because isFetching is cleared only there and otherwise blocks further loads.
     */
    public abstract void fetchDataListFromRemote(StreamController streamController, int offset);
    /**
     * Called on a background thread from LoadCacheTask.
     */
    public abstract List<T> getCacheListFromProvider(StreamProviderHelper streamProviderHelper);

    /**
     * Receives the live backing list, not a copy.
     */
    @NonNull
    public abstract CollectionListAdapter initListViewAdapter(List<T> dataList);
    public abstract void onDestroyListAdapter(BaseAdapter adapter);
    public abstract void refreshEmptyView();
    public abstract void registerReceiver();
    public abstract void removeSelectedItems();
    public abstract void unregisterReceiver();

    public int initLoadMoreThreshold() {
        return DEFAULT_THRESHOLD_TO_LOAD_MORE;
    }

    public void onHeaderViewClick() {
        // No operation.
    }

    public void onListUiUpdated(int listSize) {
        // No operation.
    }

    public void onPageSelected() {
        // Empty implementation.
    }

    /**
     * Approximates the absolute scroll offset as the hidden part of the first visible child plus
     * the recorded heights of all earlier positions, counting unmeasured rows as 0. For example,
     * with first visible item 2, child top -30, and recorded heights 100 and 120, the result is 30
     * + 220 = 250.
     */
    private int getScroll(int firstVisibleItem) {
        View refChild = listView.getChildAt(0);

        if (refChild == null) {
            return 0;
        }

        int scroll = -refChild.getTop();
        listViewItemHeights.put(firstVisibleItem, refChild.getHeight());

        for (int i = 0; i < firstVisibleItem; i++) {
            scroll += listViewItemHeights.get(i, 0);
        }

        return scroll;
    }

    static void startMiniBrowser(Context context, String urlString) {
        final Intent intent = MiniBrowserActivity.getIntent(context, urlString);
        context.startActivity(intent);
    }

    /**
     * Detaches the footer while the subclass removes items, then reattaches it. Switching to
     * CHOICE_MODE_NONE also ends the platform's selection action mode, and notifyRemoveResult
     * later restores the modal mode.
     */
    public void actionModeDeleteItems() {
        if (actionMode != null) {
            listView.removeFooterView(footerView);
            removeSelectedItems();
            listView.addFooterView(footerView);
            listView.clearChoices();
            listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        }
    }

    public void actionModeSelectAll() {
        if (actionMode != null) {
            // Detaching the footer first keeps it out of getCount, so the footer row is not
            // checked.
            listView.removeFooterView(footerView);

            int size = listView.getCount();
            for (int i = 0; i < size; ++i) {
                listView.setItemChecked(i, true);
            }

            adapter.notifyDataSetChanged();
            listView.addFooterView(footerView);
        }
    }

    /**
     * @return true if the header view is added, which happens when
     * 1. the header view is not null => created before
     * 2. it hasn't been added to the listView yet
     */
    public boolean addHeaderViewIfNecessary() {
        // The check uses the list's header count rather than a flag, so onDestroyActionMode can
        // call this to restore a header that was removed during selection.
        if (headerView != null && listView.getHeaderViewsCount() == 0) {
            listView.addHeaderView(headerView);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does nothing while the fragment has no context; it reads listView, so it must be called
     * after onCreateView.
     */
    public void createHeaderView(String title, String summary) {
        Context context = getContext();
        if (context != null) {
            headerView = new HeaderView(context, (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            headerView.setTitle(title);
            headerView.setSummary(summary);
            headerView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Stops the list from intercepting the gesture; returning false leaves the
                    // long click unconsumed.
                    listView.requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });

            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onHeaderViewClick();
                }
            });

            addHeaderViewIfNecessary();
        }
    }

    public HomerunAccountManager getAccountManager() {
        return accountManager;
    }

    public CollectionFragmentController getCollectionFragmentController() {
        return collectionFragmentController;
    }

    @NonNull
    public List<T> getDataList() {
        return list;
    }

    @NonNull
    public ArrayList<T> getDataListAsArrayList() {
        // The cast holds because the field is always created as an ArrayList.
        return (ArrayList<T>) list;
    }

    public FooterView getFooterView() {
        return footerView;
    }

    public ListView getListView() {
        return listView;
    }

    public CollectionListAdapter getListViewAdapter() {
        return adapter;
    }

    public MainActivityController getMainActivityController() {
        return mainActivityController;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public FujiSwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    public StreamController getStreamController() {
        return streamController;
    }

    public StreamProviderHelper getStreamProvider() {
        return streamProvider;
    }

    public boolean hasHeaderView() {
        return listView.getHeaderViewsCount() > 0;
    }

    public boolean isDataEnd() {
        return isEnd;
    }

    public boolean isFetching() {
        return isFetching;
    }

    public boolean isUsingCacheDataFromProvider() {
        return isUsingCacheDataFromProvider;
    }

    public void launchLogin() {
        // Open sign in page.
        if (isAdded() && getActivity() != null) {
            accountManager.openSignInScreen();
        }
    }

    /**
     * Launch RecommendedListFragment to show recommended list.
     *
     * @param followType type of follow item. It should be FOLLOW_TYPE_CHANNEL, FOLLOW_TYPE_PROVIDER or FOLLOW_TYPE_TAG
     * @param fromItemId id passed on to RecommendedListFragment
     */
    public void launchRecommendedListFragment(int followType, String fromItemId) {
        // Returns silently when there is no activity or main controller.
        final FragmentActivity activity = getActivity();
        final MainActivityController mainActivityController = getMainActivityController();

        if (activity == null || mainActivityController == null) {
            return;
        }

        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // A RecommendedListFragment already occupying the container means one is showing, so
        // repeated calls do not stack copies.
        if (fragmentManager.findFragmentById(mainActivityController.getContainerID()) instanceof RecommendedListFragment) {
            return;
        }

        // Passes the recommendedList instance itself, through a raw cast.
        final RecommendedListFragment fragment = RecommendedListFragment.newInstance(followType, fromItemId, (ArrayList) recommendedList, true);
        final FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_left_in, R.anim.no_animation, R.anim.no_animation, R.anim.slide_right_out);
        // Adds the fragment on top of the current one and records it on the back stack, so Back
        // removes it; commitAllowingStateLoss lets the commit go ahead even after the activity
        // state has been saved.
        transaction.add(mainActivityController.getContainerID(), fragment, RecommendedListFragment.TAG)
                .addToBackStack(RecommendedListFragment.TAG).commitAllowingStateLoss();
    }

    /**
     * A null adapter means onDestroyView has already run, so late callbacks are ignored; on
     * failure the list itself is left unchanged.
     */
    public void notifyFetchingFailure() {
        if (adapter == null) {
            return; // The fragment is destroyed.
        }

        footerView.hide();
        refreshLayout.setRefreshing(false);
        isEntirelyRefresh = false;
        isFetching = false;
    }

    /**
     * The result API would update this method to provide its result.
     */
    public void notifyFetchingSuccess(@NonNull List<T> offeredList, @Nullable List<T> recommendedList, int fetchingOffset, int nextOffset, boolean isEnd) {
        if (adapter == null) {
            return; // The fragment is destroyed.
        }

        if (accountManager.isUserLoggedIn()) {
            this.isEnd = isEnd;

            if (!isUsingCacheDataFromProvider && !isEntirelyRefresh) {
                // Append a page only if it is the one that was expected next.
                if (this.nextOffset == fetchingOffset || this.nextOffset == UNDEFINED) {
                    if (!offeredList.isEmpty()) {
                        list.addAll(offeredList);
                    }

                    this.nextOffset = nextOffset;
                }
            } else if (fetchingOffset == 0) {
                list.clear();
                listViewItemHeights.clear();

                if (!offeredList.isEmpty()) {
                    list.addAll(offeredList);
                }

                CollectionListFragment.this.recommendedList.clear();
                if (recommendedList != null) {
                    CollectionListFragment.this.recommendedList.addAll(recommendedList);
                }

                this.nextOffset = nextOffset;
            }
        } else {
            this.isEnd = false;
            list.clear();
            listViewItemHeights.clear();
            if (collectionFragmentController != null) {
                collectionFragmentController.showActionBar();
            }

            this.nextOffset = UNDEFINED;
            CollectionListFragment.this.recommendedList.clear();

            if (recommendedList != null) {
                CollectionListFragment.this.recommendedList.addAll(recommendedList);
            }
        }

        // Every success ends the cache phase, even one whose page was dropped, so a LoadCacheTask
        // that finishes later no longer applies.
        isUsingCacheDataFromProvider = false;
        adapter.notifyDataSetChanged();
        footerView.hide();
        refreshLayout.setRefreshing(false);
        isFetching = false;
        isEntirelyRefresh = false;
        onListUiUpdated(list.size());
    }

    /**
     * Handles the removal broadcasts received by the subclass's receiver. On success the list is
     * reloaded from offset 0 as a full replacement.
     */
    public void notifyRemoveResult(Intent intent) {
        final String intentAction = intent.getAction();
        if ("com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_BOOKMARK_LIST_SUCCESS".equals(intentAction)
                || "com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_FOLLOW_BATCH_SUCCESS".equals(intentAction)
                || "com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_FOLLOW_BATCH_PROVIDER_SUCCESS".equals(intentAction)
                || "com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_FOLLOW_BATCH_TAG_SUCCESS".equals(intentAction)) {
            isEntirelyRefresh = true;
            fetchDataListFromRemote(getStreamController(), 0);

            if (!removedUuids.isEmpty()) {
                // Only provider and tag removals map to an item type; for bookmark and channel
                // removals no unfollow notification is sent, but removedUuids is still cleared.
                String itemType = "";

                if ("com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_FOLLOW_BATCH_PROVIDER_SUCCESS".equals(intentAction)) {
                    itemType = "content-provider";
                } else if ("com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_FOLLOW_BATCH_TAG_SUCCESS".equals(intentAction)) {
                    itemType = "cap-term";
                }

                if (!itemType.equals("")) {
                    for (String uuid : removedUuids) {
                        FollowButton.notifyItemUnfollowed(uuid, itemType);
                    }
                }

                removedUuids.clear();
            }

        } else if ("com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_BOOKMARK_LIST_FAILURE".equals(intentAction)
                || "com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_FOLLOW_BATCH_FAILURE".equals(intentAction)
                || "com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_FOLLOW_BATCH_PROVIDER_FAILURE".equals(intentAction)
                || "com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_FOLLOW_BATCH_TAG_FAILURE".equals(intentAction)) {
        }

        // Runs for success, failure and any other action, restoring the modal choice mode that
        // actionModeDeleteItems turned off.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
    }

    public void notifyReturnFromContentPage(int itemPosition) {
        // The inequalities are strict, so an item at the first or last visible position, which may
        // be partly cut off, is still scrolled to.
        if (itemPosition > listView.getFirstVisiblePosition() && itemPosition < listView.getLastVisiblePosition()) {
            return;
        }

        listView.requestFocusFromTouch();
        listView.setSelection(itemPosition);
        if (itemPosition == 0 && collectionFragmentController != null) {
            collectionFragmentController.showActionBar();
        }
    }

    /**
     * The fragment's arguments must be set and carry collection_page_index; the factories and the
     * account manager provide the shared collaborators.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        streamController = StreamControllerFactory.getStreamController();
        streamProvider = ContentProviderFactory.getContentProvider();
        accountManager = HomerunAccountManager.getInstance();
        pageIndex = getArguments().getInt("collection_page_index");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A parent fragment that implements CollectionFragmentController takes precedence over the
        // activity.
        if (getParentFragment() instanceof CollectionFragmentController) {
            collectionFragmentController = (CollectionFragmentController) getParentFragment();
        } else if (getActivity() instanceof CollectionFragmentController) {
            collectionFragmentController = (CollectionFragmentController) getActivity();
        }

        if (getActivity() instanceof MainActivityController) {
            mainActivityController = (MainActivityController) getActivity();
        }

        // Paired with removeListener in onDestroyView, so account events are received only while
        // the view exists.
        accountManager.addListener(this);
        int actionBarHeight = collectionFragmentController != null ? collectionFragmentController.getActionBarHeight() : 0;

        View rootView = inflater.inflate(R.layout.fragment_collection_list, container, false);
        refreshLayout = (FujiSwipeRefreshLayout) rootView.findViewById(R.id.refresher);
        // The progress circle starts hidden above the top and comes to rest below the action bar.
        refreshLayout.setProgressViewOffset(false, -refreshLayout.getProgressCircleDiameter(),
                getResources().getDimensionPixelSize(R.dimen.stream_refresher_progress_offset_end) + actionBarHeight);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isFetching)
                    return;

                // When signed out, the spinner the gesture started is stopped and nothing is
                // fetched.
                if (!accountManager.isUserLoggedIn()) {
                    refreshLayout.setRefreshing(false);
                    return;
                }

                refreshLayout.setRefreshing(true);
                isEnd = false;
                isEntirelyRefresh = true;
                // isFetching is set after the call, so a subclass that calls back synchronously
                // leaves it stuck true.
                fetchDataListFromRemote(streamController, 0);
                isFetching = true;
            }
        });

        listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Selection is refused while a fetch is running or while the empty view is
                // showing.
                if (isFetching || adapter.isShowEmptyView()) {
                    return false;
                }

                Fragment parent = getParentFragment();
                if (!(parent instanceof ActionModeController)) {
                    return false;
                }

                adapter.setChoiceMode(true);

                ((ActionModeController) parent).onEnterActionMode();

                mode.setTitle(R.string.btm_nav_mine);

                // Pull-to-refresh is disabled so that a reload cannot change the rows under an
                // active selection.
                refreshLayout.setEnabled(false);

                actionMode = mode;

                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                Fragment parent = getParentFragment();
                if (parent instanceof ActionModeController) {
                    adapter.setChoiceMode(false);
                    ((ActionModeController) parent).onLeaveActionMode();
                    addHeaderViewIfNecessary();
                }

                refreshLayout.setEnabled(true);

                actionMode = null;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            // With a header, position 0 is the header, and checking it ends the mode. Any other
            // check removes the header, which shifts rows down by one, so the check is moved. For
            // example, pressing data row 3 removes the header, checks row 2 and unchecks row 3.
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                if (hasHeaderView()) {
                    if (position == 0) {
                        mode.finish();
                        return;
                    } else {
                        removeHeaderView();
                        if (listView.isItemChecked(position)) {
                            listView.setItemChecked(position - 1, true);
                            listView.setItemChecked(position, false);
                        }
                    }
                }

                adapter.notifyDataSetChanged();

                Fragment parent = getParentFragment();
                if (parent instanceof ActionModeController) {
                    ((ActionModeController) parent).updateActionModeState(listView.getCheckedItemCount());
                }
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }
        });

        // The second message line and the container's click handler are removed. The footer is
        // added before setAdapter, which older platform versions require.
        footerView = new FooterView(getContext());
        footerView.findViewById(R.id.tv_message2).setVisibility(View.GONE);
        footerView.findViewById(R.id.containerMessage).setOnClickListener(null);
        listView.addFooterView(footerView);

        adapter = initListViewAdapter(list);
        listView.setAdapter(adapter);

        Resources resources = getResources();
        int padding = resources.getDimensionPixelSize(R.dimen.bookmark_list_padding_top);
        int paddingBottom = resources.getDimensionPixelSize(R.dimen.bookmark_list_padding_bottom);
        // The top padding clears the overlaying action bar.
        listView.setPadding(0, actionBarHeight + padding, 0, paddingBottom);

        listView.setSelector(android.R.color.transparent);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

        registerReceiver();

        // When signed in, the cache load and the first remote fetch run in parallel. The cache is
        // shown only if no remote result has arrived yet and the list is still empty.
        if (accountManager.isUserLoggedIn()) {
            isFetching = true;
            new LoadCacheTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            fetchDataListFromRemote(streamController, 0);
        } else {
            // When signed out, nothing is fetched, and the next offset-0 result will replace the
            // list.
            list.clear();
            isEntirelyRefresh = true;
            footerView.hide();
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Any open action mode is finished before the adapter is released.
        if (actionMode != null) {
            actionMode.finish();
        }

        unregisterReceiver();
        onDestroyListAdapter(adapter);
        // A null adapter is the signal that notifyFetchingSuccess, notifyFetchingFailure and
        // LoadCacheTask use to ignore late results.
        adapter = null;
        mainActivityController = null;
        collectionFragmentController = null;
        accountManager.removeListener(this);

        if (headerView != null) {
            removeHeaderView();
            headerView.setOnLongClickListener(null);
            headerView.setOnClickListener(null);
            headerView = null;
        }
    }

    /**
     * isEntirelyRefresh is not set here; the result replaces the list because the cache phase is
     * still on or because onLogout set that flag.
     */
    @Override
    public void onLogin(String yid) {
        isEnd = false;
        isFetching = true;
        fetchDataListFromRemote(streamController, 0);
        refreshEmptyView();
    }

    @Override
    public void onLogout() {
        // The empty view is refreshed even before the view exists; the adapter is only notified if
        // it is still alive.
        isEnd = false;
        isEntirelyRefresh = true;
        list.clear();
        listViewItemHeights.clear();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
            onListUiUpdated(0);
        }

        if (collectionFragmentController != null) {
            collectionFragmentController.showActionBar();
        }

        refreshEmptyView();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, with a threshold of 5, 30 total items (header and footer included), first
        // visible item 20 and 6 visible items, 26 > 25, so the next page is requested.
        boolean isNeedLoadMore = !isUsingCacheDataFromProvider && list.size() > 0 && !isEnd && !isFetching
                && visibleItemCount + firstVisibleItem > totalItemCount - loadMoreThreshold;
        if (isNeedLoadMore && accountManager.isUserLoggedIn() && DeviceUtils.isNetworkConnected(getContext())) {
            // Fetch more.
            int offset = nextOffset == UNDEFINED ? list.size() : nextOffset;
            fetchDataListFromRemote(streamController, offset);
            isFetching = true;
            footerView.showLoader();
        }

        if (collectionFragmentController != null) {
            // The scroll distance is reported on every callback, whether or not a page load
            // started.
            collectionFragmentController.notifyScroll(pageIndex, getScroll(firstVisibleItem));
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    /**
     * This does not set isFetching, so scroll loads are not blocked during this refresh.
     */
    public void refreshDataListFromRemote(StreamController streamController) {
        isEntirelyRefresh = true;
        fetchDataListFromRemote(streamController, 0);
    }

    public void removeHeaderView() {
        if (headerView != null && listView.getHeaderViewsCount() > 0) {
            listView.removeHeaderView(headerView);
        }
    }

    /**
     * Reads the cached rows on the thread pool and applies them on the main thread.
     */
    public class LoadCacheTask extends AsyncTask<Void, Void, List> {
        @Override
        public List doInBackground(Void... voids) {
            return getCacheListFromProvider(streamProvider);
        }

        @Override
        public void onPostExecute(List cachedList) {
            // Applied only if the cache phase is still on, no rows are present, the fragment is
            // attached with a live adapter, and the cache returned rows.
            if (isUsingCacheDataFromProvider && list.isEmpty() && isAdded() && adapter != null && cachedList != null && !cachedList.isEmpty()) {
                list.addAll(cachedList);
                adapter.notifyDataSetChanged();
                footerView.hide();
                onListUiUpdated(list.size());
            }
        }
    }

}
