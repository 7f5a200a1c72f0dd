/*
 * Shows a list of recommended providers or tags to follow, filled either from entries passed in
 * the arguments or, when none are passed, by asking the stream controller for them and waiting for
 * a local broadcast with the result. newInstance packs the list type, title, optional list and a
 * notify flag into a Bundle that onCreateView unpacks. The normalised list type then picks the
 * adapter, the broadcast actions listened for and the fetch call. Tapping a row opens a
 * ProviderContentListFragment for that provider or tag. When the view is destroyed it unregisters
 * any receiver it registered and, if asked to, broadcasts a finished event carrying the list type,
 * which TagListFragment uses to refetch its tags.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.activity.MainControlActivity;
import com.yahoo.mobile.client.android.newsabu.adapter.CollectionListAdapter;
import com.yahoo.mobile.client.android.newsabu.adapter.FollowProviderAdapter;
import com.yahoo.mobile.client.android.newsabu.adapter.FollowTopicAdapter;
import com.yahoo.mobile.client.android.newsabu.fragment.ProviderContentListFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.MainActivityController;
import com.yahoo.mobile.client.android.newsabu.io.controller.StreamController;
import com.yahoo.mobile.client.android.newsabu.io.factory.StreamControllerFactory;
import com.yahoo.mobile.client.android.newsabu.model.content.ChannelFollow;
import com.yahoo.mobile.client.android.newsabu.model.content.FollowFeed;
import com.yahoo.mobile.common.util.FujiUiUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class RecommendedListFragment extends Fragment implements AdapterView.OnItemClickListener {

    public static final String TAG = RecommendedListFragment.class.getSimpleName();

    /**
     * Only TYPE_PROVIDER_LIST and TYPE_TAG_LIST get an adapter, a receiver and a fetch;
     * getListType turns any other value into TYPE_NONE, which leaves an empty list with no click
     * handling.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_PROVIDER_LIST = 1;
    public static final int TYPE_TAG_LIST = 2;

    /**
     * Bundle keys written by newInstance and read back in onCreateView; KEY_DATA is absent when no
     * list was supplied.
     */
    public static final String KEY_LIST_TYPE = "type";
    public static final String KEY_TITLE = "title";
    public static final String KEY_DATA = "data";
    public static final String KEY_NOTIFY_ON_FINISHED = "notify";

    private LinearLayout llActionBar;
    private ImageView ivActionBarBack;
    private TextView tvActionBarTitle;
    private ListView mListView;

    private int mListType;
    private boolean mNotifyOnFinished;
    /**
     * Handed to the adapter in initAdapter and later refilled in place with clear and addAll
     * rather than reassigned, so the object given to the adapter stays the one being updated.
     */
    private List<ChannelFollow> mDataList = new ArrayList<>();

    private CollectionListAdapter mAdapter;

    /**
     * Set when no usable list was passed in; onDestroyView reads it again so that unregistering
     * happens only when registration was attempted.
     */
    private boolean mShouldFetchRemote;

    @Retention(RetentionPolicy.SOURCE)
    public @interface RecommendedType {}

    public RecommendedListFragment() {}

    /**
     * A null title is stored as an empty string. A null data list leaves KEY_DATA unset, and
     * onCreateView then fetches from the network; an empty list has the same effect.
     */
    public static RecommendedListFragment newInstance(@RecommendedType int type,
                                                      @NonNull String title,
                                                      @Nullable ArrayList<ChannelFollow> data,
                                                      boolean notify) {

        Bundle argument = new Bundle();
        argument.putInt(KEY_LIST_TYPE, type);
        argument.putString(KEY_TITLE, title != null ? title : "");
        if (data != null) {
            argument.putParcelableArrayList(KEY_DATA, data);
        }
        argument.putBoolean(KEY_NOTIFY_ON_FINISHED, notify);
        RecommendedListFragment fragment = new RecommendedListFragment();
        fragment.setArguments(argument);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // get arguments
        Bundle bundle = getArguments();
        // The stored type is normalised here, so every later switch sees only the three constants;
        // for example a stored 5 becomes TYPE_NONE.
        mListType = getListType(bundle.getInt(KEY_LIST_TYPE));
        String title = bundle.getString(KEY_TITLE);
        ArrayList<ChannelFollow> topics = bundle.getParcelableArrayList(KEY_DATA);
        mNotifyOnFinished = bundle.getBoolean(KEY_NOTIFY_ON_FINISHED);

        // config data list if it's passed from the caller
        if (topics != null && !topics.isEmpty()) {
            // Cleared before adding because onCreateView can run again on the same instance when
            // its view is recreated, and the entries would otherwise be duplicated.
            mDataList.clear();
            mDataList.addAll(topics);
        } else {
            // Once set this flag is never reset, so a recreated view registers and fetches again.
            mShouldFetchRemote = true;
        }

        // view inflation
        View rootView = inflater.inflate(R.layout.fragment_recommend_list, container, false);

        // action bar
        llActionBar = (LinearLayout) rootView.findViewById(R.id.llActionBar);
        ivActionBarBack = (ImageView) rootView.findViewById(R.id.action_bar_back);
        tvActionBarTitle = (TextView) rootView.findViewById(R.id.action_bar_title);

        // list view
        mListView = (ListView) rootView.findViewById(R.id.listView);

        // fill in view content
        int startColor = FujiUiUtils.getCategoryDefaultStartColor(getContext());
        int endColor = FujiUiUtils.getCategoryDefaultEndColor(getContext());
        // Paints the action bar with the default category gradient between the two colours read
        // above.
        FujiUiUtils.setHeaderColor(startColor, endColor, llActionBar);
        if (title != null) {
            tvActionBarTitle.setText(title);
        }
        // initAdapter returns null for TYPE_NONE, in which case the list gets neither an adapter
        // nor a click listener.
        mAdapter = initAdapter();
        if (mAdapter != null) {
            mAdapter.showFollowButton();
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(this);
        }

        // action listeners
        ivActionBarBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Inside MainControlActivity the back arrow goes through the activity's own back
                // handling; in any other host the fragment removes itself with a plain
                // transaction.
                FragmentActivity activity = getActivity();
                if (activity instanceof MainControlActivity) {
                    ((MainControlActivity)activity).onBackPressed();
                } else {
                    // pop itself
                    getFragmentManager().beginTransaction().remove(RecommendedListFragment.this).commit();
                }
            }
        });

        // register receiver and fetch data
        if (mShouldFetchRemote) {
            // The receiver is registered before the request is issued, so a result broadcast
            // cannot arrive while nothing is listening.
            registerReceiver();
            fetchListFromRemote();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Listeners are detached together with the view so they no longer point at this fragment.
        ivActionBarBack.setOnClickListener(null);
        mListView.setOnItemClickListener(null);
        if (mShouldFetchRemote) {
            unregisterReceiver();
        }

        // The broadcast carries the list type; TagListFragment's refreshDataReceiver refetches
        // only when it equals TYPE_TAG_LIST.
        if (mNotifyOnFinished) {
            Intent intent = new Intent("com.yahoo.mobile.client.android.newstw.action.ACTION_RECOMMEND_FOLLOW_FINISHED");
            intent.putExtra("type", mListType);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String uuid;
        String displayName;
        // position indexes mDataList directly, as this fragment adds no header rows to its list
        // view.
        ChannelFollow follow = mDataList.get(position);
        uuid = follow.getUuid();
        displayName = follow.getDisplayName();

        if (uuid != null && displayName != null) {
            // A provider list opens the provider source; every other type, TYPE_TAG_LIST included,
            // opens the tag source.
            ProviderContentListFragment fragment = ProviderContentListFragment.getInstance(
                    mListType == TYPE_PROVIDER_LIST ? ProviderContentListFragment.DATA_SOURCE_PROVIDER : ProviderContentListFragment.DATA_SOURCE_TAG,
                    uuid, displayName);
            if (fragment != null) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // commit throws IllegalStateException once the activity state is saved; it is
                // caught and printed, so the tap then has no effect.
                try {
                    // Animation
                    transaction.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.scale_full_to_small)
                            .add(((MainActivityController) getActivity()).getContainerID(), fragment,
                                    "ProviderContentListFragment")
                            .addToBackStack("ProviderContentListFragment")
                            .commit();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the value only when it is one of the two list types, otherwise TYPE_NONE; for
     * example 2 stays 2 and 0 stays 0.
     */
    private int getListType(Integer type) {
        if (type != null && (type == TYPE_PROVIDER_LIST || type == TYPE_TAG_LIST)) {
            return type;
        }
        return TYPE_NONE;
    }

    /**
     * Both adapters receive the shared mDataList and a fresh blank View; TYPE_NONE matches no case
     * and the method returns null.
     */
    private CollectionListAdapter initAdapter() {
        CollectionListAdapter adapter = null;
        switch (mListType) {
            case TYPE_PROVIDER_LIST:
                adapter = new FollowProviderAdapter(getContext(), mDataList, new View(getContext()));
                break;
            case TYPE_TAG_LIST:
                adapter = new FollowTopicAdapter(getContext(), mDataList, new View(getContext()));
                break;
        }
        return adapter;
    }

    // register receiver for network requests
    private void registerReceiver() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getContext());
        IntentFilter filter = new IntentFilter();
        // Each list type listens only to its own success and failure actions; TYPE_NONE returns
        // before registering anything.
        switch (mListType) {
            case TYPE_PROVIDER_LIST:
                filter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_FOLLOW_PROVIDER_SUCCESS");
                filter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_FOLLOW_PROVIDER_FAILURE");
                break;
            case TYPE_TAG_LIST:
                filter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_FOLLOW_TAG_SUCCESS");
                filter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_FOLLOW_TAG_FAILURE");
                break;
            default:
                // Do nothing
                return;
        }
        broadcastManager.registerReceiver(mNetworkReceiver, filter);
    }

    private void unregisterReceiver() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getContext());
        // Mirrors registerReceiver: only the two list types registered, so only they unregister.
        switch (mListType) {
            case TYPE_PROVIDER_LIST:
            case TYPE_TAG_LIST:
                broadcastManager.unregisterReceiver(mNetworkReceiver);
                break;
        }
    }

    private void fetchListFromRemote() {
        StreamController streamController = StreamControllerFactory.getStreamController();
        switch (mListType) {
            case TYPE_PROVIDER_LIST:
                // Offset 0 requests the list from its start for the chosen type.
                streamController.fetchFollowProvider(0);
                break;
            case TYPE_TAG_LIST:
                streamController.fetchFollowTag(0);
                break;
        }
    }

    /**
     * Ignores broadcasts once the fragment is detached, then handles only the success or failure
     * action that belongs to the current list type.
     */
    private BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }

            String action = intent.getAction();
            switch (mListType) {
                case TYPE_PROVIDER_LIST:
                    if ("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_FOLLOW_PROVIDER_SUCCESS".equals(action)) {
                        updateDataList(intent);
                    } else if ("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_FOLLOW_PROVIDER_FAILURE".equals(action)) {
                        showNetworkError();
                    }
                    break;
                case TYPE_TAG_LIST:
                    if ("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_FOLLOW_TAG_SUCCESS".equals(action)) {
                        updateDataList(intent);
                    } else if ("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_FOLLOW_TAG_FAILURE".equals(action)) {
                        showNetworkError();
                    }
                    break;
            }
        }
    };

    private void showNetworkError() {
        FragmentActivity activity = getActivity();
        // The error snack bar is shown only when the host activity implements
        // MainActivityController; otherwise the failure passes silently.
        if (activity instanceof MainActivityController) {
            ((MainActivityController) activity).showSnackBar(2, R.drawable.ic_alert, getContext().getString(R.string.bookmark_fetch_error));
        }
    }

    /**
     * Reads the FollowFeed under "key_data" and shows its recommended follows; a null feed or list
     * leaves the current rows untouched.
     */
    private void updateDataList(Intent intent) {
        FollowFeed feed = intent.getParcelableExtra("key_data");
        List<ChannelFollow> dataList = feed != null ? feed.getRecommendedFollows() : null;
        if (dataList != null) {
            mDataList.clear();
            mDataList.addAll(dataList);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
