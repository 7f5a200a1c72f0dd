/*
 * Shows the user's bookmarked contents by filling the generic collection list of its base class
 * with bookmark-specific fetching, caching, adapter and click handling. A load at offset 0 first
 * asks the stream controller to sync bookmarks; syncResultReceiver then requests
 * fetchBookmarks(0), and the fetch receivers pass the page, or a failure, back to the base class.
 * Later offsets skip the sync and fetch directly. All results arrive as local broadcasts, so
 * registerReceiver must run before requests are made and be paired with unregisterReceiver. An
 * empty-state view, built together with the adapter, switches its texts between logged-in and
 * logged-out states.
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

import com.flurry.android.internal.AdParams;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.adapter.BookmarkAdapter;
import com.yahoo.mobile.client.android.newsabu.adapter.CollectionListAdapter;
import com.yahoo.mobile.client.android.newsabu.fragment.ContentControlFragment;
import com.yahoo.mobile.client.android.newsabu.io.controller.StreamController;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.model.content.NewsFeed;
import com.yahoo.mobile.client.android.newsabu.provider.StreamProviderHelper;
import com.yahoo.mobile.common.util.DeepLinkUtils;
import com.yahoo.mobile.common.util.Yi13nUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * This fragment presents user's bookmark list.
 */
public class BookmarkListFragment extends CollectionListFragment<Content> implements View.OnClickListener {

    /**
     * Set only by initEmptyView; refreshEmptyView checks it for null so the label updates are
     * skipped until the adapter has been created.
     */
    private View emptyView;

    /**
     * The three labels are assigned in initEmptyView and dereferenced by updateEmptyView, which
     * therefore must not run before that.
     */
    private TextView tvPrimary;

    private TextView tvSecondary;

    private TextView tvAction;

    /**
     * Handles a successful fetch broadcast by reading the page and its paging extras, then
     * reporting either success or failure to the base class.
     */
    private BroadcastReceiver fetchSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while the fragment is not attached are dropped, since the
            // handler needs the activity controller and UI.
            if (!isAdded()) {
                return;
            }

            NewsFeed newsFeed = intent.getParcelableExtra("key_data");
            int offset = intent.getIntExtra("key_offset", 0);

            //if nextOffset is not found, the default value is offset + count (which should be the listItem count).
            int nextOffset = intent.getIntExtra("key_next_offset",
                intent.getIntExtra("key_count", 0) + offset);
            // A missing end flag defaults to false, so a missing flag is treated as "more pages
            // may follow".
            boolean isEnd = intent.getBooleanExtra("key_is_end", false);

            List<Content> contents = null;
            if (newsFeed != null) {
                contents = newsFeed.getContents();
            }

            // A null feed or a null content list counts as a failure with an error snackbar; an
            // empty list is still a success.
            if (contents != null) {
                notifyFetchingSuccess(contents, null, offset, nextOffset, isEnd);
            } else {
                getMainActivityController().showSnackBar(2,
                    R.drawable.ic_alert, context.getString(R.string.bookmark_fetch_error));
                notifyFetchingFailure();
            }
        }
    };

    /**
     * Fetch failures always show the same error snackbar as a malformed success, then notify the
     * base class.
     */
    private BroadcastReceiver fetchFailedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }
            getMainActivityController().showSnackBar(2,
                R.drawable.ic_alert, context.getString(R.string.bookmark_fetch_error));
            notifyFetchingFailure();
        }
    };

    /**
     * Receives both the sync success and sync failure actions through one filter and tells them
     * apart by action string.
     */
    private BroadcastReceiver syncResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }

            if ("com.yahoo.mobile.client.android.newstw.action.ACTION_SYNC_BOOKMARK_SUCCESS".equals(intent.getAction())) {
                // A successful sync is followed by a fetch of the first page, whose result then
                // comes back through fetchSuccessReceiver or fetchFailedReceiver.
                getStreamController().fetchBookmarks(0);
            } else {
                getMainActivityController().showSnackBar(2,
                    R.drawable.ic_alert, context.getString(R.string.bookmark_fetch_error));
                notifyFetchingFailure();
            }
        }
    };

    /**
     * Both remove outcomes are forwarded unchanged to the base class, which reads the result from
     * the intent.
     */
    private BroadcastReceiver removeResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }
            notifyRemoveResult(intent);
        }
    };

    /**
     * Builds the empty-state view and stores its labels in fields; the action label's clicks go to
     * this fragment's onClick.
     */
    private View initEmptyView(Context context) {
        emptyView = LayoutInflater.from(context).inflate(R.layout.view_empty_collection, null);
        ImageView icon = (ImageView) emptyView.findViewById(R.id.icon);
        icon.setImageResource(R.drawable.img_empty_save);
        tvPrimary = (TextView) emptyView.findViewById(R.id.primaryMsg);
        tvSecondary = (TextView) emptyView.findViewById(R.id.secondaryMsg);
        tvAction = (TextView) emptyView.findViewById(R.id.tv_action);
        tvAction.setOnClickListener(this);
        updateEmptyView();
        return emptyView;
    }

    /**
     * The action label's meaning follows updateEmptyView: logged-in users are sent to
     * bottom-navigation tab 1, others to the login flow.
     */
    private void onTabActionClick(View view) {
        if (view == tvAction) {
            if (getAccountManager().isUserLoggedIn()) {
                getMainActivityController().setTabOfBottomNavigation(1);
            } else {
                launchLogin();
            }
        }
    }

    //===================================================================================================
    //===============================Implement CollectionListFragment=========================================
    //===================================================================================================

    @Override
    public void fetchDataListFromRemote(StreamController streamController, int offset) {
        // Offset 0 is a fresh load, which syncs first instead of fetching; the fetch for offset 0
        // is triggered later by syncResultReceiver.
        if (offset == 0) {
            streamController.syncBookmarks();
        } else {
            streamController.fetchBookmarks(offset);
        }
    }

    @Override
    public List<Content> getCacheListFromProvider(StreamProviderHelper streamProviderHelper) {
        // Supplies the locally stored bookmarks from the provider helper.
        return streamProviderHelper.getBookmarks();
    }


    @NonNull
    @Override
    public CollectionListAdapter initListViewAdapter(List<Content> dataList) {
        Context context = getContext();
        // The empty view is created here, so emptyView and its labels exist only after the base
        // class has asked for an adapter.
        return new BookmarkAdapter(context, dataList, initEmptyView(context));
    }

    @Override
    public void onDestroyListAdapter(BaseAdapter adapter) {
        // Assumes the adapter is the BookmarkAdapter made by initListViewAdapter.
        BookmarkAdapter ba = (BookmarkAdapter) adapter;
        ba.clear();
    }

    @Override
    public void onItemClick(AdapterView<?> list, View view, int position, long id) {
        ArrayList<Content> dataList = getDataListAsArrayList();
        // Click positions outside the current data list are ignored.
        if (position < 0 || position >= dataList.size()) {
            return;
        }

        Content content = dataList.get(position);
        String contentType = content.getType();

        // Each content type opens differently: outlinks use the link, card news and the default
        // case use the uuid, and ads only report the click without logging.
        switch (contentType) {
            case "outlink":
                startMiniBrowser(getContext(), content.getLink());
                Yi13nUtils.logClickMyItem("my_savelist_click", content.getTitle(), content.getLink(), spaceId);
                break;
            case "cardnews":
            	DeepLinkUtils.launchYoucard(getActivity(), content.getUuid());
                Yi13nUtils.logClickMyItem("my_savelist_click", content.getTitle(), content.getUuid(), spaceId);
                break;
            case "ad":
                // The ad click is reported with an impression built from the row position.
                content.getAd().notifyClicked(AdParams.buildStreamImpression(position));
                break;
            default:
                // The whole data list is handed over together with the clicked uuid.
                ContentControlFragment.launchForBookmark(content.getUuid(), dataList, getActivity().getSupportFragmentManager(), getMainActivityController());
                Yi13nUtils.logClickMyItem("my_savelist_click", content.getTitle(), content.getUuid(), spaceId);
                break;
        }
    }

    /**
     * Called by the base class to re-text the empty view, for example after the login state
     * changes.
     */
    @Override
    public void refreshEmptyView() {
        if (emptyView != null) {
            updateEmptyView();
        }
    }

    /**
     * Chooses texts by login state: logged in shows the empty-bookmark messages with a
     * start-saving action, logged out shows login messages with a login button.
     */
    private void updateEmptyView() {
        if (getAccountManager().isUserLoggedIn()) {
            tvPrimary.setText(R.string.bookmark_empty_primary_msg);
            tvSecondary.setText(R.string.bookmark_empty_secondary_msg);
            tvAction.setText(R.string.start_save);
        } else {
            tvPrimary.setText(R.string.bookmark_empty_no_login_primary_msg);
            tvSecondary.setText(R.string.myfollow_empty_no_login_secondary_msg_bookmark);
            tvAction.setText(R.string.my_login_btn_title);
        }
    }

    /**
     * Registers four receivers with the local broadcast manager; the sync and remove receivers
     * each take a success and a failure action.
     */
    @Override
    public void registerReceiver() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getContext());
        broadcastManager.registerReceiver(fetchSuccessReceiver,
            new IntentFilter("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_BOOKMARK_SUCCESS"));
        broadcastManager.registerReceiver(fetchFailedReceiver,
            new IntentFilter("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_BOOKMARK_FAILURE"));

        IntentFilter syncResultFilter = new IntentFilter();
        syncResultFilter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_SYNC_BOOKMARK_SUCCESS");
        syncResultFilter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_SYNC_BOOKMARK_FAILURE");
        broadcastManager.registerReceiver(syncResultReceiver, syncResultFilter);

        IntentFilter removeResultFileter = new IntentFilter();
        removeResultFileter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_BOOKMARK_LIST_SUCCESS");
        removeResultFileter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_BOOKMARK_LIST_FAILURE");
        broadcastManager.registerReceiver(removeResultReceiver, removeResultFileter);
    }

    /**
     * Unregisters the same four receivers that registerReceiver added.
     */
    @Override
    public void unregisterReceiver() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getContext());
        broadcastManager.unregisterReceiver(fetchSuccessReceiver);
        broadcastManager.unregisterReceiver(fetchFailedReceiver);
        broadcastManager.unregisterReceiver(syncResultReceiver);
        broadcastManager.unregisterReceiver(removeResultReceiver);
    }

    /**
     * Collects the uuids of checked rows and asks the stream controller to remove them; the
     * outcome returns through removeResultReceiver.
     */
    @Override
    public void removeSelectedItems() {
        ListView listView = getListView();
        BookmarkAdapter adapter = (BookmarkAdapter) getListViewAdapter();

        // The shared removedUuids list is cleared first so uuids from an earlier removal are not
        // sent again.
        removedUuids.clear();

        int count = listView.getCount();

        // For example, with 5 rows and rows 1 and 3 checked, two uuids are collected.
        for (int i = 0; i < count; i++) {
            if (listView.isItemChecked(i)) {
                Content content = adapter.getItem(i);
                removedUuids.add(content.getUuid());
            }
        }

        // Nothing is sent when no row is checked.
        if (!removedUuids.isEmpty()) {
            getStreamController().removeBookmarks(removedUuids);
        }
    }

    /**
     * Only the empty view's action label is handled; onTabActionClick ignores other views.
     */
    @Override
    public void onClick(View view) {
        onTabActionClick(view);
    }
}
