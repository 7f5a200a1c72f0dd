/*
 * Shows a paged, category-filterable list of questionnaires with pull-to-refresh and
 * scroll-triggered loading of more items. Requests go through a StreamController and their results
 * come back as local broadcasts, which two receivers pick up. Each receiver acts only on a reply
 * whose request id matches the id the fragment last issued for that request type. The category
 * list and questionnaire list are the backing storage of their adapters and are saved across
 * recreation, so a restored fragment skips the initial fetch. Opening an item goes through a
 * Callback that the parent fragment implements.
 */
package com.yahoo.mobile.client.android.newsabu.fragment.smartcontent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.adapter.QuestionnaireListAdapter;
import com.yahoo.mobile.client.android.newsabu.io.controller.StreamController;
import com.yahoo.mobile.client.android.newsabu.io.factory.StreamControllerFactory;
import com.yahoo.mobile.client.android.newsabu.io.processor.SmartContentProcessor;
import com.yahoo.mobile.client.android.newsabu.model.smartcontent.QuestionnaireList;
import com.yahoo.mobile.client.android.newsabu.view.FooterView;
import com.yahoo.mobile.common.util.NewsLog;
import com.yahoo.mobile.common.views.fuji.FujiSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Iterator;

public class QuestionnaireListFragment extends Fragment {
    private static final String KEY_CATEGORY = "CATEGORY";
    private static final String KEY_CATEGORY_LIST = "CATEGORY_LIST";
    private static final String KEY_IS_LIST_END = "IS_LIST_END";
    private static final String KEY_LIST_TYPE = "LIST_TYPE";
    private static final String KEY_QUESTIONNAIRE_LIST = "QUESTIONNAIRE_LIST";
    /**
     * Sentinel meaning no request of that kind is in flight; the broadcast receivers also use it
     * as the default when an intent has no request id.
     */
    private static final int REQ_NONE = 0;
    private static final String TAG = "QListFragment";
    /**
     * With 8 rows visible, more items are requested once the last row is within 5 rows of the end
     * of the list.
     */
    private static final int THRESHOLD_OF_REQUEST_APPEND_LIST = 5;
    /**
     * Both lists are handed to their adapters by reference, so every change must be followed by
     * notifyDataSetChanged on the matching adapter.
     */
    private final ArrayList<String> categoryList = new ArrayList<>();
    private final ArrayList<QuestionnaireList.Item> questionnaireList = new ArrayList<>();
    /**
     * Localized label for the unfiltered view. It is always sent to the controller as a null
     * category and matched against a null category in replies.
     */
    private String categoryAll;
    private boolean isListEnd = false;

    private Callback callback;
    /**
     * Set to null in onDestroyView and fetched again in onCreateView, so it is only usable while a
     * view exists.
     */
    private StreamController streamController = StreamControllerFactory.getStreamController();
    private FooterView footerView;
    private ListView listView;
    private FujiSwipeRefreshLayout refresher;

    private ArrayAdapter<String> categoryAdapter;
    private QuestionnaireListAdapter questionnaireListAdapter;

    /**
     * Id of the pending request, or REQ_NONE. A new request overwrites it, so replies to older
     * requests no longer match and are dropped.
     */
    private int reqIdCategoryList;
    private int reqIdQuestionnaireList;

    /**
     * Null only until initData runs; after that it holds either categoryAll or one entry of
     * categoryList.
     */
    @Nullable
    private String category;
    @Nullable
    private int[] listType;

    /**
     * The cast keeps only the low 32 bits of the millisecond clock, so an id can be negative. The
     * receivers use ids only for equality checks.
     */
    private static int genReqId() {
        return (int) System.currentTimeMillis();
    }

    /**
     * The type array travels in the arguments bundle, which onCreateView passes to initData when
     * there is no saved state.
     */
    public static QuestionnaireListFragment getInstance(int[] qType) {
        QuestionnaireListFragment frag = new QuestionnaireListFragment();
        Bundle bundle = new Bundle();
        bundle.putIntArray(KEY_LIST_TYPE, qType);
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * The spinner shows categoryList directly, so the entries appear once the category request
     * succeeds and notifies categoryAdapter.
     */
    private void initCategorySpinner(Context context, View rootView) {
        Spinner spinnerCategory = (Spinner) rootView.findViewById(R.id.spCategorySpinner);
        categoryAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, categoryList);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCategory.setAdapter(categoryAdapter);
        spinnerCategory.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(
                            AdapterView<?> adapterView, View view, int itemPosition, long id) {
                        // Before the category reply arrives, the list is empty and there is
                        // nothing to select.
                        if (categoryList.isEmpty()) {
                            return;
                        }

                        // Picking the category that is already active does nothing. This covers
                        // the common case where position 0, the all-categories label, is selected
                        // while category is still categoryAll.
                        if (!categoryList.get(itemPosition).equals(category)) {
                            category = categoryList.get(itemPosition);
                            // Old items are cleared at once so they are not shown under the new
                            // category while its first page loads.
                            questionnaireList.clear();
                            questionnaireListAdapter.notifyDataSetChanged();
                            refresher.setRefreshing(true);
                            footerView.setVisibility(View.GONE);
                            requestWholeQuestionnaireList();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                }
        );
    }

    /**
     * The bundle is either saved state or the creation arguments. Arguments carry only the type
     * array, so the other keys fall back to their defaults here.
     */
    private void initData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            listType = savedInstanceState.getIntArray(KEY_LIST_TYPE);
            // categoryAll is already set because onCreate runs before onCreateView calls this.
            category = savedInstanceState.getString(KEY_CATEGORY, categoryAll);
            ArrayList<String> arrayList = savedInstanceState.getStringArrayList(KEY_CATEGORY_LIST);
            if (arrayList != null) {
                categoryList.addAll(arrayList);
            }
            ArrayList<QuestionnaireList.Item> itemList =
                    savedInstanceState.getParcelableArrayList(KEY_QUESTIONNAIRE_LIST);
            if (itemList != null) {
                questionnaireList.addAll(itemList);
            }
            isListEnd = savedInstanceState.getBoolean(KEY_IS_LIST_END, false);
        }

        // An empty array stands for "no type filter" and keeps later requests from receiving null.
        if (listType == null) {
            listType = new int[0];
        }

        if (this.category == null) {
            this.category = categoryAll;
        }
    }

    /**
     * A restored end-of-list state shows the end message right away instead of a hidden footer.
     */
    private void initFooterView(Context context) {
        footerView = new FooterView(context);
        // The second message line is hidden and the message container is made unclickable, so the
        // footer serves only as a loader and an end marker.
        footerView.findViewById(R.id.tv_message2).setVisibility(View.GONE);
        footerView.findViewById(R.id.containerMessage).setOnClickListener(null);
        if (!isListEnd) {
            footerView.setVisibility(View.GONE);
        } else {
            footerView.showMessage();
            footerView.setVisibility(View.VISIBLE);
        }
    }

    private void initRefreshListView(Context context, View rootView) {
        refresher = (FujiSwipeRefreshLayout) rootView.findViewById(R.id.swlRefresher);
        listView = (ListView) rootView.findViewById(R.id.lvList);
        listView.addFooterView(footerView);
        questionnaireListAdapter = new QuestionnaireListAdapter(context, questionnaireList);
        listView.setAdapter(questionnaireListAdapter);
        refresher.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A refresh reloads the list from offset 0 and fetches the category list
                        // only if it is still empty.
                        requestWholeQuestionnaireList();
                        requestCategoryListIfNeeded();
                        footerView.setVisibility(View.GONE);
                    }
                }
        );

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(
                    AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // A visible footer means either loading or end of list, so it blocks repeated
                // append requests while the footer is shown.
                if (!isListEnd
                        && footerView.getVisibility() != View.VISIBLE
                        && requestAppendListIfNeeded(firstVisibleItem, visibleItemCount, totalItemCount)) {
                    footerView.showLoader();
                    footerView.setVisibility(View.VISIBLE);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no parent Callback, clicks are ignored.
                if (callback == null || questionnaireList.isEmpty()) {
                    return;
                }

                QuestionnaireList.Item item = questionnaireListAdapter.getItem(position);

                // check if it is ended
                final long currentTimeSecond = System.currentTimeMillis() / 1000L;
                // getEndedAt is compared against the clock in seconds; questionnaires that have
                // already ended do not respond to clicks.
                if (item.getEndedAt() < currentTimeSecond) {
                    return;
                }

                // An item that needs no login opens directly. For a login item, enforceLogin() is
                // called, and the item opens only when it returns false.
                if (!item.isLogin() || !callback.enforceLogin()) {
                    callback.onRequestOpenQuestionnaire(item.getId());
                }
            }
        });
    }

    /**
     * Handles successful replies. Checking the id drops replies to requests that were superseded
     * or that belong to another instance.
     */
    private BroadcastReceiver successReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Replies can arrive after the fragment has been detached; views and adapters must not
            // be touched then.
            if (!isAdded()) {
                return;
            }
            final int type = intent.getIntExtra("key_request_type", -1);
            switch (type) {
                case SmartContentProcessor.REQ_CATEGORY_LIST:
                    // category list
                    if (intent.getIntExtra("key_request_id", REQ_NONE) == reqIdCategoryList) {
                        reqIdCategoryList = REQ_NONE;
                        NewsLog.d(TAG, "onReceive: CATEGORY_LIST success");

                        categoryList.clear();
                        // The all-categories label always sits at position 0, ahead of the server
                        // categories.
                        categoryList.add(categoryAll);
                        final ArrayList<String> arrayList = intent.getStringArrayListExtra("key_data");
                        if (arrayList != null) {
                            categoryList.addAll(arrayList);
                        }
                        categoryAdapter.notifyDataSetChanged();
                    }
                    break;
                case SmartContentProcessor.REQ_QUESTIONNAIRE_LIST:
                    // questionnaire list
                    if (intent.getIntExtra("key_request_id", REQ_NONE) == reqIdQuestionnaireList) {
                        reqIdQuestionnaireList = REQ_NONE;
                        NewsLog.d(TAG, "onReceive: Q_LIST success");

                        QuestionnaireList questionnaireLists = intent.getParcelableExtra("key_data");
                        // A reply is used only if it belongs to the currently selected category. A
                        // reply for all categories carries a null category, because requests send
                        // null for categoryAll.
                        final String srcCategory = questionnaireLists.getCategory();
                        if ((category.equals(categoryAll) && srcCategory == null)
                                || category.equals(srcCategory)) {
                            final int offset = questionnaireLists.getOffset();
                            final int total = questionnaireLists.getTotal();

                            // Offset 0 replaces the list and any other offset appends. For
                            // example, with total 23, a first page of 20 leaves isListEnd false,
                            // and the next page of 3 makes it true.
                            if (offset == 0) {
                                questionnaireList.clear();
                            }
                            questionnaireList.addAll(questionnaireLists.getList());
                            isListEnd = questionnaireList.size() >= total;

                            questionnaireListAdapter.notifyDataSetChanged();
                            if (refresher.isRefreshing()) {
                                refresher.setRefreshing(false);
                            }
                            if (isListEnd) {
                                footerView.showMessage();
                                if (footerView.getVisibility() != View.VISIBLE) {
                                    footerView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                footerView.setVisibility(View.GONE);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Handles failed replies. Clearing the pending id lets a later scroll or refresh try again.
     */
    private BroadcastReceiver failedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }

            final int type = intent.getIntExtra("key_request_type", -1);
            switch (type) {
                case SmartContentProcessor.REQ_CATEGORY_LIST:
                    // category list
                    if (intent.getIntExtra("key_request_id", REQ_NONE) == reqIdCategoryList) {
                        reqIdCategoryList = REQ_NONE;
                        NewsLog.d(TAG, "onReceive: CATEGORY_LIST failed");
                    }
                    break;
                case SmartContentProcessor.REQ_QUESTIONNAIRE_LIST:
                    // questionnaire list
                    if (intent.getIntExtra("key_request_id", REQ_NONE) == reqIdQuestionnaireList) {
                        reqIdQuestionnaireList = REQ_NONE;
                        NewsLog.d(TAG, "onReceive: Q_LIST failed");

                        if (refresher.isRefreshing()) {
                            refresher.setRefreshing(false);
                        }
                        // The end message stays visible; otherwise the loader footer is hidden so
                        // onScroll can trigger another attempt.
                        if (!isListEnd) {
                            footerView.setVisibility(View.GONE);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered in onCreateView and unregistered in onDestroyView, so the receivers live only as
     * long as the view they update.
     */
    private void registerReceiver() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getContext());
        lbm.registerReceiver(
                successReceiver,
                new IntentFilter("com.yahoo.mobile.client.android.newstw.action.ACTION_REQUEST_SMART_CONTENT_SUCCESS")
        );
        lbm.registerReceiver(
                failedReceiver,
                new IntentFilter("com.yahoo.mobile.client.android.newstw.action.ACTION_REQUEST_SMART_CONTENT_FAILURE")
        );
    }

    private void unregisterReceiver() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getContext());
        lbm.unregisterReceiver(successReceiver);
        lbm.unregisterReceiver(failedReceiver);
    }

    /**
     * totalItemCount from the ListView includes the footer row, so totalItemCount - 1 is the
     * number of loaded items and serves as the next offset. Example: 20 items plus the footer give
     * 21; with first visible 10 and 8 visible, 21 - 10 = 11 <= 13, so a request is made for offset
     * 20.
     */
    private boolean requestAppendListIfNeeded(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // request append qList
        if (!isListEnd && reqIdQuestionnaireList == REQ_NONE &&
                totalItemCount - firstVisibleItem <= visibleItemCount + THRESHOLD_OF_REQUEST_APPEND_LIST) {
            reqIdQuestionnaireList = genReqId();
            streamController.fetchQuestionnaireList(
                    reqIdQuestionnaireList,
                    listType,
                    category.equals(categoryAll) ? null : category,
                    totalItemCount - 1, true);
            return true;
        }
        return false;
    }

    private boolean requestCategoryListIfNeeded() {
        // request categoryList
        if (categoryList.isEmpty() && reqIdCategoryList == REQ_NONE) {
            reqIdCategoryList = genReqId();
            streamController.fetchQuestionnaireCategoryList(reqIdCategoryList);
            return true;
        }
        return false;
    }

    /**
     * No in-flight check is made: the new id replaces any pending one, so a reply from the older
     * request is ignored.
     */
    private void requestWholeQuestionnaireList() {
        // request qList
        reqIdQuestionnaireList = genReqId();
        streamController.fetchQuestionnaireList(
                reqIdQuestionnaireList,
                listType,
                category.equals(categoryAll) ? null : category,
                0, true);
    }

    // region Lifecycle
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The callback is set only when the parent fragment implements Callback; it stays null for
        // any other host.
        Fragment parent = getParentFragment();
        if (parent instanceof Callback) {
            callback = (Callback) parent;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here because initData and the request methods compare against it later in
        // onCreateView.
        categoryAll = getString(R.string.all_category);
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved state is preferred; the arguments bundle is used only on first creation.
        initData(savedInstanceState == null ? getArguments() : savedInstanceState);

        // released in onDestroyView, so a recreated view needs it again
        if (streamController == null) {
            streamController = StreamControllerFactory.getStreamController();
        }

        View rootView = inflater.inflate(
                R.layout.fragment_questionnaire_list, container, false);
        Context context = getContext();

        initCategorySpinner(context, rootView);
        initFooterView(context);
        initRefreshListView(context, rootView);
        // Receivers are registered before the first requests are sent, so early replies are not
        // missed.
        registerReceiver();

        // request data
        requestCategoryListIfNeeded();
        // A list restored from saved state is shown as it is, without a new fetch or a refresh
        // spinner.
        if (questionnaireList.isEmpty()) {
            requestWholeQuestionnaireList();
            refresher.setRefreshing(true);
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putIntArray(KEY_LIST_TYPE, listType);
        // An empty category list is not saved, so a restored fragment fetches the categories
        // again.
        if (category != null) {
            outState.putString(KEY_CATEGORY, category);
        }
        if (!categoryList.isEmpty()) {
            outState.putStringArrayList(KEY_CATEGORY_LIST, categoryList);
        }
        if (questionnaireList != null) {
            outState.putParcelableArrayList(KEY_QUESTIONNAIRE_LIST, questionnaireList);
        }
        outState.putBoolean(KEY_IS_LIST_END, isListEnd);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering first stops replies from reaching adapters that are about to be released.
        // The emptied lists make the next onCreateView fetch both lists again.
        unregisterReceiver();
        questionnaireListAdapter.clear();
        questionnaireListAdapter = null;
        questionnaireList.clear();
        categoryAdapter.clear();
        categoryAdapter = null;
        categoryList.clear();
        streamController = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    /**
     * Updates the participant count of the first item whose id matches. A newCount of -1 means
     * verifidationCount is a delta: a count of 12 with a delta of 1 becomes 13.
     */
    public void updateParticipantCount(String id, int newCount, int verifidationCount) {
        // Does nothing when the view is gone (adapter null), when no items are loaded, or when no
        // id is given.
        if (questionnaireList.isEmpty() || questionnaireListAdapter == null || id == null) {
            return;
        }

        for (Iterator<QuestionnaireList.Item> iterator = questionnaireList.iterator();
             iterator.hasNext(); ) {
            QuestionnaireList.Item item = iterator.next();
            if (item.getId().equals(id)) {
                if (newCount == -1) {
                    // no absolute count given: add the delta to the current count
                    newCount = item.getParticipantCount() + verifidationCount;
                }
                item.setParticipantCount(newCount);
                questionnaireListAdapter.notifyDataSetChanged();

                break;
            }
        }
    }

    // endregion

    public interface Callback {
        /**
         * Receives the id of a questionnaire that has not ended and may be opened.
         */
        void onRequestOpenQuestionnaire(String qId);

        /**
         * Asked only for items that require login; a true result keeps the questionnaire from
         * opening here.
         */
        boolean enforceLogin();
    }
}
