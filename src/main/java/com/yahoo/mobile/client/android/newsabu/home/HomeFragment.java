/*
 * Runs the home tab: it builds the app bar and a RecyclerView driven by HomeWidgetAdapter and the
 * today carousel, shows cached home content first, then fetches categories and fresh data for the
 * "hometab_vertical" widget group. Fresh group data arrives through a WidgetGroupProcessor
 * callback, while per-slot data and My Follow page loads come back as local broadcasts that
 * Receiver forwards to onReceive. A shared pool of ads (adList) is refilled from AbuAdsManager and
 * handed out to the adapter on request. Scroll events drive the go-top button, My Follow paging
 * and read/visibility analytics, which are de-duplicated through the read sets. A typhoon weather
 * detail page can be requested by arguments or a notification before weather data exists, and is
 * then opened once onWeatherCompositeReady delivers it.
 */
package com.yahoo.mobile.client.android.newsabu.home;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.flurry.android.internal.AdParams;
import com.flurry.android.internal.YahooNativeAdUnit;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;
import com.yahoo.mobile.client.android.newsabu.ads.AbuAdsManager;
import com.yahoo.mobile.client.android.newsabu.ads.BatchedAD;
import com.yahoo.mobile.client.android.newsabu.config.ActivityResultConstants;
import com.yahoo.mobile.client.android.newsabu.fragment.AlertDialogFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.ContentControlFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.ProviderContentListFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.SingleChoiceDialogFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.INotificationProcessor;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.MainActivityController;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.SplashController;
import com.yahoo.mobile.client.android.newsabu.fragment.deeplink.DeeplinkProcessor;
import com.yahoo.mobile.client.android.newsabu.fragment.deeplink.DeeplinkProcessorFactory;
import com.yahoo.mobile.client.android.newsabu.io.controller.FollowHelper;
import com.yahoo.mobile.client.android.newsabu.io.controller.StreamController;
import com.yahoo.mobile.client.android.newsabu.io.dataprocessor.WidgetGroupProcessor;
import com.yahoo.mobile.client.android.newsabu.io.factory.ContentProviderFactory;
import com.yahoo.mobile.client.android.newsabu.io.factory.StreamControllerFactory;
import com.yahoo.mobile.client.android.newsabu.minibrowser.MiniBrowserActivity;
import com.yahoo.mobile.client.android.newsabu.model.WidgetGroup;
import com.yahoo.mobile.client.android.newsabu.model.WidgetItem;
import com.yahoo.mobile.client.android.newsabu.model.content.CapTerms;
import com.yahoo.mobile.client.android.newsabu.model.content.Category;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.model.content.ContentListWidgetItem;
import com.yahoo.mobile.client.android.newsabu.model.content.GameModuleContent;
import com.yahoo.mobile.client.android.newsabu.model.content.MyFollowFeed;
import com.yahoo.mobile.client.android.newsabu.model.content.ProviderInfo;
import com.yahoo.mobile.client.android.newsabu.model.content.ResultWrapper;
import com.yahoo.mobile.client.android.newsabu.model.content.ShortcutDataItem;
import com.yahoo.mobile.client.android.newsabu.model.content.SportsWidgetItem;
import com.yahoo.mobile.client.android.newsabu.model.content.TyphoonAlerts;
import com.yahoo.mobile.client.android.newsabu.model.content.WeatherCarousel;
import com.yahoo.mobile.client.android.newsabu.model.content.WeatherComposite;
import com.yahoo.mobile.client.android.newsabu.model.todaycarousel.NewMoviesWidgetItem;
import com.yahoo.mobile.client.android.newsabu.model.todaycarousel.TvWidgetItem;
import com.yahoo.mobile.client.android.newsabu.view.BottomNavigation;
import com.yahoo.mobile.client.android.newsabu.view.MemberEntryView;
import com.yahoo.mobile.client.android.newsabu.view.home.DailyRecreationView;
import com.yahoo.mobile.client.android.newsabu.view.home.TodayCarouselView;
import com.yahoo.mobile.client.share.android.ads.Ad;
import com.yahoo.mobile.common.coroutine.CoroutineUtils;
import com.yahoo.mobile.common.coroutine.DefaultCoroutineExceptionHandlerKt;
import com.yahoo.mobile.common.store.SharedStore;
import com.yahoo.mobile.common.util.ConfigManager;
import com.yahoo.mobile.common.util.ContextUtilsKt;
import com.yahoo.mobile.common.util.FujiUiUtils;
import com.yahoo.mobile.common.util.NewsCategoryManager;
import com.yahoo.mobile.common.util.NewsLog;
import com.yahoo.mobile.common.util.PerformanceUtils;
import com.yahoo.mobile.common.util.Yi13nUtils;
import com.yahoo.mobile.common.views.fuji.FujiSwipeRefreshLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

/**
 * The fragment is the callback target for the adapter, carousel, choice dialog, account manager,
 * weather detail page and notification routing, so most public methods here are entry points
 * called by those collaborators rather than by the fragment itself.
 */
public class HomeFragment extends Fragment implements SplashController.SplashStateListener,
    SwipeRefreshLayout.OnRefreshListener,
    HomeWidgetAdapter.Callback,
    TodayCarouselView.TodayCarouselListener,
    View.OnClickListener,
    SingleChoiceDialogFragment.SingleChoiceListener,
    HomerunAccountManager.AccountStateListener,
    WeatherDetailFragment.WeatherDetailListener,
    INotificationProcessor {

    /**
     * Used as the log tag and as the name given to the coroutine exception handler in loadCache.
     */
    public static final String TAG = "HomeFragment";

    /**
     * Compared in processArgs with the int stored in the arguments under the key
     * Intent.ACTION_VIEW; a Bundle without that key yields 0, which does not match.
     */
    public static final int ACTION_VIEW_TYPHOON = 1;

    private static final float FACTOR_TODAY_CAROUSEL_SCROLL = 1.16f;

    // const
    private static final int DAILY_RECREATION_AD_SIZE = 3;
    /**
     * Passed to SingleChoiceDialogFragment.getInstance and matched again in onSelected, so a
     * result is routed back to the dialog that produced it.
     */
    private static final int DIALOG_ID_WOEID_SELECTOR = 1;
    /**
     * Key under which PerformanceUtils keeps the refresh start and refresh content times for this
     * tab.
     */
    private static final String CATEGORY_HOME_TAB = "home_tab";

    /**
     * Minimum number of ads kept in adList while a My Follow stream exists; requestAdForStream and
     * updateVerticalUi call prepareAds when the pool drops below it.
     */
    private static final int MY_FOLLOW_STREAM_AD_SAFETY_STOCK_SIZE = 10;
    /**
     * Number of not-yet-inflated My Follow ids requested per load-more call.
     */
    private static final int MY_FOLLOW_STREAM_INFLATE_SIZE = 10;
    /**
     * Load more starts when this many items or fewer remain after the last visible one; for
     * example 40 items with last visible position 34 leaves 6, so a load is triggered, while
     * position 33 leaves 7 and does not.
     */
    private static final int MY_FOLLOW_STREAM_LOAD_MORE_THRESHOLD = 6;
    /**
     * These two module ids double as the "sec" analytics value and as keys in
     * myFollowStreamModuleReadSet.
     */
    private static final String ID_MY_FOLLOW_STREAM_MODULE_RECOMMENDED_TAGS = "recommended_tags";
    private static final String ID_MY_FOLLOW_STREAM_MODULE_RECOMMENDED_PROVIDERS
        = "recommended_providers";
    /**
     * The stored count is checked with a strict greater-than, so counts 0 through 5 all pass and
     * the hint can appear six times in total, at most once per GMT+8 calendar day.
     */
    private static final int MY_FOLLOW_HINT_SHOW_COUNT_LIMIT = 5;

    // UI
    private RecyclerView recyclerView;
    private FujiSwipeRefreshLayout refresher;
    private ImageButton goTopButton;

    private TodayCarouselView todayCarouselView;

    private HomeWidgetAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Kept in a field so onDestroyView can detach it from the RecyclerView and clear its host
     * reference.
     */
    private OnVerticalScrollListener onVerticalScrollListener;

    /**
     * Created lazily by registerReceiver and dropped in unregisterReceiver, so it is non-null only
     * while the view exists.
     */
    private Receiver receiver;

    // Yahoo Ad SDK
    private AbuAdsManager adsManager;

    private TextView myFollowHintButton;

    // May be null;
    private MainActivityController mainActivityController;

    /**
     * Visible range seen by the previous logHomeModuleRead pass; -1 means no pass yet, which makes
     * every visible item count as newly read and lets updateVerticalUi schedule the first pass.
     */
    private int oldFirstVisiblePos = -1;
    private int oldLastVisiblePos = -1;
    /**
     * Read-event keys already logged; entries are added but not removed here, so each module read
     * event is sent at most once per fragment instance.
     */
    private Set<String> moduleReadSet = new HashSet<>();
    /**
     * Content uuids whose visibility event was already sent, so scrolling back over a card does
     * not log it again.
     */
    private Set<String> myFollowStreamItemReadSet = new HashSet<>();
    private Set<String> myFollowStreamModuleReadSet = new HashSet<>();

    /**
     * Index of the location marked selected when the dialog opened; handleWoeidSelectorResult
     * ignores a choice equal to it.
     */
    private int currentWoeidIndex = -1;

    private RootViewOnGlobalLayoutListener rootViewOnGlobalLayoutListener;
    /**
     * Read by the carousel click handlers; a null list is treated like an empty one there.
     */
    private List<WidgetItem> carouselWidgets;   // cached for carousel
    /**
     * The items most recently handed to the adapter; logHomeWidgetRead searches it for the
     * WeatherComposite.
     */
    private List<WidgetItem> verticalWidgets;   // cached for reading events
    /**
     * FIFO pool of ads: prepareAds appends at the end and both request methods take from index 0.
     */
    private final List<Ad> adList = new ArrayList<>();

    /**
     * Taken from the account manager when the view is created and then kept up to date by onLogin
     * and onLogout.
     */
    private boolean isLogin;
    /**
     * Replaced with an empty string when the config has no bucket, so it is non-null once
     * onCreateView has run and is safe to put into analytics params.
     */
    private String bucketName;

    /**
     * Set when a loading error happens while the splash is open or no controller is available;
     * onSplashClosed shows the snack bar then and resets it.
     */
    private boolean showErrorLoadingAfterSplashed = false;
    /**
     * True from a My Follow load-more request until its success or failure broadcast, or until the
     * view is destroyed; it blocks overlapping requests.
     */
    private boolean isInflatingMyFollowStream = false;

    /**
     * My Follow contents from the disk cache, used as the list for the stream page when the
     * adapter has no live stream yet; cleared once the live slot fills or on logout.
     */
    private List<Content> cacheMyFollowStream;

    /**
     * Latest weather data reported by the adapter; processArgs opens the typhoon page right away
     * only when this is set.
     */
    private WeatherComposite mWeatherComposite = null;
    /**
     * Pending request to open the typhoon page, honoured by the next onWeatherCompositeReady call.
     */
    private boolean showWeatherDetailOnReady = false;

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Context context = getContext();

        // The assignment happens inside the condition, so a null bucket name is replaced with an
        // empty string.
        if ((bucketName = ConfigManager.getInstance(context).getBucketName()) == null) {
            bucketName = "";
        }
        isLogin = HomerunAccountManager.getInstance().isUserLoggedIn();
        NewsLog.i(TAG, bucketName + " / login? " + isLogin);

        // The view is inflated before the init calls below because they look up their children in
        // it.
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // Init UI
        initAppBar(view);
        // UI must exist before loadCache, registerReceiver and fetchCategory, since their
        // callbacks write to the adapter and the refresher.
        initListUi(view);
        initMyFollowHintButton(view);

        // Load Ads
        prepareAds();

        // Shows stale content from the cache first, while fetchCategory below requests fresh data
        // in parallel.
        loadCache();

        // Register following events
        // - FETCH_WIDGET_SLOT_SUCCESS / FAILURE
        // - INFLATE_CONTENTS_SUCCESS / FAILURE
        registerReceiver();

        // Fresh data is requested only after categories are fetched; see fetchCategory.
        fetchCategory();

        // Paired with removeListener in onDestroyView, so login changes reach this fragment only
        // while its view exists.
        HomerunAccountManager.getInstance().addListener(this);

        // Registers itself on the root view's tree observer; it logs the cold-start no-content
        // time on the first layout and then removes itself.
        rootViewOnGlobalLayoutListener = new RootViewOnGlobalLayoutListener(view);

        // Handled last, so a typhoon request in the arguments finds the UI ready and, with no
        // weather data yet, is deferred until onWeatherCompositeReady.
        processArgs(getArguments());

        return view;
    }

    @Override
    public void onAttach(Context context) {
        // Caches the host as controller when it implements MainActivityController;
        // getMainActivityController repeats this lazily if the field is null later.
        super.onAttach(context);

        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivityController) {
            mainActivityController = (MainActivityController) activity;
        }

        adsManager = AbuAdsManager.getInstance(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Marks the first resume for start-up timing only while the cold-start no-content time is
        // still unrecorded; the screen view below is logged on every resume.
        if (!PerformanceUtils.isColdStartNoContentTimeLogged()) {
            PerformanceUtils.firstActivityResumed();
        }

        logScreenView();
    }

    @Override
    public void onSplashOpened() {
    }

    @Override
    public void onSplashClosed() {
        // The flag is reset after showing, so one deferred error yields one snack bar.
        if (showErrorLoadingAfterSplashed && mainActivityController != null) {
            mainActivityController.showSnackBar(2,
                getString(R.string.error_loading));
            showErrorLoadingAfterSplashed = false;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // context is already out, give up
        mainActivityController = null;

        adsManager = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Listeners and the receiver are removed before the adapter is cleared, so no late
        // callback writes into a cleared adapter.
        HomerunAccountManager.getInstance().removeListener(this);

        unregisterReceiver();

        // pull to refresh
        refresher.setOnRefreshListener(null);

        // RecyclerView & Scroll Listener
        recyclerView.removeOnScrollListener(onVerticalScrollListener);
        // Nulls the listener's host so any scroll callback that still arrives does nothing.
        onVerticalScrollListener.clear();
        recyclerView.setAdapter(null);

        adapter.clear();

        // Reset so the next view logs its first visible range as fresh reads and so My Follow
        // paging can start again.
        oldFirstVisiblePos = -1;
        oldLastVisiblePos = -1;
        isInflatingMyFollowStream = false;

        // The field can still hold the listener if the first layout never happened; clear then
        // removes it from the tree observer.
        if (rootViewOnGlobalLayoutListener != null) {
            rootViewOnGlobalLayoutListener.clear();
        }

        // Forgets weather data tied to the old view, so a later typhoon request waits for fresh
        // data.
        mWeatherComposite = null;
    }

    /**
     * Adapter between CoroutineUtils.launch and the Kotlin suspend function: it receives the scope
     * and continuation, ignores the scope and returns whatever the suspend call returns, which may
     * be the result or the suspension marker.
     */
    private static Object loadCacheForHome(final CoroutineScope scope,
        final Continuation continuation) {
        return HomeCacheKt.loadCacheForHome(ContentProviderFactory.getContentProvider(),
            continuation);
    }

    private void loadCache() {
        // Start time used to log how long the cache load took.
        final long startTimestamp = System.currentTimeMillis();
        // Loads on the IO dispatcher and delivers the HomeCache on the main dispatcher with a
        // logging exception handler, so the lambda below can touch views.
        CoroutineUtils.launch(
            this,
            Dispatchers.getIO(),
            HomeFragment::loadCacheForHome,
            Dispatchers.getMain().plus(DefaultCoroutineExceptionHandlerKt.defaultCoroutineExceptionHandler(TAG)),
            (HomeCache cache) -> {
                // Cached widgets go through the same path as fresh ones, including the ad-stock
                // check and the first read logging.
                updateVerticalUi(cache.getVerticalWidgets());
                fillMyFollowStreamWithCache(cache.getMyFollowFeed());

                NewsLog.i(TAG, "loadCache DONE!! "
                    + (System.currentTimeMillis() - startTimestamp)
                    + " ms");

                // The root layout listener may already have logged this time; the check keeps it
                // from being logged twice.
                if (!PerformanceUtils.isColdStartNoContentTimeLogged()) {
                    PerformanceUtils.logColdStartNoContentTime();
                }

                PerformanceUtils.logColdStartStaleTime();
            }
        );
    }

    private void fillMyFollowStreamWithCache(MyFollowFeed myFollowFeed) {
        // Nothing is kept or shown for a missing or empty cached feed, so the click fallback then
        // has no list.
        if (myFollowFeed == null || myFollowFeed.isEmpty()) {
            return;
        }

        // Kept so onMyFollowStreamClicked has a list to page through before the live slot replaces
        // the cached stream.
        cacheMyFollowStream = myFollowFeed.getContents();
        adapter.fillMyFollowWithCache(myFollowFeed);
    }

    private void onWidgetGroupFetchFailed(final Throwable exception) {
        // Local copy of the class tag used by the log call below.
        final String TAG = HomeFragment.TAG;

        NewsLog.e(TAG, "failed to get widget group for hometab_vertical", exception);

        // show error notice
        showErrorLoading();
        // Stops the pull-to-refresh spinner and clears the refresh start time that onRefresh
        // recorded.
        refresher.setRefreshing(false);
        PerformanceUtils.resetRefreshStartTime(CATEGORY_HOME_TAB);
    }

    private void fetchCategory() {
        // The callback treats error code 1 as failure and shows the loading error; every other
        // code goes on to fetch fresh home data.
        NewsCategoryManager.getInstance(getContext()).fetchCategories(false, new NewsCategoryManager.FetchCallback() {
            @Override
            public void onGet(ArrayList<Category> categories, int error) {
                if (error != 1) {
                    fetchRefreshData();
                } else {
                    showErrorLoading();
                }
            }
        });
    }

    /**
     * Request refresh data Fuji API
     */
    private void fetchRefreshData() {
        // Returns early when the fragment is no longer attached, since both fetches need a
        // context.
        Context context = getContext();
        if (context == null) {
            return;
        }

        // Requests the whole group as one result, delivered to the callback in fetchWidgetItems.
        fetchWidgetItems(context);

        // hometab_vertical items
        final StreamController streamController = StreamControllerFactory.getStreamController();
        // Slot fetches use the group definition already held by the content provider; if it has
        // none yet, no slot is fetched and slot data arrives later only through other requests.
        WidgetGroup widgetGroup = ContentProviderFactory.getContentProvider().getWidgetGroupById("hometab_vertical");
        if (widgetGroup != null) {
            List<WidgetGroup.Slot> slots = widgetGroup.getSlots();
            if (slots != null && !slots.isEmpty()) {
                for (int i = 0; i < slots.size(); ++i) {
                    // Each slot result comes back as a FETCH_WIDGET_SLOT broadcast and is handled
                    // by fillWidgetSlot through onReceive.
                    streamController.fetchWidgetSlot(slots.get(i));
                }
            }
        }
    }

    private void fetchWidgetItems(@NonNull Context context) {
        // Fetch widget items in group hometab_vertical
        new WidgetGroupProcessor(context, "hometab_vertical").process(
            this,
            items -> {
                // The cast is unchecked; the processor is expected to deliver a list of
                // WidgetItem.
                updateVerticalUi((List<WidgetItem>) items);

                logColdStartContentTime();
            },
            exception -> onWidgetGroupFetchFailed(exception));
    }

    /**
     * The first fresh content after start-up is logged as cold-start time; every later arrival is
     * logged as a refresh of the home tab.
     */
    private void logColdStartContentTime() {
        if (!PerformanceUtils.isColdStartFreshContentTimeLogged()) {
            PerformanceUtils.logColdStartFreshContentTime();
        } else {
            PerformanceUtils.logRefreshContentTime(CATEGORY_HOME_TAB);
        }
    }

    private void fillWidgetSlot(final WidgetGroup.Slot slot, final Parcelable data) {
        // Broadcasts missing either extra are ignored.
        if (slot == null || data == null) {
            return;
        }

        // Follower counts are stored before the adapter renders the slot, so the recommended
        // modules show current numbers.
        if (data instanceof MyFollowFeed) {
            updateFollowerCount((MyFollowFeed) data);
        }

        // The adapter returns false for slots it does not recognise; only a recognised "myfollow"
        // slot replaces the cached stream and may show the hint.
        if (adapter.fillWidgetSlot(slot, data)) {
            if ("myfollow".equals(slot.id)) {
                // The live stream now supersedes the cached one, so the click fallback must not
                // use the stale list.
                cacheMyFollowStream = null;
                showMyFollowHintIfNeeded();
            }

            NewsLog.i(TAG, "Widget slot filled: " + slot.id);
        } else {
            NewsLog.e(TAG, "Unknown slot to fill: " + slot.id);
        }

    }

    private void updateFollowerCount(final MyFollowFeed myFollowFeed) {
        // Pushes the follower count of each recommended provider and tag into the shared
        // FollowHelper; empty or missing lists are skipped.
        FollowHelper followHelper = FollowHelper.getInstance(getContext());

        ResultWrapper recommendedProviders = myFollowFeed.getRecommendedProviders();
        if (recommendedProviders != null && !recommendedProviders.isEmpty()) {
            // The unchecked casts assume the provider wrapper holds ProviderInfo.Item entries and
            // the tag wrapper holds CapTerms.Item entries.
            for (ProviderInfo.Item item : (List<ProviderInfo.Item>) recommendedProviders.getList()) {
                followHelper.updateFollowerCount(item.getId(), item.getFollowerCount());
            }
        }

        ResultWrapper recommendedTags = myFollowFeed.getRecommendedTags();
        if (recommendedTags != null && !recommendedTags.isEmpty()) {
            for (CapTerms.Item item : (List<CapTerms.Item>) recommendedTags.getList()) {
                followHelper.updateFollowerCount(item.getId(), item.getFollowerCount());
            }
        }
    }

    private boolean launchWeatherDetailFragment(final WeatherComposite weatherComposite) {
        // Uses the first typhoon alert only; it returns false when the carousel, the alerts or the
        // alert list is missing or empty.
        final WeatherCarousel weatherCarousel = weatherComposite.getWeatherCarousel();
        if (weatherCarousel != null) {
            final TyphoonAlerts typhoonAlerts = weatherCarousel.getTyphoonAlerts();
            if (typhoonAlerts != null) {
                final List<TyphoonAlerts.Alert> typhoons = typhoonAlerts.getTyphoon();
                if (typhoons != null && !typhoons.isEmpty()) {
                    TyphoonAlerts.Alert alert = typhoons.get(0);
                    return launchWeatherDetailFragment(alert.pageUrl, alert.url, alert.title,
                        alert.summary, alert.name);
                }
            }
        }

        return false;
    }

    /**
     * @param title the news title
     */
    private boolean launchWeatherDetailFragment(String pageUrl,
                                                final String weatherUrl,
                                                final String title,
                                                final String summary,
                                                final String name) {
        // Returns false, opening nothing, when the fragment is detached or the host gives no
        // controller.
        final FragmentActivity hostActivity = getActivity();
        MainActivityController controller = getMainActivityController();
        if (hostActivity == null || controller == null) {
            return false;
        }

        // Don't add another weather detail page on top of a shown one
        final Fragment fragment = hostActivity.getSupportFragmentManager()
            .findFragmentById(controller.getContainerID());
        // The weather detail page is added on top of the controller's container, so finding one
        // already there means it is shown and another would stack.
        if (fragment instanceof WeatherDetailFragment) {
            return false;
        }

        // Append the debug flag into url if mock typhoon is enabled
        if (WidgetGroupProcessor.getMockTyphoon()) {
            // Adds the debug flag as the first or an extra query parameter: "/typhoon" becomes
            // "/typhoon?debugWeather=1", while "/typhoon?id=3" becomes
            // "/typhoon?id=3&debugWeather=1".
            if (!pageUrl.contains("?")) {
                pageUrl = pageUrl + "?debugWeather=1";
            } else {
                pageUrl = pageUrl + "&debugWeather=1";
            }
        }

        // The new page reports alert clicks, swipes and location selection back to this fragment
        // through the listener set on it.
        final Fragment weatherFragment = WeatherDetailFragment.newInstance(
            pageUrl, weatherUrl, title, summary, name);
        ((WeatherDetailFragment) weatherFragment).setListener(this);
        // Enter animation slides in from the left, and the pop exit slides out to the right when
        // the page is popped from the back stack.
        final FragmentTransaction fragmentTransaction = hostActivity.getSupportFragmentManager()
            .beginTransaction()
            .setCustomAnimations(R.anim.slide_left_in, R.anim.no_animation,
                R.anim.no_animation, R.anim.slide_right_out);
        // Added rather than replaced and put on the back stack, so back returns to the home list
        // below it.
        fragmentTransaction.add(controller.getContainerID(), weatherFragment, WeatherDetailFragment.TAG)
            .addToBackStack(WeatherDetailFragment.TAG)
            .commit();

        return true;
    }

    private void updateVerticalUi(final List<WidgetItem> items) {
        // A null list is ignored, leaving the current UI as it is.
        if (items == null) {
            return;
        }

        // Check if we need more ad for UI
        String id;
        int adRequireSize = -1;
        // Only "myfollow" and "daily_recreation" items need ads; the first of them whose need
        // exceeds the pool refills it once and the scan stops. For example, items [weather,
        // daily_recreation] with 2 pooled ads gives 2 < 3, so prepareAds runs.
        for (WidgetItem item : items) {
            id = item.getId();
            // requireNonNull throws if an item has no id.
            switch (Objects.requireNonNull(id)) {
                case "myfollow":
                    adRequireSize = MY_FOLLOW_STREAM_AD_SAFETY_STOCK_SIZE;
                    break;
                case "daily_recreation":
                    adRequireSize = DAILY_RECREATION_AD_SIZE;
                    break;
                default:
                    continue;
            }

            if (adList.size() < adRequireSize) {
                prepareAds();
                break;
            }
        }

        verticalWidgets = items;
        adapter.setVerticalWidgets(verticalWidgets);

        // Both the cache path and the fresh-data path end here, so either one stops the refresh
        // spinner.
        refresher.setRefreshing(false);

        // Only before the first read pass; the post runs after the new items are laid out, so
        // visible positions exist when read events are logged.
        if (recyclerView != null && oldFirstVisiblePos == -1) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    logHomeModuleRead();
                }
            });
        }
    }

    /**
     * Opens the in-app browser on the given URL; several click handlers share it.
     */
    public static void startMiniBrowser(final Context context, final String url) {
        Intent intent = MiniBrowserActivity.getIntent(context, url);
        context.startActivity(intent);
    }

    private MainActivityController getMainActivityController() {
        // Returns the cached controller or, after onDetach cleared it, re-reads it from the
        // current activity; null when there is no activity or it is not a controller.
        MainActivityController controller = mainActivityController;
        if (controller == null) {
            FragmentActivity activity = getActivity();
            if (activity instanceof MainActivityController) {
                controller = mainActivityController = (MainActivityController) activity;
            }
        }

        return controller;
    }

    private void initAppBar(View view) {
        // AppBar
        FujiUiUtils.setYahooAppBarColor(view.findViewById(R.id.appbar));
        TextView actionBarSearch = view.findViewById(R.id.actionBarSearch);
        Drawable searchDrawable = AppCompatResources.getDrawable(getContext(), R.drawable.ic_search);

        // AppCompatResources.getDrawable always return a shared Drawable, we have to mutate it
        // before setting any attribute.
        if (searchDrawable != null) {
            final Drawable searchDrawableMutate = searchDrawable.mutate();
            searchDrawableMutate.setAlpha(0x89);
            actionBarSearch.setCompoundDrawablesRelativeWithIntrinsicBounds(searchDrawableMutate,
                null, null, null);
        }

        // All three app bar views share this fragment's click listener and are told apart by id in
        // handleClick.
        view.findViewById(R.id.actionBarIcon).setOnClickListener(this);
        actionBarSearch.setOnClickListener(this);
        MemberEntryView memberEntryView = (MemberEntryView) view.findViewById(R.id.actionBarMemberEntry);
        memberEntryView.setOnClickListener(this);
    }

    private void initMyFollowHintButton(View view) {
        // Hint button for My Follow Stream
        myFollowHintButton = (TextView) view.findViewById(R.id.myFollowHintButton);

        // The arrow drawable is placed at the end of the hint text.
        Drawable shadowDrawableMutate = AppCompatResources.getDrawable(getContext(), R.drawable.ic_long_arrow_down);

        myFollowHintButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
            null, null, shadowDrawableMutate, null);

        myFollowHintButton.setOnClickListener(this);
    }

    private void initListUi(View view) {
        // The adapter gets the carousel view so it can drive it as part of the list.
        todayCarouselView = view.findViewById(R.id.todayCarousel);
        todayCarouselView.setListener(this);

        // The adapter calls back into this fragment through HomeWidgetAdapter.Callback for clicks,
        // login state and ads.
        adapter = new HomeWidgetAdapter((HomeWidgetAdapter.Callback) this);
        adapter.setTodayCarouselView(todayCarouselView);

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(getContext());
        // Auto-measure, together with the variable size set below, lets the list resize as widgets
        // fill in.
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        // The listener holds this fragment as host until onDestroyView clears it.
        onVerticalScrollListener = new OnVerticalScrollListener(this);
        recyclerView.addOnScrollListener(onVerticalScrollListener);
        recyclerView.setHasFixedSize(false);

        refresher = view.findViewById(R.id.refresher);
        refresher.setOnRefreshListener(this);

        goTopButton = view.findViewById(R.id.goTop);
        goTopButton.setOnClickListener(this);
    }

    private void hideGoTopButton() {
        // quick return for redundancy calls
        if (goTopButton.getVisibility() == View.VISIBLE) {
            // Cancels a running fade-in so the fade-out starts from the current state.
            goTopButton.clearAnimation();

            Animation fadeout = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);
            goTopButton.startAnimation(fadeout);
            // The view stays visible while it fades and becomes GONE only when the fade-out ends.
            fadeout.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(final Animation animation) {
                }

                @Override
                public void onAnimationEnd(final Animation animation) {
                    goTopButton.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(final Animation animation) {
                }
            });
        }
    }

    private void showGoTopButton() {
        // quick return for redundancy calls
        if (goTopButton.getVisibility() != View.VISIBLE) {
            goTopButton.clearAnimation();

            // Made visible before the fade-in starts, otherwise the animation would not be drawn.
            goTopButton.setVisibility(View.VISIBLE);

            Animation fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
            goTopButton.startAnimation(fadeIn);
        }
    }

    private void hideMyFollowHint() {
        // quick return for redundancy calls
        if (myFollowHintButton.getVisibility() != View.GONE) {
            // Fades to transparent over 160 ms and sets GONE only afterwards, so the hint is drawn
            // while it fades.
            ViewPropertyAnimator viewPropertyAnimator = myFollowHintButton.animate()
                .alpha(0)
                .setDuration(160L);
            viewPropertyAnimator.withEndAction(new Runnable() {
                @Override
                public void run() {
                    myFollowHintButton.setVisibility(View.GONE);
                }
            });
            viewPropertyAnimator.start();
        }
    }

    private void showMyFollowHintIfNeeded() {
        // The hint points logged-in users to their My Follow stream and is skipped for guests.
        if (!isLogin) {
            return;
        }

        SharedStore sharedStore = SharedStore.getInstance();

        final String DATE_KEY_SHOW_COUNT = "key_my_follow_stream_hint_show_count";
        final String DATE_KEY_LAST_DATE = "key_my_follow_stream_hint_last_show_timestamp";

        int showCount = sharedStore.getInt(DATE_KEY_SHOW_COUNT, 0);
        // See MY_FOLLOW_HINT_SHOW_COUNT_LIMIT: counts 0 to 5 pass this check.
        if (showCount > MY_FOLLOW_HINT_SHOW_COUNT_LIMIT) {
            return;
        }

        long lastShowTimestamp = sharedStore.getLong(DATE_KEY_LAST_DATE, 0);
        // A stored timestamp of 0 means the hint was never shown, so the same-day check is
        // skipped.
        if (lastShowTimestamp != 0) {
            TimeZone timeZone = TimeZone.getTimeZone("GMT+8:00");
            Calendar current = Calendar.getInstance(timeZone);
            Calendar lastShowTime = Calendar.getInstance(timeZone);
            lastShowTime.setTimeInMillis(lastShowTimestamp);

            // Both calendars use GMT+8, so the once-per-day rule follows days in that zone
            // regardless of the device zone.
            if (DateUtils.isSameDay(current, lastShowTime)) {
                return;
            }
        }

        // Starts the hint below its resting place by its minimum height plus bottom margin; for
        // example 48 px plus 16 px gives a translation of 64 px that animates to 0 over 320 ms
        // while fading in.
        int margin = myFollowHintButton.getMinHeight()
            + ((ViewGroup.MarginLayoutParams) myFollowHintButton.getLayoutParams()).bottomMargin;
        myFollowHintButton.setTranslationY(margin);
        myFollowHintButton.setAlpha(0f);
        myFollowHintButton.setVisibility(View.VISIBLE);
        myFollowHintButton.animate()
            .translationY(0)
            .alpha(1)
            .setDuration(320L)
            .start();

        // Count and time are stored as soon as the animation starts, whether or not the user sees
        // it through.
        sharedStore.setInt(DATE_KEY_SHOW_COUNT, showCount + 1);
        sharedStore.setLong(DATE_KEY_LAST_DATE, System.currentTimeMillis());
    }

    private boolean shouldLoadMoreMyFollowStream() {
        // Requires no load in flight, the adapter still having ids to inflate, and the list end
        // within the threshold of the last visible item.
        return !isInflatingMyFollowStream
                && adapter.shouldInflateMyFollowStream()
                && layoutManager.getItemCount() - layoutManager.findLastVisibleItemPosition()
                <= MY_FOLLOW_STREAM_LOAD_MORE_THRESHOLD;
    }

    private void loadMoreMyFollowStreamIfNeeded() {
        if (shouldLoadMoreMyFollowStream()) {
            // Asks for up to ten ids that the adapter has not yet inflated; an empty list means
            // nothing is left and no request is made.
            List<String> inflateIds = adapter.getNonInflateIdsOfMyFollowStream
                (MY_FOLLOW_STREAM_INFLATE_SIZE);
            if (!inflateIds.isEmpty()) {
                // The flag is set before the request and cleared by the "myfollow" inflate
                // success or failure broadcast, or when the view is destroyed. Until then, no
                // further load-more request is made.
                isInflatingMyFollowStream = true;
                StreamController streamController = StreamControllerFactory.getStreamController();
                // The result comes back as an INFLATE_CONTENTS broadcast for category "myfollow".
                streamController.startInflateContents("myfollow", inflateIds);
            }
        }
    }

    private void onMyFollowStreamLoadMoreSuccess(final List<Content> newContents,
                                                 final List<String> errorUuids) {
        // The flag is cleared before the adapter merges the new contents; failed uuids are handed
        // over as well.
        if (adapter != null) {
            isInflatingMyFollowStream = false;
            adapter.inflateMyFollowStream(newContents, errorUuids);
        }
    }

    private void onMyFollowStreamLoadMoreFailed() {
        if (adapter != null) {
            isInflatingMyFollowStream = false;
        }
    }

    private void prepareAds() {
        // The manager is re-acquired lazily if onDetach dropped it; without one no ads are added.
        AbuAdsManager adsManager = getAdsManager();
        if (adsManager == null) {
            NewsLog.e(TAG, "prepare AD - no ad manager");
            return;
        }

        BatchedAD ads = null;
        // Drains every batch the manager hands out until getHomeAds returns null, moving each ad
        // into the pool; it depends on getAd shrinking the batch so the inner loop ends.
        while (true) {
            ads = adsManager.getHomeAds();

            if (ads == null) {
                return;
            }

            while (ads.size() > 0) {
                adList.add(ads.getAd());
            }
        }
    }

    private AbuAdsManager getAdsManager() {
        // Lazily re-creates the reference after onDetach cleared it.
        if (adsManager == null) {
            adsManager = AbuAdsManager.getInstance(getContext());
        }
        return adsManager;
    }

    private void registerReceiver() {
        if (receiver == null) {
            // The receiver holds this fragment as host so it can be cut off in unregisterReceiver.
            receiver = new HomeFragment.Receiver(this);
        }

        // Covers the slot fetch and content inflate results that onReceive handles; these are
        // local broadcasts within the app process.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_WIDGET_SLOT_SUCCESS");
        filter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_WIDGET_SLOT_FAILURE");
        filter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_INFLATE_CONTENTS_SUCCESS");
        filter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_INFLATE_CONTENTS_FAILURE");

        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(receiver, filter);
    }

    private void unregisterReceiver() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getContext())
                    .unregisterReceiver(receiver);
            // Cutting the host ensures any delivery already under way is dropped by
            // Receiver.onReceive.
            receiver.clear();
            receiver = null;
        }
    }

    private void showErrorLoading() {
        // Expects the host activity to implement SplashKeeper; a null activity counts as splash
        // not finished.
        final SplashController.SplashKeeper splashKeeper = (SplashController.SplashKeeper) getActivity();
        final boolean splashFinished = (splashKeeper != null) && !splashKeeper.isSplashOpened();
        // When the splash still covers the screen or no controller is cached, the error is
        // deferred to onSplashClosed.
        if (splashFinished && mainActivityController != null) {
            mainActivityController.showSnackBar(2,
                    getString(R.string.error_loading));
        } else {
            showErrorLoadingAfterSplashed = true;
        }
    }

    // TodayCarousel

    @Override
    public void onCarouselSportGameClicked(final TodayCarouselView carouselView,
                                           final SportsWidgetItem.Game game) {
        // Opens the game page first, then finds the carousel position to log: idx counts items
        // before the first SportsWidgetItem, so [pushing, movie, sports] gives cpos 2.
        Context context = getContext();
        Intent i = MiniBrowserActivity.getIntent(context, game.getUrl());
        context.startActivity(i);

        int idx = 0;
        SportsWidgetItem sportsWidgetItem = null;
        for (WidgetItem widgetItem : carouselWidgets != null ? carouselWidgets : new ArrayList<WidgetItem>()) {
            if (widgetItem instanceof SportsWidgetItem) {
                sportsWidgetItem = (SportsWidgetItem) widgetItem;
                break;
            } else {
                idx += 1;
            }
        }

        if (sportsWidgetItem != null) {
            // Nothing is logged when the carousel has no sports item.
            logCarouselClickEvent(sportsWidgetItem.getId(), game.getUrl(), game.getLeague(), idx);
        }
    }

    @Override
    public void onCarouselTouchEvent(final TodayCarouselView carouselView, final MotionEvent event) {
        // Forwards carousel touches to the refresh layout so it still sees gestures that start on
        // the carousel.
        refresher.dispatchTouchEvent(event);
    }

    @Override
    public void onCarouselSwiped(final int positionOld, final int positionNew) {
        // Swipes are logged without parameters; the old and new positions are not used.
        Yi13nUtils.logEvent("home_today_swipe", 964320522L,
                true, (Map) null);
    }

    @Override
    public void onCarouselItemClicked(final TodayCarouselView carouselView,
                                      final @NonNull WidgetItem widgetItem,
                                      final int position) {
        // May be null; only the content list and TV branches depend on it.
        final MainActivityController controller = getMainActivityController();

        String pstaid = null;
        String title = null;

        int widgetType = widgetItem.getWidgetType();
        switch (widgetType) {
            case WidgetItem.WIDGETS_TYPE_CONTENT_LIST:    // pushing
                ContentListWidgetItem pushingItem = (ContentListWidgetItem) widgetItem;
                List<Content> contents = pushingItem.getContents();
                // With no contents or no controller, the pushing branch opens nothing and leaves
                // pstaid and title null, so no click is logged.
                if (contents == null || contents.isEmpty() || controller == null) {
                    break;
                }

                Content content = contents.get(0);
                String type = content.getType();
                title = content.getTitle();

                // Outlinks open in the browser and log their link as pstaid; other contents open
                // in the content pager and log their uuid.
                if ("outlink".equals(type)) {
                    pstaid = content.getLink();
                    startMiniBrowser(getContext(), pstaid);
                } else {
                    pstaid = content.getUuid();
                    ContentControlFragment.launchForHomeTabCarousel(content,
                        TodayCarouselView.getDisplayName(getContext(), pushingItem),
                        getActivity().getSupportFragmentManager(),
                        controller);
                }

                break;
            case WidgetItem.WIDGETS_TYPE_NEW_MOVIES:   // new movie
            case WidgetItem.WIDGETS_TYPE_RATING_MOVIES:   // popular movie
                // Both movie types are handled only when the item is a NewMoviesWidgetItem; the
                // browser opens only for a non-empty URL, but the click is still logged.
                if (widgetItem instanceof NewMoviesWidgetItem) {
                    NewMoviesWidgetItem moviesWidgetItem = (NewMoviesWidgetItem) widgetItem;
                    pstaid = String.valueOf(moviesWidgetItem.getMovieId());
                    title = moviesWidgetItem.getTitleCh();

                    String url = moviesWidgetItem.getUrl();
                    if (!TextUtils.isEmpty(url)) {
                        startMiniBrowser(getContext(), url);
                    }
                }
                break;
            case WidgetItem.WIDGETS_TYPE_TV:   // tv
                // TV switches the bottom navigation to the TV tab and logs the video URL as
                // pstaid.
                if (controller != null) {
                    controller.setTabOfBottomNavigation(BottomNavigation.Tab.TV);
                }
                if (widgetItem instanceof TvWidgetItem) {
                    TvWidgetItem tvWidgetItem = (TvWidgetItem) widgetItem;
                    pstaid = tvWidgetItem.getUrl();
                    title = tvWidgetItem.getVideoTitle();
                }
                break;
            default:
                // Log temporary for development.
                NewsLog.d(TAG, "carousel clicked: " + widgetItem.getType());
                break;
        }

        // A click is logged only when both an id and a title were found above.
        if (!StringUtils.isEmpty(pstaid) && !StringUtils.isEmpty(title)) {
            logCarouselClickEvent(widgetItem.getId(), pstaid, title, position);
        }
    }

    // My Follow Stream

    @Override
    public boolean isLogin() {
        // Reported to the adapter so it can render the My Follow area for the current login state.
        return isLogin;
    }

    @Override
    public void onProviderInfoClicked(ProviderInfo.Item entity, int position) {
        // Opens the provider's content list on the content stack when a controller exists; the
        // click is logged either way.
        MainActivityController mainActivityController = getMainActivityController();
        if (mainActivityController != null) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
            mainActivityController
                .addFragmentToContentStack(
                    fragmentManager,
                    ProviderContentListFragment.getInstance(entity),
                    "content_stack_list",
                    fragmentTransaction
                );
        }

        logMyFollowStreamModuleClicked(ID_MY_FOLLOW_STREAM_MODULE_RECOMMENDED_PROVIDERS,
            entity.getName(), entity.getId(), "providerSRP");
    }

    @Override
    public void onTagStatusChanged(final CapTerms.Item entity, final boolean isFollowed) {
    }

    @Override
    public void onTagClicked(CapTerms.Item entity, boolean isFollowed, boolean fromYi13n) {
        // Logged with action "follow"; the follow change itself happens outside this method.
        logMyFollowStreamModuleClicked(ID_MY_FOLLOW_STREAM_MODULE_RECOMMENDED_TAGS,
            entity.getTerm(), entity.getId(), "follow");
    }

    @Override
    public void onProviderFollowClicked(ProviderInfo.Item entity, boolean isFollowed,
                                        boolean fromYi13n) {
        logMyFollowStreamModuleClicked(ID_MY_FOLLOW_STREAM_MODULE_RECOMMENDED_PROVIDERS,
            entity.getName(), entity.getId(), "follow");
    }

    @Override
    public void onMyFollowStreamClicked(Content item, int index) {
        String type = item.getType();
        // The event name switches to the ad click event for ad cards; every branch logs at the
        // end, even when nothing was opened.
        String yi13nEventName = "home_myfollowstrm_click";
        switch (type) {
            case "outlink":
                startMiniBrowser(getContext(), item.getLink());
                break;

            case "ad":
                // The ad is told about the click with an impression built from the card index.
                item.getAd().notifyClicked(AdParams.buildStreamImpression(index));
                yi13nEventName = "stream_ad_click";
                break;

            default:
                // normal article and video
                MainActivityController controller = getMainActivityController();
                if (controller != null) {
                    // Prefers the adapter's live stream and falls back to the cached one while the
                    // live slot has not arrived.
                    List<Content> contents = adapter.getMyFollowStream();

                    if (contents == null) {
                        contents = cacheMyFollowStream;
                    }

                    // Integer.MAX_VALUE asks for every id not yet inflated, so the stream page can
                    // continue paging past what the list has loaded.
                    final List<String> nonInflatedIds
                        = adapter.getNonInflateIdsOfMyFollowStream(Integer.MAX_VALUE);

                    if (contents != null && !contents.isEmpty()) {
                        String myFollowTitle = getString(R.string.my_follow_stream);
                        // Category.MY_FOLLOW is a shared constant; its display name is filled from
                        // resources only once, when it has none.
                        Category category = Category.MY_FOLLOW;
                        if (category.getDisplayName() == null) {
                            category.setDisplayName(myFollowTitle);
                        }

                        // The casts assume both lists are ArrayList instances, as the launcher
                        // takes ArrayList.
                        ContentControlFragment
                            .launchForStream(
                                item,
                                (ArrayList<Content>) contents,
                                (ArrayList<String>) nonInflatedIds,
                                myFollowTitle,
                                category,
                                0, 0, 0,
                                getActivity().getSupportFragmentManager(),
                                controller
                            );
                    }
                }
                break;
        }

        Yi13nUtils.logEvent(yi13nEventName, 964320522L
            , true, createMyFollowStreamParam(item, index));
    }

    @Override
    public void onBackClicked() {
        // Back from an embedded view is delegated to the host activity.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    @Override
    public void onDailyRecreationContentClick(final int position, final List<Content> contentList, final String displayName) {
        // Outlinks open in the browser; other content opens the digest pager at its uuid, but only
        // when a controller exists.
        final Content content = contentList.get(position);
        final String type = content.getType();
        String eventParam = null;

        switch (Objects.requireNonNull(type)) {
            case "outlink":
                eventParam = content.getLink();
                startMiniBrowser(getContext(), eventParam);
                break;

            default:
                final MainActivityController mainActivityController = getMainActivityController();
                if (mainActivityController == null) {
                    // Without a controller the method returns before logging, so nothing is
                    // recorded for that click.
                    return;
                }

                ContentControlFragment.launchForHomeTabDigest(content.getUuid(),
                    (ArrayList<Content>) contentList,
                    displayName,
                    getActivity().getSupportFragmentManager(),
                    mainActivityController);

                eventParam = content.getUuid();
                break;
        }

        logDailyRecreationContentClickEvent(type,
            eventParam,
            content.getTitle(),
            position);

    }

    @Override
    public boolean onVerticalDigestClick(final Content digest,
                                      final int position,
                                      final List<Content> contentList,
                                      final String displayName) {
        // Returns false without opening or logging when there is no controller; otherwise opens
        // the digest and returns true.
        final MainActivityController mainActivityController = getMainActivityController();
        if (mainActivityController == null) {
            return false;
        }

        String eventParam = null;
        String type = digest.getType();

        if ("outlink".equals(type)) {
            eventParam = digest.getLink();
            startMiniBrowser(getContext(), eventParam);
        } else {
            ContentControlFragment.launchForHomeTabDigest(digest.getUuid(),
                (ArrayList<Content>) contentList,
                displayName,
                getActivity().getSupportFragmentManager(),
                mainActivityController);

            eventParam = digest.getUuid();
        }

        logDigestClickEvent(type, eventParam, digest.getTitle(), position);

        return true;
    }

    @Override
    public void onVerticalSearchNearByClick(final ShortcutDataItem shortcutDataItem) {
        // When permission is missing, checkPermission requests it and opens the page later from
        // its result broadcast, so nothing more is done here.
        if (checkPermission(shortcutDataItem)) {
            openContentsByMiniBrowser(shortcutDataItem);
            logSearchNearByClickEvent(shortcutDataItem.getLabel());
        }
    }

    @Override
    public void onVerticalGameClick(final GameModuleContent gameContent, final int viewIndex) {
        if (gameContent != null) {
            // Tries an external handler for the game link first and falls back to the in-app
            // browser if none exists; the click is logged in both cases.
            Uri uri = Uri.parse(gameContent.getLink());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();

                // Open by MiniBrowser if ActivityNotFoundException occurred.
                Intent miniBrowserIntent = MiniBrowserActivity.getIntent(getContext(), gameContent.getLink());
                startActivity(miniBrowserIntent);
            }

            logGameClickEvent(gameContent.getTitle(), viewIndex);
        }
    }

    @Override
    public void onVerticalItemClicked(final int position) {
        // Only position 0, the today carousel, is handled; the click is routed by the carousel's
        // current page.
        if (position == 0) {    // today carousel
            int currentItem = todayCarouselView.getCurrentItem();
            // Bounds check keeps the carousel page index inside the cached widget list.
            if (carouselWidgets != null && !carouselWidgets.isEmpty()
                    && currentItem >= 0 && currentItem < carouselWidgets.size()) {
                WidgetItem item = carouselWidgets.get(currentItem);
                if (item instanceof SportsWidgetItem) {
                    SportsWidgetItem sportsWidgetItem = (SportsWidgetItem) item;
                    // A sports page acts as a click on its first game; the list of games must not
                    // be empty.
                    onCarouselSportGameClicked(todayCarouselView,
                        sportsWidgetItem.getGames().get(0));
                } else {
                    onCarouselItemClicked(todayCarouselView, item, currentItem);
                }
            }
        }
    }

    @Override
    public void onDailyRecreationAdClick(final int adPosition, final Ad ad) {
        // The ad position is 0-based here while the impression index is position plus one.
        ad.notifyClicked(AdParams.buildStreamImpression(adPosition + 1));
        logDailyRecreationAdClickEvent(ad);
    }

    @Override
    public void onMoreWeatherNewsClick(String sectionPref) {
        // A null preference is ignored.
        if (sectionPref == null) {
            return;
        }

        final String weatherTabPrefKey = "SectionList";
        final String currentSectionPref = SharedStore.getInstance()
            .getString(weatherTabPrefKey, "");

        // The stored section list is checked for the enabled marker of the weather section; if
        // present, the bottom navigation switches to item 1 with a VIEW request carrying the given
        // URI.
        if (currentSectionPref.contains(getString(R.string.home_weather_feedsection_enabled))) {
            Bundle bundle = new Bundle();
            bundle.putString("action", Intent.ACTION_VIEW);
            bundle.putParcelable("data", Uri.parse(sectionPref));
            final int magicWeatherItemPosition = 1;
            getMainActivityController().setTabOfBottomNavigationLossState(magicWeatherItemPosition,
                bundle);
        } else {
            // Otherwise a dialog offers to enable the section; it does not navigate.
            AlertDialogFragment dialog = AlertDialogFragment.getInstance((getString(R.string.home_weahter_news_dialog_hint)));
            dialog.setOkButtonText(getString(R.string.home_weahter_news_dialog_ok));
            dialog.setCancelButtonText(getString(R.string.home_weahter_news_dialog_cancel));
            dialog.setOnButtonClickListener(new AlertDialogFragment.OnButtonClickListener() {
                @Override
                public void onOKClick() {
                    // On OK, the disabled marker in the stored list is replaced with the enabled
                    // one; an empty stored list is left unchanged.
                    if (!"".equals(currentSectionPref)) {
                        String updatedSectionPref = currentSectionPref.replace(getString(R.string.home_weather_feedsection_disabled),
                            getString(R.string.home_weather_feedsection_enabled));
                        SharedStore.getInstance().setString(weatherTabPrefKey, updatedSectionPref);
                    }
                }

                @Override
                public void onCancelClick() { /* Do nothing */ }
            });

            // Exceptions from showing the dialog are printed and not rethrown.
            try {
                dialog.show(getActivity().getSupportFragmentManager(), "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLogin(String email)  {
        // The refresh is delayed so the new login state is in place before data is fetched again.
        isLogin = true;
        delayRefresh();
    }

    @Override
    public void onLogout() {
        isLogin = false;
        // Drops the previous user's cached and loaded My Follow items before refreshing.
        cacheMyFollowStream = null;
        adapter.clearMyFollowStream();
        delayRefresh();
    }

    private void delayRefresh() {
        // After 800 ms, refreshes and scrolls to the top, but only while the fragment is still
        // added.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (HomeFragment.this.isAdded()) {
                    HomeFragment.this.onRefresh();
                    recyclerView.scrollToPosition(0);
                }
            }
        }, 800);
    }

    @Override
    public void requestLogin() {
        HomerunAccountManager.getInstance().openSignInScreen();
    }

    /**
     * Static with a clearable host, so the RecyclerView holds no reference to the fragment after
     * clear.
     */
    public static class OnVerticalScrollListener extends RecyclerView.OnScrollListener {
        private HomeFragment host;

        public OnVerticalScrollListener(HomeFragment host) {
            this.host = host;
        }

        public void clear() {
            this.host = null;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // dy of 0 is filtered out, so onVerticalScrolled is called only for real vertical
            // movement.
            if (host != null && dy != 0) {
                // Auto hide/show go top button according to user behavior
                host.onVerticalScrolled(dy);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (host != null) {
                switch (newState) {
                    // Read events are logged only when scrolling settles, not during each scroll
                    // step.
                    case RecyclerView.SCROLL_STATE_IDLE:
                        host.logHomeModuleRead();
                        break;

                    default:
                        break;
                }
            }
        }
    }

    // Implementation of SwipeRefreshLayout.OnRefreshListener
    @Override
    public void onRefresh()  {
        // Records the start time so logColdStartContentTime can measure the refresh, then fetches
        // fresh data.
        PerformanceUtils.setRefreshStartTime(CATEGORY_HOME_TAB);
        fetchRefreshData();
    }

    public void onVerticalScrolled(int dy) {
        // Positive dy means scrolling down the list, which hides the button; scrolling up shows
        // it.
        if (dy > 0) {
            hideGoTopButton();
        } else {
            showGoTopButton();
        }

        // Every scroll action from user will check if we need to load more My Follow Stream.
        loadMoreMyFollowStreamIfNeeded();
    }

    /**
     * Implementation for WeatherDetailFragment.WeatherDetailListener.
     */

    @Override
    public void onWeatherAlertClicked(String pageUrl, String weatherUrl, String title, String summary, String name) {
        // The alert click is logged only when a new weather page was really opened.
        if (launchWeatherDetailFragment(pageUrl, weatherUrl, title, summary, name)) {
            Yi13nUtils.logEvent("home_weather_alert_click",
                964320522L,
                true,
                com.google.ads.mediation.SingleEventParams.of("type", "typhoon"));
        }
    }

    @Override
    public void onWeatherPagerSwiped(final int preIndex, final int newIndex) {
        // Swipe positions are not logged.
        Yi13nUtils.logEvent("home_weather_swipe", 964320522L,
            true, (Map) null);
    }

    @Override
    public void onWoeidSelectorClicked(String currentWoeid) {
        // The WOEID array and the name array are treated as parallel, so the same index maps a
        // location id to its display name.
        String[] woeidArr = getResources().getStringArray(R.array.everydayWeatherLocationsWoeid);
        int selected = ArrayUtils.indexOf(woeidArr, currentWoeid);
        // An unknown current WOEID selects the first entry.
        if (selected == -1) selected = 0;

        // Remembered so re-choosing the same location is ignored in handleWoeidSelectorResult.
        currentWoeidIndex = selected;
        SingleChoiceDialogFragment choiceDialog = SingleChoiceDialogFragment.getInstance(DIALOG_ID_WOEID_SELECTOR);
        choiceDialog.setChoices(Arrays.asList(getResources().getStringArray(R.array.everydayWeatherLocations)));
        choiceDialog.setButtonStyle(1);
        choiceDialog.setDefaultSelected(selected);
        choiceDialog.show(getChildFragmentManager(), "SingleChoiceDialogFragment");
    }

    @Override
    public void onSelected(final int dialogId, final int position) {
        // Only the WOEID dialog is handled; other ids are ignored.
        switch (dialogId) {
            case DIALOG_ID_WOEID_SELECTOR:
                handleWoeidSelectorResult(position);
                break;

            default:
                break;
        }
    }

    @Override
    public void onWeatherCompositeReady(WeatherComposite weatherComposite) {
        // Each new composite replaces the stored one; a pending typhoon request is fulfilled once
        // and then cleared.
        mWeatherComposite = weatherComposite;
        if (showWeatherDetailOnReady && mWeatherComposite != null) {
            launchWeatherDetailFragment(mWeatherComposite);
            showWeatherDetailOnReady = false;
        }
    }

    private void handleWoeidSelectorResult(final int position) {
        // Choosing the location already selected changes nothing.
        if (position == currentWoeidIndex) {
            return;
        }

        String[] woeidArr = getResources().getStringArray(R.array.everydayWeatherLocationsWoeid);
        // Out-of-range positions are ignored.
        if (position >= 0 && position < woeidArr.length) {
            // The new location is stored before refetching so the refetch uses it.
            SharedStore.getInstance().setString("everyday_weather_location", woeidArr[position]);

            // Refetch weather data
            Context context = getContext();
            if (context != null) {
                fetchWidgetItems(context);
            }

            String[] nameArr = getResources().getStringArray(R.array.everydayWeatherLocations);
            logWeatherLocationChanged(nameArr[position]);
        }
    }

    @Override
    public void onCanceled(int dialogId, int position) {
        // Empty body
    }

    /**
     * Static with a clearable host; broadcasts are dropped after clear or while the fragment is
     * not added.
     */
    public static class Receiver extends BroadcastReceiver {

        private HomeFragment host;

        public Receiver(HomeFragment host) {
            this.host = host;
        }

        public void clear() {
            host = null;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (host == null || !host.isAdded()) {
                return;
            }

            host.onReceive(context, intent);
        }
    }

    public void onReceive(final Context context, final Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }

        // Dispatches the four actions registered in registerReceiver; other actions are ignored.
        switch (intent.getAction()) {

            case "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_WIDGET_SLOT_SUCCESS": {
                WidgetGroup.Slot slot = intent.getParcelableExtra("key_slot");
                Parcelable data = intent.getParcelableExtra("key_data");
                fillWidgetSlot(slot, data);
                break;
            }

            case "com.yahoo.mobile.client.android.newstw.action.ACTION_INFLATE_CONTENTS_SUCCESS": {
                final String myFollowId = "myfollow";
                // Inflate results for other categories are ignored; only "myfollow" pages belong
                // to this fragment.
                if (myFollowId.equals(intent.getStringExtra("key_category_id"))) {
                    final List<Content> newContents
                        = intent.getParcelableArrayListExtra("key_content");
                    final List<String> errorIds
                        = intent.getStringArrayListExtra("key_error_uuids");
                    onMyFollowStreamLoadMoreSuccess(newContents, errorIds);
                }
                break;
            }

            case "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_WIDGET_SLOT_FAILURE": {
                WidgetGroup.Slot slot = intent.getParcelableExtra("key_slot");
                // A failed slot is only logged; its module keeps whatever it showed before.
                if (slot != null) {
                    NewsLog.e(TAG, "failed to fetch for widget slot: " + slot.id + ", " + slot.refType);
                }
                break;
            }

            case "com.yahoo.mobile.client.android.newstw.action.ACTION_INFLATE_CONTENTS_FAILURE": {
                final String myFollowId = "myfollow";
                if (myFollowId.equals(intent.getStringExtra("key_category_id"))) {
                    NewsLog.e(TAG, "failed to inflate contents");
                    // Clears the in-flight flag so the next scroll can retry the load.
                    onMyFollowStreamLoadMoreFailed();
                }
                break;
            }

            default:
                break;
        }
    }

    @Override
    public Ad requestAdForStream() {
        Ad ad = null;
        // Takes the oldest ad, then refills when the pool falls below ten; for example 10 pooled
        // ads become 9 and trigger prepareAds. Returns null when the pool was empty.
        if (!adList.isEmpty()) {
            ad = adList.remove(0);
        }

        if (adList.size() < MY_FOLLOW_STREAM_AD_SAFETY_STOCK_SIZE) {
            prepareAds();
        }

        return ad;
    }

    @Override
    public Ad requestDailyRecreationAd(int position) {
       // Refills first when fewer than three ads are pooled, then takes the oldest; null when even
       // the refill leaves the pool empty.
       if (adList.size() < DAILY_RECREATION_AD_SIZE) {
            prepareAds();
       }

        if (!adList.isEmpty()) {
            return adList.remove(0);
        } else {
            return null;
        }
    }

    public boolean checkPermission(final ShortcutDataItem dataItem) {
        Context context = getContext();
        if (context == null) {
            return false;
        }

        // Either fine or coarse location is enough to proceed.
        if ((ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||
                (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            return true;
        } else {
            if (getActivity() != null) {
                // Both permissions are requested with request code 1; the result is expected back
                // as a local permission-result broadcast.
                ActivityCompat.requestPermissions(getActivity(), new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            }


            // One-shot receiver: the first matching broadcast opens the page if permission was
            // granted and then unregisters it, whatever the result.
            LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null || !"com.yahoo.mobile.client.android.newstw.action.ACTION_PERMISSION_RESULT".equals(intent.getAction())) {
                        return;
                    }

                    int result = intent.getIntExtra("key_result", -1);
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        openContentsByMiniBrowser(dataItem);
                        logSearchNearByClickEvent(dataItem.getLabel());
                    }

                    LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                }
            }, new IntentFilter("com.yahoo.mobile.client.android.newstw.action.ACTION_PERMISSION_RESULT"));
        }

        // False means the caller must not open the page now; the receiver above may open it later.
        return false;
    }

    private void openContentsByMiniBrowser(final ShortcutDataItem dataItem) {
        Context context = getContext();
        // Returns without opening anything when detached, or when the item or its URL is missing.
        if (context == null || dataItem == null) {
            return;
        }

        final String url = dataItem.getUrl();
        if (url == null || url.isEmpty()) {
            return;
        }

        final Location location = getLocation(context);
        // Coordinates are appended as extra query parameters, so the URL is expected to already
        // have a query; for example "p?q=a" becomes "p?q=a&lat=1.5&lon=2.5" followed by the item's
        // url_anchor addition. Without a location the URL is used as is.
        final String constructionUrl = location != null ? url + "&lat="
            + location.getLatitude()
            + "&lon="
            + location.getLongitude()
            + dataItem.getAddition("url_anchor") : url;

        Intent intent = MiniBrowserActivity.getIntent(getContext(), constructionUrl);
        intent.setAction(Intent.ACTION_VIEW);
        // The extras ask the browser to use the finish animation, sliding out to the bottom on
        // exit.
        intent.putExtra("USE_FINISH_ANIMATION", true);
        intent.putExtra("FINISH_ENTER_ANIMATION_ID", 0);
        intent.putExtra(
            "FINISH_EXIT_ANIMATION_ID",
            R.anim.slide_out_to_bottom
        );
        context.startActivity(intent);
    }

    @Nullable
    private Location getLocation(@NonNull Context context) {
        // Only read the location while the app is in foreground
        if (!ContextUtilsKt.isAppInForeground(context)) {
            return null;
        }

        LocationManager locMgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locMgr == null) {
            return null;
        }

        // Only enabled providers are considered.
        List<String> providers = locMgr.getProviders(true);
        Location bestLocation = null;

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // Keeps the last known fix with the smallest accuracy radius; for example fixes with
            // accuracy 100 and 20 yield the one with 20.
            for (String provider : providers) {
                Location l = locMgr.getLastKnownLocation(provider);
                if (l == null) {
                    continue;
                }
                if (bestLocation == null || (l.getAccuracy() < bestLocation.getAccuracy())) {
                    bestLocation = l;
                }
            }
        }

        return bestLocation;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only results from the content detail page are handled here; others go to the superclass.
        if (requestCode != ActivityResultConstants.CONTENT_DETAIL_REQUEST) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // After a digest page, read states are refreshed; after a stream page, the list scrolls to
        // the last content viewed there.
        int pageType = data.getIntExtra("key_page_type", -1);

        if (pageType == ContentControlFragment.PAGE_TYPE_HOMETAB_DIGEST) {
            adapter.updateDigestReadState(recyclerView);
        } else if (pageType == ContentControlFragment.PAGE_TYPE_STREAM) {
            Content lastestContent = data.getParcelableExtra("key_content");
            adapter.scrollToPositionOfContent(recyclerView, lastestContent);
        }
    }

    private void logActionBarSearchClickEvent() {
        Yi13nUtils.logEvent("home_srch_click",
            964320522L,
            true,
            new Yi13nUtils.EventParams());
    }

    private void logCarouselClickEvent(final String type, final String pstaid,
                                       final String title, final int cpos) {
        // Shared shape of the click events: type, id as pstaid, title and position as cpos.
        Yi13nUtils.EventParams clickEventParams = new Yi13nUtils.EventParams();
        clickEventParams.put("type", type);
        clickEventParams.put("pstaid", pstaid);
        clickEventParams.put("title", title);
        clickEventParams.put("cpos", cpos);

        Yi13nUtils.logEvent("home_today_click",
            964320522L,
            true,
            clickEventParams);
    }

    private void logDigestClickEvent(final String type, final String pstaid,
                                     final String title, final int cpos) {
        Yi13nUtils.EventParams clickEventParams = new Yi13nUtils.EventParams();
        clickEventParams.put("type", type);
        clickEventParams.put("pstaid", pstaid);
        clickEventParams.put("title", title);
        clickEventParams.put("cpos", cpos);

        Yi13nUtils.logEvent("home_digest_click",
            964320522L,
            true,
            clickEventParams);
    }

    private void logSearchNearByClickEvent(final String title) {
        // Only the shortcut label is sent.
        Yi13nUtils.EventParams eventParams = new Yi13nUtils.EventParams();
        eventParams.put("title", title);

        Yi13nUtils.logEvent("home_nearby_click",
            964320522L,
            true,
            eventParams);
    }

    private void logGameClickEvent(final String title, final int cpos) {
        Yi13nUtils.EventParams eventParams = new Yi13nUtils.EventParams();
        eventParams.put("title", title);
        eventParams.put("cpos", cpos);

        Yi13nUtils.logEvent("home_game_click",
            964320522L,
            true,
            eventParams);
    }

    private void logDailyRecreationAdClickEvent(final Ad ad) {
        // Nothing is logged when the ad has no target type.
        final String targetType = Yi13nUtils.getTargetType(ad);
        if (targetType == null) {
            return;
        }
        final Yi13nUtils.EventParams eventParams = new Yi13nUtils.EventParams();
        eventParams.put("t_type", targetType);

        Yi13nUtils.logEvent("home_recreation_ad_click",
            964320522L,
            true,
            eventParams);
    }

    private void logDailyRecreationContentClickEvent(final String type, final String pstaid,
                                                     final String title, final int cpos) {
        Yi13nUtils.EventParams clickEventParams = new Yi13nUtils.EventParams();
        clickEventParams.put("type", type);
        clickEventParams.put("pstaid", pstaid);
        clickEventParams.put("title", title);
        clickEventParams.put("cpos", cpos);

        Yi13nUtils.logEvent("home_recreation_click",
            964320522L,
            true,
            clickEventParams);
    }

    private void logHomeModuleRead() {
        // Needs the linear layout manager to find visible positions; returns early before any
        // adapter is set.
        if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager) || adapter == null) {
            return;
        }

        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        // -1 means nothing is laid out yet.
        if (firstVisibleItem == -1 || lastVisibleItem == -1) {
            return;
        }

        for (int index = firstVisibleItem; index <= lastVisibleItem; index ++) {
            int viewType = adapter.getItemViewType(index);
            // Read events are sent only for positions outside the previous visible range; for
            // example a previous range 0..3 and a current range 2..6 send reads for 4, 5 and 6.
            if (oldFirstVisiblePos == -1 || index < oldFirstVisiblePos || index > oldLastVisiblePos) {
                logHomeWidgetRead(viewType);
            }

            // Unlike the read events, these calls are made for every visible position on each
            // pass, not just newly visible ones.
            if (viewType == HomeWidgetAdapter.DAILY_RECREATION) {    // daily recreation
                View view = layoutManager.findViewByPosition(index);
                if (view instanceof DailyRecreationView) {
                    ((DailyRecreationView) view).fireAdImpression();
                }
            } else if (viewType == HomeWidgetAdapter.MY_FOLLOW_ARTICLE_CARD) {    // my follow stream
                // Once a My Follow card is visible, the hint pointing to it is no longer needed.
                hideMyFollowHint();

                View itemView = layoutManager.findViewByPosition(index);
                // Assumes a view holder exists for each laid-out visible position.
                HomeWidgetAdapter.ViewHolder holder = (HomeWidgetAdapter.ViewHolder)
                    recyclerView.findViewHolderForLayoutPosition(index);
                WidgetItem widgetItem = holder.widgetItem;
                if (widgetItem instanceof WrapperWidgetItem && itemView != null) {
                    WrapperWidgetItem wrapperWidgetItem = (WrapperWidgetItem) widgetItem;
                    Object itemData = wrapperWidgetItem.getData();
                    if (wrapperWidgetItem.getViewType() == HomeWidgetAdapter.MY_FOLLOW_ARTICLE_CARD
                        && itemData instanceof Content) {
                        logMyFollowStreamItemVisible((Content) itemData, wrapperWidgetItem.getIndex(), itemView);
                    }
                }
            } else if (viewType == HomeWidgetAdapter.RECOMMENDED_TAGS) {    // recommended tags
                logMyFollowStreamModuleVisible(ID_MY_FOLLOW_STREAM_MODULE_RECOMMENDED_TAGS);
            } else if (viewType == HomeWidgetAdapter.RECOMMENDED_PROVIDERS) {    // recommended providers
                logMyFollowStreamModuleVisible(ID_MY_FOLLOW_STREAM_MODULE_RECOMMENDED_PROVIDERS);
            }
        }

        // Saved so the next pass logs only positions that newly came into view.
        oldFirstVisiblePos = firstVisibleItem;
        oldLastVisiblePos = lastVisibleItem;
    }

    private void logHomeWidgetRead(int viewType) {
        String targetId = null;
        Yi13nUtils.EventParams eventParams = null;
        // Maps a view type to a one-time read event key; unmapped types log nothing.
        switch (viewType) {
            case HomeWidgetAdapter.TODAY_CAROUSEL_BASE_LAYER:     // today carousel
                targetId = "home_today_read";
                break;

            case HomeWidgetAdapter.DAILY_RECREATION:     // daily recreation
                targetId = "home_recreation_read";
                break;

            case HomeWidgetAdapter.SEARCH_NEAR_BY:     // nearby
                targetId = "home_nearby_read";
                break;

            case HomeWidgetAdapter.GAME:     // game
                targetId = "home_game_read";
                break;

            case HomeWidgetAdapter.WEATHER_COMPOSITE:     // weather
                WeatherComposite composite = null;
                // The weather module logs digest and weather card reads itself, each once, when
                // the matching parts exist.
                for (WidgetItem widgetItem : verticalWidgets) {
                    if (widgetItem instanceof WeatherComposite) {
                        composite = (WeatherComposite) widgetItem;
                        break;
                    }
                }

                if (composite != null) {
                    ContentListWidgetItem digest = composite.getDigest();
                    // The digest key is shared with the DIGEST view type below, so whichever is
                    // seen first logs it and the other is skipped.
                    if (digest != null && !moduleReadSet.contains("home_digest_read")) {
                        eventParams = new Yi13nUtils.EventParams();
                        eventParams.put("title", digest.getDisplayName());
                        Yi13nUtils.logEvent("home_digest_read",
                            964320522L,
                            false,
                            eventParams
                        );
                        // Record read event of digest
                        moduleReadSet.add("home_digest_read");
                    }

                    if (composite.getWeatherCard() != null
                            && !moduleReadSet.contains("home_weather_read")) {
                        Yi13nUtils.logEvent("home_weather_read",
                            964320522L,
                            false,
                            (Map) null);
                        // Record read event of weather card
                        moduleReadSet.add("home_weather_read");
                    }
                }
                break;

            case HomeWidgetAdapter.DIGEST:    // digest title
                targetId = "home_digest_read";
                break;

            case HomeWidgetAdapter.MY_FOLLOW_ARTICLE_CARD:     // my follow stream
                eventParams = new Yi13nUtils.EventParams();
                eventParams.put("bucket", bucketName);
                Yi13nUtils.putLoginState(eventParams, isLogin);
                targetId = "home_myfollowstrm_read";
                break;

            default:
                break;
        }

        // Each key is logged once per fragment instance because moduleReadSet is not cleared.
        if (targetId != null && !moduleReadSet.contains(targetId)) {
            Yi13nUtils.logEvent(targetId,
                964320522L,
                false,
                eventParams
            );
            moduleReadSet.add(targetId);
        }
    }

    private Yi13nUtils.EventParams createMyFollowStreamParam(final Content item, final int index) {
        Yi13nUtils.EventParams params = new Yi13nUtils.EventParams();

        // Ad cards carry category, target type and layout; content cards carry type, id, bucket,
        // position, layout and login state.
        if (item.isYahooAd()) {
            Ad ad = item.getAd();
            params.put("news_cat", "myfollowstrm");
            String targetType = Yi13nUtils.getTargetType(ad);
            if (targetType != null) {
                params.put("t_type", targetType);
            }
            params.put("layout", "card");
        } else {
            params.put("type", item.getType());
            // Outlinks are identified by their link, other content by uuid.
            params.put("pstaid", "outlink".equals(item.getType()) ?
                item.getLink() : item.getUuid());
            params.put("bucket", bucketName);
            params.put("cpos", index);
            params.put("layout", "card");
            Yi13nUtils.putLoginState(params, isLogin);
        }

        return params;
    }

    private void logMyFollowStreamItemVisible(final Content item, final int index,
                                              final View view) {
        String uuid = item.getUuid();

        // Each uuid is logged once per fragment instance.
        if (myFollowStreamItemReadSet.contains(uuid)) {
            return;
        }

        String comKey = null;

        if (item.isYahooAd()) {
            Ad ad = item.getAd();

            // Stream Ad impression is recorded when the card is visible
            ad.notifyShown(AdParams.buildStreamImpression(index), view);
            YahooNativeAdUnit adUnit = ad.getFlurryAdUnit();
            // When the ad's media type is 1 and it has a native ad unit, the card view is also
            // registered as its tracking view.
            if ((ad.getMediaType() == 1) && (adUnit != null)) {
                adUnit.setTrackingViewForVideo(view);
            }

            comKey = "stream_ad_visible";
        } else {
            comKey = "home_myfollowstrm_item_visible";
        }

        Yi13nUtils.logEvent(comKey,
            964320522L,
            false,
            createMyFollowStreamParam(item, index));

        myFollowStreamItemReadSet.add(uuid);
    }

    private void logMyFollowStreamModuleVisible(final String streamType) {
        // Each module type logs its visibility once per fragment instance.
        if (myFollowStreamModuleReadSet.contains(streamType)) {
            return;
        }

        Yi13nUtils.EventParams params = new Yi13nUtils.EventParams();
        params.put("sec", streamType);
        params.put("bucket", bucketName);

        Yi13nUtils.putLoginState(params, isLogin);

        Yi13nUtils.logEvent("home_myfollowstrm_slot_visible",
            964320522L,
            false,
            params);

        myFollowStreamModuleReadSet.add(streamType);
    }

    private void logMyFollowStreamModuleClicked(final String moduleType, final String title,
                                                final String moduleId, final String action) {
        // Click events are not de-duplicated; every click is logged.
        Yi13nUtils.EventParams params = new Yi13nUtils.EventParams();
        params.put("sec", moduleType);
        params.put("title", title);
        params.put("pstaid", moduleId);
        params.put("bucket", bucketName);
        params.put("t_type", action);

        Yi13nUtils.putLoginState(params, isLogin);

        Yi13nUtils.logEvent("home_myfollowstrm_slot_click",
            964320522L,
            true,
            params);
    }

    private void logScreenView() {
        Yi13nUtils.EventParams params = new Yi13nUtils.EventParams();
        // Logged on every resume from onResume.
        params.put("screen_name", "home_view_classic");

        Yi13nUtils.logEvent(964320522L,
            new Yi13nUtils.EventLog("ScreenView", true, params));
    }

    private void logWeatherLocationChanged(final String title) {
        Yi13nUtils.EventParams eventParams = new Yi13nUtils.EventParams();
        eventParams.put("title", title);

        Yi13nUtils.logEvent("home_weather_location_click",
            964320522L,
            true,
            eventParams);
    }

    @Override
    public void onClick(View view) {
        handleClick(view);
    }

    private void handleClick(View view) {
        // No click is handled without a controller, including the go-top and hint buttons.
        final MainActivityController mainActivityController = getMainActivityController();
        if (mainActivityController == null) {
            return;
        }

        switch (view.getId()) {
            case R.id.actionBarIcon:
                mainActivityController.toggleSidebar();
                break;

            case R.id.actionBarSearch:
                mainActivityController.startSearchActivity();

                logActionBarSearchClickEvent();
                break;

            case R.id.actionBarMemberEntry:
                MemberEntryView memberEntryView = (MemberEntryView) view;
                memberEntryView.handleOnClick(mainActivityController);
                break;

            case R.id.goTop:
                // Hides the button and jumps, without animation, to the top.
                hideGoTopButton();
                recyclerView.scrollToPosition(0);
                break;

            case R.id.myFollowHintButton: {
                // Scrolls to the position after the first My Follow view, plus one more when the
                // intro card is shown; for example a first position of 12 with the intro card
                // gives 14. A negative position means no stream, so nothing scrolls.
                int myFollowHeaderPos = adapter.getFirstMyFollowStreamViewPosition();
                if (myFollowHeaderPos >= 0) {
                    myFollowHeaderPos += 1;
                    if (adapter.isMyFollowIntroCardVisible()) {
                        myFollowHeaderPos += 1;
                    }

                    recyclerView.smoothScrollToPosition(myFollowHeaderPos);
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * One-shot layout listener holding the root view weakly, so it never keeps the view alive.
     */
    public static class RootViewOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        public WeakReference<View> rootViewRef;

        public RootViewOnGlobalLayoutListener(View view) {
            rootViewRef = new WeakReference<>(view);
            view.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        public void clear() {
            // Once the view is gone, only the reference needs clearing; removal needs a live
            // observer.
            View view = rootViewRef.get();
            if (view != null) {
                ViewTreeObserver vto = view.getViewTreeObserver();
                if (vto != null && vto.isAlive()) {
                    vto.removeOnGlobalLayoutListener(this);
                }
                rootViewRef.clear();
            }
        }

        @Override
        public void onGlobalLayout() {
            if (!PerformanceUtils.isColdStartNoContentTimeLogged()) {
                PerformanceUtils.logColdStartNoContentTime();
            }

            // Removes itself after the first layout so the timing is recorded once.
            clear();
        }
    }

    @Override
    public boolean processNotification(final Intent intent, final boolean done) {
        final String action = intent.getAction();
        // Handles only notification and reminder intents whose deep link host is "weather"; the
        // result says whether the typhoon request was taken.
        if ("com.yahoo.mobile.common.util.ACTION_NOTIFICATION".equals(action)
                || "com.yahoo.mobile.common.util.ACTION_REMINDER".equals(action)) {
            final String deepLink = intent.getStringExtra("key_deeplink");
            if (deepLink != null && "weather".equals(Uri.parse(deepLink).getHost())) {
                DeeplinkProcessor processor = DeeplinkProcessorFactory.getProcessor(intent, true);
                if (processor != null) {
                    // The target tab's arguments are handled like the fragment's own arguments.
                    return processArgs(processor.getTargetTab().getArgs());
                }
            }
        }

        return false;
    }

    private boolean processArgs(final Bundle args) {
        int action = -1;
        // A missing key reads as 0 and is not a typhoon request; a value of 1 opens the page now
        // or defers it until weather data arrives, and returns true either way.
        if (args != null && (action = args.getInt(Intent.ACTION_VIEW)) == ACTION_VIEW_TYPHOON) {
            if (mWeatherComposite != null) {
                launchWeatherDetailFragment(mWeatherComposite);
            } else {
                showWeatherDetailOnReady = true;
            }

            return true;
        }

        return false;
    }
}
