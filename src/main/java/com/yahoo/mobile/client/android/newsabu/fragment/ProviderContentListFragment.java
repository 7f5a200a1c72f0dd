/*
 * Shows a pull-to-refresh, paged list of contents from one provider or one tag, chosen by a
 * data-source type stored in the fragment arguments. onCreateView resolves the source id and name
 * from saved state or arguments, builds the action bar, header, footer and adapter, registers a
 * local broadcast receiver and asks the shared stream controller for offset 0. Results come back
 * as broadcasts that InnerBroadcastReceiver routes to onContentsSuccess or onContentsFailed, which
 * drop other sources, replace or append list items and advance nextOffset, while onScroll asks for
 * the next page near the bottom. isFetching and isReachEnd gate every fetch, and card layouts
 * re-pick the single auto-playing video card whenever scrolling stops or a page arrives.
 * onDestroyView withdraws the navigation-bar hide request and detaches the receiver, bookmark
 * callback and adapter listeners.
 */
package com.yahoo.mobile.client.android.newsabu.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.flurry.android.internal.AdParams;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;
import com.yahoo.mobile.client.android.newsabu.adapter.ContentItemsAdapter;
import com.yahoo.mobile.client.android.newsabu.config.ActivityResultConstants;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.MainActivityController;
import com.yahoo.mobile.client.android.newsabu.io.controller.StreamController;
import com.yahoo.mobile.client.android.newsabu.io.factory.StreamControllerFactory;
import com.yahoo.mobile.client.android.newsabu.io.processor.BookmarksProcessor;
import com.yahoo.mobile.client.android.newsabu.minibrowser.MiniBrowserActivity;
import com.yahoo.mobile.client.android.newsabu.model.content.BatchedContents;
import com.yahoo.mobile.client.android.newsabu.model.content.CapTerms;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.model.content.Pagination;
import com.yahoo.mobile.client.android.newsabu.model.content.ProviderInfo;
import com.yahoo.mobile.client.android.newsabu.pip.PipManager;
import com.yahoo.mobile.client.android.newsabu.view.CardRowView;
import com.yahoo.mobile.client.android.newsabu.view.FollowButton;
import com.yahoo.mobile.client.android.newsabu.view.FooterView;
import com.yahoo.mobile.common.util.FujiUiUtils;
import com.yahoo.mobile.common.util.NewsLog;
import com.yahoo.mobile.common.util.SpaceID;
import com.yahoo.mobile.common.util.StreamStyleManager;
import com.yahoo.mobile.common.util.Yi13nUtils;
import com.yahoo.mobile.common.views.ActionBarOptionView;
import com.yahoo.widget.FujiProgressDrawable;
import com.yahoo.mobile.common.views.fuji.FujiSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stream list of contents from a provider or a tag.
 */
public class ProviderContentListFragment extends Fragment implements AbsListView.OnScrollListener,
    SwipeRefreshLayout.OnRefreshListener, ActionBarOptionView.OptionCallback,
    AdapterView.OnItemClickListener, ContentItemsAdapter.OnItemListener,
    CardRowView.OnSaveButtonClickListener, IvideoAutoPlayControl {

    public static final String TAG = "ProviderContentListFragment";
    /**
     * Token given to the host when asking to hide the navigation bar and again when withdrawing
     * that request; being one static instance, every instance of this fragment uses the same
     * token.
     */
    public static final Object NAVIGATION_REQUESTER = new Object();

    /**
     * Values stored under KEY_DATA_SOURCE_TYPE; with UNKNOWN no title, header, receiver actions or
     * fetches are set up.
     */
    public static final int DATA_SOURCE_PROVIDER = 0;
    public static final int DATA_SOURCE_TAG = 1;
    public static final int DATA_SOURCE_UNKNOWN = -1;

    /**
     * Argument key for the data-source type, read in onCreate.
     */
    private static final String KEY_DATA_SOURCE_TYPE = "data_source_type";

    /**
     * The parcelled-item keys are only read from arguments, while KEY_SOURCE_ID and
     * KEY_SOURCE_NAME are used both in arguments and in saved instance state.
     */
    private static final String KEY_PROVIDER_INFO = "provider_info";
    private static final String KEY_TAG_INFO = "tag_info";
    private static final String KEY_SOURCE_ID = "source_id";
    private static final String KEY_SOURCE_NAME = "source_name";

    /**
     * news_cat value for analytics events: the provider value for provider sources, the tag value
     * for every other type, UNKNOWN included.
     */
    private static final String YI13N_NEWS_CAT_PROVIDER = "providerSRP";
    private static final String YI13N_NEWS_CAT_TAG = "tagSRP";

    /**
     * Prefetch threshold in rows, counted against the list's total row count, which includes the
     * header and footer.
     */
    private static final int NUM_ITEMS_LEFT_TO_TRIGGER_INFLATE = 10;

    /**
     * Set once in onCreate from the arguments.
     */
    private int dataSourceType = DATA_SOURCE_UNKNOWN;

    // Data source info.
    @Nullable
    private String sourceId;
    /**
     * For a tag this is the term that tag fetches and tag broadcasts are keyed by; for a provider
     * it is only the title text.
     */
    @Nullable
    private String sourceName;

    // Views.
    private ListView listView;
    private FooterView footerView; // footer view of the list
    private HeaderView headerView;
    private FujiSwipeRefreshLayout refreshLayout;
    private ImageButton goTopButton;
    private View actionBar;
    private ImageView emptyLoadingView;
    private FujiProgressDrawable emptyLoadingProgress;
    private InnerBroadcastReceiver receiver;
    private BookmarkStateCallback bookmarkStateCallback;
    /**
     * Stream style at view creation; compared in onDestroyView to tell the host when the style was
     * changed on this screen.
     */
    private int initStreamStyle;
    /**
     * Set by keepHidingNavigationBar; when true, onDestroyView leaves the navigation hide request
     * in place.
     */
    private boolean keepHidingNavigationBarOnEnd = false;
    /**
     * Card most recently chosen to auto-play by calculateVisibilityPercentOnScroll.
     */
    private View videoPlayView;

    // Handler.
    private Handler mHandler = new Handler();

    // Adapters
    private ContentItemsAdapter contentItemsAdapter;

    // Variable.
    private ArrayList<Content> contents = new ArrayList<>();
    /**
     * True from a fetch request until a matching response clears it; while set, further fetch
     * calls are dropped.
     */
    private boolean isFetching = false;
    /**
     * Set when a page comes back empty or an in-order fetch fails; it stops scroll-triggered
     * paging but not offset-0 refreshes, and only a later applied success clears it.
     */
    private boolean isReachEnd = false;
    /**
     * Offset of the next page, taken from each applied response; a response is applied only when
     * its offset is 0 or equals this value.
     */
    private int nextOffset = 0;
    /**
     * First visible row seen at the previous onScroll, compared with the current one to tell
     * scroll direction.
     */
    private int previousFirstVisibleItem = 0;
    private boolean scrollingUp = false;
    /**
     * Direction the go-top button last reacted to; starting true means the first downward scroll
     * fades the button out.
     */
    private boolean previousScrollingUp = true;

    // Controllers.
    private final StreamController streamController = StreamControllerFactory.getStreamController();

    /**
     * Starts false, becomes true at the end of onCreateView and then follows onWindowStateChanged;
     * while false, in-order page responses are not applied to the list.
     */
    private boolean isVideoInWindow = false;

    /**
     * Posted with a 200 ms delay by triggerVideoViewcalculated so new rows are laid out before
     * video visibility is measured; the isAdded check makes a run after detach do nothing.
     */
    public Runnable VideoViewcalculatedRunnable = new Runnable() {

        @Override
        public void run() {
            if (isAdded()) {
                calculateVisibilityPercentOnScroll(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE, false,
                        actionBar.getMeasuredHeight());
            }
        }
    };

    /**
     * Calculate visibilities of video items for auto-playing.
     */
    private void calculateVisibilityPercentOnScroll(AbsListView absListView, int scrollState, boolean toScroll,
                                                    int cutTopInset) {

        // Removes every pending delayed run, so a direct call and a posted one do not both pick a
        // card.
        if (mHandler != null) {
            mHandler.removeCallbacks(VideoViewcalculatedRunnable);
        }

        // skip while bookmark states are being filled
        if (bookmarkStateCallback != null && bookmarkStateCallback.isRunning()) {
            return;
        }

        // Only an idle list picks a player; any other state returns without pausing anything.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            CardRowView videoPlayCard = null;
            // A candidate must show more than 50 percent of its video, and >= lets a later row win
            // a tie: cards at 60 and 60 percent pick the second, cards at 50 and 40 pick none.
            int maxPercent = 0;
            for (int childIndex = 0; childIndex < absListView.getChildCount(); childIndex++) {
                View child = absListView.getChildAt(childIndex);
                if (child instanceof CardRowView) {
                    CardRowView cardView = (CardRowView) child;
                    int percent = cardView.getVideoVisibilityPercents(toScroll, cutTopInset);
                    if (cardView.getContent() != null && (cardView.getContent().isYahooAd()
                            || cardView.getContent().isVideo())) {
                        Content content = cardView.getContent();
                        // Ad cards count only when their ad's media type is 1; video contents
                        // always qualify.
                        if ((content.getAd() != null && content.getAd().getMediaType() == 1) || content.isVideo()) {
                            if (percent >= maxPercent && percent > 50) {
                                maxPercent = percent;
                                videoPlayCard = cardView;
                            }
                        }
                    }
                }
            }

            // Second pass pauses every card except the winner, so at most one card plays; with no
            // winner every card is paused.
            for (int childIndex = 0; childIndex < absListView.getChildCount(); childIndex++) {
                View child = absListView.getChildAt(childIndex);
                if (child instanceof CardRowView) {
                    CardRowView cardView = (CardRowView) child;
                    if (videoPlayCard != cardView) {
                        cardView.pauseVideo();
                    }
                }
            }

            // Auto-play is skipped in picture-in-picture, although the other cards have already
            // been paused above.
            if (videoPlayCard != null && !PipManager.getInstance(getActivity()).isInPip()) {
                videoPlayView = videoPlayCard;
                if (videoPlayView instanceof CardRowView) {
                    ((CardRowView) videoPlayView).autoPlayVideo();
                }
            }
        }
    }

    /**
     * Requests one provider page keyed by sourceId; the answer arrives as a broadcast handled by
     * InnerBroadcastReceiver.
     */
    private void fetchContents(int offset) {
        // Nothing happens while a fetch is in flight, and past the end only offset 0 (a refresh)
        // may still fetch.
        if (!isFetching && (!isReachEnd || offset <= 0)) {
            isFetching = true;

            // For the first page the centred empty-loading spinner is already showing, so the
            // footer loader appears only for later pages or once that spinner is gone, as on
            // pull-to-refresh.
            if (offset != 0 || !isEmptyLoadingViewVisible()) {
                footerView.showLoader();
            }
            // The provider id sent here is the one onContentsSuccess later compares with the
            // broadcast's provider id.
            StreamControllerFactory.getStreamController().fetchProviderContents(sourceId, offset);
        }
    }

    /**
     * Same gating as fetchContents, but keyed by the tag term in sourceName, which is the key tag
     * broadcasts carry.
     */
    private void fetchTagContents(int offset) {
        if (!isFetching && (!isReachEnd || offset <= 0)) {
            isFetching = true;

            if (offset != 0 || !isEmptyLoadingViewVisible()) {
                footerView.showLoader();
            }
            StreamControllerFactory.getStreamController().fetchTagContents(sourceName, offset);
        }
    }

    /**
     * Builds a provider fragment; onCreateView later reads the id and name from the parcelled
     * item.
     */
    public static ProviderContentListFragment getInstance(@NonNull ProviderInfo.Item providerInfo) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_DATA_SOURCE_TYPE, DATA_SOURCE_PROVIDER);
        bundle.putParcelable(KEY_PROVIDER_INFO, providerInfo);
        ProviderContentListFragment fragment = new ProviderContentListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds a tag fragment; onCreateView takes the id and the term from the parcelled item.
     */
    public static ProviderContentListFragment getInstance(@NonNull CapTerms.Item item) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_DATA_SOURCE_TYPE, DATA_SOURCE_TAG);
        bundle.putParcelable(KEY_TAG_INFO, item);
        ProviderContentListFragment fragment = new ProviderContentListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds a fragment from plain id and name strings; for any type other than provider or tag it
     * logs the value and returns null.
     */
    @Nullable
    public static ProviderContentListFragment getInstance(int dataSourceType, @NonNull String sourceId,
                                                          @NonNull String sourceName) {
        Bundle bundle;
        switch (dataSourceType) {
            case DATA_SOURCE_PROVIDER:
                bundle = new Bundle();
                bundle.putInt(KEY_DATA_SOURCE_TYPE, DATA_SOURCE_PROVIDER);
                break;
            case DATA_SOURCE_TAG:
                bundle = new Bundle();
                bundle.putInt(KEY_DATA_SOURCE_TYPE, DATA_SOURCE_TAG);
                break;
            default:
                NewsLog.e(TAG, "getInstance(): Unknown data source type " + dataSourceType);
                bundle = null;
                break;
        }

        ProviderContentListFragment fragment = null;
        if (bundle != null) {
            bundle.putString(KEY_SOURCE_ID, sourceId);
            bundle.putString(KEY_SOURCE_NAME, sourceName);
            fragment = new ProviderContentListFragment();
            fragment.setArguments(bundle);
        }

        return fragment;
    }

    /**
     * Inflates the sub-category action bar from its stub; it has to run before anything reads
     * actionBar, such as the scroll-state handler measuring its height.
     */
    private void initActionBar(View root) {
        ViewStub stub = root.findViewById(R.id.stubSubCategoryActionBar);
        actionBar = stub.inflate();

        // Set shadow visibility
        View shadowView = root.findViewById(R.id.action_bar_shadow);
        shadowView.setVisibility(View.VISIBLE);

        FujiUiUtils.setYahooAppBarColor(actionBar);

        // Back button
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        };
        actionBar.findViewById(R.id.action_bar_back).setOnClickListener(listener);

        // Set title
        TextView titleTextView = actionBar.findViewById(R.id.action_bar_title);
        // Tag titles get a leading '#'; an unknown type leaves the title as the layout set it.
        if (dataSourceType == DATA_SOURCE_PROVIDER) {
            titleTextView.setText(sourceName);
        } else if (dataSourceType == DATA_SOURCE_TAG) {
            titleTextView.setText("#" + sourceName);
        }

        ActionBarOptionView optionView = actionBar.findViewById(R.id.menu_options);
        // Stream style option
        int[] options = {ActionBarOptionView.OPTION_STREAM_STYLE};
        // Only the stream-style option is offered, and its choice comes back to onOptionClicked
        // since this fragment is the callback.
        optionView.setup(getContext(), options, this);
    }

    /**
     * Has to run before initPullToRefreshListView, which sets this adapter on the list.
     */
    private void initContentItemsAdapter() {
        FragmentActivity activity = getActivity();

        int sourceNameTextColor = ContextCompat.getColor(activity, R.color.card_catalog_text);
        String newsCat = YI13N_NEWS_CAT_PROVIDER;
        if (dataSourceType != DATA_SOURCE_PROVIDER) {
            newsCat = YI13N_NEWS_CAT_TAG;
        }
        contentItemsAdapter = new ContentItemsAdapter(activity, R.id.content_list,
                newsCat, sourceNameTextColor, this, false);
        // Category labels are hidden because every row comes from the same provider or tag.
        contentItemsAdapter.setHideCategoryDisplay(true);
        contentItemsAdapter.setOnItemListener(this);
        contentItemsAdapter.setOnSaveButtonClickListener(this);
    }

    /**
     * Adds a spinner sized to the drawable's intrinsic size, centred by a RelativeLayout rule,
     * straight to the root, so the inflated root must accept RelativeLayout params. It stays until
     * removeEmptyLoading runs on the first response.
     */
    private void initEmptyLoading(@NonNull View root) {
        FragmentActivity activity = getActivity();
        emptyLoadingView = new ImageView(activity);
        emptyLoadingProgress = new FujiProgressDrawable(activity);
        emptyLoadingView.setImageDrawable(emptyLoadingProgress);
        emptyLoadingView.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(emptyLoadingProgress.getIntrinsicWidth(),
                        emptyLoadingProgress.getIntrinsicHeight());
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        ((ViewGroup) root).addView(emptyLoadingView, params);

        emptyLoadingProgress.start();
    }

    /**
     * The go-top button starts hidden or shown by the layout, and onScroll then fades it with
     * scroll direction.
     */
    private void initGoTopButton(View root) {
        goTopButton = root.findViewById(R.id.gotop_button);
        goTopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Position 0 is the header row, so this scrolls to the very top.
                listView.smoothScrollToPositionFromTop(0, 0);
            }
        });
    }

    /**
     * Sets up the refresh spinner, header, footer and list; needs the adapter from
     * initContentItemsAdapter already built.
     */
    private void initPullToRefreshListView(View root) {
        int actionHeight = getResources().getDimensionPixelSize(R.dimen.actionbar_height);
        refreshLayout = root.findViewById(R.id.refresher);
        refreshLayout.setOnRefreshListener(this);
        // The spinner starts one circle diameter above the top and ends the configured offset plus
        // one action-bar height down, matching the list's top padding below.
        refreshLayout.setProgressViewOffset(false, -refreshLayout.getProgressCircleDiameter(),
                getResources().getDimensionPixelSize(
                        R.dimen.stream_refresher_progress_offset_end) + actionHeight);

        // Only provider and tag types create a header, so the rest of the fragment expects one of
        // these two types.
        if (dataSourceType == DATA_SOURCE_PROVIDER) {
            headerView = new HeaderView(getContext(), this, sourceId,
                    "content-provider", null);
        } else if (dataSourceType == DATA_SOURCE_TAG) {
            // Both kinds give the follow button sourceId; tags also pass the term as its title,
            // providers pass none.
            headerView = new HeaderView(getContext(), this, sourceId,
                    "cap-term", sourceName);
        }

        footerView = new FooterView(getContext());
        // Hidden until a fetch shows its loader.
        footerView.hide();

        listView = root.findViewById(R.id.content_list);
        // Exactly one header sits above the rows, so list positions must have getHeaderViewsCount
        // subtracted before indexing the adapter.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        // Rows start one action-bar height down, the same amount added to the refresh spinner's
        // end offset.
        listView.setPadding(0, actionHeight, 0, 0);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(contentItemsAdapter);
        listView.setSelector(android.R.color.transparent);

        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
    }

    /**
     * Also false once removeEmptyLoading has nulled the view, so later first-page fetches show the
     * footer loader.
     */
    private boolean isEmptyLoadingViewVisible() {
        return emptyLoadingView != null && emptyLoadingView.getVisibility() == View.VISIBLE;
    }

    /**
     * Logs a stream_displayed event with the news category and the current layout type; called on
     * every resume.
     */
    private void logYI13NPageView() {
        Yi13nUtils.EventParams eventParams = new Yi13nUtils.EventParams();
        String newsCat = YI13N_NEWS_CAT_PROVIDER;
        if (dataSourceType != DATA_SOURCE_PROVIDER) {
            newsCat = YI13N_NEWS_CAT_TAG;
        }
        eventParams.addToStore("news_cat", newsCat);
        eventParams.addToStore("layout", Yi13nUtils.getLayoutType());

        Yi13nUtils.logEvent("stream_displayed", SpaceID.getListSpaceId(),
                true, eventParams);
    }

    /**
     * Logs a ScreenView event under the list space id; called on every resume before the page
     * view.
     */
    private void logYI13NScreenView() {
        Yi13nUtils.EventParams eventParams = new Yi13nUtils.EventParams();
        eventParams.put("screen_name", "Stream_List");

        Yi13nUtils.logEvent(SpaceID.getListSpaceId(), new Yi13nUtils.EventLog(
                "ScreenView", true, eventParams));
    }

    /**
     * Failures for another source are dropped: the broadcast key is compared with sourceId for
     * providers and sourceName for tags, and a null local key accepts any key.
     */
    private void onContentsFailed(@Nullable String id, int offset) {
        if (dataSourceType == DATA_SOURCE_PROVIDER && sourceId != null && !sourceId.equals(id)) {
            return;
        } else if (dataSourceType == DATA_SOURCE_TAG && sourceName != null && !sourceName.equals(id)) {
            return;
        }

        // Only a failure of the first page or of the awaited next page is handled; any other
        // offset changes nothing, isFetching included.
        if (offset == 0 || offset == nextOffset) {
            // Marking the end stops scroll paging, while a pull-to-refresh at offset 0 can still
            // fetch.
            isReachEnd = true;
            footerView.hide();
            isFetching = false;
            refreshLayout.setRefreshing(false);
            removeEmptyLoading();
            if (getActivity() instanceof MainActivityController) {
                MainActivityController host = (MainActivityController) getActivity();
                // The error snack bar is shown only when the host activity is a
                // MainActivityController.
                host.showSnackBar(2, R.drawable.ic_alert, getString(R.string.error_loading));
            }
        }
    }

    /**
     * Same source filter as onContentsFailed, then applies the page only if it is in order and the
     * list is in window state.
     */
    private void onContentsSuccess(@Nullable String id, int offset, int nextOffset, BatchedContents response) {
        if (dataSourceType == DATA_SOURCE_PROVIDER && sourceId != null && !sourceId.equals(id)) {
            return;
        } else if (dataSourceType == DATA_SOURCE_TAG && sourceName != null && !sourceName.equals(id)) {
            return;
        }

        // getContents is called on the response before any checks, so the broadcast must carry a
        // non-null BatchedContents.
        List<Content> newContents = response.getContents();
        // While not in window state, an in-order response is not applied and isReachEnd and
        // nextOffset keep their values, but isFetching and the spinners are reset.
        if (offset == 0 || offset == this.nextOffset) {
            // Update the list only while in window state
            if (isVideoInWindow) {
                // An empty page adds no rows but still ends paging below.
                if (!newContents.isEmpty()) {
                    Content content = newContents.get(0);
                    contentItemsAdapter.setAdTimestamp();
                    // Offset 0 is a refresh, so the local copy is cleared and the adapter
                    // replaced; later pages are appended. contents mirrors the adapter rows and is
                    // handed to the detail screen on click.
                    if (offset == 0) {
                        contents.clear();
                        contentItemsAdapter.refresh(newContents);
                    } else {
                        contentItemsAdapter.append(newContents);
                    }
                    contents.addAll(newContents);

                    // Set total content count
                    Pagination pagination = response.getPagination();
                    // The header count is updated only from pagination that reports itself valid;
                    // otherwise the earlier count stays.
                    if (pagination != null && pagination.isValid()) {
                        headerView.setTotalContentCount(pagination.getTotal());
                    }

                    // While bookmarkStateCallback reports running, video auto-play selection is
                    // skipped; its onBookmarkResultFilled redraws the rows when done.
                    BookmarksProcessor.fillBookmarkState(getContext(), newContents, bookmarkStateCallback);
                }

                // For example, a page at offset 20 with no items sets isReachEnd and hides the
                // footer, while 15 items keep the footer loader for the next page.
                isReachEnd = newContents.isEmpty();
                if (isReachEnd) {
                    footerView.hide();
                } else {
                    footerView.showLoader();
                }
                isFetching = false;
                refreshLayout.setRefreshing(false);
                removeEmptyLoading();

                // Keep the previous offset when no next offset is given
                if (nextOffset != -1) {
                    // For example, a response for offset 0 with next offset 20 sets nextOffset to
                    // 20, so only responses for offset 0 or 20 are applied after it.
                    this.nextOffset = nextOffset;
                }
            } else {
                isFetching = false;
                refreshLayout.setRefreshing(false);
                removeEmptyLoading();
            }
            // Card layouts re-pick the playing video after the new rows have laid out, using the
            // 200 ms delay.
            if (contentItemsAdapter.isCardView()) {
                triggerVideoViewcalculated();
            }
        } else {
            // A response whose offset is neither 0 nor nextOffset is discarded, but isFetching is
            // cleared so scrolling can ask again, and the footer loader stays visible.
            footerView.showLoader();
            isFetching = false;
            refreshLayout.setRefreshing(false);
            removeEmptyLoading();
        }
    }

    /**
     * Reuses an existing receiver and listens only for the success and failure actions of the
     * current type, so an unknown type registers with an empty filter.
     */
    private void registerReceiver() {
        if (receiver == null) {
            receiver = new InnerBroadcastReceiver(this);
        }

        IntentFilter intentFilter = new IntentFilter();
        if (dataSourceType == DATA_SOURCE_PROVIDER) {
            intentFilter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_PROVIDER_CONTENTS_SUCCESS");
            intentFilter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_PROVIDER_CONTENTS_FAILURE");
        } else if (dataSourceType == DATA_SOURCE_TAG) {
            intentFilter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_TAG_CONTENTS_SUCCESS");
            intentFilter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_TAG_CONTENTS_FAILURE");
        }

        // Local broadcasts are delivered only inside this app process.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, intentFilter);
    }

    /**
     * Does its work once; afterwards both fields are null and later calls do nothing.
     */
    private void removeEmptyLoading() {
        if (emptyLoadingView != null && emptyLoadingProgress != null) {
            emptyLoadingProgress.stop();
            emptyLoadingProgress = null;

            ViewGroup root = (ViewGroup) emptyLoadingView.getParent();
            root.removeView(emptyLoadingView);
            emptyLoadingView = null;
        }
    }

    /**
     * Opens the link in the in-app browser activity; getActivity must be non-null here.
     */
    private void startMiniBrowser(String url) {
        Context parent = getActivity();
        parent.startActivity(MiniBrowserActivity.getIntent(parent, url));
    }

    /**
     * clear() drops the receiver's host reference, so a broadcast already being delivered returns
     * at its host check.
     */
    private void unregisterReceiver() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
            receiver.clear();
            receiver = null;
        }
    }

    /**
     * position is adapter-relative. A header tap arrives as -1 and a footer tap as getCount(), and
     * both are ignored.
     */
    public void handleItemClicked(int position) {
        if (position < 0 || position >= contentItemsAdapter.getCount()) {
            return;
        }

        Content clickedItem = contentItemsAdapter.getItem(position);
        // Ads are not opened here; out links go to the in-app browser, widget items open nothing
        // and other items open the content detail screen.
        if (!clickedItem.isAd()) {
            if (clickedItem.isOutLink()) {
                startMiniBrowser(clickedItem.getLink());
            } else if (!"widget".equals(clickedItem.getType())) {
                MainActivityController host = null;
                if (getActivity() instanceof MainActivityController) {
                    host = (MainActivityController) getActivity();
                }

                FragmentManager fragmentManager;
                if (getParentFragment() != null) {
                    // When this fragment is nested, the detail screen goes on the parent
                    // fragment's manager.
                    fragmentManager = getParentFragment().getFragmentManager();
                } else {
                    fragmentManager = getFragmentManager();
                }

                if (host != null) {
                    // Passes the loaded list with nextOffset, isReachEnd, id and name, so the
                    // detail screen gets this stream's paging state; nothing opens unless the host
                    // is a MainActivityController.
                    ContentControlFragment.launchForProviderContentList(
                            clickedItem, contents, nextOffset, isReachEnd, sourceId, sourceName, fragmentManager, host);
                }
            }
        }

        // Logging runs for every in-range click, ads and widgets included, and a null type is
        // logged as a normal item.
        String type = clickedItem.getType();
        if (type == null) {
            type = "";
        }

        String newsCat = YI13N_NEWS_CAT_PROVIDER;
        if (dataSourceType != DATA_SOURCE_PROVIDER) {
            newsCat = YI13N_NEWS_CAT_TAG;
        }

        switch (type) {
            case "outlink":
                Yi13nUtils.logClickOutLinkStreamItem(SpaceID.getListSpaceId(), newsCat, position, clickedItem);
                break;
            // Stream impressions are 1-based, hence position + 1: the first row reports 1.
            case "ad":
                // Notify ad clicked.
                clickedItem.getAd().notifyClicked(AdParams.buildStreamImpression(position + 1));

                Yi13nUtils.logClickAdStreamItem(SpaceID.getListSpaceId(), newsCat, clickedItem.getAd());
                break;
            default:
                Yi13nUtils.logClickStreamItem(SpaceID.getListSpaceId(), newsCat, position, clickedItem);
                break;
        }
    }

    /**
     * Calling this before the view is destroyed leaves the navigation hide request in place.
     */
    public void keepHidingNavigationBar() {
        keepHidingNavigationBarOnEnd = true;
    }

    /**
     * Content-detail results are always consumed here and, when OK and of the provider-content
     * page type, scroll the list to the returned content.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This request is always consumed here and never passed to super.
        if (requestCode == ActivityResultConstants.CONTENT_DETAIL_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing page type reads as -1, which matches no page type, so nothing moves.
                int pageType = data.getIntExtra("key_page_type", -1);
                if (pageType == ContentControlFragment.PAGE_TYPE_PROVIDER_CONTENT) {
                    Content resultContent = data.getParcelableExtra("key_content");
                    // Rows are redrawn before the position lookup.
                    contentItemsAdapter.notifyDataSetChanged();
                    int resultContentPos = contentItemsAdapter.getContentPosition(resultContent);
                    if (resultContentPos != -1) {
                        // Adding the header count turns the adapter position into a list position.
                        int listViewPos = resultContentPos + listView.getHeaderViewsCount();
                        // The list jumps only when the row is off screen; for example adapter
                        // position 30 with one header is list row 31, selected when rows 5 to 12
                        // are visible.
                        if (listViewPos < listView.getFirstVisiblePosition() ||
                                listViewPos > listView.getLastVisiblePosition()) {
                            listView.requestFocusFromTouch();
                            listView.setSelection(listViewPos);
                        }
                    }
                }
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A tap on a video is handled like a tap on its row at the same position.
     */
    @Override
    public void onClickVideoView(int position) {
        handleItemClicked(position);
    }

    /**
     * Only the source type is read here; id and name wait for onCreateView so saved state can take
     * precedence over the arguments.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // A missing type falls back to UNKNOWN.
        dataSourceType = bundle.getInt(KEY_DATA_SOURCE_TYPE, DATA_SOURCE_UNKNOWN);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // A restored id and name override the arguments; with UNKNOWN nothing is restored.
        if (savedInstanceState != null && dataSourceType != DATA_SOURCE_UNKNOWN) {
            sourceId = savedInstanceState.getString(KEY_SOURCE_ID);
            sourceName = savedInstanceState.getString(KEY_SOURCE_NAME);
        }

        if (dataSourceType == DATA_SOURCE_PROVIDER) {
            // Provider arguments hold either a parcelled item or the plain strings from the
            // string-based getInstance; the item is tried first.
            if (sourceId == null) {
                Bundle bundle = getArguments();
                if (bundle != null) {
                    ProviderInfo.Item providerInfo = bundle.getParcelable(KEY_PROVIDER_INFO);
                    if (providerInfo != null) {
                        sourceId = providerInfo.getId();
                        sourceName = providerInfo.getName();
                    } else {
                        sourceId = bundle.getString(KEY_SOURCE_ID);
                        sourceName = bundle.getString(KEY_SOURCE_NAME);
                    }
                }
            }
        } else if (dataSourceType == DATA_SOURCE_TAG) {
            // Tags test sourceName, since the term is their fetch key.
            if (sourceName == null) {
                Bundle bundle = getArguments();
                if (bundle != null) {
                    CapTerms.Item tagInfo = bundle.getParcelable(KEY_TAG_INFO);
                    if (tagInfo != null) {
                        sourceId = tagInfo.getId();
                        sourceName = tagInfo.getTerm();
                    } else {
                        sourceId = bundle.getString(KEY_SOURCE_ID);
                        sourceName = bundle.getString(KEY_SOURCE_NAME);
                    }
                }
            }
        }

        // hide navigation bar
        if (getActivity() instanceof MainActivityController) {
            MainActivityController host = (MainActivityController) getActivity();
            // The navigation bar stays hidden for this view's lifetime; onDestroyView withdraws
            // the request unless keepHidingNavigationBar was called.
            host.sendNavigationHideRequest(NAVIGATION_REQUESTER);
        }

        // Recorded so onDestroyView can tell whether the user changed the style here.
        this.initStreamStyle = StreamStyleManager.getCurrentStyle();
        View rootView = inflater.inflate(R.layout.fragment_stream, container, false);

        // The adapter is built before the list sets it, and the list, footer and receiver exist
        // before the first fetch shows its loader and its broadcast can arrive.
        initActionBar(rootView);
        initEmptyLoading(rootView);
        initContentItemsAdapter();
        initPullToRefreshListView(rootView);
        initGoTopButton(rootView);
        registerReceiver();

        // Created before the first fetch because applied pages pass it to the bookmark processor.
        bookmarkStateCallback = new BookmarkStateCallback(this);

        if (dataSourceType == DATA_SOURCE_PROVIDER) {
            fetchContents(0);
        } else if (dataSourceType == DATA_SOURCE_TAG) {
            fetchTagContents(0);
        }
        // From here, in-order responses are applied until onWindowStateChanged reports otherwise.
        isVideoInWindow = true;
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // show navigation bar
        if (getActivity() instanceof MainActivityController) {
            MainActivityController host = (MainActivityController) getActivity();
            if (!keepHidingNavigationBarOnEnd) {
                host.removeNavigationHideRequest(NAVIGATION_REQUESTER);
            }

            // If the style changed on this screen, the host is told the new style on leaving.
            int currentStyle = StreamStyleManager.getCurrentStyle();
            if (initStreamStyle != currentStyle) {
                host.notifyStreamStyleChanged(currentStyle);
            }
        }

        // Releases the header's follow button.
        headerView.clear();

        // Stops page responses from reaching this fragment once its view is gone.
        unregisterReceiver();

        if (bookmarkStateCallback != null) {
            bookmarkStateCallback.clear();
            bookmarkStateCallback = null;
        }

        // The adapter drops its item and save-button listeners so it no longer calls back into
        // this fragment.
        if (contentItemsAdapter != null) {
            contentItemsAdapter.setOnItemListener(null);
            contentItemsAdapter.setOnSaveButtonClickListener(null);
        }
    }

    /**
     * List positions include the header, so one is subtracted; footer taps land out of range and
     * handleItemClicked drops them.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        position = position - listView.getHeaderViewsCount();
        handleItemClicked(position);
    }

    /**
     * Logs items and ads shown in the list.
     */
    @Override
    public void onItemShown(Content content, int localPosition) {
        // localPosition is treated as a list position, so the header count is removed to log the
        // row's item index.
        int position = localPosition - listView.getHeaderViewsCount();

        boolean isAd = content.isAd();

        String newsCat = YI13N_NEWS_CAT_PROVIDER;
        if (dataSourceType != DATA_SOURCE_PROVIDER) {
            newsCat = YI13N_NEWS_CAT_TAG;
        }

        // Ads are logged as shown only when they pass the content's own ad check; other ads are
        // not logged.
        if (isAd) {
            if (content.isYahooAd()) {
                Yi13nUtils.logShowStreamAdItem(SpaceID.getListSpaceId(), newsCat, content.getAd());
            }
        } else {
            Yi13nUtils.logShowStreamItem(SpaceID.getListSpaceId(), position, newsCat, content);
        }
    }

    @Override
    public void onOptionClicked(int option, int value) {
        switch (option) {
            // value is a menu item id, passed on to HeaderView.onStreamStyleChanged.
            case ActionBarOptionView.OPTION_STREAM_STYLE:
                // Stream style option
                headerView.onStreamStyleChanged(value);
                // The header padding and the adapter layout are switched with the same option id.
                contentItemsAdapter.updateLayout(value);
                break;
            default:
                break;
        }
    }

    /**
     * Pull-to-refresh reloads from offset 0, which is allowed even after the end; if a fetch is in
     * flight the request is dropped and the spinner stays until that fetch's response.
     */
    @Override
    public void onRefresh() {
        if (dataSourceType == DATA_SOURCE_PROVIDER) {
            fetchContents(0);
        } else if (dataSourceType == DATA_SOURCE_TAG) {
            fetchTagContents(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both events are logged on every resume, not only on first display.
        logYI13NScreenView();
        logYI13NPageView();
    }

    /**
     * Returns false with no change when the account manager's openSignInScreen returns true;
     * otherwise sets the saved flag, sends an add or remove bookmark to the stream controller,
     * logs the click and returns true.
     */
    @Override
    public boolean onSaveButtonClicked(Content content, boolean isSavedAfterClick, int position) {
        if (HomerunAccountManager.getInstance().openSignInScreen()) {
            return false;
        }

        content.setIsSaved(isSavedAfterClick);

        String uuid = content.getUuid();
        if (isSavedAfterClick) {
            // Adding sends the content type along with the uuid; removing needs only the uuid.
            streamController.addBookmark(uuid, content.getType());
        } else {
            streamController.removeBookmark(uuid);
        }

        String newsCat = YI13N_NEWS_CAT_PROVIDER;
        if (dataSourceType != DATA_SOURCE_PROVIDER) {
            newsCat = YI13N_NEWS_CAT_TAG;
        }
        Yi13nUtils.logClickSaveBtnInStream(uuid, content.getType(), content.getTitle(), newsCat, position);
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These values are read back in onCreateView before the arguments are consulted.
        if (dataSourceType != DATA_SOURCE_UNKNOWN) {
            outState.putString(KEY_SOURCE_ID, sourceId);
            outState.putString(KEY_SOURCE_NAME, sourceName);
        }
    }

    /**
     * Shows or hides the go-top button by scroll direction and loads more contents near the end.
     *
     * @param absListView       The {@link AbsListView} instance with this event occurring.
     * @param firstVisibleItem  The sequence of the first visible item.
     * @param visibleItemCount  The count of visible items.
     * @param totalCount        The total count of items inside {@link AbsListView}.
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalCount) {
        if (contents.isEmpty()) {
            // If there is no content in the list view, return.
            return;
        }

        if (previousFirstVisibleItem >= firstVisibleItem) {
            // If previous visible item is below current first visible item, the direction must be scrolling up
            if ((firstVisibleItem == 0) && (listView != null) && (listView.getChildAt(0) != null) &&
                    (listView.getChildAt(0).getTop() == 0)) {
                // If there is no more visible item above first item anymore, it is not scrolling up
                scrollingUp = false;
            } else if (previousFirstVisibleItem > firstVisibleItem) {
                scrollingUp = true;
            }
        } else {
            scrollingUp = false;
        }

        // Stored for the next callback, which compares against it to tell direction.
        previousFirstVisibleItem = firstVisibleItem;

        // The go-top button changes only when the direction flips, so repeated callbacks in one
        // direction do not restart its animation.
        if (scrollingUp && !previousScrollingUp) {
            // Hide-to-show
            goTopButton.setVisibility(View.VISIBLE);

            // Clear existing go-top button animation
            goTopButton.clearAnimation();

            Context context = getContext();
            if (context != null) {
                Animation fadeIn = AnimationUtils.loadAnimation(context, R.anim.fadein);
                goTopButton.startAnimation(fadeIn);
            }

            previousScrollingUp = scrollingUp;
        } else if (!scrollingUp && previousScrollingUp) {
            // Show-to-hide
            goTopButton.clearAnimation();

            Context context = getContext();
            if (context != null) {
                Animation fadeOut = AnimationUtils.loadAnimation(context, R.anim.fadeout);
                goTopButton.startAnimation(fadeOut);
                // GONE is set only when the fade-out finishes, so the button fades before it
                // disappears.
                fadeOut.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        goTopButton.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }
                });
            }

            previousScrollingUp = scrollingUp;
        }

        // With 40 rows in total, first visible row 24 and 6 visible rows, 30 >= 40 - 10 triggers
        // the next page; repeated callbacks near the end issue one request because fetches are
        // dropped while isFetching is set.
        if ((firstVisibleItem + visibleItemCount) >= (totalCount - NUM_ITEMS_LEFT_TO_TRIGGER_INFLATE)) {
            if (dataSourceType == DATA_SOURCE_PROVIDER) {
                fetchContents(nextOffset);
            } else if (dataSourceType == DATA_SOURCE_TAG) {
                fetchTagContents(nextOffset);
            }
        }
    }

    /**
     * When scrolling stops in a card layout, picks the video to auto-play, passing the action-bar
     * height as the top inset.
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int newState) {
        if (newState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && contentItemsAdapter.isCardView()) {
            calculateVisibilityPercentOnScroll(absListView, newState, false, actionBar.getMeasuredHeight());
        }
    }

    @Override
    public void onWindowStateChanged(boolean isVideoInWindow) {
        NewsLog.i(TAG, "onWindowStateChanged isWindow = " + isVideoInWindow);
        this.isVideoInWindow = isVideoInWindow;
    }

    @Override
    public void triggerVideoViewcalculated() {
        // Every pending run is removed when a run executes, so several triggers inside 200 ms end
        // in one selection.
        mHandler.postDelayed(VideoViewcalculatedRunnable, 200L);
    }

    /**
     * Class for inner broadcast receiver.
     */
    public static class InnerBroadcastReceiver extends BroadcastReceiver {

        /**
         * The receiver reaches the fragment only through this field; clear() empties it on
         * unregister.
         */
        @Nullable
        public ProviderContentListFragment host;

        public InnerBroadcastReceiver(ProviderContentListFragment fragment) {
            host = fragment;
        }

        public void clear() {
            host = null;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are dropped after clear(), while the fragment is not added, or without an
            // action.
            if (host == null || !host.isAdded() || intent == null || intent.getAction() == null) {
                return;
            }

            // A missing offset reads as -1, which is never 0 and never nextOffset, since
            // nextOffset starts at 0 and is never set to -1, so such a success is treated as out
            // of order.
            int offset = intent.getIntExtra("key_offset", -1);
            switch (intent.getAction()) {
                case "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_PROVIDER_CONTENTS_SUCCESS":
                    String providerUUID = intent.getStringExtra("key_provider_uuid");
                    // A missing next offset reads as -1, which makes onContentsSuccess keep the
                    // current nextOffset.
                    int nextOffset = intent.getIntExtra("key_next_offset", -1);
                    BatchedContents contents = intent.getParcelableExtra("key_content");
                    host.onContentsSuccess(providerUUID, offset, nextOffset, contents);
                    break;
                case "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_PROVIDER_CONTENTS_FAILURE":
                    providerUUID = intent.getStringExtra("key_provider_uuid");
                    host.onContentsFailed(providerUUID, offset);
                    break;
                case "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_TAG_CONTENTS_SUCCESS":
                    // Tag broadcasts carry the term under key_tag, matched against sourceName.
                    String tag = intent.getStringExtra("key_tag");
                    nextOffset = intent.getIntExtra("key_next_offset", -1);
                    contents = intent.getParcelableExtra("key_content");
                    host.onContentsSuccess(tag, offset, nextOffset, contents);
                    break;
                case "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_TAG_CONTENTS_FAILURE":
                    tag = intent.getStringExtra("key_tag");
                    host.onContentsFailed(tag, offset);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Callback of the bookmarks processor.
     */
    public static class BookmarkStateCallback implements BookmarksProcessor.BookmarkStateCallback {

        @Nullable
        private ProviderContentListFragment host;
        /**
         * Set by init when the processor starts filling and cleared when the result arrives;
         * calculateVisibilityPercentOnScroll skips video selection while it is true.
         */
        private boolean isRunning = false;

        public BookmarkStateCallback(ProviderContentListFragment fragment) {
            host = fragment;
        }

        public void clear() {
            host = null;
        }

        @Override
        public void init() {
            isRunning = true;
        }

        public boolean isRunning() {
            return isRunning;
        }

        @Override
        public void onBookmarkResultFilled(@NonNull BookmarksProcessor.BookmarkQueryResult result) {
            // Cleared before the null check, so a null result still lets video selection resume.
            isRunning = false;

            // Renew UI
            if (result == null) {
                return;
            }

            // Redraws the rows so the filled bookmark states show, only while the fragment is
            // added.
            if (host != null && host.isAdded()) {
                host.contentItemsAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * View for header.
     */
    public static class HeaderView extends RelativeLayout {

        private TextView tvTotalContentCount;
        private FollowButton followButton;

        /**
         * Inflates the header layout into itself and hands the follow button the source id, a type
         * string and an optional title.
         */
        public HeaderView(Context context, ProviderContentListFragment host, @NonNull String sourceId,
                          @NonNull String sourceType, @Nullable String sourceTitle) {
            super(context);

            LayoutInflater.from(context).inflate(R.layout.view_provider_content_header, this);

            tvTotalContentCount = findViewById(R.id.tvTotalContentCount);
            followButton = findViewById(R.id.followButton);
            followButton.setup(sourceId, sourceType, sourceTitle);

            // Applies the padding of the style in effect when the header is created.
            onStreamStyleChanged(StreamStyleManager.getCurrentStyle());
        }

        public void clear() {
            followButton.clear();
        }

        /**
         * The option id picks the horizontal padding for card or thumbnail rows; any other id
         * leaves the padding unchanged.
         */
        public void onStreamStyleChanged(@IdRes int optionId) {
            Resources resources = getResources();
            int vPadding = resources.getDimensionPixelSize(R.dimen.provider_content_list_header_padding_vertical);

            switch (optionId) {
                case R.id.menu_item_stream_style_card:
                    int cardHPadding = resources.getDimensionPixelSize(R.dimen.provider_content_list_header_padding_horizontal_card);
                    setPadding(cardHPadding, vPadding, cardHPadding, vPadding);
                    break;
                case R.id.menu_item_stream_style_thumbnail:
                    int thumbnailHPadding = resources.getDimensionPixelSize(R.dimen.provider_content_list_header_padding_horizontal_thumbnail);
                    setPadding(thumbnailHPadding, vPadding, thumbnailHPadding, vPadding);
                    break;
                default:
                    break;
            }
        }

        public void setTotalContentCount(int count) {
            // A count of zero or less blanks the text and hides it as INVISIBLE, keeping its
            // space; a count of 12 shows the plural string formatted with 12.
            if (count > 0) {
                tvTotalContentCount.setText(getResources().getQuantityString(R.plurals.total_content_count, count, count));
                tvTotalContentCount.setVisibility(View.VISIBLE);
            } else {
                tvTotalContentCount.setText("");
                tvTotalContentCount.setVisibility(View.INVISIBLE);
            }
        }
    }
}
