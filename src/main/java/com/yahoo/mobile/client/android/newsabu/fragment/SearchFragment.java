/*
 * Shows a full-screen search page that suggests keywords while the user types and pages through
 * video or content results. Typed text goes to AssistFilter, which fetches suggestions in the
 * background and fills AssistAdapter. Choosing a suggestion or pressing Enter/Search calls
 * searchItems. That starts a SearchTask whose result comes back through searchTaskPostExecute into
 * SearchResultAdapter. Scrolling near the end calls searchItems again with the current item count
 * as the offset, and the shared fields searchTask and currentKey let the paths drop duplicate
 * requests and cancel stale ones. Each user step is also reported through logEvent, under a space
 * id and screen name chosen by launchBy.
 */
package com.yahoo.mobile.client.android.newsabu.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.mediation.SingleEventParams;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.application.HomerunApplication;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.MainActivityController;
import com.yahoo.mobile.client.android.newsabu.fragment.tv24hours.CommonFragment;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.tv24hours.task.SearchVideoTask;
import com.yahoo.mobile.client.android.newsabu.view.MediumRowView;
import com.yahoo.mobile.common.callbacktask.SearchContentTask;
import com.yahoo.mobile.common.callbacktask.SearchTask;
import com.yahoo.mobile.common.http.JsonHttpClient;
import com.yahoo.mobile.common.util.SpaceID;
import com.yahoo.mobile.common.util.Yi13nUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that owns the search screen. It is meant to be created through launch, because onCreate
 * reads its search type and launch origin from the arguments Bundle.
 */
public class SearchFragment extends CommonFragment {
    /**
     * Search type values. getSearchTask falls back to SEARCH_VIDEO for any value it does not
     * recognise.
     */
    public final static int SEARCH_VIDEO = 1;
    public final static int SEARCH_CONTENT = 2;
    private final static String TAG = "SearchFragment";
    private final static String KEY_SEARCH_TYPE = "key_search_type";
    private final static String KEY_LAUNCH_BY = "key_launch_by";
    /**
     * Launch origin values. They select the analytics space id and names in the log methods, and
     * any other value makes those methods return without logging.
     */
    public final static int LAUNCH_BY_TV = 1;
    public final static int LAUNCH_BY_NEWS = 2;
    public final static int LAUNCH_BY_HOME = 3;

    /**
     * Source-only annotation that lets lint check int fields and parameters against the two search
     * types. It has no effect at runtime.
     */
    @IntDef({SEARCH_VIDEO, SEARCH_CONTENT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SearchType {
    }

    /**
     * The same lint-only check, applied to the three launch origins.
     */
    @IntDef({LAUNCH_BY_TV, LAUNCH_BY_NEWS, LAUNCH_BY_HOME})
    @Retention(RetentionPolicy.SOURCE)
    public @interface LaunchBy {
    }

    /**
     * onCreate overwrites this from the arguments. The initializer only covers the time before
     * that.
     */
    private @SearchType
    int searchType = SEARCH_VIDEO;
    private @LaunchBy
    int launchBy = LAUNCH_BY_TV;


    /**
     * Assigned in onCreateView. The listeners and helpers that use it therefore run only once the
     * view exists.
     */
    private AutoCompleteTextView autoCompleteTextView;
    private ImageView ivClear;
    private RecyclerView rvResults;
    /**
     * The most recently started task. searchItems and the scroll listener read its status so that
     * two searches do not run at once, and the field stays set after the task finishes.
     */
    private SearchTask searchTask;
    /**
     * Query of the latest search that was started. Scroll paging reuses it so that later pages
     * come from the same query.
     */
    private String currentKey;
    private AssistAdapter assistAdapter;
    private SearchResultAdapter searchResultAdapter;
    /**
     * Panel shown when the first page of a search comes back empty. Its progress bar is hidden
     * once, in initErrorView.
     */
    private View errorContainer;

    private View errorMessageContainer;

    /**
     * Hides the keyboard using the focused view's window token. If nothing has focus, the decor
     * view is focused first so there is still a token to pass. Called when a search starts and
     * when the view is torn down.
     */
    private void closeSoftInput() {
        Activity activity = getActivity();
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // check if no view has focus:
        View currentFocusedView = activity.getCurrentFocus();
        if (currentFocusedView != null) {
            inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(),
                    0);
        } else {
            View view = activity.getWindow().getDecorView();
            view.requestFocus();
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @NonNull
    private SearchTask getSearchTask() {
        // Returns a new task on every call, because an AsyncTask instance can be executed only
        // once. Both variants pass their result to searchTaskPostExecute.
        switch (searchType) {
            case SEARCH_CONTENT:
                return new SearchContentTask() {
                    @Override
                    public void onPostExecute(@NonNull final Value value) {
                        searchTaskPostExecute(value);
                    }
                };
            case SEARCH_VIDEO:
            // Any value other than SEARCH_CONTENT, including an unexpected one, falls through to a
            // video search.
            default:
                return new SearchVideoTask() {
                    @Override
                    public void onPostExecute(@NonNull final Value value) {
                        searchTaskPostExecute(value);
                    }
                };
        }
    }

    /**
     * Sets up the error panel for each new view: hidden at first, spinner off, a message matching
     * the search type, and a retry link that resets the field.
     */
    private void initErrorView(View view) {
        errorContainer = view.findViewById(R.id.error_container);
        errorContainer.setVisibility(View.GONE);

        ImageView progressBar = (ImageView) errorContainer.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);

        errorMessageContainer = errorContainer.findViewById(R.id.message_container);
        errorMessageContainer.setVisibility(View.VISIBLE);

        Resources resources = getResources();
        TextView tvMessage = (TextView) errorMessageContainer.findViewById(R.id.tvMessage);
        tvMessage.setTextColor(Color.BLACK);
        // The message depends on searchType, so video and content searches show different
        // empty-result wording.
        tvMessage.setText(searchType == SEARCH_VIDEO ? resources.getString(R.string.error_search_no_video) : resources.getString(R.string.error_search_no_content));
        TextView tvRetry = (TextView) errorMessageContainer.findViewById(R.id.tvRefresh);
        tvRetry.setText(resources.getString(R.string.research));
        tvRetry.setTextColor(resources.getColor(R.color.content_to_comments));
        tvRetry.setBackground(resources.getDrawable(R.drawable.bg_content_comments));
        // Retry clears the query, reopens the keyboard and hides the panel. It does not rerun the
        // previous search; the user must enter a query again.
        tvRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoCompleteTextView.setText(null);
                showSoftInput();
                errorContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Moves focus to the field first, since the input method request is tied to that view. The
     * method is public so other code can reopen the keyboard.
     */
    public void showSoftInput() {
        autoCompleteTextView.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(autoCompleteTextView,
                InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Adds a new search page over containerViewId, on top of what is there, and records it on the
     * back stack. The back button's popBackStack therefore removes only this page. Search type and
     * origin travel in the arguments so they survive re-creation of the fragment.
     */
    public static void launch(@NonNull final FragmentManager fragmentManager,
                              @IdRes final int containerViewId, @SearchType final int searchType, final @LaunchBy int launchBy) {
        final Fragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_SEARCH_TYPE, searchType);
        args.putInt(KEY_LAUNCH_BY, launchBy);
        fragment.setArguments(args);
        // The same scale-and-fade pair is used for enter/exit and for pop enter/pop exit, so
        // closing the page plays the reverse of opening it.
        final FragmentTransaction transaction = fragmentManager.beginTransaction()
                .addToBackStack(null)
                .setCustomAnimations(R.anim.fade_in_scale_small_to_full, R.anim.fade_out_scale_full_to_small,
                        R.anim.fade_in_scale_small_to_full, R.anim.fade_out_scale_full_to_small);
        transaction.add(containerViewId, fragment);
        transaction.commit();
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Missing keys fall back to a video search launched from TV.
        searchType = args.getInt(KEY_SEARCH_TYPE, SEARCH_VIDEO);
        launchBy = args.getInt(KEY_LAUNCH_BY, LAUNCH_BY_TV);
        // The adapters are built here, not in onCreateView, so their data is kept while only the
        // view is recreated.
        assistAdapter = new AssistAdapter(getContext());
        // The add-copy icon on a suggestion puts that word in the field without starting a search,
        // so the user can keep editing it. The tap is logged as a query append at that
        // suggestion's position.
        assistAdapter.setAddCopySelectionListener(new AssistAdapter.AddCopySelectionListener() {
            @Override
            public void onSelected(int position) {
                // Guards against taps that arrive before the field has been created.
                if (autoCompleteTextView != null) {
                    String word = assistAdapter.getItem(position);
                    autoCompleteTextView.setText(word);
                    logQueryAppend(position, word);
                }
            }
        });
        searchResultAdapter = new SearchResultAdapter();
        // Tapping a result opens that item alone: a one-element list is passed with index 0, so
        // the opened screen receives only this content. The tap is then logged with its row
        // position.
        searchResultAdapter.setOnItemClickListener(new SearchResultAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Content content = searchResultAdapter.getItem(position);
                ArrayList<Content> list = new ArrayList<>();
                list.add(content);
                ContentControlFragment.launchForSearch(0, list,
                        getFragmentManager(),
                        (MainActivityController) getActivity());
                logClickListing(position, content);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_video_search, container, false);

        View backButton = view.findViewById(R.id.menu_item_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                getFragmentManager().popBackStack();
            }
        });
        // Asks the host to hide its navigation while this page is shown. onDestroy withdraws the
        // request, which is keyed by this fragment.
        if (getActivity() instanceof MainActivityController) {
            ((MainActivityController) getActivity()).sendNavigationHideRequest(this);
        }
        autoCompleteTextView = (AutoCompleteTextView) view.findViewById(R.id.et_input);
        autoCompleteTextView.setHint(getString(searchType == SEARCH_VIDEO ? R.string.search_video : R.string.search_content));
        // A threshold of 1 makes the filter ask for suggestions from the first typed character.
        autoCompleteTextView.setThreshold(1);
        autoCompleteTextView.setAdapter(assistAdapter);
        // Picking a suggestion closes the dropdown and keyboard, searches that word from offset 0,
        // and logs which position was chosen.
        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                autoCompleteTextView.dismissDropDown();
                closeSoftInput();
                String selectedKey = assistAdapter.getItem(position);
                searchItems(selectedKey, 0);
                logAutoComplete(position, selectedKey);
            }
        });
        autoCompleteTextView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_UP is handled, so one key press starts one search even though both
                // the down and up events arrive here. Returning true consumes the key. The typed
                // text is logged with position -1, which marks a search that did not come from the
                // suggestion list.
                if ((keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_UP) {
                    autoCompleteTextView.dismissDropDown();
                    closeSoftInput();
                    // This local variable hides the field of the same name. The field itself is
                    // updated inside searchItems.
                    String currentKey = autoCompleteTextView.getText().toString();
                    searchItems(currentKey, 0);
                    logAutoComplete(- 1, currentKey);
                    return true;
                }
                return false;
            }
        });
        // Opens the keyboard once the field has a nonzero width, that is, after its first layout.
        // Posting the call moves it past the current layout pass, and removing the listener stops
        // later layout changes from reopening the keyboard.
        autoCompleteTextView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
                final int width = right - left;
                if (width > 0) {
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            showSoftInput();
                        }
                    });
                    v.removeOnLayoutChangeListener(this);
                }
            }
        });
        autoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // The clear icon becomes INVISIBLE rather than GONE when the text is empty, so it
                // keeps its space and the field does not shift.
                ivClear.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(final Editable s) {

            }
        });
        ivClear = (ImageView) view.findViewById(R.id.iv_clear);
        // Clearing the text also hides this icon through the text watcher above, and the keyboard
        // is reopened for a new query.
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                autoCompleteTextView.setText(null);
                showSoftInput();
            }
        });

        rvResults = (RecyclerView) view.findViewById(R.id.rvResults);
        RecyclerView.LayoutManager layoutManager =
                new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvResults.setLayoutManager(layoutManager);
        rvResults.setAdapter(searchResultAdapter);
        // Loads further pages as the user scrolls. When scrolling stops and no search is running,
        // the last attached row is checked. If it is among the last two items, the next page is
        // requested with the item count as the offset. Example: with 10 items and the last row at
        // position 8, 8 >= 10 - 2, so searchItems(currentKey, 10) runs.
        rvResults.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A null searchTask means no search has been made yet, so there is nothing to
                // page.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && searchTask != null && searchTask.getStatus() != AsyncTask.Status.RUNNING) {
                    // The last child is the bottom-most attached row in this vertical layout. It
                    // is null when the list has no rows.
                    View view = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                    if (view != null) {
                        int position = recyclerView.getLayoutManager().getPosition(view);
                        int itemCount = recyclerView.getAdapter().getItemCount();
                        if (position >= itemCount - 2) {
                            searchItems(currentKey, itemCount);
                        }
                    }
                }

            }
        });
        // initErrorView reads searchType, which onCreate has already set from the arguments.
        initErrorView(view);
        // Runs each time the view is created, so every new view reports one landing screen view.
        logLandingScreenView();

        // Makes the wrapper clickable so touches on it don't reach the views below.
        View actionBarWrapper = view.findViewById(R.id.frActionBarWrapper);
        actionBarWrapper.setOnClickListener(null);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the hide request sent in onCreateView, behind the same instanceof check.
        if (getActivity() instanceof MainActivityController) {
            ((MainActivityController) getActivity()).removeNavigationHideRequest(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the keyboard when the view goes away, so it does not stay open over the screen
        // below.
        closeSoftInput();
    }

    /**
     * The Class SearchResultAdapter.
     */
    public static class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Backing list, in display order. getItem indexes it directly, so a position outside
         * 0..getItemCount()-1 throws. Every mutation calls notifyDataSetChanged, which rebinds all
         * rows.
         */
        private List<Content> contents = new ArrayList<>();
        private OnItemClickListener onItemClickListener;

        public void add(Content content) {
            contents.add(content);
            notifyDataSetChanged();
        }

        public void addAll(Collection<Content> source) {
            contents.addAll(source);
            notifyDataSetChanged();
        }

        public void clear() {
            contents.clear();
            notifyDataSetChanged();
        }

        public Content getItem(int position) {
            return contents.get(position);
        }

        @Override
        public int getItemCount() {
            return contents.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every row is the MediumRowView built in onCreateViewHolder, so this cast holds for
            // all holders.
            Content content = contents.get(position);
            ((MediumRowView) holder.itemView).bind(content, 33);

            // The position is stored as a view tag at bind time, and the shared click listener
            // reads it back. Because every list change calls notifyDataSetChanged, rows are
            // rebound and the tag stays current.
            holder.itemView.setTag(R.id.position, position);
            holder.itemView.setOnClickListener(onClickListener);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            int horizontalMargin = context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
            int contentVerticalPadding = context.getResources().getDimensionPixelSize(R.dimen.medium_row_view_inner_padding);
            MediumRowView mediumRowView = new MediumRowView(context);
            mediumRowView.setIsDisplayTime(true);
            mediumRowView.setThumbAspect(1);
            mediumRowView.setContentPadding(0, contentVerticalPadding, 0, contentVerticalPadding);
            mediumRowView.setPadding(horizontalMargin, 0, horizontalMargin, 0);
            return new RecyclerView.ViewHolder(mediumRowView) {
            };
        }

        /**
         * A single listener serves every row. Taps are ignored while no item listener is set.
         */
        private View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // Unboxes the Integer position tag stored in onBindViewHolder.
                    int position = (int) v.getTag(R.id.position);
                    onItemClickListener.onItemClick(position);
                }
            }
        };

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        /**
         * Receives the adapter position of the row that was tapped.
         */
        public interface OnItemClickListener {
            void onItemClick(int position);
        }
    }

    /**
     * The Class AssistAdapter.
     */
    public static class AssistAdapter extends ArrayAdapter<String> {
        private LayoutInflater layoutInflater;
        /**
         * The text the current suggestions were fetched for. getView bolds everything in a
         * suggestion past this length.
         */
        private String constraint;

        public AssistAdapter(@NonNull Context context) {
            // Resource ids of 0 are passed because getView inflates and fills its own layout, so
            // ArrayAdapter's default row creation is not used.
            super(context, 0, 0, new ArrayList<String>());
            layoutInflater = LayoutInflater.from(context);
            constraint = "";
        }

        /**
         * Creates a new AssistFilter, with its own HTTP client, on every call. ArrayAdapter's own
         * prefix filter is replaced, so suggestions come only from the remote lookup.
         */
        @Override
        public Filter getFilter() {
            return new AssistFilter(this);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.view_assist_result_item, parent, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.tvAssist);
            ImageView ivAddCopy = (ImageView) convertView.findViewById(R.id.ivAddCopy);
            // Only lengths are compared, not characters. Example: with constraint "ne" and
            // suggestion "news", characters 2 to 4 ("ws") are bold. A suggestion no longer than
            // the constraint gets no bold at all.
            SpannableString spannableString = new SpannableString(getItem(position));
            if (constraint.length() < spannableString.length()) {
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), constraint.length(), spannableString.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            textView.setText(spannableString);
            // Stores the row position on the icon so the shared copy listener can tell which
            // suggestion was tapped.
            ivAddCopy.setOnClickListener(onCopyClickListener);
            ivAddCopy.setTag(R.id.position, position);
            return convertView;
        }

        /**
         * Turns null into an empty string so getView can read the length without a null check.
         */
        public void resetConstraint(String constraint) {
            if (constraint != null) {
                this.constraint = constraint;
            } else {
                this.constraint = "";
            }
        }

        /**
         * Shared by every row's icon. It reports the tagged position and does nothing when no
         * listener is set.
         */
        public View.OnClickListener onCopyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addCopySelectionListener != null) {
                    addCopySelectionListener.onSelected((int) v.getTag(R.id.position));
                }
            }
        };

        private AddCopySelectionListener addCopySelectionListener;

        public void setAddCopySelectionListener(AddCopySelectionListener addCopySelectionListener) {
            this.addCopySelectionListener = addCopySelectionListener;
        }

        public interface AddCopySelectionListener {
            void onSelected(int position);
        }
    }

    /**
     * The Class AssistFilter. Get keyword from Api and store into adapter
     */
    public static class AssistFilter extends Filter {

        /**
         * The adapter that publishResults fills with new suggestions.
         */
        private final AssistAdapter assistAdapter;
        private JsonHttpClient jsonHttpClient;

        /**
         * The client is built and initialised once, with the app user agent, and every request
         * from this filter instance uses it.
         */
        public AssistFilter(final AssistAdapter assistAdapter) {
            this.assistAdapter = assistAdapter;
            jsonHttpClient = new JsonHttpClient("au.search.yahoo.com", -1, true);
            jsonHttpClient.init(HomerunApplication.getUserAgent(), 5000L);
        }

        /**
         * Runs on the Filter framework's worker thread, so the blocking HTTP call is allowed here.
         * The relative path is a fixed prefix plus a string resource, and the typed text goes in
         * the command parameter.
         */
        @Override
        public FilterResults performFiltering(final CharSequence constraint) {
            Uri.Builder builder = new Uri.Builder();
            builder.path(new StringBuilder("/sugg/gossip/").append(HomerunApplication.getAppContext().getString(R.string.search_api_path)).toString());
            builder.appendQueryParameter("output", "sd1");
            builder.appendQueryParameter("appid", "yahoo.com");
            builder.appendQueryParameter("command", new StringBuilder(constraint).toString());
            try {
                // The response's "r" array holds objects whose "k" string is one suggestion.
                // Entries that are not objects, or that lack "k", are skipped.
                JSONObject result = jsonHttpClient.get(builder.build().toString());
                JSONArray array = result.getJSONArray("r");
                ArrayList<String> values = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    if (object != null) {
                        String word = object.optString("k", null);
                        if (word != null) {
                            values.add(word);
                        }
                    }
                }
                // Returns null both when no words were found and when anything fails, network or
                // JSON errors included, since those are caught below. publishResults then only
                // clears the adapter.
                if (values.size() > 0) {
                    FilterResults results = new FilterResults();
                    results.count = values.size();
                    results.values = values;
                    return results;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void publishResults(final CharSequence constraint, final FilterResults results) {
            assistAdapter.clear();
            if (results != null && results.values != null) {
                assistAdapter.resetConstraint(new StringBuilder(constraint).toString());
                assistAdapter.addAll((Collection<? extends String>) results.values);
            }
        }
    }

    /**
     * Starts a search at offset skip unless one is already running. With no task, or a finished
     * one, it starts and records key. If a task is running and key is a different non-null query,
     * that task is cancelled and the new one starts. If the running task has the same key, or key
     * is null, the request is dropped. Example: submitting "cat" while "dog" runs cancels "dog",
     * but a repeat request for "dog" is ignored.
     */
    private void searchItems(String key, int skip) {
        boolean shouldSearch = true;
        if (searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING) {
            // searching
            // Cancel last task
            if (searchTask != null && key != null && !currentKey.equals(key)) {
                searchTask.cancel(true);
                currentKey = key;
            } else {
                shouldSearch = false;
            }
        } else {
            currentKey = key;
        }
        if (shouldSearch) {
            // Hides any earlier no-result panel before the new request goes out.
            errorContainer.setVisibility(View.GONE);
            searchTask = getSearchTask();
            searchTask.execute(new SearchTask.Param(key, skip, 10));
        }
    }

    /**
     * Handles a finished task. The isAdded check skips results that arrive after the fragment is
     * detached. An offset of 0 means a fresh query, so old rows are cleared first. An empty first
     * page shows the error panel, while an empty later page is ignored, which quietly ends paging.
     */
    private void searchTaskPostExecute(SearchTask.Value value) {
        if (isAdded()) {
            SearchTask.Param param = value.getParam();
            // getStart returns the skip value that searchItems passed in.
            if (param.getStart() == 0) {
                searchResultAdapter.clear();
            }
            if (value.getValues() != null && value.getValues().size() > 0) {
                searchResultAdapter.addAll(value.getValues());
                logListingScreenView();
            } else if (param.getStart() == 0) {
                errorContainer.setVisibility(View.VISIBLE);
                logNoneScreenView();
            }
        }
    }

    /**
     * Chooses the space id and screen name from launchBy. The TV origin uses a fixed literal id,
     * while home and news ask SpaceID. An unknown origin returns without logging.
     */
    private void logLandingScreenView() {
        long spaceId;
        String screenName;
        switch (launchBy) {
            case LAUNCH_BY_HOME:
                spaceId = SpaceID.getHomeSearchSpaceId();
                screenName = "home_srch_landing";
                break;
            case LAUNCH_BY_TV:
                spaceId = 964319671L;
                screenName = "tv_srch_landing";
                break;
            case LAUNCH_BY_NEWS:
                spaceId = SpaceID.getNewsSearchSpaceId();
                screenName = "news_srch_landing";
                break;
            default:
                return;
        }
        logEvent(spaceId, "ScreenView",true, SingleEventParams.of("screen_name", screenName));
    }

    /**
     * Called for each non-empty page, so paging logs one listing view per page.
     */
    private void logListingScreenView() {
        long spaceId;
        String screenName;
        switch (launchBy) {
            case LAUNCH_BY_HOME:
                spaceId = SpaceID.getHomeSearchSpaceId();
                screenName = "home_srch_listing";
                break;
            case LAUNCH_BY_TV:
                spaceId = 964319671L;
                screenName = "tv_srch_listing";
                break;
            case LAUNCH_BY_NEWS:
                spaceId = SpaceID.getNewsSearchSpaceId();
                screenName = "news_srch_listing";
                break;
            default:
                return;
        }
        logEvent(spaceId, "ScreenView",true, SingleEventParams.of("screen_name", screenName));
    }

    /**
     * Reached only when the first page of a search comes back empty.
     */
    private void logNoneScreenView() {
        long spaceId;
        String screenName;
        switch (launchBy) {
            case LAUNCH_BY_HOME:
                spaceId = SpaceID.getHomeSearchSpaceId();
                screenName = "home_srch_noresult";
                break;
            case LAUNCH_BY_TV:
                spaceId = 964319671L;
                screenName = "tv_srch_noresult";
                break;
            case LAUNCH_BY_NEWS:
                spaceId = SpaceID.getNewsSearchSpaceId();
                screenName = "news_srch_noresult";
                break;
            default:
                return;
        }
        logEvent(spaceId, "ScreenView",true, SingleEventParams.of("screen_name", screenName));
    }

    /**
     * position is the chosen suggestion's index, or -1 when typed text was submitted directly. A
     * null query is sent as an empty keyword.
     */
    private void logAutoComplete(int position, String query) {
        long spaceId;
        String eventAction;
        String category;
        switch (launchBy) {
            case LAUNCH_BY_HOME:
                spaceId = SpaceID.getHomeSearchSpaceId();
                eventAction = "news_srch_autocomplete_click";
                category = "home_srch";
                break;
            case LAUNCH_BY_TV:
                spaceId = 964319671L;
                eventAction = "tv_srch_autocomplete_click";
                category = "tv_srch";
                break;
            case LAUNCH_BY_NEWS:
                spaceId = SpaceID.getNewsSearchSpaceId();
                eventAction = "news_srch_autocomplete_click";
                category = "news_srch";
                break;
            default:
                return;
        }

        Yi13nUtils.EventParams eventParams = SingleEventParams.of("cat", category);
        eventParams.addToStore("cpos", position);
        eventParams.addToStore("keyword", query == null ? "" : query);
        logEvent(spaceId, eventAction, true, eventParams);
    }

    /**
     * Logged when a suggestion's add-copy icon places its word in the field. position is that
     * suggestion's index in the dropdown.
     */
    private void logQueryAppend(int position, String query) {
        long spaceId;
        String eventAction;
        String category;
        switch (launchBy) {
            case LAUNCH_BY_HOME:
                spaceId = SpaceID.getHomeSearchSpaceId();
                eventAction = "news_srch_queryappend_click";
                category = "home_srch";
                break;
            case LAUNCH_BY_TV:
                spaceId = 964319671L;
                eventAction = "tv_srch_queryappend_click";
                category = "tv_srch";
                break;
            case LAUNCH_BY_NEWS:
                spaceId = SpaceID.getNewsSearchSpaceId();
                eventAction = "news_srch_queryappend_click";
                category = "news_srch";
                break;
            default:
                return;
        }

        Yi13nUtils.EventParams eventParams = SingleEventParams.of("cat", category);
        eventParams.addToStore("cpos", position);
        eventParams.addToStore("keyword", query == null ? "" : query);
        logEvent(spaceId, eventAction,true, eventParams);
    }

    /**
     * A null content still logs the event, with empty pstaid and title. Otherwise pstaid carries
     * the content's uuid and title its title.
     */
    private void logClickListing(int position, Content content) {
        long spaceId = 0;
        String eventAction;
        String category;
        String title = "";
        String pstaid = "";
        switch (launchBy) {
            case LAUNCH_BY_HOME:
                spaceId = SpaceID.getHomeSearchSpaceId();
                eventAction = "news_srch_listing_click";
                category = "home_srch";
                break;
            case LAUNCH_BY_TV:
                spaceId = 964319671L;
                eventAction = "tv_srch_listing_click";
                category = "tv_srch";
                break;
            case LAUNCH_BY_NEWS:
                spaceId = SpaceID.getNewsSearchSpaceId();
                eventAction = "news_srch_listing_click";
                category = "news_srch";
                break;
            default:
                return;
        }
        if (content != null) {
            pstaid = content.getUuid();
            title = content.getTitle();
        }
        Yi13nUtils.EventParams eventParams = SingleEventParams.of("cat", category);
        eventParams.addToStore("cpos", position);
        eventParams.addToStore("pstaid", pstaid);
        eventParams.addToStore("title", title);
        logEvent(spaceId, eventAction, true, eventParams);
    }
}
