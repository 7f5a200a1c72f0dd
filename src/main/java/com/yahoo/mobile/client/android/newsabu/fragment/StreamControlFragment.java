/*
 * Hosts the main news stream as a pager of category pages with a tab strip, a collapsible header,
 * a breaking-news banner and a survey banner, and routes notifications and deep links to the right
 * page. Categories come from a cached list filtered by the stored section list. They are refreshed
 * by a fetch and by a local broadcast, and each change rebuilds the pager through
 * resetWithNewCategories. Page changes go through onPageSelected, which waits for the next resume
 * when the view does not exist yet, and then update the current category, header colour, banner
 * visibility, analytics and the attached page fragments. Page fragments register themselves by
 * position through streamAttach and streamDetach, and getCurrentFragment and getPage read that
 * map. Breaking news is polled only between onResume and onPause, and push-click events are queued
 * until onResume logs them.
 */
package com.yahoo.mobile.client.android.newsabu.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.quatador.mobile.analytics.nps.OASurveyConfig;
import com.quatador.mobile.analytics.nps.OASurveyManager;
import com.yahoo.android.yconfig.Config;
import com.yahoo.android.yconfig.ConfigManager;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.adapter.BreakingNewsItemAdapter;
import com.yahoo.mobile.client.android.newsabu.adapter.StreamPagerAdapter;
import com.yahoo.mobile.client.android.newsabu.config.ActivityResultConstants;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.INotificationProcessor;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.MainActivityController;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.SplashController;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.StreamFragmentController;
import com.yahoo.mobile.client.android.newsabu.fragment.deeplink.DeeplinkProcessorFactory;
import com.yahoo.mobile.client.android.newsabu.fragment.listener.PageStateListener;
import com.yahoo.mobile.client.android.newsabu.io.dataprocessor.BreakingNewsProcessor;
import com.yahoo.mobile.client.android.newsabu.io.factory.StreamControllerFactory;
import com.yahoo.mobile.client.android.newsabu.model.FeedSection;
import com.yahoo.mobile.client.android.newsabu.model.FeedSections;
import com.yahoo.mobile.client.android.newsabu.model.content.BreakingNews;
import com.yahoo.mobile.client.android.newsabu.model.content.Category;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.notification.MessageSubscribeManager;
import com.yahoo.mobile.client.android.newsabu.pip.PipManager;
import com.yahoo.mobile.client.android.newsabu.video.AbuCastManager;
import com.yahoo.mobile.client.android.newsabu.video.ContentVideoManager;
import com.yahoo.mobile.client.android.newsabu.view.BreakingNewsView;
import com.yahoo.mobile.client.android.newsabu.view.MemberEntryView;
import com.yahoo.mobile.client.android.newsabu.view.NpsView;
import com.yahoo.mobile.client.android.newsabu.view.streamheader.StreamHeaderLayout;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.common.coroutine.CoroutineUtils;
import com.yahoo.mobile.common.store.SharedStore;
import com.yahoo.mobile.common.util.FujiUiUtils;
import com.yahoo.mobile.common.util.NewsCategoryManager;
import com.yahoo.mobile.common.util.NewsLog;
import com.yahoo.mobile.common.util.PerformanceUtils;
import com.yahoo.mobile.common.util.SpaceID;
import com.yahoo.mobile.common.util.Yi13nUtils;
import com.yahoo.mobile.common.util.Yi13nUtils.EventLog;
import com.yahoo.mobile.common.util.Yi13nUtils.EventParams;
import com.yahoo.mobile.common.views.ActionBarOptionView;
import com.yahoo.mobile.common.views.PagerSlidingTabStrip;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.Job;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements the page-change, drawer, option, click, notification, splash and survey callbacks
 * itself, so this one instance is passed as the listener to the tab strip, option view, header
 * buttons and survey view.
 */
public class StreamControlFragment extends Fragment implements ViewPager.OnPageChangeListener,
        StreamFragmentController, DrawerLayout.DrawerListener, View.OnClickListener,
        ActionBarOptionView.OptionCallback, INotificationProcessor,
        SplashController.SplashStateListener, NpsView.NPSClickListener {

    /**
     * Compared with getClassId in onClick; the pre-click hook runs only while getClassId returns
     * this same value.
     */
    public static long classId = 2939179796L;

    public static final String TAG = "StreamControlFragment";

    public static final String KEY_ACTION = "action";
    public static final String KEY_DATA = "data";

    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000, the period of the breaking-news
     * polling job.
     */
    private static final long POLLING_FREQUENCY_MS = 5 * 60 * 1000;
    /**
     * Tag of the sub-category stream added by onSubCategoryClicked; handleStreamStyleChanged and
     * onActivityResult look that fragment up by this tag.
     */
    public static final String TAG_SUB_CATEGORY = "sub_stream";

    private PagerSlidingTabStrip mTabStrip;
    private ViewPager mViewPager;

    private View headerContainer;
    /**
     * Action bar height in pixels, reloaded in onStart; setHeaderTranslation keeps the header's
     * translation between minus this value and zero.
     */
    private int headerHeight;

    private ActionBarOptionView optionView;

    private StreamPagerAdapter mStreamPagerAdapter;
    /**
     * The StreamPagerAdapter is built on this same list, so every change here must be followed by
     * notifyDataSetChanged on the adapter before pages are read by position.
     */
    private ArrayList<Category> categoryList = new ArrayList<>();

    /**
     * Index of the selected page in categoryList and the key into mStreamFragmentList; it starts
     * at 1, which is also the fallback position that resetCurrentPosition returns.
     */
    private int mPosition = 1;
    private BreakingNews breakingNews = null;
    /**
     * True between onSaveInstanceState and the next onStart; while it is set, neither the tutorial
     * dialog nor the category reset toast is shown.
     */
    private boolean mStateSaved = false;

    /**
     * Set when setHeaderTranslation has moved the header fully off screen, and cleared when the
     * header is back at zero or when showActionBar starts its animation.
     */
    private boolean isHeaderHiding = false;

    public final static int ACTIONBAR_HIDE_SHOW_DURATION = 150;
    /**
     * Set in onStart and onResume so that the next logYI13NPageView skips its ScreenView event
     * once.
     */
    private boolean bInitScreenView = false;
    /**
     * False while the showActionBar animation runs; setHeaderTranslation and further showActionBar
     * calls do nothing until the animation ends.
     */
    private boolean isHideShowAnimFinished = true;

    private BreakingNewsView mBreakingNewsView;

    /**
     * Page fragments keyed by pager position. streamAttach fills the map, and streamDetach and
     * onDestroyView empty it; a position with no attached page yields null.
     */
    private final SparseArray<Fragment> mStreamFragmentList = new SparseArray<>();

    /**
     * Push-click events recorded by logYI13NClickPush, drained in the same order at the next
     * onResume.
     */
    private final List<EventLog> pendingEventLogs = new ArrayList<>();

    /**
     * Handle of the periodic breaking-news job; it is non-null only between
     * startPollingBreakingNews and stopPollingBreakingNews.
     */
    @Nullable
    private Job pollingBreakingNewsJob;
    /**
     * Last survey link the user acted on, read lazily from the shared store by isNpsSurveyed; only
     * one link is kept at a time.
     */
    private String npsSurveyHistory;
    private NpsView npsView;
    private View rootView;

    private String resetCategoriesText = "";
    private StreamControlInterstitialAdManager interstitialAdManager;
    private View categoryBackground;
    private Category mCategory;

    /**
     * Replaces categoryList with the broadcast list as it arrives, without the display filtering
     * of getDisplayCategoryList, and then rebuilds the pager without a toast. The receiver is
     * registered in onResume and unregistered in onDestroyView.
     */
    private BroadcastReceiver updateCategoriesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.yahoo.mobile.client.android.newsabu.action.ACTION_UPDATE_CATEGORIES".equals(action)) {
                ArrayList<Category> tmp = intent.getParcelableArrayListExtra("key_category_list");
                categoryList.clear();
                for (Category c : tmp) {
                    categoryList.add(c);
                }
                resetWithNewCategories(false);
            }
        }
    };

    /**
     * Requests the category list without forcing a refresh. Any status other than 1 replaces
     * categoryList with the filtered result, and status 0 also asks for the reset toast. The list
     * is replaced either way, but the pager is rebuilt only while the fragment is still added.
     */
    private void fetchCategory() {
        NewsCategoryManager.getInstance(getContext()).fetchCategories(false, new NewsCategoryManager.FetchCallback() {

            @Override
            public void onGet(ArrayList<Category> categories, int status) {
                if (status != 1) {
                    categoryList.clear();
                    categoryList.addAll(getDisplayCategoryList(categories));
                    if (isAdded()) {
                        boolean showToast = status == 0;
                        resetWithNewCategories(showToast);
                    }
                }
            }
        });
    }

    private String getCurrentCategoryDisplayName() {
        return mCategory != null ? mCategory.getDisplayName() : null;
    }

    /**
     * Builds the shown categories from the stored SectionList string, whose entries are separated
     * by ';' and each hold a display name and a flag separated by ','. Only entries with flag "1"
     * are kept, in stored order, each matched to the first input category with that display name;
     * names without a match are dropped. For example, "A,1;B,0;C,1" with inputs [C, A, B] gives
     * [A, C]. An empty stored string gives an empty list.
     */
    private List<Category> getDisplayCategoryList(List<Category> inputCategoryList) {
        List<Category> displayCategoryList = new ArrayList<>();
        String str = SharedStore.getInstance().getString("SectionList", "");

        if (!str.isEmpty()) {
            String[] strSplit = StringUtils.split(str, ";");
            for (int i = 0; i < strSplit.length; i++) {
                String[] params = StringUtils.split(strSplit[i], ",");
                String categoryName = params[0];
                String isDisplay = params[1];

                if ("1".equals(isDisplay)) {
                    for (Category c : inputCategoryList) {
                        String name = c.getDisplayName();
                        if (name.equals(categoryName)) {
                            displayCategoryList.add(c);
                            break;
                        }
                    }
                }
            }
        }
        return displayCategoryList;
    }

    /**
     * Selects the page at position, which must be a valid index into categoryList. The previous
     * position is kept so the old page can be told it scrolled out after the new page scrolled in.
     * Once news has been loaded, the breaking-news banner is closed on the cardhome category and
     * reopened on any other.
     */
    private void handlePageSelectedByPosition(int position) {
        showActionBar();
        int tmp = mPosition;
        this.mPosition = position;

        mViewPager.setCurrentItem(mPosition, true);
        mCategory = categoryList.get(mPosition);
        updateCategoryBackground();

        // Records the display name as the current section; resetWithNewCategories and the
        // deep-link handlers compare against it.
        FeedSections.getInstance().setCurrentSection(getCurrentCategoryDisplayName());

        if ("cardhome".equals(getCurrentCategoryId())) {
            if (breakingNews != null) {
                if (!mBreakingNewsView.isClosed()) {
                    mBreakingNewsView.setVisibility(View.INVISIBLE);
                    mBreakingNewsView.closeChilds();
                }
            }
        } else {
            if (breakingNews != null) {
                if (mBreakingNewsView.isClosed()) {
                    mBreakingNewsView.setVisibility(View.VISIBLE);
                    mBreakingNewsView.openChilds();
                }
            }
        }

        logYI13NPageView();

        Fragment currPage = getCurrentFragment();
        if (currPage instanceof IStreamControl) {
            IStreamControl streamFragment = (IStreamControl) currPage;
            streamFragment.setStreamCategory(mCategory, mPosition);
            streamFragment.onStreamScrolledIn();
        } else if (currPage == null) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    Fragment page = getCurrentFragment();
                    if (page instanceof IStreamControl && isAdded()) {
                        IStreamControl streamFragment = (IStreamControl) page;
                        streamFragment.setStreamCategory(mCategory, mPosition);
                        streamFragment.onStreamScrolledIn();
                    }
                }
            });
        }

        // Skipped when the old and new positions hold the same fragment, so reselecting a page
        // does not scroll it out.
        Fragment prePage = getPage(tmp);
        if (prePage != null && !prePage.equals(currPage) && prePage instanceof IStreamControl) {
            IStreamControl preStreamFragment = (IStreamControl) prePage;
            preStreamFragment.onStreamScrolledOut();
        }
        // An interstitial ad is requested on every page change handled by this method.
        interstitialAdManager.requestAd();
    }

    /**
     * Makes the same selection as handlePageSelectedByPosition, but on the cardhome category it
     * only asks the card page to scroll to cardId and then returns early. That path logs no page
     * view, sends no scroll-in or scroll-out calls and requests no ad. On other categories there
     * is no deferred retry when the page is not attached yet, and no ad request either.
     */
    private void handlePageSelectedByPositionCardId(int position, String cardId) {
        showActionBar();
        int tmp = mPosition;
        this.mPosition = position;

        mViewPager.setCurrentItem(mPosition, true);
        mCategory = categoryList.get(mPosition);
        updateCategoryBackground();
        FeedSections.getInstance().setCurrentSection(getCurrentCategoryDisplayName());

        if ("cardhome".equals(getCurrentCategoryId())) {
            if (breakingNews != null) {
                if (!mBreakingNewsView.isClosed()) {
                    mBreakingNewsView.setVisibility(View.INVISIBLE);
                    mBreakingNewsView.closeChilds();
                }
            }

            Fragment currPage = getCurrentFragment();
            if (currPage == null) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        Fragment page = getCurrentFragment();
                        if (page instanceof EverydayCardHomeFragment && isAdded()) {
                            ((EverydayCardHomeFragment) page).scrollToCard(cardId);
                        }
                    }
                });
            } else if (currPage instanceof EverydayCardHomeFragment) {
                ((EverydayCardHomeFragment) currPage).scrollToCard(cardId);
            }
            return;
        } else {
            if (breakingNews != null) {
                if (mBreakingNewsView.isClosed()) {
                    mBreakingNewsView.setVisibility(View.VISIBLE);
                    mBreakingNewsView.openChilds();
                }
            }
        }

        logYI13NPageView();

        Fragment currPage = getCurrentFragment();
        if (currPage instanceof IStreamControl) {
            IStreamControl streamFragment = (IStreamControl) currPage;
            streamFragment.setStreamCategory(mCategory, mPosition);
            streamFragment.onStreamScrolledIn();
        }

        Fragment prePage = getPage(tmp);
        if (prePage != null && !prePage.equals(currPage) && prePage instanceof IStreamControl) {
            IStreamControl preStreamFragment = (IStreamControl) prePage;
            preStreamFragment.onStreamScrolledOut();
        }
    }

    /**
     * Applies the new stream style to the open sub-category stream, to the current page and to its
     * immediate neighbours; the bounds checks keep the neighbour positions inside categoryList. No
     * other pages are updated here.
     */
    private void handleStreamStyleChanged(int streamStyle) {
        Fragment subCategoryFragment = getChildFragmentManager().findFragmentByTag(TAG_SUB_CATEGORY);
        if (subCategoryFragment instanceof StreamFragment) {
            StreamFragment streamFragment = (StreamFragment) subCategoryFragment;
            streamFragment.updateLayout(streamStyle);
        }

        Fragment fragment = getCurrentFragment();
        if (fragment instanceof StreamFragment) {
            StreamFragment streamFragment = (StreamFragment) fragment;
            streamFragment.updateLayout(streamStyle);
        }

        if (mPosition - 1 >= 0) {
            fragment = getPage(mPosition - 1);
            if (fragment instanceof StreamFragment) {
                StreamFragment streamFragment = (StreamFragment) fragment;
                streamFragment.updateLayout(streamStyle);
            }
        }

        if (mPosition + 1 < categoryList.size()) {
            fragment = getPage(mPosition + 1);
            if (fragment instanceof StreamFragment) {
                StreamFragment streamFragment = (StreamFragment) fragment;
                streamFragment.updateLayout(streamStyle);
            }
        }
    }

    /**
     * A restored breaking-news item is applied only after the first global layout, once the banner
     * has been measured; the listener then removes itself so it runs once.
     */
    private void initBreakingNewsView() {
        mBreakingNewsView = rootView.findViewById(R.id.breaking_news_container);
        BreakingNewsItemAdapter adapter = new BreakingNewsItemAdapter(getContext(), 0);
        mBreakingNewsView.bind(getActivity(), adapter, getFragmentManager());

        if (breakingNews != null) {
            mBreakingNewsView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            refreshBreakingNewsView();

                            ViewTreeObserver obs = mBreakingNewsView.getViewTreeObserver();

                            if (obs != null && obs.isAlive()) {
                                obs.removeOnGlobalLayoutListener(this);
                            }
                        }
                    });
        }
    }

    /**
     * On first run, seeds both stored section lists from the resource string. The raw string goes
     * to SectionListDefault, and a copy with ",1" appended to every entry goes to SectionList, so
     * all sections start visible: "A;B" becomes "A,1;B,1". The method then fills categoryList from
     * the cached categories and picks mCategory by the current section name, falling back to a
     * fixed default display name.
     */
    private void initFeedSections() {
        String default_section_list = SharedStore.getInstance().getString("SectionListDefault", "");
        if (default_section_list.isEmpty()) {
            String str = getString(R.string.feed_section_list);

            String[] strSplit = StringUtils.split(str, ";");
            int len = strSplit.length;

            for (int i = 0; i < len; i++) {
                strSplit[i] += ",1";
            }

            default_section_list = str;
            str = StringUtils.join(strSplit, ";");
            SharedStore.getInstance().setString("SectionListDefault", default_section_list);
            SharedStore.getInstance().setString("SectionList", str);
        }

        // FeedSections is reset before the current section is read, so currentSectionId is
        // whatever value the reset leaves.
        FeedSections.getInstance().reset();
        String currentSectionId = FeedSections.getInstance().getCurrentSection();

        if (!categoryList.isEmpty()) {
            categoryList.clear();
        }

        List<Category> cacheCategoryList = NewsCategoryManager.getInstance(getContext()).getCacheCategories();

        if (cacheCategoryList != null && !cacheCategoryList.isEmpty()) {

            categoryList.addAll(getDisplayCategoryList(cacheCategoryList));
            // The adapter was created over categoryList in onCreateView before this call, so it
            // must be notified before the pager position is applied.
            mStreamPagerAdapter.notifyDataSetChanged();
            mViewPager.setCurrentItem(mPosition);

            for (Category cate : categoryList) {
                if (currentSectionId.equals(cate.getDisplayName())) {
                    mCategory = cate;
                    break;
                }
            }

            // Runs only when no cached category matched the current section. mCategory can still
            // stay null, in which case updateCategoryBackground keeps the default header colour.
            if (mCategory == null) {
                for (Category cate : categoryList) {
                    if ("\u7126\u9ede".equals(cate.getDisplayName())) {
                        mCategory = cate;

                        break;
                    }
                }
            }
        }
        updateCategoryBackground();
    }

    private void initMemberEntry() {
        rootView.<MemberEntryView>findViewById(R.id.actionBarMemberEntry).setOnClickListener(this);
    }

    private void initOptions() {
        optionView = rootView.findViewById(R.id.menu_options);
        // These options match the cases handled in onOptionClicked; the stream style option is also
        // the one notifyStreamStyleChanged passes on.
        optionView.setup(getContext(), new int[]{ActionBarOptionView.OPTION_STREAM_STYLE,
                        ActionBarOptionView.OPTION_CATEGORY_SETTINGS}
                , this);
    }

    /**
     * Drops an expired stream cache and restarts breaking-news polling; it is called from
     * onResume, which pairs with stopPollingBreakingNews in onPause.
     */
    private void initStreamPolling() {
        StreamControllerFactory.getStreamController().clearStreamIfExpired();
        startPollingBreakingNews();
    }

    private void initTabStrip() {
        mTabStrip = rootView.findViewById(R.id.pager_tab_strip);
        mTabStrip.setViewPager(mViewPager);
        mTabStrip.setOnPageChangeListener(this);
    }

    /**
     * Compares against the single stored link only, so any new survey link counts as not surveyed.
     */
    private boolean isNpsSurveyed(String surveyLink) {
        if (npsSurveyHistory == null) {
            npsSurveyHistory = SharedStore.getInstance().getString("key_nps_survey_history", "");
        }
        return npsSurveyHistory.equals(surveyLink);
    }

    /**
     * Callback for each polled breaking-news result; the item is stored for onSaveInstanceState
     * and applied to the banner.
     */
    private void setBreakingNews(BreakingNews news) {
        breakingNews = news;
        refreshBreakingNewsView();
    }

    /**
     * A null link is ignored, which keeps the previous history.
     */
    private void setNpsSurveyed(String surveyLink) {
        if (surveyLink != null) {
            npsSurveyHistory = surveyLink;
            SharedStore.getInstance().setString("key_nps_survey_history", npsSurveyHistory);
        }
    }

    @Override
    public String getCurrentCategoryId() {
        return mCategory != null ? mCategory.getId() : null;
    }

    /**
     * Can return null while the page at mPosition is not attached; callers guard with instanceof
     * or a null check.
     */
    public Fragment getCurrentFragment() {
        return mStreamFragmentList.get(mPosition);
    }

    @Override
    public int getHeaderHeight() {
        return headerHeight;
    }

    public Fragment getPage(int position) {
        return mStreamFragmentList.get(position);
    }

    /**
     * Goes to the Daily Info section and scrolls its card page to cardId; if that section is not
     * found, resetCurrentPosition falls back to position 1.
     */
    @Override
    public void goToEveryDayHome(String cardId) {
        onPageSelected(resetCurrentPosition("Daily Info"), cardId);
    }

    @Override
    public void goToNextCategory(View view) {
        // Wraps to the first page after the last one: with 5 pages at position 4, (4 + 1) % 5 = 0.
        onPageSelected((mPosition + 1) % mStreamPagerAdapter.getCount());
        EventParams params = new EventParams();
        params.addToStore("sn", "Stream_List");
        Yi13nUtils.logEvent("Click_Stream_Bottom", true, params);
    }

    /**
     * Moves the breaking-news banner up by the scrolled pixels; a negative value puts it back at
     * zero instead of moving it down.
     */
    public void notifyScroll(int px) {
        if (px < 0) {
            mBreakingNewsView.setTranslationY(0);
        } else {
            mBreakingNewsView.setTranslationY(-px);
        }
    }

    /**
     * Updates the option view's shown value without going through onOptionClicked, then applies
     * the style to the pages directly.
     */
    @Override
    public void notifyStreamStyleChanged(int streamStyle) {
        optionView.notifyChangeFromOutside(ActionBarOptionView.OPTION_STREAM_STYLE, streamStyle);
        handleStreamStyleChanged(streamStyle);
    }

    @Override
    public boolean isHeaderHiding() {
        return isHeaderHiding;
    }

    /**
     * The tutorial counts as showing while a fragment with the tag that openTutorial uses is
     * present in the parent manager.
     */
    public boolean isShowingTutorial() {
        FragmentManager fm = getFragmentManager();
        return fm != null && fm.findFragmentByTag("IsAppOpenedTutorial") != null;
    }

    private void launchOASurvey() {
        Config appConfig = ConfigManager.getInstance(getContext()).getAppConfig();

        if (appConfig == null) { return; }

        String npsSurveyLink = appConfig.getString("npsSurveyLink", "");
        boolean isNpsEnable = appConfig.getBoolean("npsEnable", false) && !npsSurveyLink.isEmpty();

        if (!isNpsEnable) { return; }

        long minInstallTime = appConfig.getLong("minInstallTime", 0);
        long minDelayTime = appConfig.getLong("minDelayTime", 0);

        try {

            OASurveyConfig config = new OASurveyConfig.Builder()
                    .setSurveyUri(Uri.parse(npsSurveyLink))
                    .setMinInstallTime(minInstallTime)
                    .setMinDelayTime(minDelayTime)
                    .build();

            OASurveyManager manager = OASurveyManager.getInstance();
            manager.updateConfig(getContext(), config);

            Log.d(TAG, "launchOASurvey: isSurveyAvailable(getContext()) " + manager.isSurveyAvailable(getContext()) + ", isNpsSurveyed: "+ isNpsSurveyed(npsSurveyLink));

            if (manager.isSurveyAvailable(getContext())
                    && !isNpsSurveyed(npsSurveyLink)) {
                npsView.setListener(this);
                npsView.setSurveyLink(npsSurveyLink);
                npsView.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Title, type and destination come from the notification's title, type and argument.
     */
    private void logYI13NClickPush(String type, String status, String url) {
        // Queued here and logged in onResume.
        EventParams params = new EventParams();
        params.addToStore("title", type);
        params.addToStore("t_type", status);
        params.addToStore("t_dest", url);

        pendingEventLogs.add(new EventLog("Click_Push", true, params));
    }

    /**
     * After each onStart or onResume the first call skips the ScreenView, because onResume logs it directly;
     * every later page change logs it here. stream_displayed is logged only when a category is
     * selected.
     */
    private void logYI13NPageView() {
        if (!bInitScreenView) {
            logYI13NScreenView();
        } else {
            bInitScreenView = !bInitScreenView;
        }

        if (mCategory != null) {
            EventParams params = new EventParams();
            params.addToStore("news_cat", getCurrentCategoryDisplayName());
            params.addToStore("layout", Yi13nUtils.getLayoutType());

            Yi13nUtils.logEvent("stream_displayed", SpaceID.getListSpaceId(), true, params);
        }
    }

    /**
     * Logs a ScreenView for the stream list under the list space id on every call.
     */
    private void logYI13NScreenView() {
        EventParams params = new EventParams();
        params.put("screen_name", "Stream_List");

        Yi13nUtils.logEvent(SpaceID.getListSpaceId(), new EventLog("ScreenView", true, params));
    }

    /**
     * Copies the intent's extras into a new bundle and adds the action and data under KEY_ACTION
     * and KEY_DATA. An intent without extras gives a fragment with no arguments, so onCreateView
     * then has nothing to process.
     */
    @NonNull
    public static StreamControlFragment newInstance(Intent intent) {
        StreamControlFragment streamControlFragment = new StreamControlFragment();
        if (intent != null && intent.getExtras() != null) {
            final Bundle bundle = new Bundle(intent.getExtras());
            bundle.putString(KEY_ACTION, intent.getAction());
            bundle.putParcelable(KEY_DATA, intent.getData());
            streamControlFragment.setArguments(bundle);
        }
        return streamControlFragment;

    }

    /**
     * Search and sidebar requests go to the host activity only when it implements
     * MainActivityController; the member entry view handles its own click using that controller.
     */
    private void handleClickEvent(View view) {
        switch (view.getId()) {
            case R.id.menu_item_search: {
                FragmentActivity ac = getActivity();
                if (ac instanceof MainActivityController) {
                    ((MainActivityController) ac).startSearchActivity();
                }
            }
            break;
            case R.id.menu_item_home: {
                if (getActivity() instanceof MainActivityController) {
                    ((MainActivityController) getActivity()).openOrCloseSidebar(true);
                }
            }
            break;
            case R.id.actionBarMemberEntry:
                if (getActivity() instanceof MainActivityController) {
                    ((MemberEntryView) view).handleOnClick((MainActivityController) getActivity());
                }
                break;
        }
    }

    /**
     * Shown only while the stored first-open flag is true (true when unset), the fragment is added
     * and state has not been saved, because committing a fragment transaction after state is saved
     * throws.
     */
    private void openTutorial() {
        boolean firstTimeOpenApp = SharedStore.getInstance().getBoolean("IsAppOpenedForStream", true);
        if (firstTimeOpenApp && isAdded()) {
            FragmentManager fm = getFragmentManager();
            if (!mStateSaved && fm.beginTransaction().isAddToBackStackAllowed()) {
                TutorialDialogFragment tutorialFragment = TutorialDialogFragment.getInstance(0);
                tutorialFragment.show(fm, "IsAppOpenedTutorial");
            }
        }
    }

    /**
     * Notification arguments are tried first. Otherwise only a view action whose data is a custom
     * link, or has host "category", is routed to processCustomDeepLink.
     */
    private void processArgs(Bundle args) {
        if (args == null) {
            return;
        }

        if (processNotificationInternal(args)) {
            return;
        }

        String action = args.getString(KEY_ACTION);
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = args.getParcelable(KEY_DATA);
            if (uri == null) {
                return;
            }
            if (DeeplinkProcessorFactory.isCustomLink(uri) || "category".equals(uri.getHost())) {
                processCustomDeepLink(uri);
            }
        }
    }

    /**
     * Handles only the notification and reminder actions. For a category type with a deeplink
     * whose path has at least two segments, it opens the Daily Info page and scrolls to the second
     * segment as a card id; for example, path /a/b scrolls to card b. Otherwise it opens the
     * target section, mapping cardhome to Daily Info, unless that section is already current. A
     * tab_news value selects page 1. Returns true when one of these cases matched.
     */
    private boolean processNotificationInternal(Bundle args) {
        boolean isProcessed = false;
        if (args == null) {
            return false;
        }

        String action = args.getString(KEY_ACTION);

        if ("com.yahoo.mobile.common.util.ACTION_NOTIFICATION".equals(action)
                || "com.yahoo.mobile.common.util.ACTION_REMINDER".equals(action)) {
            String type = args.getString("key_type");
            String argument = args.getString("key_argument");
            String title = args.getString("key_title");
            String deeplink = args.getString("key_deeplink");

            if (type == null) {
                type = "";
            }

            if (type.equals("category")) {
                isProcessed = true;
                String curSecId = FeedSections.getInstance().getCurrentSection();
                String srcSecId = null;
                if (deeplink != null && !deeplink.isEmpty()) {
                    Uri uri = Uri.parse(deeplink);
                    if (uri != null) {
                        List<String> paths = uri.getPathSegments();
                        if (paths != null && paths.size() > 1) {
                            srcSecId = paths.get(1);
                        }
                    }
                }

                String targetSecId;
                if ("cardhome".equals(argument)) {
                    // Special case for Everyday info section
                    targetSecId = "Daily Info";
                } else {
                    targetSecId = argument;
                }

                if (srcSecId != null && !srcSecId.isEmpty()) {
                    onPageSelected(resetCurrentPosition("Daily Info"), srcSecId);
                } else if (targetSecId != null && !targetSecId.equals(curSecId)) {
                    onPageSelected(resetCurrentPosition(targetSecId));
                }
            } else if ("tab_news".equals(args.getString("key_tab"))) {
                isProcessed = true;
                onPageSelected(1);
            }

            // Only the notification action logs a push click and skips cold-start timing; matched
            // reminders do neither.
            if (isProcessed && "com.yahoo.mobile.common.util.ACTION_NOTIFICATION".equals(action)) {
                logYI13NClickPush(title, type, argument);
                PerformanceUtils.skipColdStartTimeLogging();
            }
        }

        return isProcessed;
    }

    @SuppressWarnings("checkstyle:MagicNumber")
    private void refreshBreakingNewsView() {
        if (breakingNews != null) {
            mBreakingNewsView.refreshBreakingNews(breakingNews);

            if (!"cardhome".equals(getCurrentCategoryId())) {
                boolean isVisible = mBreakingNewsView.getVisibility() == View.VISIBLE;
                boolean headlineEnable = !breakingNews.getHide();

                if (headlineEnable != isVisible) {
                    if (headlineEnable) {
                        mBreakingNewsView.setVisibility(View.VISIBLE);
                        mBreakingNewsView.openChilds();
                    } else {
                        mBreakingNewsView.setVisibility(View.INVISIBLE);
                        mBreakingNewsView.closeChilds();
                    }
                }
            } else {
                mBreakingNewsView.setVisibility(View.INVISIBLE);
                mBreakingNewsView.closeChilds();
            }
        }
    }

    /**
     * Unregistering first keeps a single registration, because this runs on every onResume while
     * unregisterReceivers runs only in onDestroyView.
     */
    private void registerReceivers() {
        NewsLog.d(TAG, "registerReceivers");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        IntentFilter newsCategoriesIntentFilter = new IntentFilter();
        newsCategoriesIntentFilter.addAction("com.yahoo.mobile.client.android.newsabu.action.ACTION_UPDATE_CATEGORIES");
        localBroadcastManager.unregisterReceiver(updateCategoriesReceiver);
        localBroadcastManager.registerReceiver(updateCategoriesReceiver, newsCategoriesIntentFilter);
    }

    /**
     * Returns the index of the first FeedSections entry whose id equals the given value, counted
     * in iteration order; a null or unmatched value gives 1.
     */
    private int resetCurrentPosition(String newsCategoryId) {
        if (newsCategoryId == null) return 1;

        int result = 1;
        int position = 0;
        for (FeedSection section : FeedSections.getInstance().values()) {
            if (section.getId().equals(newsCategoryId)) {
                result = position;
                break;
            }
            position++;
        }
        return result;
    }

    /**
     * Rebuilds the pager after categoryList has changed. The toast is shown only when requested
     * and when no onboarding tutorial, splash or saved state is in the way. The position is the
     * current category's index clamped into the list: with 3 categories an index of 5 becomes 2,
     * and an empty list gives 0 with mCategory set to null.
     */
    private void resetWithNewCategories(boolean showToast) {
        if (getActivity() == null) {
            return;
        }

        boolean onboardingTutorialFinished = true;
        if (getActivity() instanceof MainActivityController) {
            MainActivityController controller = (MainActivityController) getActivity();
            onboardingTutorialFinished = !controller.isShowingOnboardingTutorial();
        }

        boolean showingSplash = false;
        if (getActivity() instanceof SplashController.SplashKeeper) {
            SplashController.SplashKeeper controller = (SplashController.SplashKeeper) getActivity();
            showingSplash = controller.isSplashOpened();
        }

        if (showToast && onboardingTutorialFinished && !showingSplash && !mStateSaved) {
            Toast toast = Toast.makeText(getContext(), resetCategoriesText, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        FeedSections.getInstance().reset();
        mPosition = Math.max(0, Math.min(resetCurrentPosition(getCurrentCategoryDisplayName()), categoryList.size() - 1));
        mCategory = categoryList.isEmpty() ? null : categoryList.get(mPosition);
        mStreamPagerAdapter.notifyDataSetChanged();
        mTabStrip.notifyDataSetChanged();
        mViewPager.setCurrentItem(mPosition, false);
        updateCategoryBackground();
    }

    /**
     * Opens the survey in a custom tab for a result under REQUEST_NPS, then records the link so
     * the banner is not offered for that link again.
     */
    private void showNpsSurvey(String surveyLink) {
        OASurveyManager surveyManager = OASurveyManager.getInstance();
        surveyManager.enableToolbar(false);
        CustomTabsIntent.Builder tabIntentBuilder = new CustomTabsIntent.Builder()
                .setToolbarColor(ContextCompat.getColor(getActivity(), R.color.yahoo_actionbar_bg_start))
                .enableUrlBarHiding()
                .setShowTitle(false);

        surveyManager.startSurveyForResult(getActivity(), tabIntentBuilder, ActivityResultConstants.REQUEST_NPS);
        setNpsSurveyed(surveyLink);
    }

    /**
     * The job uses this fragment as its owner and calls fetchBreakingNews every
     * POLLING_FREQUENCY_MS.
     */
    private void startPollingBreakingNews() {
        pollingBreakingNewsJob = CoroutineUtils.runPeriodically(this, POLLING_FREQUENCY_MS, this::fetchBreakingNews);
    }

    private void fetchBreakingNews() {
        // Errors are ignored; the next polling round tries again.
        new BreakingNewsProcessor().process(this, this::setBreakingNews, e -> {});
    }

    /**
     * When no job is running, the method only clears the field.
     */
    private void stopPollingBreakingNews() {
        if (pollingBreakingNewsJob != null) {
            pollingBreakingNewsJob.cancel(null);
        }
        pollingBreakingNewsJob = null;
    }

    private void unregisterReceivers() {
        NewsLog.d(TAG, "unregisterReceivers");
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(updateCategoriesReceiver);
    }

    /**
     * Keeps the current header colours when there is no category or the position is past the end
     * of the list.
     */
    private void updateCategoryBackground() {
        if (categoryList.isEmpty() || mCategory == null || mPosition >= categoryList.size()) {
            return;
        }
        FujiUiUtils.setHeaderColor(mCategory.getNavigationBarStartColor(),
                mCategory.getNavigationBarEndColor(), categoryBackground);
    }

    public long getClassId() {
        return classId;
    }

    @Override
    public void onClick(View view) {
        // The pre-click hook runs only when getClassId still returns the static classId; the click
        // itself is handled the same way in both branches.
        long tmpClassId = this.getClassId();
        if (classId != tmpClassId) {
            handleClickEvent(view);
        } else {
            ViewSwazzledHooks.OnClickListener._preOnClick(this, view);
            handleClickEvent(view);
        }

    }

    /**
     * Called by page fragments as they attach; this map is the only way the class finds a page by
     * position.
     */
    @Override
    public void streamAttach(Fragment fragment, int position) {
        mStreamFragmentList.put(position, fragment);
    }

    @Override
    public void streamDetach(int position) {
        mStreamFragmentList.remove(position);
    }

    /**
     * On first creation, the page at position 1 is told it scrolled in, since the pager does not
     * report its initial item as a page selection; pages at other positions get no call here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mStreamPagerAdapter.getCount() == 0) {
            return;
        }

        Fragment fragment = getPage(mPosition);
        if (mPosition == 1 && fragment instanceof PageStateListener) {
            PageStateListener f = (PageStateListener) fragment;
            f.onPageScrolledIn();
        }
    }

    /**
     * Returns from the content page go to the open sub-category stream if there is one, else to
     * the current page, along with the returned position and article; data is read only on
     * RESULT_OK. Other request codes get the default handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ActivityResultConstants.CONTENT_DETAIL_REQUEST) {
            if (resultCode == Activity.RESULT_OK && data.getIntExtra("key_page_type", -1) == ContentControlFragment.PAGE_TYPE_STREAM) {
                int pos = data.getIntExtra("intent_key_current_pos", 0);
                Content article = data.getParcelableExtra("key_content");
                Fragment frag = getChildFragmentManager().findFragmentByTag(StreamControlFragment.TAG_SUB_CATEGORY);
                if (frag == null) {
                    frag = getCurrentFragment();
                }
                if (frag instanceof StreamFragment) {
                    ((StreamFragment) frag).notifyReturnFromContentPage(pos, article);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A new interstitial ad manager is created on each attach and cleared in onDestroyView.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        interstitialAdManager = new StreamControlInterstitialAdManager(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order below matters. The adapter must exist before initFeedSections notifies it, and
        // breakingNews must be restored before initBreakingNewsView, which installs its layout
        // listener only when news is present. Arguments from a main launch action are ignored. The
        // category fetch runs last, after the toast text it may need has been loaded.
        rootView = inflater.inflate(R.layout.fragment_stream_control, container, false);
        headerContainer = rootView.findViewById(R.id.topContainer);
        npsView = rootView.findViewById(R.id.npsView);

        categoryBackground = rootView.findViewById(R.id.categoryBackground);
        FujiUiUtils.setDefaultHeaderColor(categoryBackground);

        mStreamPagerAdapter = new StreamPagerAdapter(getChildFragmentManager(), categoryList);

        mViewPager = rootView.findViewById(R.id.pager);
        mViewPager.setAdapter(mStreamPagerAdapter);
        mViewPager.setCurrentItem(mPosition);

        if (savedInstanceState != null) {
            breakingNews = savedInstanceState.getParcelable("key_breaking_news");
        }

        initFeedSections();
        initBreakingNewsView();
        initTabStrip();
        initOptions();
        initMemberEntry();

        rootView.findViewById(R.id.menu_item_home).setOnClickListener(this);
        rootView.findViewById(R.id.menu_item_search).setOnClickListener(this);

        if (getArguments() != null && !Intent.ACTION_MAIN.equals(getArguments().getString(KEY_ACTION))) {
            processArgs(getArguments());
        }

        resetCategoriesText = getString(R.string.homerun_reset_with_new_categories);

        fetchCategory();

        return rootView;
    }

    /**
     * Both survey choices record the link and hide the banner; only going to the survey opens it.
     */
    @Override
    public void onDenySurvey(String s) {
        setNpsSurveyed(s);
        npsView.setListener(null);
        npsView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        // Receivers, the attached-page map and the ad manager are released with the view; pages
        // re-register through streamAttach when a new view is built.
        super.onDestroyView();
        unregisterReceivers();
        mStreamFragmentList.clear();
        interstitialAdManager.clear();
    }

    /**
     * After the drawer closes, resumes the current page's live header video unless
     * picture-in-picture or casting is active; onDrawerOpened pauses that video.
     */
    @Override
    public void onDrawerClosed(View view) {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof StreamFragment && isAdded()) {
            StreamFragment streamFragment = (StreamFragment) fragment;
            StreamHeaderLayout headerView = streamFragment.getHeaderView();
            if (headerView != null) {
                ContentVideoManager vdoManager = headerView.getLiveVideoManager();
                if (vdoManager != null) {
                    PipManager pipManager = PipManager.getInstance(getActivity());
                    if (!pipManager.isInPip() && !AbuCastManager.isCasting()) {
                        vdoManager.playVideo();
                    }
                }
            }
        }
    }

    @Override
    public void onDrawerOpened(View view) {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof StreamFragment && isAdded()) {
            StreamFragment streamFragment = (StreamFragment) fragment;
            StreamHeaderLayout headerView = streamFragment.getHeaderView();
            if (headerView != null) {
                ContentVideoManager vdoManager = headerView.getLiveVideoManager();
                if (vdoManager != null) {
                    vdoManager.pauseVideo();
                }
            }
        }
    }

    @Override
    public void onDrawerSlide(View view, float v) {

    }

    @Override
    public void onDrawerStateChanged(int i) {

    }

    @Override
    public void onGotoSurvey(String s) {
        // Opens the survey first, then detaches this listener and hides the banner.
        showNpsSurvey(s);
        npsView.setListener(null);
        npsView.setVisibility(View.GONE);
    }

    /**
     * Stream style changes are applied straight to the pages; category settings open in the host
     * activity when it implements MainActivityController.
     */
    @Override
    public void onOptionClicked(int optionType, int value) {
        switch (optionType) {
            case ActionBarOptionView.OPTION_STREAM_STYLE:
                handleStreamStyleChanged(value);
                break;

            case ActionBarOptionView.OPTION_CATEGORY_SETTINGS:
                FragmentActivity ac = getActivity();
                if (ac instanceof MainActivityController) {
                    ((MainActivityController) ac).startCategorySettingActivity();
                }
                break;
        }
    }

    /**
     * Forwards the pager's scroll state to the current page only.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof IStreamControl) {
            IStreamControl streamFragment = (IStreamControl) fragment;
            streamFragment.onStreamScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Until onCreateView sets mViewPager, the selection is deferred to the next resume, and the
     * observer removes itself after that single run.
     */
    @Override
    public void onPageSelected(final int position) {
        if (mViewPager != null) {
            handlePageSelectedByPosition(position);
        } else {
            getLifecycle().addObserver(new DefaultLifecycleObserver() {
                @Override
                public void onResume(@NonNull LifecycleOwner owner) {
                    handlePageSelectedByPosition(position);
                    getLifecycle().removeObserver(this);
                }
            });
        }
    }

    /**
     * Card-aware variant used for Daily Info cards, with the same deferral until the view exists.
     */
    private void onPageSelected(final int position, final String cardId) {
        if (mViewPager != null) {
            handlePageSelectedByPositionCardId(position, cardId);
        } else {
            getLifecycle().addObserver(new DefaultLifecycleObserver() {
                @Override
                public void onResume(@NonNull LifecycleOwner owner) {
                    handlePageSelectedByPositionCardId(position, cardId);
                    getLifecycle().removeObserver(this);
                }
            });
        }
    }

    /**
     * Polling stops whenever the fragment is paused, and onResume starts it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopPollingBreakingNews();
    }

    /**
     * Replaces the running polling job with a new one.
     */
    @Override
    public void onPullToRefresh() {
        stopPollingBreakingNews();
        startPollingBreakingNews();
    }

    /**
     * Registers receivers, logs the page view and ScreenView, and then sends queued push clicks in
     * the order they were queued. Polling restarts, and the page at position 1 is told it scrolled
     * in, as in onActivityCreated. An interstitial ad is requested on each resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerReceivers();
        bInitScreenView = true;
        logYI13NPageView();
        logYI13NScreenView();
        while (pendingEventLogs.size() > 0) {
            EventLog lg = pendingEventLogs.remove(0);
            Yi13nUtils.logEvent(SpaceID.getListSpaceId(), lg);
        }
        if (!PerformanceUtils.isColdStartNoContentTimeLogged()) {
            PerformanceUtils.firstActivityResumed();
        }

        initStreamPolling();

        if (mStreamPagerAdapter.getCount() > 0 && mPosition >= 0) {
            Fragment fragment = getPage(mPosition);
            if (mPosition == 1 && fragment instanceof PageStateListener) {
                PageStateListener f = (PageStateListener) fragment;
                f.onPageScrolledIn();
            }
        }
        interstitialAdManager.requestAd();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Breaking news is saved so that onCreateView can restore the banner; mStateSaved then
        // blocks toasts and the tutorial until onStart.
        outState.putParcelable("key_breaking_news", breakingNews);
        super.onSaveInstanceState(outState);
        mStateSaved = true;
    }

    @Override
    public void onSplashClosed() {
        openTutorial();
    }

    @Override
    public void onSplashOpened() {

    }

    @Override
    public void onStart() {
        // Clears the saved-state flag and reloads the header height, which setHeaderTranslation
        // and getHeaderHeight read.
        super.onStart();
        mStateSaved = false;
        bInitScreenView = true;
        headerHeight = getResources().getDimensionPixelSize(R.dimen.actionbar_height);
    }

    @Override
    public void onSubCategoryClicked(@NonNull Category subCategory) {
        // The sub-category stream is added over the host activity's container through the child
        // manager and the back stack, so back removes it; its tag lets other methods find it.
        if (getActivity() instanceof MainActivityController) {
            MainActivityController act = (MainActivityController) getActivity();
            StreamFragment streamFragment = StreamFragment.createForSubCategory(subCategory, mCategory);
            getChildFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out, R.anim.slide_left_in, R.anim.slide_right_out)
                    .add(act.getContainerID(), streamFragment, TAG_SUB_CATEGORY)
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * For host index, selects the section whose id is topstories; for host category with exactly
     * one path segment, selects the section with that id. The lookup keeps the display name of the
     * last matching category, and selection is skipped when that name equals the current section.
     * With no match, the name stays empty and is passed on to resetCurrentPosition as is.
     */
    public void processCustomDeepLink(Uri uri) {
        List<String> paths = uri.getPathSegments();
        String secId = "";
        if ("index".equals(uri.getHost())) {
            for (Category section : categoryList) {
                if (section.getId().equals("topstories")) {
                    secId = section.getDisplayName();
                }
            }
            if (!secId.equals(FeedSections.getInstance().getCurrentSection())) {
                onPageSelected(resetCurrentPosition(secId));
            }
        } else if (paths != null && paths.size() == 1 && "category".equals(uri.getHost())) {
            String currentId = paths.get(0);
            for (Category section : categoryList) {
                if (section.getId().equals(currentId)) {
                    secId = section.getDisplayName();
                }
            }
            if (!secId.equals(FeedSections.getInstance().getCurrentSection())) {
                onPageSelected(resetCurrentPosition(secId));
            }
        }
    }

    @Override
    public boolean processNotification(Intent intent, boolean isVisible) {
        Bundle args;

        args = intent.getExtras();
        if (args == null) {
            args = new Bundle();
        }
        args.putString(KEY_ACTION, intent.getAction());
        args.putParcelable(KEY_DATA, intent.getData());

        // if processed
        boolean isProcessed = processNotificationInternal(args);

        if (isProcessed) {
            MessageSubscribeManager.getInstance().onNotificationOpened(intent);
        }
        return isProcessed;
    }

    /**
     * Moves the header by -dy, clamped between -headerHeight and 0. For example, with height 150,
     * translation -100 and dy 80, the result -180 is past -150, so the header stops at -150 and
     * isHeaderHiding turns true. A negative dy moves the header back down. Ignored while the show
     * animation runs.
     */
    public void setHeaderTranslation(int dy) {
        if (!isHideShowAnimFinished) {
            return;
        }

        int headerHeight = getHeaderHeight();

        if (headerContainer.getTranslationY() - dy <= -headerHeight) {
            headerContainer.setTranslationY(-headerHeight);
            isHeaderHiding = true;
        } else if (headerContainer.getTranslationY() - dy >= 0) {
            headerContainer.setTranslationY(0);
            isHeaderHiding = false;
        } else {
            headerContainer.setTranslationY(headerContainer.getTranslationY() - dy);
        }
    }

    @Override
    public void showActionBar() {
        if (!isHideShowAnimFinished) {
            return;
        }

        if (headerContainer == null) {
            return;
        }

        int startValue = (int) headerContainer.getTranslationY();
        int endValue = 0;
        ObjectAnimator showAnim = ObjectAnimator.ofFloat(headerContainer, "translationY", startValue, endValue);
        showAnim.setDuration(ACTIONBAR_HIDE_SHOW_DURATION);
        showAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isHideShowAnimFinished = true;
                animation.removeAllListeners();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                isHideShowAnimFinished = false;
                isHeaderHiding = false;
            }
        });
        showAnim.start();
    }
}
