/*
 * Shows one category's content stream in a ListView inside a swipe-to-refresh layout, with a
 * header of smart-top items, widgets and subcategories above the rows. Data arrives
 * asynchronously. The fragment asks the stream controller to refresh, fetch header data or page in
 * more items. The results come back as local broadcasts, and the receivers registered in onResume
 * apply them only when the category id matches this fragment's category. Cached contents are shown
 * first by CacheLoadRunnable: on the main thread for the current category, or on a background pool
 * otherwise. Scroll callbacks drive paging with exponential back-off after failures, the header
 * translation, the go-to-top button and autoplay of the most visible video card, while a shared
 * handler reposts polling every five minutes while results keep arriving.
 */
package com.yahoo.mobile.client.android.newsabu.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.flurry.android.internal.AdParams;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;
import com.yahoo.mobile.client.android.newsabu.adapter.ContentItemsAdapter;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.MainActivityController;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.StreamFragmentController;
import com.yahoo.mobile.client.android.newsabu.fragment.deeplink.DeeplinkProcessor;
import com.yahoo.mobile.client.android.newsabu.fragment.deeplink.DeeplinkProcessorFactory;
import com.yahoo.mobile.client.android.newsabu.fragment.listener.PageStateListener;
import com.yahoo.mobile.client.android.newsabu.fragment.tv24hours.LiveScheduleFragment;
import com.yahoo.mobile.client.android.newsabu.io.controller.StreamController;
import com.yahoo.mobile.client.android.newsabu.io.factory.ContentProviderFactory;
import com.yahoo.mobile.client.android.newsabu.io.factory.StreamControllerFactory;
import com.yahoo.mobile.client.android.newsabu.io.processor.BookmarksProcessor;
import com.yahoo.mobile.client.android.newsabu.minibrowser.MiniBrowserActivity;
import com.yahoo.mobile.client.android.newsabu.model.FeedSections;
import com.yahoo.mobile.client.android.newsabu.model.WidgetItem;
import com.yahoo.mobile.client.android.newsabu.model.content.Category;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.model.content.LiveTodayWidgetItem;
import com.yahoo.mobile.client.android.newsabu.model.content.NewsFeed;
import com.yahoo.mobile.client.android.newsabu.model.content.ShortcutDataItem;
import com.yahoo.mobile.client.android.newsabu.model.content.SmartTop;
import com.yahoo.mobile.client.android.newsabu.model.content.SportsWidgetItem;
import com.yahoo.mobile.client.android.newsabu.model.content.SubCategoryList;
import com.yahoo.mobile.client.android.newsabu.pip.PipManager;
import com.yahoo.mobile.client.android.newsabu.provider.StreamProviderHelper;
import com.yahoo.mobile.client.android.newsabu.video.ContentVideoManager;
import com.yahoo.mobile.client.android.newsabu.view.CardRowView;
import com.yahoo.mobile.client.android.newsabu.view.FooterView;
import com.yahoo.mobile.client.android.newsabu.view.NewStoriesNotificationView;
import com.yahoo.mobile.client.android.newsabu.view.streamheader.StreamHeaderLayout;
import com.yahoo.mobile.common.util.CampaignLiveChat;
import com.yahoo.mobile.common.util.ConfigManager;
import com.yahoo.mobile.common.util.ConnectivityUtil;
import com.yahoo.mobile.common.util.FujiUiUtils;
import com.yahoo.mobile.common.util.NewsLog;
import com.yahoo.mobile.common.util.PerformanceUtils;
import com.yahoo.mobile.common.util.SpaceID;
import com.yahoo.mobile.common.util.StreamStyleManager;
import com.yahoo.mobile.common.util.Yi13nUtils;
import com.yahoo.mobile.common.views.ActionBarOptionView;
import com.yahoo.widget.FujiProgressDrawable;
import com.yahoo.mobile.common.views.fuji.FujiSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Content list of a section.
 *
 * @see StreamControlFragment
 */

public class StreamFragment extends Fragment implements
        AbsListView.OnScrollListener,
        PageStateListener,
        ConnectivityUtil.ConnectivityListener,
        ActionBarOptionView.OptionCallback,
        CardRowView.OnSaveButtonClickListener,
        IStreamControl,
        IvideoAutoPlayControl {

    /**
     * Back-off for failed page loads starts at 200 ms and doubles with each consecutive failure,
     * up to the 20 s cap below; onContentInflateFailure computes it and shouldSkipInflation
     * enforces it.
     */
    private static final long INITIAL_WAIT_TIME_ON_FAILURE = 200;
    private static final long MAX_WAIT_TIME_ON_FAILURE = 20 * 1000;
    /**
     * Paging starts once the last visible row is within this many rows of the end of the list; see
     * shouldInflateContent.
     */
    private static final int NUM_ITEMS_LEFT_TO_TRIGGER_INFLATE = 10;
    private static final long REFRESH_INTERVAL_MILI_SECOND = 4 * 3600 * 1000L;
    /**
     * Delay before pollingRunnable runs again after a refresh result, a refresh error or a
     * new-stories result. onResume also uses it to decide whether to poll at once.
     */
    public static final long POLLING_FREQUENCY_MILI_SECOND = 5 * 60 * 1000L; //5 minutes
    /**
     * Item count requested by every refresh: swipe-to-refresh, polling, onResume and the public
     * refreshStream().
     */
    public static final int NUM_ITEMS_TO_REFRESH_STREAM = 25;
    /**
     * Number of ids taken from newsFeed for each paging request issued in onScroll.
     */
    public static final int NUM_ITEMS_TO_INFLATE = 10;

    /**
     * Bundle keys shared by the factory arguments and by onSaveInstanceState/onCreate, so a
     * recreated fragment reads back what was written.
     */
    private static final String KEY_CATEGORY = "category";
    private static final String KEY_FEED = "newsfeed";
    private static final String KEY_PARENT_CATEGORY = "parent_category";
    private static final String KEY_POSITION = "position";
    private static final String KEY_SMART_TOP = "smart_top";
    private static final String KEY_WIDGETS_FOR_SMART_TOP= "widget_smart_top";
    private static final String KEY_WIDGETS_FOR_SHORTCUT = "widget_shortcut";
    private static final String KEY_WIDGETS_FOR_MIDDLE = "widget_middle";
    private static final String KEY_WIDGETS_FOR_STREAM = "widget_stream";
    private static final String KEY_SUBCATEGORY_LIST = "subcategory_list";

    private static final String TAG = "StreamFragment";
    private static final int NUM_ITEMS_TO_REFRESH_FOCUS_STREAM = 60;

    private ConfigManager.Config config;
    private ListView listView;
    private FooterView footerView = null;
    private FujiSwipeRefreshLayout refreshLayout = null;
    private CacheLoadRunnable cacheLoadRunnable;
    private Category category;
    private Category parentCategory;
    private int position;
    private ContentItemsAdapter contentItemsAdapter;
    private NewsFeed newsFeed;
    private SmartTop smartTop;
    private SubCategoryList subCategoryList;
    private NewStoriesNotificationView newStoriesNotificationView = null;
    private ImageButton goTopButton = null;
    private StreamFragmentController streamFragmentController;

    /**
     * Direction state for the go-to-top button. scrollingUp is the direction found by the latest
     * onScroll, and previousScrollingUp is the direction the button was last animated for.
     * Starting at true makes the first downward onScroll run the fade-out and hide the button.
     */
    private boolean scrollingUp = false;
    private boolean previousScrollingUp = true;
    /**
     * Starts at 1 so that the first downward move (positive dy) already counts as a move in the
     * same direction in hideOrShowActionBar.
     */
    private int previousDeltaY = 1;
    private int previousY;
    /**
     * Heights of rows, keyed by list position (header rows included), recorded by getScroll as
     * each row becomes the first visible one. The map is cleared in refreshStream because new
     * contents shift every position.
     */
    private Map<Integer,Integer> listViewItemHeights = new HashMap<>();

    /**
     * Timestamp sent with each refresh request. The public refreshStream() reuses the last value
     * instead of taking a new one.
     */
    private long refreshStreamTimestamp;
    /**
     * elapsedRealtime of the last applied refresh or new-stories result. 0 means nothing has
     * arrived yet, and in that case onResume does not schedule polling.
     */
    private long lastFetchDataTime = 0L;
    private int previousFirstVisibleItem=0;
    private long previousEventTime=0;
    private int currentFirstVisibleItem = 0;
    /**
     * True from the moment a page request is sent until its success or failure is handled. It
     * blocks further paging and the video visibility pass. It is volatile because it is read and
     * written from callbacks.
     */
    private volatile boolean isInflating = false;
    /**
     * Back-off state read by shouldSkipInflation: the time of the last paging failure and the
     * current wait after it.
     */
    private volatile long lastFailureTimestamp = 0L;
    private volatile long waitTimeOnFailure = 0L;
    private StreamHeaderLayout headerView = null;
    private HeaderListener headerListener = null;
    private BookmarkStateCallback bookmarkStateCallback;
    /**
     * Set true when the view is created and updated by onWindowStateChanged. Refresh, new-stories
     * and paging results are applied only while it is true.
     */
    private boolean isVideoInWindow;

    // For empty loading feedback.
    private ImageView emptyLoadingView;
    /**
     * Set to null by removeEmptyLoading, so later calls to that method do nothing.
     */
    private FujiProgressDrawable emptyLoadingProgress;
    private final StreamProviderHelper streamProvider = ContentProviderFactory.getContentProvider();
    private final StreamController streamController = StreamControllerFactory.getStreamController();

    /**
     * Header data held by the fragment. It is filled from the stream-related broadcast, from the
     * cache via CacheLoadRunnable.applyHeader, or from saved state, and it is written back in
     * onSaveInstanceState.
     */
    private ArrayList<WidgetItem> smartTopWidgets;
    private ArrayList<WidgetItem> shortcutWidgets;
    private ArrayList<WidgetItem> middleWidgets;
    private ArrayList<WidgetItem> streamWidgets;

    private ContentVideoManager videoManager;
    /**
     * Card row that was last auto-played. It is paused and saved in onPause, resumed in onResume,
     * and paused before a content page opens.
     */
    private View videoPlayView;
    private FeedSections mFeedSections = FeedSections.getInstance();

    /**
     * Builds a fresh header layout, first removing any header the current list still holds so the
     * list never carries two. The everyday-subcategory row is enabled except for the "cardhome"
     * and "popular" categories and for subcategory streams. Style 1 is used for open card view and
     * 2 otherwise, the same mapping updateLayout applies later.
     */
    private void initHeaderView() {
        if(listView!=null){
            if(listView.getHeaderViewsCount()> 0 && headerView != null){
                listView.removeHeaderView(headerView);
                headerView.clear();
                headerView = null;
            }
        }

        if (headerListener == null) {
            headerListener = new HeaderListener();
        }


        boolean showEveryDaySubcategory = !category.getId().equals("cardhome")
                && !category.getId().equals("popular")
                && !isSubCategory();
        headerView = StreamHeaderLayout.create(getActivity(),
                StreamStyleManager.isOpenCardView() ? 1 : 2,
                category.getId(), showEveryDaySubcategory, headerListener);
    }

    /**
     * Binds the header listener to this fragment and attaches the header to the list.
     * initPullToRefreshListView calls it before setAdapter, and the header then occupies the first
     * list positions, which is why click positions subtract getHeaderViewsCount.
     */
    private void addHeaderView() {
        if (headerListener != null) {
            headerListener.setup(this);
        }
        if (headerView != null) {
            listView.setHeaderDividersEnabled(false);
            listView.addHeaderView(headerView);
        }
    }

    /**
     * Creates the row adapter with the stream's text color. Subcategory streams take the color
     * from their parent category, and a 0 color falls back to the catalog text color resource.
     */
    private void initContentItemsAdapter() {
        FragmentActivity activity = getActivity();
        Category colorCategory = isSubCategory() ? parentCategory : category;
        int streamTextColor = colorCategory.getThemeColor();

        // for fallback
        if (streamTextColor == 0) {
            streamTextColor = ContextCompat.getColor(activity, R.color.card_catalog_text);
        }

        contentItemsAdapter = new ContentItemsAdapter(activity, R.id.content_list, category.getDisplayName(), streamTextColor, this, true);
        contentItemsAdapter.setConfig(config);
        contentItemsAdapter.setOnSaveButtonClickListener(this);
        if (headerListener == null) {
            headerListener = new HeaderListener();
        }

        // Impression logging per shown row: widgets by uuid, ads only when they are the app's own
        // ads, and other content with its adapter index.
        contentItemsAdapter.setOnItemListener(new ContentItemsAdapter.OnItemListener() {
            @Override
            public void onItemShown(Content content, int index) {
                if ("widget".equals(content.getType())) {
                    Yi13nUtils.logShowInStreamWidget(SpaceID.getListSpaceId(),
                            content.getUuid());
                } else if (content.isAd()) {
                    if (content.isYahooAd()) {
                        Yi13nUtils.logShowStreamAdItem(SpaceID.getListSpaceId(),
                                category.getDisplayName(),
                                content.getAd());
                    }
                } else {
                    Yi13nUtils.logShowStreamItem(SpaceID.getListSpaceId(), index, category.getDisplayName(), content);
                }
            }
        });
    }

    /**
     * Tapping the new-stories banner scrolls the list back to the top, where the prepended stories
     * are.
     */
    private void initNewStoriesNotificationView(View view) {
        newStoriesNotificationView = (NewStoriesNotificationView) view.findViewById(R.id.new_stories_notification);
        newStoriesNotificationView.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fastScrollToTop(listView);
            }
        });
    }

    /**
     * Adds a spinner, sized to the drawable's intrinsic size and centered in the root view, while
     * a subcategory stream waits for its first content. The RelativeLayout params assume the root
     * is a RelativeLayout. removeEmptyLoading takes the spinner away on the first content or on a
     * network error.
     */
    private void initEmptyLoading(View view) {
        Activity activity = getActivity();
        emptyLoadingView = new ImageView(activity);

        emptyLoadingProgress = new FujiProgressDrawable(activity);
        emptyLoadingView.setImageDrawable(emptyLoadingProgress);
        emptyLoadingView.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                emptyLoadingProgress.getIntrinsicWidth(), emptyLoadingProgress.getIntrinsicHeight());
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        ((ViewGroup)view).addView(emptyLoadingView, params);
        emptyLoadingProgress.start();
    }

    /**
     * Gives subcategory streams their own action bar inflated from a stub. The bar is colored with
     * the parent category's gradient, titled with the subcategory's name, and its back button
     * delegates to the activity's back handling.
     */
    private void initForSubCategory(View rootView) {
        // show ActionBar
        View actionBarView = ((ViewStub) rootView.findViewById(R.id.stubSubCategoryActionBar)).inflate();
        rootView.findViewById(R.id.action_bar_shadow).setVisibility(View.VISIBLE);

        // set background color
        Category categoryInfo = parentCategory;
        FujiUiUtils.setHeaderColor(categoryInfo.getNavigationBarStartColor(),
                categoryInfo.getNavigationBarEndColor(), actionBarView);

        // setup
        View.OnClickListener backListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        };
        actionBarView.findViewById(R.id.action_bar_back).setOnClickListener(backListener);
        ((TextView) actionBarView.findViewById(R.id.action_bar_title)).setText(category.getDisplayName());
        ActionBarOptionView optionView =  (ActionBarOptionView) actionBarView.findViewById(R.id.menu_options);
        // Registers the stream style option, which onOptionClicked handles.
        optionView.setup(getContext(), new int[]{ActionBarOptionView.OPTION_STREAM_STYLE},
                this);
    }

    /**
     * Sets up swipe-to-refresh and the list. The list's top padding equals the controller's header
     * height, so the first row starts below the overlaid header. A swipe sends a refresh with a
     * new timestamp and the third argument true, together with a fetch of the header data.
     */
    private void initPullToRefreshListView(final View view) {
        int topPadding = streamFragmentController.getHeaderHeight();

        refreshLayout = (FujiSwipeRefreshLayout) view.findViewById(R.id.refresher);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
        @Override
            public void onRefresh() {
                refreshStreamTimestamp = System.currentTimeMillis();
                streamController.startRefreshStream(category, NUM_ITEMS_TO_REFRESH_STREAM, true, refreshStreamTimestamp);
                PerformanceUtils.setRefreshStartTime(category.getDisplayName());
                streamController.fetchStreamRelated(category);
                //update scroll status
                streamFragmentController.onPullToRefresh();
            }
        });
        // offset the progress circle below the header
        refreshLayout.setProgressViewOffset(false,
                -refreshLayout.getProgressCircleDiameter(),
                topPadding + getResources().getDimensionPixelSize(R.dimen.stream_refresher_progress_offset_end));


        // list view
        listView = (ListView) view.findViewById(R.id.content_list);
        listView.setPadding(0, topPadding, 0, 0);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        addHeaderView();
        listView.setAdapter(contentItemsAdapter);
        listView.setSelector(android.R.color.transparent);

        // The OnScrollListener of AbsListView
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the first one is stream header
                position = position - listView.getHeaderViewsCount();
                handleItemClicked(position);
            }
        });
        // When a card row scrolls off and is recycled, its video state is saved and the video
        // unbound, so the reused view does not keep playing the old item.
        listView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                if(view instanceof CardRowView) {
                    CardRowView cardView = (CardRowView) view;
                    cardView.saveVideoState();
                    cardView.unBindVideo();
                }
            }
        });

        // The footer is only created here. onContentInflateSucceess adds it to the list after the
        // first successful load.
        footerView = new FooterView(getActivity());
    }


    /**
     * Shared cleanup for refresh and paging errors: stops the refresh spinner, removes the
     * empty-loading spinner and resets the refresh timing for performance logging.
     */
    private void onNetworkError(String message) {
        PerformanceUtils.skipFreshContentTimeLogging();
        removeEmptyLoading();
        refreshLayout.setRefreshing(false);
        PerformanceUtils.resetRefreshStartTime(message);
    }

    /**
     * Prepends the stories that newsFeed reports as new compared with newerFeed. If this stream is
     * the current section, the banner shows the count and the selection moves down by that count,
     * so the rows the user was reading stay on screen. For example, with first visible position 3
     * and 5 new stories, setSelection(8) keeps the same row at the top. Bookmark state is then
     * filled only for the new items.
     */
    private void checkForNewStories(NewsFeed newerFeed) {
        List<Content> newContents = newsFeed.checkForNewStories(newerFeed);
        contentItemsAdapter.prepend(newContents);
        int newStoryCount = newContents.size();

        if (newStoryCount > 0 && isAdded()) {
            newStoriesNotificationView.setPadding(0, streamFragmentController.getHeaderHeight(),0,0);
            if (FeedSections.getInstance().getCurrentSection().equals(category.getDisplayName())) {
                newStoriesNotificationView.show(newStoryCount);
                // keep the previously visible items in place after prepending
                ListView lv = listView;
                int firstVisibleItemIndex = lv.getFirstVisiblePosition();
                lv.setSelection(firstVisibleItemIndex + newStoryCount);
            }
            BookmarksProcessor.fillBookmarkState(getContext(), newContents,
                    bookmarkStateCallback);
        }
    }

    /**
     * Schedules a visibility pass 200 ms later so that layout can settle first.
     * calculateVisibilityPercentOnScroll removes any pending pass, so repeated triggers collapse
     * into one.
     */
    @Override
    public void triggerVideoViewcalculated(){
        //trigger calculatedVideoViewPosition
        mHandler.postDelayed(VideoViewcalculatedRunnable,200);
    }

    /**
     * Picks the video to autoplay once scrolling is idle. The pass is skipped while paging or a
     * bookmark query runs, because rows may still change. Among card rows whose content is a
     * video, or an own ad with media type 1, the one with the highest visibility above 50% wins,
     * and ties go to the later row because of >=. For example, with rows at 60, 80 and 80 percent,
     * the third row wins. Every other card row is paused, and the winner plays unless
     * picture-in-picture is active.
     */
    private void calculateVisibilityPercentOnScroll(AbsListView view, int scrollState,
                                                    boolean mOnBottom, int extraPaddingBottom) {
        if (mHandler != null) {
            mHandler.removeCallbacks(VideoViewcalculatedRunnable);
        }
        if (isInflating || (bookmarkStateCallback != null && bookmarkStateCallback.isRunning())) {
            return;
        }

        if (view == null) {
            return;
        }

        if(scrollState ==SCROLL_STATE_IDLE ){
            CardRowView maxPercentVideo = null;
            int maxPercent = 0;

            // find the most visible video row (over 50%)
            for (int i = 0; i < view.getChildCount(); i++) {
                if(view.getChildAt(i) instanceof CardRowView){
                    CardRowView v = (CardRowView) view.getChildAt(i);
                    int VisiblePercent=0;
                    VisiblePercent = v.getVideoVisibilityPercents(mOnBottom,extraPaddingBottom);
                    if( v.getContent()!=null && ( v.getContent().isYahooAd() || v.getContent().isVideo())) {
                        Content mContent = v.getContent();
                        if((mContent.getAd() != null && mContent.getAd().getMediaType() == 1 ) || mContent.isVideo()) {
                            if(VisiblePercent>=maxPercent && VisiblePercent>50) {
                                maxPercent = VisiblePercent;
                                maxPercentVideo=v;
                            }
                        }
                    }
                }
            }

            //update video view
            for (int i = 0; i < view.getChildCount(); i++) {
                if(view.getChildAt(i) instanceof CardRowView) {
                    CardRowView v = (CardRowView) view.getChildAt(i);
                    if(maxPercentVideo!=v){
                        v.pauseVideo();
                    }
                }
            }

            if(maxPercentVideo!=null && !PipManager.getInstance(getActivity()).isInPip()){
                videoPlayView=maxPercentVideo;
                if(maxPercentVideo instanceof CardRowView){
                    maxPercentVideo.autoPlayVideo();
                }
            }
        }
    }

    /**
     * Decides whether to page. For example, with first visible 30, 5 visible and 44 total (header
     * and footer included), 35 >= 34 is true. It returns false with no feed, while a request is
     * outstanding, or within the back-off window.
     */
    private boolean shouldInflateContent(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (newsFeed == null
                || isInflating
                || shouldSkipInflation()) {
            return false;
        }

        // prefetch additional stream contents when user is close to end of list
        return firstVisibleItem + visibleItemCount >= totalItemCount - NUM_ITEMS_LEFT_TO_TRIGGER_INFLATE;
    }

    /**
     * True while the back-off window after the last failure is still open. For example, after a
     * failure at time t with an 800 ms wait, paging stays blocked until t + 800 ms. A timestamp of
     * 0 means no failure has been recorded.
     */
    private boolean shouldSkipInflation() {
        return lastFailureTimestamp != 0L
                && SystemClock.elapsedRealtime() - lastFailureTimestamp < waitTimeOnFailure;
    }

    /**
     * Ends a paging cycle. The footer is added only once, and it shows the loader while the feed
     * reports more data and hides otherwise. refreshStream and the paging receiver also use it to
     * refresh the footer state.
     */
    private void onContentInflateSucceess() {
        isInflating = false;
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(footerView);
        }

        if (newsFeed != null && newsFeed.hasMoreData()) {
            footerView.showLoader();
        } else {
            footerView.hide();
        }
    }

    /**
     * Records the failure time and grows the wait: 0 becomes 200, then 400, 800 and so on up to
     * 12800, and the next step (25600) is capped at 20000. The footer keeps showing the loader, so
     * the retry after the wait looks like ongoing loading.
     */
    private void onContentInflateFailure() {
        isInflating = false;
        lastFailureTimestamp = SystemClock.elapsedRealtime();
        if (waitTimeOnFailure == 0) {
            waitTimeOnFailure = INITIAL_WAIT_TIME_ON_FAILURE;
        } else {
            waitTimeOnFailure = Math.min(waitTimeOnFailure << 1, MAX_WAIT_TIME_ON_FAILURE);
        }

        if (footerView != null) {
            footerView.showLoader();
        }
        Log.d(TAG, String.format("Waiting %s milliseconds.", waitTimeOnFailure));
    }

    /**
     * Called only after the page request has been sent and ids were found, so an empty id list
     * never blocks paging.
     */
    private void onContentInflateStarting() {
        isInflating = true;
    }

    /**
     * Estimates the absolute scroll offset. It adds the cached heights of all rows above the first
     * visible one to how far that row has scrolled past the top. For example, with rows 0 and 1
     * cached at 300 and 200 and row 2 first visible with top -50, the result is 550. Rows never
     * recorded add 0, so after a jump the value can be low.
     */
    private int getScroll() {
        View c = listView.getChildAt(0); //this is the first visible row
        if(c == null)
            return 0;

        int scrollY = -c.getTop();
        listViewItemHeights.put(listView.getFirstVisiblePosition(), c.getHeight());
        for(int i = 0; i < listView.getFirstVisiblePosition(); ++i) {
            if(listViewItemHeights.get(i) != null) // (this is a sanity check)
                scrollY += listViewItemHeights.get(i); //add all heights of the views that are gone
        }
        return scrollY;
    }

    /**
     * Drives the parent's collapsing header, but only when the parent is a StreamControlFragment
     * and this category is its current one. The absolute offset is always reported. The
     * translation is applied only when the move continues the previous direction, so the frame
     * where the direction reverses is skipped. A dy of 0 makes the product 0 and is stored, so the
     * next frame is skipped as well.
     */
    private void hideOrShowActionBar() {
        if (!(getParentFragment() instanceof StreamControlFragment)) {
            return;
        }

        StreamControlFragment parentFragment = (StreamControlFragment) getParentFragment();
        if (!category.getId().equals(parentFragment.getCurrentCategoryId())) return;
        int nowY = getScroll();
        int dy = nowY - previousY;
        parentFragment.notifyScroll(nowY);

        if (previousDeltaY * dy > 0) {
            // Same direction as last scroll
            parentFragment.setHeaderTranslation(dy);
        }

        previousDeltaY = dy;
        previousY = nowY;
    }

    /**
     * Decides whether returning from a content page must move the list. -1 (unknown) never
     * scrolls. 0 always scrolls. 1 scrolls when the header holds more than two children. Any other
     * position scrolls only when it lies outside the visible range.
     */
    private boolean shouldScrollTo(int computedPosition) {
        if (computedPosition < 0) {
            return false;
        }

        if (computedPosition == 0) {
            return true;
        }

        // position 1 needs scrolling when the header holds more than two children
        if (computedPosition == 1 && headerView != null && headerView.getChildCount() > 2) {
            return true;
        }

        // if target is within range, dont need to scroll.
        if (computedPosition >= listView.getFirstVisiblePosition() && computedPosition <= listView.getLastVisiblePosition()) {
            return false;
        }

        return true;
    }

    /**
     * Stops and detaches the empty-loading spinner. It is safe to call repeatedly because both
     * fields are set to null afterwards.
     */
    private void removeEmptyLoading() {
        if (emptyLoadingView != null && emptyLoadingProgress != null) {
            emptyLoadingProgress.stop();
            emptyLoadingProgress = null;
            ViewGroup parent = (ViewGroup) emptyLoadingView.getParent();
            parent.removeView(emptyLoadingView);
            emptyLoadingView = null;
        }
    }

    /**
     * Ads return here; their click logging is done by handleItemClicked. Live-chat outlinks go to
     * the main screen's live-chat handling, other outlinks open the mini browser, widgets open
     * nothing, and other content opens the content pager. The transition override at the end still
     * runs for outlinks and widgets.
     */
    private void handleContentClicked(Content content, boolean isLiveToday) {
        if (content.isAd()) {
            return;
        }

        if (content.isOutLink()) {
            if (CampaignLiveChat.isLiveChat(content) && getActivity() instanceof MainActivityController) {
                ((MainActivityController) getActivity()).handleLiveChatCampaign(content, category);
            } else {
                startMiniBrowser(content.getLink());
            }
        } else if(!"widget".equals(content.getType())) {
            // Records this stream as the current section. checkForNewStories compares against that
            // value before it shows the banner.
            mFeedSections.setCurrentSection(category.getDisplayName());

            MainActivityController mainActivity =
                    getActivity() instanceof MainActivityController ? (MainActivityController) getActivity() : null;
            // A nested stream opens content pages in its parent's fragment manager, so they cover
            // the whole stream control and not just this page.
            FragmentManager fm;
            if (getParentFragment() != null) {
                fm = getParentFragment().getFragmentManager();
            } else {
                fm = getFragmentManager();
            }

            if (mainActivity != null) {
                ArrayList<Content> contentList = new ArrayList<>();
                boolean contentUpdated = false;
                // The pager list starts with the first live-today widget (type 1) as video
                // content. The clicked content is reused when it is that same live item, and
                // otherwise an item is built with a placeholder duration. The break keeps only one
                // widget. Smart-top contents come next only when no live widget was added, then
                // the feed, or the adapter's contents when the feed is missing or empty.
                if (smartTopWidgets != null && !smartTopWidgets.isEmpty()) {
                    for (WidgetItem item : smartTopWidgets) {
                        if (1 == item.getWidgetType()) {
                            LiveTodayWidgetItem liveTodayWidgetItem = (LiveTodayWidgetItem) item;
                            Content ct;
                            if (isLiveToday && content.isVideo() && liveTodayWidgetItem.getUuid().equals(content.getUuid())) {
                                ct = content;
                            } else {
                                ct = new Content(liveTodayWidgetItem.getUuid(), liveTodayWidgetItem.getTitle(),
                                        "cavideo", liveTodayWidgetItem.getUrl());
                                ct.setDuration("--:--");
                            }

                            contentList.add(ct);
                            contentUpdated = true;
                            break;
                        }
                    }

                }
                // there is no live today widget
                if (!contentUpdated && smartTop != null && !smartTop.isEmpty()) {
                    contentList.addAll(smartTop.getContents());
                }

                if (newsFeed != null && !newsFeed.isEmpty()) {
                    contentList.addAll(newsFeed.getContents());
                } else {
                    // fall back to the adapter's contents
                    List<Content> backupContentList = contentItemsAdapter.getContents();
                    if (backupContentList!=null && !backupContentList.isEmpty()) {
                        contentList.addAll(backupContentList);
                    }
                }

                // Passes every id of the feed, with the limit set to Integer.MAX_VALUE, or null
                // when there is no feed.
                ArrayList<String> ids = newsFeed != null
                        ? (ArrayList<String>) newsFeed.getIds(Integer.MAX_VALUE)
                        : null;
                Category mCategory;

                // Subcategory pages use their parent's bar and theme colors, matching the stream's
                // own coloring in initContentItemsAdapter.
                if(isSubCategory()){
                    mCategory=parentCategory;
                }else{
                    mCategory=category;
                }

                if (videoPlayView instanceof CardRowView){
                    ((CardRowView) videoPlayView).pauseVideo();
                }

                ContentControlFragment.launchForStream(content, contentList, ids,
                        (category != null ? category.getDisplayName() : "") + getString(R.string.feed_section_news),
                        this.category,
                        mCategory.getNavigationBarStartColor(),
                        mCategory.getNavigationBarEndColor(),
                        mCategory.getThemeColor(),
                        fm, mainActivity);
            }

            // Once the back stack empties, meaning the content page was closed, this finds the
            // stream currently shown by the stream control and resumes video. With no header, the
            // last card video resumes. With a header, the live video resumes when the list is at
            // the top and connectivity allows. The listener removes itself on that event, so it
            // fires once per opened page.
            final FragmentManager finalFm = fm;
            fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    // the content control back stack we track is empty (no content page shown)
                    if (finalFm.getBackStackEntryCount() == 0 && getParentFragment() != null
                            && getParentFragment().getFragmentManager() != null) {
                        for (Fragment frg : getParentFragment().getFragmentManager().getFragments()) {
                            if (frg instanceof StreamControlFragment) {
                                StreamControlFragment streamControlFragment = (StreamControlFragment) frg;
                                Fragment currentFrg = streamControlFragment.getCurrentFragment();
                                if (currentFrg instanceof StreamFragment) {
                                    StreamFragment currentStreamFragment = (StreamFragment) currentFrg;

                                    StreamHeaderLayout currentHeaderLayout = currentStreamFragment.getHeaderView();

                                    if(getActivity()!=null && !PipManager.getInstance(getActivity()).isInPip()) {

                                        if (currentHeaderLayout == null) {     // 卡片
                                            if (videoPlayView instanceof CardRowView) {
                                                ((CardRowView) videoPlayView).autoPlayVideo();
                                            }

                                        } else {    //live today
                                            videoManager = currentHeaderLayout.getLiveVideoManager();
                                            if (videoManager != null && listView != null
                                                    && listView.getFirstVisiblePosition() == 0
                                                    && ConnectivityUtil.isLiveTodayPlay()) {
                                                videoManager.playVideo();
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        finalFm.removeOnBackStackChangedListener(this);
                    }
                }
            });
        }

        // Runs for every non-ad click, outlinks and widgets included.
        getActivity().overridePendingTransition(R.anim.scale_small_to_full, R.anim.slide_left_out);
    }

    /**
     * Replaces the adapter contents. Nothing happens when the fragment is detached or the list is
     * empty, so an empty result keeps the old rows. If the header is collapsed for the current
     * category, a one-shot layout listener scrolls by the header height so the first row stays
     * under the hidden header. Performance logging records the first milestone not yet logged:
     * cold-start stale, then cold-start fresh, then the per-refresh time. Autoplay is skipped for
     * cached data.
     */
    private void refreshStream(List<Content> contents, boolean fromCache) {
        if(!isAdded()||contents==null || contents.size() <= 0){
            return;
        }

        contentItemsAdapter.setAdTimestamp();
        contentItemsAdapter.refresh(contents);

        if (streamFragmentController.isHeaderHiding() && category.getId().equals(streamFragmentController.getCurrentCategoryId())) {
            listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int padding = streamFragmentController.getHeaderHeight();
                    listView.smoothScrollBy(padding, 0);
                    // Remove listener to prevent repetitive smoothscroll
                    ViewTreeObserver obs = listView.getViewTreeObserver();
                    if (obs != null && obs.isAlive()) {
                        obs.removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
        refreshLayout.setRefreshing(false);
        removeEmptyLoading();

        if (!PerformanceUtils.isColdStartStaleTimeLogged()) {
            PerformanceUtils.logColdStartNoContentTime();
            PerformanceUtils.logColdStartStaleTime();
        } else if (!PerformanceUtils.isColdStartFreshContentTimeLogged()) {
            PerformanceUtils.logColdStartFreshContentTime();
        } else {
            PerformanceUtils.logRefreshContentTime(category.getDisplayName());
        }

        listViewItemHeights.clear();
        reportDataLoaded();

        // add the footer and update the loader state
        onContentInflateSucceess();

        if(!fromCache){
            triggerVideoViewcalculated();
        }
    }

    /**
     * Appends a page to both the feed model and the adapter, then updates the footer. It needs a
     * non-null newsFeed, which the paging receiver checks before calling.
     */
    public void appendStreamList(List<Content> contents) {
        for(Content c:contents){
            newsFeed.addContent(c);
        }
        contentItemsAdapter.append(contents);
        onContentInflateSucceess();

    }

    /**
     * Handles a paging failure: clears the refresh UI and then starts or extends the back-off.
     */
    public void receiveContentInflateFailure(final String message) {
        onNetworkError(message);
        onContentInflateFailure();
    }

    /**
     * Local broadcast sent each time contents are applied by refreshStream.
     */
    private void reportDataLoaded() {
        // broadcast that stream data has been loaded
        Intent intent = new Intent("action_data_loaded");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    private void startMiniBrowser(String url) {
        Context context = getActivity();
        context.startActivity(MiniBrowserActivity.getIntent(context, url));
    }

    /**
     * A parent category exists only for fragments built by createForSubCategory or restored with
     * one.
     */
    public boolean isSubCategory() {
        return parentCategory != null;
    }

    /**
     * Shows the action bar before scrolling, so the header is visible when the list reaches the
     * top.
     */
    private void fastScrollToTop(ListView lvFeed) {
        if (streamFragmentController != null) {
            streamFragmentController.showActionBar();
        }

        lvFeed.smoothScrollToPositionFromTop(0, 0);
    }

    /**
     * Handler that can hold runnables back until no message of a given what is queued. postAfter
     * posts at once when none is pending and otherwise queues the pair. Every dispatched message
     * first posts any waiting runnable whose what is no longer pending, so release happens only
     * when some message is dispatched. removePendingRunnables clears only that waiting queue, not
     * runnables already posted.
     */
    public static class PriorityHandler extends Handler {
        private List<Pair<Integer, Runnable>> waitingQueue = new ArrayList<>();
        public static final int MSG_LIST_ANIMATING = 1;

        @Override
        public void dispatchMessage(Message msg) {
            for (Iterator<Pair<Integer, Runnable>> it = waitingQueue.iterator(); it.hasNext();) {
                Pair<Integer, Runnable> pair = it.next();
                if (!hasMessages(pair.first)) {
                    post(pair.second);
                    it.remove();
                }
            }
            super.dispatchMessage(msg);
        }

        public void postAfter(int which, Runnable r) {
            if (!hasMessages(which)) {
                post(r);
            } else {
                waitingQueue.add(new Pair<>(which, r));
            }
        }

        public void removePendingRunnables() {
            waitingQueue.clear();
        }
    }

    /**
     * Shared handler for polling and for the delayed video visibility pass. onStop removes polling
     * from it, and onDestroyView clears its waiting queue and animating messages.
     */
    private PriorityHandler mHandler = new PriorityHandler();

    /**
     * True while this page is shown. It gates live-video autoplay in updateHeaderView, onResume
     * and onScrollStateChanged.
     */
    private boolean mIsCurrent = false;

    /**
     * One polling round: a refresh with a new timestamp and the third argument false, plus a
     * header fetch. It does not repost itself. The refresh receivers schedule the next round when
     * a result or error arrives, so polling continues only while responses come back.
     */
    private Runnable pollingRunnable = new Runnable() {
        @Override
        public void run() {
            refreshStreamTimestamp = System.currentTimeMillis();
            streamController.startRefreshStream(category, NUM_ITEMS_TO_REFRESH_STREAM, false, refreshStreamTimestamp);
            streamController.fetchStreamRelated(category);
        }
    };

    //--------------------------------- receivers -------------------------------------------------

    private BroadcastReceiver refreshStreamReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Applies a refresh result for this category only while the video window flag is set.
            // It replaces the whole feed, repaints, schedules the next poll, stamps the fetch time
            // and fills bookmark state for the new contents.
            Category c = intent.getParcelableExtra("key_category_obj");
            if(isVideoInWindow && category != null && category.getId().equals(c.getId())) {
                newsFeed = intent.getParcelableExtra("key_content");
                refreshStream(newsFeed.getContents(), false);
                mHandler.postDelayed(pollingRunnable, POLLING_FREQUENCY_MILI_SECOND);
                lastFetchDataTime = SystemClock.elapsedRealtime();
                BookmarksProcessor.fillBookmarkState(context, newsFeed.getContents(), bookmarkStateCallback);
            }
        }
    };

    /**
     * On a refresh failure, clears the refresh UI and still schedules the next poll, so polling
     * continues after errors.
     */
    private BroadcastReceiver refreshStreamErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Category c = intent.getParcelableExtra("key_category_obj");
            if(category != null && category.getId().equals(c.getId())) {
                onNetworkError(c.getDisplayName());
                mHandler.postDelayed(pollingRunnable, POLLING_FREQUENCY_MILI_SECOND);
            }
        }
    };

    /**
     * Needs an existing feed to compare the newer one against, so nothing happens before the first
     * refresh.
     */
    private BroadcastReceiver newStoriesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Category c = intent.getParcelableExtra("key_category_obj");
            if(isVideoInWindow && category != null && category.getId().equals(c.getId())) {
                if (newsFeed == null) {
                    return;
                }
                NewsFeed newerFeed = intent.getParcelableExtra("key_content");
                checkForNewStories(newerFeed);
                lastFetchDataTime = SystemClock.elapsedRealtime();
                mHandler.postDelayed(pollingRunnable, POLLING_FREQUENCY_MILI_SECOND);
            }
        }
    };

    /**
     * Applies a page of contents for this category. The ids of items that failed are removed from
     * the feed first, so hasMoreData and the footer reflect only ids that can still load. Bookmark
     * state is filled for the loaded page.
     */
    private BroadcastReceiver pagingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String categoryId = intent.getStringExtra("key_category_id");

            if (isAdded() && category != null && category.getId().equals(categoryId)
                    && newsFeed != null) {
                if (isVideoInWindow) {
                    List<Content> loadedContents =
                            intent.getParcelableArrayListExtra("key_content");

                    // remove invalidate items, so we can correctly determine we have more data or not
                    ArrayList<String> errorUuids = intent.getStringArrayListExtra("key_error_uuids");
                    if (errorUuids != null) {
                        for (String errorUuid : errorUuids) {
                            newsFeed.removeId(errorUuid);
                        }
                    }

                    if (loadedContents != null) {
                        appendStreamList(loadedContents);
                    }
                    BookmarksProcessor.fillBookmarkState(context, loadedContents, bookmarkStateCallback);
                }
            } else if (category != null && category.getId().equals(categoryId)) {

                // A paging success for this category that cannot be appended still clears
                // isInflating and refreshes the footer state.
                onContentInflateSucceess();
            }
        }
    };

    /**
     * A paging failure for this category clears the refresh UI and extends the back-off.
     */
    private BroadcastReceiver inflationErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String categoryId = intent.getStringExtra("key_category_id");
            if (isAdded() && category != null && category.getId().equals(categoryId)) {
                receiveContentInflateFailure(category.getDisplayName());
            }
        }
    };

    /**
     * Stores every header part from the broadcast and then repaints the header. headerReceived is
     * set so that a pending background cache load does not overwrite this newer data. In-stream
     * widgets go to the adapter, bookmark state is filled for the smart-top contents, and the
     * first fresh-content time or a refresh time is logged.
     */
    private BroadcastReceiver streamRelatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Category c = intent.getParcelableExtra("key_category_obj");

            if (isAdded() && category != null && category.getId().equals(c.getId())) {
                smartTop = intent.getParcelableExtra("key_smart_top_content_list");
                smartTopWidgets = intent.getParcelableArrayListExtra("key_widgets_for_smart_top");
                shortcutWidgets = intent.getParcelableArrayListExtra("key_widgets_for_shortcut");
                middleWidgets = intent.getParcelableArrayListExtra("key_widgets_for_middle");
                streamWidgets = intent.getParcelableArrayListExtra("key_widgets_for_stream");
                subCategoryList = intent.getParcelableExtra("key_sub_category_list");
                if (cacheLoadRunnable != null) {
                    cacheLoadRunnable.headerReceived = true;
                }

                updateHeaderView();

                if(contentItemsAdapter!=null){
                    contentItemsAdapter.setInStreamWidgets(streamWidgets);
                }

                if (smartTop != null && smartTop.getContents() != null) {
                    BookmarksProcessor.fillBookmarkState(context, smartTop.getContents(), bookmarkStateCallback);
                }

                if(!PerformanceUtils.isColdStartFreshContentTimeLogged()){
                    PerformanceUtils.logColdStartFreshContentTime();
                }else{
                    PerformanceUtils.logRefreshContentTime(c.getDisplayName());
                }
            }
        }
    };

    /**
     * Header fetch errors for this category are only logged. The header keeps whatever data it
     * had.
     */
    private BroadcastReceiver streamRelatedErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Category c = intent.getParcelableExtra("key_category_obj");
            if (isAdded() && category != null && category.getId().equals(c.getId())) {
                Log.e(TAG, "streamRelatedErrorReceiver onReceive");
            }
        }
    };


    /**
     * Pushes the current header data into the header view. When the header's live video manager
     * changed, the old one is paused and the new one adopted. The new one plays only when this
     * page is current, the list is at the top, connectivity allows, it is not already playing and
     * picture-in-picture is off, and only then is the shown event logged.
     */
    private void updateHeaderView() {
        if(isAdded() && headerView != null) {
            headerView.setData(smartTop, smartTopWidgets, shortcutWidgets, middleWidgets, subCategoryList);

            ContentVideoManager newVideoManager = headerView.getLiveVideoManager();
            if (newVideoManager != videoManager) {

                if(videoManager != null){
                    videoManager.pauseVideo();
                }

                videoManager = newVideoManager;

                if (videoManager != null && mIsCurrent) {
                    if(listView.getFirstVisiblePosition() == 0) {
                        if (ConnectivityUtil.isLiveTodayPlay()) {
                            if (!videoManager.isPlaying()) {
                                if (!PipManager.getInstance(getActivity()).isInPip()) {
                                    videoManager.playVideo();
                                    logLiveTodayRead();
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Logs one "shown" event, at index 0, for each live-today widget view among the header's
     * children.
     */
    private void logLiveTodayRead() {
        for (int i = 0 ; i < headerView.getChildCount(); i++) {
            View v = headerView.getChildAt(i);
            if (v instanceof StreamHeaderLayout.LiveTodayWidgetView) {
                StreamHeaderLayout.LiveTodayWidgetView liveToday = (StreamHeaderLayout.LiveTodayWidgetView) v;
                Yi13nUtils.logSmartTopAction(SpaceID.getListSpaceId(),
                        "live",
                        category.getDisplayName(),
                        liveToday.getUuid(),
                        liveToday.getTitle(),
                        0,
                        "shown");
            }
        }
    }

    //Category Factory
    public static StreamFragment create(Category category) {
        // Stores the category in the arguments, which onCreate reads when there is no saved state
        // and no category was injected.
        Bundle args = new Bundle();
        args.putParcelable(KEY_CATEGORY, category);

        StreamFragment frg = new StreamFragment();
        frg.setArguments(args);
        return frg;
    }

    /**
     * Adds the parent category as well, which makes isSubCategory true and enables the subcategory
     * action bar, the empty-loading spinner and parent-based colors.
     */
    public static StreamFragment createForSubCategory(Category categoryItem,
                                                      Category parentCategoryItem) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_CATEGORY, categoryItem);
        args.putParcelable(KEY_PARENT_CATEGORY, parentCategoryItem);
        StreamFragment frg = new StreamFragment();
        frg.setArguments(args);
        return frg;
    }

    //injection
    @Override
    public Category getCategory() {
        return category;
    }

    /**
     * Injected category and position take precedence in onCreate, which restores a category only
     * when none is set.
     */
    @Override
    public void setStreamCategory(Category category, int position) {
        setCategory(category, position);
    }

    public void setCategory(Category category, int position) {
        this.category = category;
        this.position = position;
    }

    /**
     * Position passed to the controller in streamAttach and streamDetach.
     */
    @Override
    public int getPositionInStreamControl() {
        return position;
    }

    //life cycle

    @Override
    public void onAttach(Context context) {
        // The controller is the parent fragment if it implements StreamFragmentController, and
        // otherwise the activity. It is dereferenced right away, so one of them must implement it.
        // A new bookmark callback is created on each attach.
        super.onAttach(context);

        if(getParentFragment() instanceof StreamFragmentController){
            streamFragmentController = (StreamFragmentController) getParentFragment();
        }else if(getActivity() instanceof StreamFragmentController){
            streamFragmentController = (StreamFragmentController) getActivity();
        }

        streamFragmentController.streamAttach(this,position);
        bookmarkStateCallback = new BookmarkStateCallback(this);
    }

    /**
     * Clearing the callback's host makes bookmark results that arrive after detach do nothing.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        streamFragmentController.streamDetach(position);

        if (bookmarkStateCallback != null) {
            bookmarkStateCallback.clear();
            bookmarkStateCallback = null;
        }
    }

    /**
     * Category precedence is: injected via setCategory, then saved state, then arguments, then the
     * category of the current section. Saved state restores the feed and header data only when it
     * contained a category, so onCreateView can repaint without loading.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = ConfigManager.getInstance(getActivity()).getCurrentConfig();

        if(category==null){
            if (savedInstanceState != null) {
                category = savedInstanceState.getParcelable(KEY_CATEGORY);
                position=savedInstanceState.getInt(KEY_POSITION);

                if(category!=null) {
                    newsFeed = savedInstanceState.getParcelable(KEY_FEED);
                    parentCategory = savedInstanceState.getParcelable(KEY_PARENT_CATEGORY);

                    smartTop = savedInstanceState.getParcelable(KEY_SMART_TOP);
                    smartTopWidgets = savedInstanceState.getParcelableArrayList(KEY_WIDGETS_FOR_SMART_TOP);
                    shortcutWidgets = savedInstanceState.getParcelableArrayList(KEY_WIDGETS_FOR_SHORTCUT);
                    middleWidgets = savedInstanceState.getParcelableArrayList(KEY_WIDGETS_FOR_MIDDLE);
                    streamWidgets = savedInstanceState.getParcelableArrayList(KEY_WIDGETS_FOR_STREAM);
                    subCategoryList = savedInstanceState.getParcelable(KEY_SUBCATEGORY_LIST);
                }
            } else {
                Bundle args = getArguments();
                if (args != null) {
                    Category categoryItem = args.getParcelable(KEY_CATEGORY);
                    Category parentCategoryItem = args.getParcelable(KEY_PARENT_CATEGORY);
                    this.category = categoryItem;
                    this.parentCategory = parentCategoryItem;
                }

                if(category == null){
                    category = streamProvider.getCategoryByDisplayNameForStandard(FeedSections.getInstance().getCurrentSection());
                }
            }
        }
    }

    /**
     * The init order matters. The adapter and header must exist before the list, because
     * initPullToRefreshListView adds the header and sets the adapter. The subcategory bar and
     * spinner come after the root views are bound.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_stream, container, false);
        goTopButton = (ImageButton) rootView.findViewById(R.id.gotop_button);
        goTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fastScrollToTop(listView);
            }
        });

        boolean isSubCategory = isSubCategory();

        initContentItemsAdapter();
        initHeaderView();
        initPullToRefreshListView(rootView);
        initNewStoriesNotificationView(rootView);
        if (isSubCategory) {
            initForSubCategory(rootView);
            initEmptyLoading(rootView);

            if (getActivity() instanceof MainActivityController) {
                ((MainActivityController) getActivity()).sendNavigationHideRequest(this);
            }
        }

        // With no restored feed, cached contents are shown first. They load synchronously for the
        // category the controller currently shows and on a background pool for other pages, and
        // network results replace them later. A restored feed is repainted directly, and the
        // header only when some header data was restored.
        if (newsFeed == null) {
            cacheLoadRunnable = new CacheLoadRunnable(this);
            if (category.getId().equals(streamFragmentController.getCurrentCategoryId())) {
                // rootView is being created, and it's current category, call run() directly
                cacheLoadRunnable.run();
            } else {
                cacheLoadRunnable.runAtBackground();
            }
        } else {
            this.refreshStream(newsFeed.getContents(), false);

            if (smartTop != null || smartTopWidgets != null || shortcutWidgets !=null
                    || middleWidgets != null || subCategoryList != null) {
                this.updateHeaderView();
            }
        }

        // by default - when this instance is created
        // it should be on screen, only useful when scroll to / in
        isVideoInWindow = true;
        return rootView;
    }

    /**
     * Receivers are registered here and unregistered in onPause, so results arriving while paused
     * are not applied. With no feed yet, a refresh and a header fetch start. Polling resumes at
     * once when the last fetch is older than the interval, and otherwise after a full interval.
     * For example, a fetch 7 minutes ago polls now, while one 2 minutes ago waits 5 minutes.
     */
    @Override
    public void onResume() {
        super.onResume();

        Yi13nUtils.setScreenName("Stream_List");

        registerReceivers();

        if (newsFeed==null) {
            refreshStreamTimestamp = System.currentTimeMillis();
            streamController.startRefreshStream(category, NUM_ITEMS_TO_REFRESH_STREAM, true, refreshStreamTimestamp);
            streamController.fetchStreamRelated(category);
        }

        if(lastFetchDataTime > 0) {
            if (SystemClock.elapsedRealtime() - lastFetchDataTime > StreamFragment.POLLING_FREQUENCY_MILI_SECOND) {
                pollingRunnable.run();
            } else {
                mHandler.postDelayed(pollingRunnable, StreamFragment.POLLING_FREQUENCY_MILI_SECOND);
            }
        }

        ConnectivityUtil.addListener(this);

        // it should be on screen, only useful when scroll to / in
        mIsCurrent = true;

        // Resumes the header's live video when the list is at the top and connectivity allows. The
        // shown event is logged even when picture-in-picture prevents playback.
        if(headerView != null) {
            videoManager = headerView.getLiveVideoManager();
            if (videoManager != null && mIsCurrent) {
                if (listView.getFirstVisiblePosition() == 0) {
                    if (ConnectivityUtil.isLiveTodayPlay()) {
                        if(!PipManager.getInstance(getActivity()).isInPip()) {
                            videoManager.playVideo();
                        }
                    }

                    logLiveTodayRead();

                }
            }
        }

        // Only subcategory streams log a "stream_displayed" event here.
        if (isSubCategory()) {
            Yi13nUtils.EventParams params = new Yi13nUtils.EventParams();
            params.addToStore("news_cat", category.getDisplayName());
            params.addToStore("layout", Yi13nUtils.getLayoutType());
            Yi13nUtils.logEvent("stream_displayed",
                    SpaceID.getListSpaceId(), true, params);
        }

        restoreVideoStatus();
    }

    /**
     * Resumes the remembered card video unless picture-in-picture is active.
     */
    private void restoreVideoStatus() {
        if(videoPlayView instanceof CardRowView && !PipManager.getInstance(getActivity()).isInPip()){
            ((CardRowView) videoPlayView).autoPlayVideo();
        }
    }

    /**
     * Saves the card's playback state before pausing it, so restoreVideoStatus can continue from
     * there.
     */
    private void retainVideoStatus() {
        if(videoPlayView instanceof CardRowView){
            CardRowView temp = (CardRowView) videoPlayView;
            temp.saveVideoState();
            temp.pauseVideo();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if(videoManager != null){
            videoManager.pauseVideo();
        }
        retainVideoStatus();
        ConnectivityUtil.removeListener(this);
        unregisterReceivers();
    }

    //stop polling when fragment does stop
    @Override
    public void onStop() {
        super.onStop();
        // Pending polling is removed, but a receiver result arriving before onPause can still post
        // a new round.
        mHandler.removeCallbacks(pollingRunnable);
    }

    /**
     * Writes the same keys onCreate reads, including the feed and all header data, so the view can
     * be rebuilt without a network round trip.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_CATEGORY, category);
        outState.putInt(KEY_POSITION, position);
        outState.putParcelable(KEY_FEED, newsFeed);

        outState.putParcelableArrayList(KEY_WIDGETS_FOR_SMART_TOP, smartTopWidgets);
        outState.putParcelableArrayList(KEY_WIDGETS_FOR_SHORTCUT, shortcutWidgets);
        outState.putParcelableArrayList(KEY_WIDGETS_FOR_MIDDLE, middleWidgets);
        outState.putParcelableArrayList(KEY_WIDGETS_FOR_STREAM, streamWidgets);

        outState.putParcelable(KEY_PARENT_CATEGORY, parentCategory);
        outState.putParcelable(KEY_SMART_TOP, smartTop);
        outState.putParcelable(KEY_SUBCATEGORY_LIST, subCategoryList);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the runnable makes a background cache load that finishes later drop its result.
        if (cacheLoadRunnable != null) {
            cacheLoadRunnable.clear();
            cacheLoadRunnable = null;
        }

        removeEmptyLoading();
        if (headerView != null) {
            headerView.clear();
        }

        if (headerListener != null) {
            headerListener.clear();
        }

        // Drops queued deferred runnables and animating messages. Polling posts are removed
        // separately in onStop.
        mHandler.removePendingRunnables();
        mHandler.removeMessages(PriorityHandler.MSG_LIST_ANIMATING);

        if(videoManager != null) {
            videoManager.unbindVideoContainer();
            videoManager=null;
        }

        if (isSubCategory() && getActivity() instanceof MainActivityController) {
            ((MainActivityController) getActivity()).removeNavigationHideRequest(this);
        }

        // The save listener is removed before destroy, and the list adapter is set to null at the
        // end so the destroyed adapter is no longer bound to the list.
        if (contentItemsAdapter != null) {
            contentItemsAdapter.setOnSaveButtonClickListener(null);
            contentItemsAdapter.destroy();
        }

        videoPlayView=null;
        listView.setAdapter(null);
    }

    /**
     * Called when this page becomes the visible one. Ads are reloaded when they have not loaded
     * yet. If the header has a live video and the list is at the top, the live video is handled
     * and the method returns, so card autoplay is skipped. Otherwise a card visibility pass runs
     * unless picture-in-picture is active.
     */
    @Override
    public void onPageScrolledIn() {
        mIsCurrent = true;
        if(contentItemsAdapter != null) {
            if(!contentItemsAdapter.isADLoaded()) {
                contentItemsAdapter.reloadAD();
            }
        }

        if(headerView != null) {
            if ((videoManager = headerView.getLiveVideoManager()) != null
                    && listView != null && listView.getFirstVisiblePosition() == 0) {

                if (ConnectivityUtil.isLiveTodayPlay()) {
                    if (!PipManager.getInstance(getActivity()).isInPip()) {
                        videoManager.playVideo();
                    }
                }

                logLiveTodayRead();
                return;
            }
        }

        if (!PipManager.getInstance(getActivity()).isInPip()) {
            calculateVisibilityPercentOnScroll(listView, SCROLL_STATE_IDLE, streamFragmentController.isHeaderHiding(), streamFragmentController.getHeaderHeight());
        }
    }

    /**
     * Pauses both the header's live video and the last card video when the page leaves the screen.
     */
    @Override
    public void onPageScrolledOut() {
        mIsCurrent = false;
        if(videoManager != null) {
            videoManager.pauseVideo();
        }

        if(videoPlayView instanceof CardRowView){
            ((CardRowView) videoPlayView).pauseVideo();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        //Nothing to do
    }

    /**
     * Stream scroll events reuse the page scroll handling.
     */
    @Override
    public void onStreamScrolledIn() {
        onPageScrolledIn();
    }

    @Override
    public void onStreamScrolledOut() {
        onPageScrolledOut();
    }

    @Override
    public void onStreamScrollStateChanged(int state) {
        onPageScrollStateChanged(state);
    }

    /**
     * Updates the flag that gates whether refresh, new-stories and paging results are applied.
     */
    @Override
    public void onWindowStateChanged(boolean isWindow) {
        NewsLog.i(TAG, "onWindowStateChanged isWindow = " + isWindow);
        isVideoInWindow = isWindow;
    }

    /**
     * Only pauses the live video. It does not resume playback when connectivity becomes suitable
     * again.
     */
    @Override
    public void notifyConnectivityChanged() {
        if (videoManager != null) {
            if (!ConnectivityUtil.isLiveTodayPlay()) {
                videoManager.pauseVideo();
            }
        }
    }

    /**
     * Maps the item shown last in the content pager back to a list position. Pager index 0 with a
     * live-today widget of the same uuid gives 0. Otherwise, an index inside the smart-top list
     * whose contents contain the item gives 0. When the index is 0 and widgets exist but none
     * match, the smart-top check is not reached. Any other item found in the adapter gives its
     * adapter index plus the header count, for example 4 + 1 = 5. Anything not found gives -1.
     */
    private int computeStreamPosition(int liveTodayPosition, Content content) {
        if (content == null) {
            NewsLog.w(TAG, "computeStreamPosition - unknown back position");
            return -1;
        }

        NewsLog.d(TAG, "computeStreamPosition - positionInContentControl = [" + liveTodayPosition + "], " +
                "content = [" + content.getTitle() + "]");
        if (liveTodayPosition == 0 && smartTopWidgets != null && !smartTopWidgets.isEmpty()) {
            for (WidgetItem widget : smartTopWidgets) {
                if (1 == widget.getWidgetType()) {
                    LiveTodayWidgetItem liveTodayWidgetItem = (LiveTodayWidgetItem) widget;
                    if (content.getUuid().equals(liveTodayWidgetItem.getUuid())) {
                        NewsLog.d(TAG, "computeStreamPosition - back to LiveToday");
                        return 0;
                    }
                }
            }
        } else if(smartTop != null) {
            List<Content> list = smartTop.getContents();
            if (list != null && liveTodayPosition < list.size() && list.contains(content)) {
                NewsLog.d(TAG, "computeStreamPosition - back to SmartTop");
                return 0;
            }
        }

        int index = contentItemsAdapter.getContentPosition(content);
        if (index != -1) {
            // headerView could contain some widget
            index = index + listView.getHeaderViewsCount();

            NewsLog.d(TAG, "computeStreamPosition - back to " + index);
            return index;
        }
        NewsLog.w(TAG, "computeStreamPosition - unknown back position");
        return -1;
    }

    /**
     * Refreshes the header and the save buttons, then moves the list to the item shown last in the
     * pager. requestFocusFromTouch takes the list out of touch mode before setSelection. Position
     * 0 also shows the action bar.
     */
    public void notifyReturnFromContentPage(int liveTodayPosition, Content returnedContent) {
        if (headerView != null) {
            headerView.notifyReturnFromContentPage();
        }

        updateSaveState();

        // compute target position
        int computedPosition = computeStreamPosition(liveTodayPosition, returnedContent);

        // scroll if necessary,
        if (shouldScrollTo(computedPosition)) {
            listView.requestFocusFromTouch();
            listView.setSelection(computedPosition);
            if (computedPosition == 0 && streamFragmentController != null) {
                streamFragmentController.showActionBar();
            }
        }
    }

    public StreamHeaderLayout getHeaderView() {
        return headerView;
    }

    /**
     * The position is an adapter position, the same form handleItemClicked expects.
     */
    @Override
    public void onClickVideoView(int position) {
        handleItemClicked(position);
    }

    /**
     * Out-of-range positions are ignored. Navigation happens first, then the click is logged by
     * type: outlinks, ads and regular items are logged, and widgets are not. For ads, the click
     * beacon uses a 1-based position, so adapter position 2 reports impression 3.
     */
    public void handleItemClicked(int position) {
        if (position >= 0 && position < contentItemsAdapter.getCount()) {
            Content content = contentItemsAdapter.getItem(position);
            handleContentClicked(content, false);

            String type = content.getType();
            if (type == null) {
                type = "";
            }

            int logPt = -1;
            switch (type) {
                case "outlink":
                    logPt = 0;
                    break;
                case "widget":
                    logPt = 1;
                    break;
                case "ad":
                    logPt = 2;
                    break;
                default:
                    logPt = -1;
                    break;
            }

            switch (logPt) {
                case 0:
                    Yi13nUtils.logClickOutLinkStreamItem(SpaceID.getListSpaceId(),
                            category.getDisplayName(), position, content);
                    break;
                case 1:
                    break;
                case 2:
                    if (ContentItemsAdapter.shouldHandleAdBeacon(content.getAd())) {
                        content.getAd().notifyClicked(AdParams.buildStreamImpression(position + 1));
                    }

                    Yi13nUtils.logClickAdStreamItem(SpaceID.getListSpaceId(),
                            category.getDisplayName(),
                            content.getAd());
                    break;
                default:
                    Yi13nUtils.logClickStreamItem(SpaceID.getListSpaceId(), category.getDisplayName(), position, content);
                    break;
            }
        }
    }

    //--------------------------------- headerListener --------------------------------------------
    public class HeaderListener implements StreamHeaderLayout.Listener{
        /**
         * Header callbacks reach the stream through host, which addHeaderView sets and
         * onDestroyView clears. Callbacks that check host therefore do nothing after the view is
         * gone. The live schedule, reminder and preview callbacks use the enclosing fragment
         * directly.
         */
        private StreamFragment host;

        private HeaderListener() {}

        private void clear() {
            host = null;
        }

        /**
         * Opens only a non-empty URL. A missing item or URL is ignored.
         */
        private void openMiniBrowser(ShortcutDataItem shortcutItem, Activity activity){
            if(shortcutItem != null && shortcutItem.getUrl() != null && !shortcutItem.getUrl().isEmpty()){
                activity.startActivity(MiniBrowserActivity.getIntent(activity, shortcutItem.getUrl()));
            }
        }

        /**
         * Fallback routing by shortcut type when no deep link handled the click. "tv" switches to
         * bottom tab 2, "movies" and "sports" open the browser, and "everyday" asks the controller
         * for that home page. "link" tries a deep-link processor, then a "category" host handled
         * by the parent stream control, then the browser. Unknown types open the browser.
         */
        private void processByType(String shortcutItemType, String shortcutItemTitle, View view){
            final StreamFragment host = this.host;
            if (host != null && host.isAdded()) {
                final Activity activity = host.getActivity();
                if (activity != null) {
                    final ShortcutDataItem shortcutItem = (ShortcutDataItem) view.getTag();

                    if("tv".equals(shortcutItemType)){
                        //go to tv category
                        if(activity instanceof MainActivityController){
                            ((MainActivityController) activity).setTabOfBottomNavigation(2);
                        }
                    } else if ("movies".equals(shortcutItemType)) {
                        openMiniBrowser(shortcutItem, activity);
                    } else if("sports".equals(shortcutItemType)){
                        openMiniBrowser(shortcutItem, activity);
                    } else if("everyday".equals(shortcutItemType)){
                        StreamFragmentController controller = null;
                        if (host.getParentFragment() instanceof StreamFragmentController) {
                            controller = (StreamFragmentController) host.getParentFragment();
                        } else if (host.getActivity() instanceof StreamFragmentController) {
                            controller = (StreamFragmentController) host.getActivity();
                        }
                        //go to everyday page
                        if(controller != null){
                            controller.goToEveryDayHome(shortcutItemTitle);
                        }
                    } else if ("link".equals(shortcutItemType)) {
                        final String deeplink = shortcutItem.getDeeplink();
                        if (!StringUtils.isEmpty(deeplink)) {
                            // handle deep link
                            Uri uri = Uri.parse(deeplink);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(uri);

                            DeeplinkProcessor processor = DeeplinkProcessorFactory.getProcessor(intent);
                            if (processor != null) {
                                processor.goToTargetPage((FragmentActivity) activity);
                            } else if ("category".equals(uri.getHost())) {
                                Fragment parent = StreamFragment.this.getParentFragment();
                                if (parent instanceof StreamControlFragment) {
                                    ((StreamControlFragment) parent).
                                            processCustomDeepLink(uri);
                                }
                            } else {
                                openMiniBrowser(shortcutItem, activity);
                            }
                        } else {
                            openMiniBrowser(shortcutItem, activity);
                        }
                    } else {
                        openMiniBrowser(shortcutItem, activity);
                    }
                }
            }
        }

        /**
         * Returns true only when a processor exists for the link and reports that it navigated, so
         * onShortcutClick falls back to processByType otherwise.
         */
        private boolean processDeeplink(String link) {
            Intent intent = new Intent();
            intent.setData(Uri.parse(link));
            DeeplinkProcessor processor = DeeplinkProcessorFactory.getProcessor(intent);
            if (processor != null && getActivity() != null) {
                return processor.goToTargetPage(getActivity());
            }

            return false;
        }

        private void setup(StreamFragment host) {
            this.host = host;
        }

        /**
         * Logs a smart-top impression with its relative index and position id.
         */
        @Override
        public void onSmartTopShown(Content content, int relativeIndex, String positionId) {
            final StreamFragment host = this.host;
            if (host != null && host.isAdded()) {
                Yi13nUtils.logSmartTopAction(SpaceID.getListSpaceId(),
                        content.getType(),
                        host.category.getDisplayName(),
                        content.getUuid(),
                        content.getTitle(),
                        relativeIndex,
                        positionId);
            }
        }

        /**
         * Reads the sliding position before handling the click, so the log records the slide that
         * was tapped.
         */
        @Override
        public void onSmartTopContentClick(Content content) {
            final StreamFragment host = this.host;
            if (host != null && host.isAdded()) {
                int slidingPosition = headerView.getSmartTopCurrentPosition();

                host.handleContentClicked(content, true);

                String logUUid = content.isOutLink() ?
                        content.getLink() : content.getUuid();
                Yi13nUtils.logSmartTopClick(SpaceID.getListSpaceId(),
                        content.getType(),
                        category.getDisplayName(),
                        logUUid,
                        content.getTitle(),
                        slidingPosition);
            }
        }

        /**
         * Pauses the header's live video before opening the pager. Passing true lets
         * handleContentClicked reuse this content as the first pager item when its uuid matches
         * the live widget.
         */
        @Override
        public void onLiveTodayClick(String uuid, String type, String url) {
            final StreamFragment host = this.host;
            if (host != null && host.isAdded()) {
                ContentVideoManager videoManager = host.headerView.getLiveVideoManager();
                if (videoManager != null) {
                    videoManager.pauseVideo();
                }

                Content liveTodayContent = new Content(uuid, type,
                        "cavideo", url);
                liveTodayContent.setDuration("--:--");
                host.handleContentClicked(liveTodayContent, true);
                Yi13nUtils.logSmartTopClick(SpaceID.getListSpaceId(),
                        "live",
                        category.getDisplayName(),
                        uuid,
                        type,
                        0);
            }
        }

        /**
         * A deep link on the shortcut is tried first, and type-based routing runs only when that
         * did not navigate. The click is logged with the host category in either case.
         */
        @Override
        public void onShortcutClick(String shortcutItemType, String shortcutItemTitle, View view){
            final StreamFragment host = this.host;
            if (host != null && host.isAdded()) {
                final Activity activity = host.getActivity();
                if (activity == null) {
                    return;
                }

                ShortcutDataItem shortcutItem = (ShortcutDataItem) view.getTag();
                boolean activityHandled = false;
                if (shortcutItem != null && shortcutItem.getDeeplink() != null) {
                    activityHandled = processDeeplink(shortcutItem.getDeeplink());
                }

                if (!activityHandled) {
                    processByType(shortcutItemType, shortcutItemTitle, view);
                }

                if (host.category != null) {
                    Yi13nUtils.logClickShortcutWidget(host.category.getId(),
                            shortcutItem.getType(),
                            shortcutItem.getId());
                }
            }
        }

        /**
         * Logs the click against the current category, then lets the controller open the
         * subcategory. Without a controller nothing happens.
         */
        @Override
        public void onSubCategoryClicked(Category category) {
            final StreamFragment host = this.host;
            if (host != null && host.isAdded()) {
                StreamFragmentController controller = host.streamFragmentController;
                if (controller != null) {
                    if (host.category != null) {
                        Yi13nUtils.logClickSubCategory(SpaceID.getListSpaceId(),
                                host.category.getId());
                    }

                    controller.onSubCategoryClicked(category);
                }
            }
        }

        /**
         * Opens the game URL when present. Subcategory streams log under the parent's id with a
         * "-sub" suffix on the league, so league "X" is logged as "X-sub".
         */
        @Override
        public void onSportsGameClicked(SportsWidgetItem.Game content) {
            final StreamFragment host = this.host;
            if (host != null && host.isAdded()) {
                String url = content.getUrl();
                if (!StringUtils.isEmpty(url)) {
                    host.startMiniBrowser(url);

                    if (!host.isSubCategory()) {
                        Yi13nUtils.logClickShortcutWidget(host.category.getId(),
                                "",
                                content.getLeague());
                    } else {
                        Yi13nUtils.logClickShortcutWidget(host.parentCategory.getId(),
                                "",
                                content.getLeague()+"-sub");
                    }

                }
            }
        }


        /**
         * Pushes a live schedule page into the main activity's container, with slide animations
         * and a back-stack entry. An IllegalStateException from the transaction is swallowed, so a
         * click that arrives while the transaction cannot be committed opens nothing.
         */
        @Override
        public void onLiveScheduleClicked(String widgetId) {
            String headerTitle = getString(R.string.tv_category_live_preview);
            Activity activity = getActivity();
            if (activity instanceof MainActivityController && headerTitle != null) {
                FragmentManager fm;
                if (getParentFragment() != null) {
                    fm = getParentFragment().getFragmentManager();
                } else {
                    fm = getFragmentManager();
                }

                if (fm != null) {

                    Fragment frg = new LiveScheduleFragment.ArgsBuilder()
                            .collectionId(widgetId)
                            .enableActionBar(true)
                            .actionTitle(headerTitle)
                            .build();

                    MainActivityController mainActivityController = (MainActivityController) activity;

                    FragmentTransaction ft = fm.beginTransaction();
                    ft.setCustomAnimations(R.anim.slide_left_in,
                            R.anim.slide_right_out,
                            R.anim.slide_left_in,
                            R.anim.slide_right_out);
                    try{
                        ft.addToBackStack(null);
                        ft.add(mainActivityController.getContainerID(), frg, "StreamFragment");
                        ft.commit();
                    } catch (IllegalStateException ise) {
                        // do nothing
                    }
                }
            }
        }

        /**
         * Shows a snackbar when the reminder is toggled: the subscribe message with code 0 when
         * selected, and the unsubscribe message with code 2 otherwise.
         */
        @Override
        public void onReminderChanged(boolean selected) {
            Activity activity = getActivity();
            if (activity instanceof MainActivityController) {
                MainActivityController mainActivityController = (MainActivityController) activity;

                if (selected) {
                    mainActivityController.showSnackBar(0,
                            getString(R.string.snackbar_subscribe_live_schedule));
                } else {
                    mainActivityController.showSnackBar(2,
                            getString(R.string.snackbar_unsubscribe_live_schedule));
                }
            }
        }

        /**
         * Opens a pager holding only the preview item and no id list, using this category's colors
         * even for subcategory streams.
         */
        @Override
        public void onPreviewVideoClicked(Content content) {
            if (getActivity() instanceof MainActivityController) {
                MainActivityController mainActivity = (MainActivityController) getActivity();

                ArrayList<Content> contentList = new ArrayList<>();
                contentList.add(content);

                FragmentManager fm;
                if (getParentFragment() != null) {
                    fm = getParentFragment().getFragmentManager();
                } else {
                    fm = getFragmentManager();
                }
                ContentControlFragment.launchForStream(content, contentList, null,
                        (category != null ? category.getDisplayName() : "") + getString(R.string.feed_section_news),
                        category,
                        category.getNavigationBarStartColor(),
                        category.getNavigationBarEndColor(),
                        category.getThemeColor(),
                        fm, mainActivity);
            }
        }
    }

    //CacheLoadRunnable
    public static class CacheLoadRunnable implements Runnable {
        /**
         * Loads cached stream contents and header data for a category. The category id is copied
         * at construction, so background reads do not touch the fragment's fields. host and
         * activity are volatile and cleared by clear() from onDestroyView. The UI-thread step
         * checks them again before applying anything, so a destroyed view gets no result.
         */
        private volatile StreamFragment host;
        private volatile Activity activity;
        private String hostCategoryId;
        /**
         * Set on the main thread when fresh header data arrives, so the cached header is not
         * applied over it.
         */
        private boolean headerReceived;

        public CacheLoadRunnable(StreamFragment host) {
            super();
            this.host = host;
            this.activity = host.getActivity();
            this.hostCategoryId = host.category.getId();
        }

        public void clear() {
            this.host = null;
            this.activity = null;
        }

        @Override
        public void run() {
            // Covers a runnable that was cleared before the pool started it.
            if (host == null || activity == null) {
                return;
            }

            boolean isRunAtUIThread = Looper.getMainLooper() == Looper.myLooper();
            final StreamProviderHelper streamProvider = ContentProviderFactory.getContentProvider();
            final List<Content> contents = streamProvider.getStream(hostCategoryId);

            if (isRunAtUIThread || (host != null && activity != null)) {
                try {
                    // Subcategory streams show no header from the cache. Only top-level streams
                    // read smart-top, subcategory and widget data.
                    final boolean loadHeader = !host.isSubCategory();
                    List<Content> smartTopContents = loadHeader ? streamProvider.getSmartTopContents(hostCategoryId) : null;
                    // An empty cached smart-top list becomes null, and applyHeader then keeps the
                    // fragment's existing smartTop.
                    final SmartTop cachedSmartTop = smartTopContents != null && !smartTopContents.isEmpty()
                            ? new SmartTop(smartTopContents) : null;
                    final SubCategoryList cachedSubCategoryList = loadHeader ? streamProvider.getSubCategoryList(hostCategoryId) : null;
                    final ArrayList<WidgetItem> cachedSmartTopWidgets = loadHeader ? streamProvider.getWidgets(hostCategoryId, "smarttop") : null;
                    final ArrayList<WidgetItem> cachedShortcutWidgets = loadHeader ? streamProvider.getWidgets(hostCategoryId, "shortcut") : null;
                    final ArrayList<WidgetItem> cachedMiddleWidgets = loadHeader ? streamProvider.getWidgets(hostCategoryId, "middle") : null;
                    final ArrayList<WidgetItem> cachedStreamWidgets = loadHeader ? streamProvider.getWidgets(hostCategoryId, "stream") : null;

                    if (isRunAtUIThread || (host != null && activity != null)) {
                        // On the main thread the header is applied unconditionally. This path runs
                        // from onCreateView, before onResume registers the receivers, so no fresh
                        // header can have arrived yet.
                        if (isRunAtUIThread) {
                            if (loadHeader) {
                                applyHeader(host, cachedSmartTop, cachedSubCategoryList, cachedSmartTopWidgets,
                                        cachedShortcutWidgets, cachedMiddleWidgets, cachedStreamWidgets);
                            }
                            host.updateHeaderView();
                            host.refreshStream(contents, true);
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (host != null && activity != null) {
                                        // On the background path a fresh header may have arrived
                                        // while reading, and then the cached header is skipped
                                        // while the cached stream is still shown.
                                        if (loadHeader && !headerReceived) {
                                            applyHeader(host, cachedSmartTop, cachedSubCategoryList, cachedSmartTopWidgets,
                                                    cachedShortcutWidgets, cachedMiddleWidgets, cachedStreamWidgets);
                                        }
                                        host.updateHeaderView();
                                        host.refreshStream(contents, true);
                                    }

                                    // Both references are dropped after delivery, so the runnable
                                    // holds the fragment no longer than one load.
                                    activity = null;
                                    host = null;
                                }
                            });
                        }
                    }
                } catch (NullPointerException npe) {
                    NewsLog.w(TAG, "CacheLoadRunnable NPE (UI is detached): " + npe.getMessage());
                } catch (Throwable t) {
                    NewsLog.e(TAG, "CacheLoadRunnable occurs error");
                    t.printStackTrace();
                }
            }
        }

        /**
         * Runs the load on the shared AsyncTask thread pool. Results are then posted back through
         * runOnUiThread.
         */
        public void runAtBackground() {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(this);
        }

        /**
         * Copies cached header data into the fragment. smartTop is replaced only by a non-empty
         * cached value, while the other fields are replaced even with null.
         */
        private void applyHeader(StreamFragment target, SmartTop cachedSmartTop, SubCategoryList cachedSubCategoryList,
                                 ArrayList<WidgetItem> cachedSmartTopWidgets, ArrayList<WidgetItem> cachedShortcutWidgets,
                                 ArrayList<WidgetItem> cachedMiddleWidgets, ArrayList<WidgetItem> cachedStreamWidgets) {
            if (cachedSmartTop != null) {
                target.smartTop = cachedSmartTop;
            }
            target.subCategoryList = cachedSubCategoryList;
            target.smartTopWidgets = cachedSmartTopWidgets;
            target.shortcutWidgets = cachedShortcutWidgets;
            target.middleWidgets = cachedMiddleWidgets;
            target.streamWidgets = cachedStreamWidgets;
        }
    }

    //--------------------------------- receivers -------------------------------------------------
    private void registerReceivers() {
        // Registers the seven local receivers, one action each. unregisterReceivers in onPause
        // removes the same seven, so each onResume starts from a clean set.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());

        IntentFilter refreshStreamFilter = new IntentFilter();
        refreshStreamFilter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_REFRESH_STREAM_SUCCESS");
        broadcastManager.registerReceiver(refreshStreamReceiver, refreshStreamFilter);

        IntentFilter refreshStreamErrorFilter = new IntentFilter();
        refreshStreamErrorFilter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_REFRESH_STREAM_FAILURE");
        broadcastManager.registerReceiver(refreshStreamErrorReceiver, refreshStreamErrorFilter);

        IntentFilter pagingFilter = new IntentFilter();
        pagingFilter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_INFLATE_CONTENTS_SUCCESS");
        broadcastManager.registerReceiver(pagingReceiver, pagingFilter);

        IntentFilter pagingErrorFilter = new IntentFilter();
        pagingErrorFilter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_INFLATE_CONTENTS_FAILURE");
        broadcastManager.registerReceiver(inflationErrorReceiver, pagingErrorFilter);

        IntentFilter newStoriesFilter = new IntentFilter();
        newStoriesFilter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_NEW_STORIES_SUCCESS");
        broadcastManager.registerReceiver(newStoriesReceiver, newStoriesFilter);

        IntentFilter streamRelatedFilter = new IntentFilter();
        streamRelatedFilter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_STREAM_RELATED_SUCCESS");
        broadcastManager.registerReceiver(streamRelatedReceiver, streamRelatedFilter);

        IntentFilter streamRelatedErrorFilter = new IntentFilter();
        streamRelatedErrorFilter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_STREAM_RELATED_FAILURE");
        broadcastManager.registerReceiver(streamRelatedErrorReceiver, streamRelatedErrorFilter);
    }

    private void unregisterReceivers() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        broadcastManager.unregisterReceiver(refreshStreamReceiver);
        broadcastManager.unregisterReceiver(refreshStreamErrorReceiver);
        broadcastManager.unregisterReceiver(pagingReceiver);
        broadcastManager.unregisterReceiver(inflationErrorReceiver);
        broadcastManager.unregisterReceiver(newStoriesReceiver);
        broadcastManager.unregisterReceiver(streamRelatedReceiver);
        broadcastManager.unregisterReceiver(streamRelatedErrorReceiver);
    }

    //logic for video
    public Runnable VideoViewcalculatedRunnable = new Runnable() {//calculateVideoView visibility runnable
        @Override
        public void run() {
            // The pass is posted with a delay, so the fragment may have been detached by then;
            // isAdded guards against that.
            if (isAdded()) {
                calculateVisibilityPercentOnScroll(listView, SCROLL_STATE_IDLE, streamFragmentController.isHeaderHiding(), streamFragmentController.getHeaderHeight());
            }

        }
    };

    /**
     * Scroll callback driving the go-to-top button, paging and the header. Nothing happens while
     * the adapter is empty.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (contentItemsAdapter.isEmpty()) {
            return;
        }

        currentFirstVisibleItem = firstVisibleItem;

        // A first visible index that drops means scrolling up. Reaching the very top (index 0, top
        // at 0) means not up, and an unchanged index otherwise keeps the previous direction.
        if (previousFirstVisibleItem >= firstVisibleItem) {
            if (firstVisibleItem == 0 && listView != null && listView.getChildAt(0) != null && listView.getChildAt(0).getTop() == 0) {
                scrollingUp = false;
            } else if (previousFirstVisibleItem > firstVisibleItem) {
                scrollingUp = true;
            }
        } else {
            scrollingUp = false;
        }

        // The button animates only when the direction changes. It fades in when scrolling up
        // starts, and after fading out it is set to GONE when the animation ends.
        if (scrollingUp && !previousScrollingUp) {
            // if scrolling up, show go-to-top button
            goTopButton.setVisibility(View.VISIBLE);
            goTopButton.clearAnimation();
            Context context = getContext();
            if (context != null) {
                Animation animFadeIn = AnimationUtils.loadAnimation(context, R.anim.fadein);
                goTopButton.startAnimation(animFadeIn);
            }
            previousScrollingUp = scrollingUp;
        } else if (!scrollingUp && previousScrollingUp) {
            // if scrolling down, animate go-top-top button to hide when scrolling down
            goTopButton.clearAnimation();
            Context context = getContext();
            if (context != null) {
                Animation animFadeOut = AnimationUtils.loadAnimation(context, R.anim.fadeout);
                goTopButton.startAnimation(animFadeOut);
                animFadeOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        goTopButton.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
            previousScrollingUp = scrollingUp;
        }

        // A paging request is sent only when the feed still yields ids. The loader shows, and
        // isInflating is set until the result broadcast arrives.
        if (shouldInflateContent(firstVisibleItem, visibleItemCount, totalItemCount)) {
            List<String> ids = newsFeed.getIds(NUM_ITEMS_TO_INFLATE);
            if(ids.size()>0) {
                footerView.showLoader();
                streamController.startInflateContents(category.getId(), ids);
                onContentInflateStarting();
            }
        }

        previousFirstVisibleItem = firstVisibleItem;
        hideOrShowActionBar();
    }

    /**
     * Idle handling. At the top, the new-stories banner hides and the live video plays and logs
     * when this page is current, while away from the top the live video pauses. Card autoplay is
     * computed only in card view.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if(scrollState == SCROLL_STATE_IDLE){

            //If scrolling to top, hide the new stories notification
            if (currentFirstVisibleItem == 0 && newStoriesNotificationView.isVisible()) {
                newStoriesNotificationView.hide();
            }

            if (headerView != null) {
                if (listView.getFirstVisiblePosition() == 0) {
                    videoManager = headerView.getLiveVideoManager();
                    if (videoManager != null && mIsCurrent) {

                        if (ConnectivityUtil.isLiveTodayPlay()) {
                            if (!PipManager.getInstance(getActivity()).isInPip()) {
                                videoManager.playVideo();
                            }

                        }

                        logLiveTodayRead();

                    }
                } else {
                    if (videoManager != null) {
                        videoManager.pauseVideo();
                    }
                }
            }

            if(contentItemsAdapter.isCardView()) {
                calculateVisibilityPercentOnScroll(view, scrollState, streamFragmentController.isHeaderHiding(), streamFragmentController.getHeaderHeight());

            }

        }
    }

    /**
     * Only the stream style option is handled. Without a controller, only this stream's adapter is relaid out.
     */
    @Override
    public void onOptionClicked(int type, int value) {
        // Any option other than the stream style is ignored.
        if (type == ActionBarOptionView.OPTION_STREAM_STYLE) {
            if (streamFragmentController != null) {
                streamFragmentController.notifyStreamStyleChanged(value);
            } else {
                // for sub category page
                contentItemsAdapter.updateLayout(value);
            }
        }
    }

    /**
     * Relays a style change to the rows and to the header, using style 1 for open card view and 2
     * otherwise, as in initHeaderView.
     */
    public void updateLayout(int layout) {
        if (contentItemsAdapter != null) {
            contentItemsAdapter.updateLayout(layout);
        }

        if (headerView != null) {
            headerView.setStyle(StreamStyleManager.isOpenCardView(layout) ?
                    1 : 2);
        }
    }

    /**
     * Requests a refresh and a header fetch using the last refresh timestamp rather than a new
     * one.
     */
    public void refreshStream() {
        streamController.startRefreshStream(category, NUM_ITEMS_TO_REFRESH_STREAM, true, refreshStreamTimestamp);
        streamController.fetchStreamRelated(category);
    }

    /**
     * Returns false without changing anything when the sign-in screen had to be opened. Otherwise
     * it updates the item, adds or removes the bookmark, shows the saved snackbar only for
     * top-level streams, logs the click and returns true.
     */
    @Override
    public boolean onSaveButtonClicked(Content content, boolean isSaved, int position) {
        HomerunAccountManager accountManager = HomerunAccountManager.getInstance();
        if (accountManager.openSignInScreen()) {
            return false;
        }

        content.setIsSaved(isSaved);
        String uuid = content.getUuid();
        if (isSaved) {
            streamController.addBookmark(uuid, content.getType());

            if (!isSubCategory()) {
                // show snack bar
                if (getActivity() instanceof MainActivityController) {
                    MainActivityController controller = (MainActivityController) getActivity();
                    controller.notifyUserSaveInStream();
                }
            }
        } else {
            streamController.removeBookmark(uuid);
        }

        // yi13n
        Yi13nUtils.logClickSaveBtnInStream(uuid, content.getType(), content.getTitle(),
                category.getDisplayName(), position);
        return true;
    }

    /**
     * Updates save buttons on visible card rows only, and only where the query result knows the
     * state of that row's uuid. Nothing happens outside card view or when no user is logged in.
     */
    public void updateSaveState(@NonNull BookmarksProcessor.BookmarkQueryResult bookmarkQueryResult) {
        if (contentItemsAdapter.isCardView() && HomerunAccountManager.getInstance().isUserLoggedIn()) {
            int count = listView.getChildCount();
            // incremental update - only update for visible rows
            for (int i = 0; i < count; i++) {
                View view = listView.getChildAt(i);
                if (view instanceof CardRowView) {
                    CardRowView cardRow = (CardRowView) view;
                    if (cardRow.hasSaveButton()) {
                        int bookmarkState = bookmarkQueryResult.getState(cardRow.getContent().getUuid());
                        if (bookmarkState != BookmarksProcessor.BookmarkQueryResult.STATE_UNKNOWN) {
                            cardRow.updateSaveState();
                        }
                    }
                }
            }
        }
    }

    /**
     * Re-reads the save state of every visible card row without a query result, for example after
     * returning from a content page.
     */
    public void updateSaveState() {
        if (contentItemsAdapter.isCardView() && HomerunAccountManager.getInstance().isUserLoggedIn()) {
            int count = listView.getChildCount();
            // incremental update - only update for visible rows
            for (int i = 0; i < count; i++) {
                View view = listView.getChildAt(i);
                if (view instanceof CardRowView) {
                    CardRowView cardRow = (CardRowView) view;
                    cardRow.updateSaveState();
                }
            }
        }
    }

    /**
     * Receives bookmark query results for the fragment. It is a static class with an explicit host
     * that onDetach clears, so late results after detach do nothing. isRunning is true between
     * init and the result, and the video visibility pass skips while it is true.
     */
    public static class BookmarkStateCallback implements BookmarksProcessor.BookmarkStateCallback {
        private boolean isRunning = false;
        private StreamFragment host;

        private BookmarkStateCallback(StreamFragment streamFragment) {
            this.host = streamFragment;
        }

        public void clear() {
            host = null;
        }

        @Override
        public void init() {
            isRunning = true;
        }

        @Override
        public void onBookmarkResultFilled(@NonNull BookmarksProcessor.BookmarkQueryResult bookmarkQueryResult) {
            isRunning = false;
            // A null result only resets the running flag and updates no rows.
            if (bookmarkQueryResult == null) {
                return;
            }

            StreamFragment streamFragment = host;
            if (streamFragment != null && streamFragment.isAdded()) {
                streamFragment.updateSaveState(bookmarkQueryResult);
            }
        }

        public boolean isRunning() {
            return isRunning;
        }
    }
}
