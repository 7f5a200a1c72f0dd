/*
 * Hosts the app's main screen: four bottom navigation positions that swap a fragment into one
 * container, a splash overlay and onboarding tutorial on top of it, a snack bar, a bottom
 * promotion panel, and a side menu from the superclass. Launch and new intents go through
 * dispatchIntent, which turns push messages, notification and reminder intents and view links into
 * a tab plus arguments. It clears every back stack, selects the tab, and then lets a
 * DeeplinkProcessor open the target page. pendingArgsToChildPage carries those arguments from the
 * tab switch into onSelected, which attaches them to the new tab fragment once. Child fragments
 * reach the activity through MainActivityController to stack content pages, hide the navigation
 * bar, show snack bars and open search or live chat, while analytics events raised before resume
 * wait in pendingEventLogs until onResume.
 */
package com.yahoo.mobile.client.android.newsabu.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.flurry.android.marketing.messaging.FlurryMessaging;
import com.flurry.android.marketing.messaging.notification.FlurryMessage;
import com.yahoo.mobile.client.android.livechat.core.LiveChat;
import com.yahoo.mobile.client.android.livechat.core.model.firebase.ChatRoomInfo;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;
import com.yahoo.mobile.client.android.newsabu.application.HomerunApplication;
import com.yahoo.mobile.client.android.newsabu.config.ActivityResultConstants;
import com.yahoo.mobile.client.android.newsabu.fragment.AlertDialogFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.ContentControlFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.ContentFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.SearchFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.ShareOverlayFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.StreamControlFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.VideoChatFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.YahooDialogFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.collection.CollectionFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.INotificationProcessor;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.MainActivityController;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.SplashController;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.StreamFragmentController;
import com.yahoo.mobile.client.android.newsabu.fragment.deeplink.DeeplinkProcessor;
import com.yahoo.mobile.client.android.newsabu.fragment.deeplink.DeeplinkProcessorFactory;
import com.yahoo.mobile.client.android.newsabu.fragment.tv24hours.TVMainFragment;
import com.yahoo.mobile.client.android.newsabu.home.HomeFragment;
import com.yahoo.mobile.client.android.newsabu.livechat.LiveChatModule;
import com.yahoo.mobile.client.android.newsabu.minibrowser.MiniBrowserActivity;
import com.yahoo.mobile.client.android.newsabu.model.content.Category;
import com.yahoo.mobile.client.android.newsabu.model.content.CommentInfo;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.notification.MessageSubscribeManager;
import com.yahoo.mobile.client.android.newsabu.notification.StartIntentFactory;
import com.yahoo.mobile.client.android.newsabu.notification.Topic;
import com.yahoo.mobile.client.android.newsabu.notification.mbox.MboxFragment;
import com.yahoo.mobile.client.android.newsabu.onboarding.OnboardingTutorial;
import com.yahoo.mobile.client.android.newsabu.onboarding.OnboardingTutorialFragment;
import com.yahoo.mobile.client.android.newsabu.onboarding.OnboardingTutorialListener;
import com.yahoo.mobile.client.android.newsabu.pip.PipManager;
import com.yahoo.mobile.client.android.newsabu.superPromote.SuperPromoteConfig;
import com.yahoo.mobile.client.android.newsabu.superPromote.SuperPromoteHelper;
import com.yahoo.mobile.client.android.newsabu.video.AbuCastManager;
import com.yahoo.mobile.client.android.newsabu.view.BottomFragment;
import com.yahoo.mobile.client.android.newsabu.view.BottomFragmentModule;
import com.yahoo.mobile.client.android.newsabu.view.BottomNavigation;
import com.yahoo.mobile.client.share.crashmanager.YCrashManager;
import com.yahoo.mobile.common.store.SharedStore;
import com.yahoo.mobile.common.util.BaseCampaignHelper;
import com.yahoo.mobile.common.util.CampaignLiveChat;
import com.yahoo.mobile.common.util.ConfigManager;
import com.yahoo.mobile.common.util.DeepLinkUtils;
import com.yahoo.mobile.common.util.DialogControlManager;
import com.yahoo.mobile.common.util.LiveChatRoomUtil;
import com.yahoo.mobile.common.util.NewsCategoryManager;
import com.yahoo.mobile.common.util.NewsLog;
import com.yahoo.mobile.common.util.PerformanceUtils;
import com.yahoo.mobile.common.util.SmartRatingManager;
import com.yahoo.mobile.common.util.SpaceID;
import com.yahoo.mobile.common.util.Yi13nUtils;
import com.yahoo.mobile.common.views.SnackBar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class MainControlActivity extends SidebarFragmentActivity
        implements MainActivityController, BottomNavigation.OnSelectedListener, INotificationProcessor, SplashController.SplashKeeper,
        OnboardingTutorialListener, YahooDialogFragment.Listener, SnackBar.Listener, FragmentManager.OnBackStackChangedListener
{
    /**
     * Serves both as the log tag and as the key under which HomerunApplication caches the saved
     * state bundle between instances.
     */
    private static final String TAG = "MainControlActivity";

    /**
     * Request code for location permission requests; onRequestPermissionsResult reacts to this
     * code only.
     */
    public static final int REQUEST_LOCATION = 1;

    /**
     * Option positions of the smart rating dialog as reported to onDialogOptionClicked; any index
     * other than 0 or 1 is handled like cancel.
     */
    private static final int SMART_RATING_OPTION_INDEX_RATE     = 0;
    private static final int SMART_RATING_OPTION_INDEX_FEEDBACK = 1;
    private static final int SMART_RATING_OPTION_INDEX_CANCEL   = 2;

    /**
     * Option position in the subscribe category dialog that opens settings; other positions only
     * record the dialog as answered.
     */
    private static final int SUBSCRIBE_CATEGORY_INDEX_SUBSCRIBE = 0;

    /**
     * Local broadcast that ends the splash before its timeout; the receiver is registered only
     * while the splash is showing.
     */
    public static final String ACTION_DATA_LOADED = "action_data_loaded";

    /**
     * Local broadcast sent after a location permission result, with the first grant result under
     * KEY_RESULT.
     */
    public static final String ACTION_PERMISSION_RESULT = "com.yahoo.mobile.client.android.newstw.action.ACTION_PERMISSION_RESULT";
    public static final String KEY_RESULT = "key_result";
    public static final String KEY_DATA = "data";

    /**
     * Space ID passed with the events this class sends itself: the tab click and the queued logs
     * drained in onResume.
     */
    private long mSpaceId = 0;

    /**
     * Fallback timeout in milliseconds after which the splash starts to fade even if no data
     * loaded broadcast arrives.
     */
    private static final int SPLASH_OFF_DELAY_MILI = 2500;
    /**
     * Events recorded before the activity is resumed, such as the preload launch and push clicks;
     * onResume sends them in the order they were added and empties the list.
     */
    private final List<Yi13nUtils.EventLog> pendingEventLogs = new ArrayList<>();
    private View mSplashView = null;
    /**
     * Created on the thread that constructs the activity; runs the splash timeout and the delayed
     * removal of the tutorial container, and onDestroy drops all of its pending work.
     */
    private Handler mDelayHandler = new Handler();

    /**
     * Tags of fragments that receive content detail results; each one found is given the result.
     * The last tag is the reserved content stack layer registered in onCreate.
     */
    private static final String[] CONTENT_DETAIL_REQUEST_LISTENER_TAG = {
            "StreamControlFragment",
            "CollectionFragment",
            HomeFragment.TAG,
            "ProviderContentListFragment",
            "content_stack_list"
    };

    /**
     * Keys in the cached state bundle; onSaveInstanceState always writes splash off, so a
     * recreated activity skips the splash and restores its tab.
     */
    private static final String BUNDLE_SPLASH_ON = "splash_on";
    private static final String BUNDLE_TAB_ID = "tab_id";


    /**
     * Holds a menu view supplied through setBottomMenu; visible only while it holds such views.
     */
    private ViewGroup customizedBottomMenu;
    private BottomNavigation navigationBar;
    private SuperPromoteHelper superPromoteHelper;
    private SnackBar snackBar;
    /**
     * Token of the one caller that currently keeps the navigation bar hidden, or null while it is
     * shown; only the same object can release it.
     */
    private Object navigationHideRequester = null;

    /**
     * Set in onCreate before any fragment can ask to be stacked, so addFragmentToContentStack
     * finds it non-null.
     */
    private StackRuleReserveOneLayer contentStackManager;
    /**
     * Arguments waiting for the next tab fragment built in onSelected; set by a tab switch and
     * cleared as soon as onSelected runs.
     */
    private Bundle pendingArgsToChildPage;

    /**
     * Tab shown when no other is asked for, and the tab that back returns to before leaving;
     * replaced in onCreate by the restored or configured tab.
     */
    private int defaultTab = 1;

    /**
     * True while a chat room query is in flight, so repeated live chat calls are dropped until it
     * answers.
     */
    private boolean isQueryingLiveChat = false;

    /**
     * Tab pages, stacked content pages, search and the message box all go into this one container.
     */
    @Override
    public int getContainerID() {
        return R.id.container;
    }

    /**
     * Builds a new fragment for the position and replaces what is in the container. Positions 0,
     * 1, 2 and 3 are home, news stream, TV and collection; any other value falls back to the news
     * stream. Home, stream and collection take the pending arguments and TV does not, but they are
     * cleared in every case. With isNeedSpaceId a bottomnavigation_click event is logged with the
     * title, for example "tv" for position 2.
     */
    @Override
    public void onSelected(int position, boolean isNeedSpaceId) {
        Fragment fragment;
        String tag;
        String title;
        switch (position) {
            case 1:
            default:
                fragment = StreamControlFragment.newInstance(null);
                fragment.setArguments(pendingArgsToChildPage);
                tag = "StreamControlFragment";
                title = "news";
                break;
            case 3:
                fragment = new CollectionFragment();
                fragment.setArguments(pendingArgsToChildPage);
                // The collection tab also marks its side menu item as selected; every other tab
                // clears that selection after the commit.
                setMenuItemSelected(R.id.menu_item_section_mine);
                tag = "CollectionFragment";
                title = "my";
                break;
            case 2:
                fragment = new TVMainFragment();
                tag = "TVMainFragment";
                title = "tv";
                break;
            case 0:
                fragment = new HomeFragment();
                fragment.setArguments(pendingArgsToChildPage);
                tag = HomeFragment.TAG;
                title = "home";
                break;
        }
        // One shot: once a fragment holds the arguments they must not follow into the next tab
        // selection.
        pendingArgsToChildPage = null;

        if (isNeedSpaceId) {
            Yi13nUtils.EventParams params = new Yi13nUtils.EventParams();
            params.addToStore("title", title);
            params.addToStore("screen_name", Yi13nUtils.getScreenName());
            params.addToStore("slk", title);
            Yi13nUtils.logEvent("bottomnavigation_click", mSpaceId, true, params);
        }

        // commitAllowingStateLoss lets the switch run after state is saved, such as a notification
        // arriving while stopped; any other IllegalStateException is only printed.
        try {
            getSupportFragmentManager().beginTransaction().replace(getContainerID(), fragment, tag).commitAllowingStateLoss();
            if (position != 3) {
                clearMenuItemSelection();
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the back stack of this manager and then, recursively, of each visible fragment's
     * child manager, so a tab switch starts from a bare tab page. Pops are immediate so the
     * fragment list already reflects them. With a count of 2 the loop pops twice and the extra pop
     * after it finds nothing; a failed pop is printed and the rest still run.
     */
    private void clearBackStack(@NonNull FragmentManager fragmentManager) {

        int backStackCount = fragmentManager.getBackStackEntryCount();
        for (int i = 0; i < backStackCount; i++) {
            try {
                fragmentManager.popBackStackImmediate();
            } catch (IllegalStateException | NullPointerException e) {
                e.printStackTrace();
            }
        }
        // One more pop after the counted loop; on an empty stack popBackStackImmediate just
        // returns false.
        try {
            fragmentManager.popBackStackImmediate();
        } catch (IllegalStateException | NullPointerException e) {
            e.printStackTrace();
        }

        // Only visible fragments are walked, so hidden ones keep their own child stacks.
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (Fragment f : fragments) {
                if (f != null && f.isVisible()) {
                    clearBackStack(f.getChildFragmentManager());
                }
            }
        }
    }

    /**
     * Turns an incoming intent into a tab, arguments for that tab's fragment and an optional
     * target page. A null intent is replaced by a main intent and only the default tab is shown.
     * View intents and notification or reminder intents each pick a tab, switch when needed, then
     * let the processor open its page; notifications then go to processNotification and, if
     * unhandled and the tab was kept, to the top fragment.
     */
    private void dispatchIntent(Intent intent) {
        if (intent == null) {
            setIntent(new Intent(Intent.ACTION_MAIN));
            YCrashManager.leaveBreadcrumb("dispatchIntent: no intent");
            NewsLog.e(TAG, "dispatchIntent: no intent");
            setTabOfBottomNavigationLossState(defaultTab, null);
            return;
        }

        // The action and extras go into the crash breadcrumbs before any later step can fail.
        YCrashManager.leaveBreadcrumb(new StringBuilder("dispatchIntent: ").append(intent.getAction()).append(", ").append(intent.getExtras()).toString());


        String action = intent.getAction();
        final FragmentManager fragmentManager = getSupportFragmentManager();
        int tabId = defaultTab;
        // Read before any tab switch, so it is the fragment that was showing when the intent
        // arrived.
        Fragment topFragment = fragmentManager.findFragmentById(getContainerID());



        // A push message with "deeplink" in its app data is handled exactly like a view intent for
        // that link, since both the data and the local action are rewritten.
        FlurryMessage flurryMessage = FlurryMessaging.getFlurryMessageFromIntent(intent);
        if (flurryMessage != null) {
            Map<String, String> data = flurryMessage.getAppData();
            if (data != null) {
                String deeplink = data.get("deeplink");
                if (deeplink != null) {
                    intent.setData(Uri.parse(deeplink));
                    action = Intent.ACTION_VIEW;
                }
            }
        }

        DeeplinkProcessor deeplinkProcessor = null;
        Bundle targetArgs = null;
        boolean isTargetOpened = false;
        // Notification and reminder intents take the second branch below; a view intent never
        // does, even if it also matches.
        boolean isNotify = StartIntentFactory.isValidIntentForNotification(intent) || StartIntentFactory.isValidIntentForReminder(intent);
        boolean shouldSwitchTab = true;

        if (Intent.ACTION_VIEW.equals(action)) {
            deeplinkProcessor = DeeplinkProcessorFactory.getProcessor(intent);
            if (deeplinkProcessor != null) {
                DeeplinkProcessor.TargetTab targetTab = deeplinkProcessor.getTargetTab();
                targetArgs = targetTab.getArgs();
                // Processor tab IDs -2 and -1 are not taken as tabs, so defaultTab stays; any
                // other ID replaces it.
                if (targetTab.getId() != -2 && targetTab.getId() != -1) {
                    tabId = targetTab.getId();
                }
            }

            // The tab fragment always gets the intent's extras, its data Uri under "data" and its
            // action under "action", on top of what the processor supplied.
            if (targetArgs == null) {
                targetArgs = new Bundle();
            }

            if (intent.getExtras() != null) {
                targetArgs.putAll(intent.getExtras());
            }
            if (intent.getData() != null) {
                targetArgs.putParcelable("data", intent.getData());
            }
            targetArgs.putString("action", intent.getAction());

        } else if (isNotify) {
            // The tab comes from "key_tab". If that tab is already selected and a fragment shows,
            // the switch is skipped so the current page survives: "tab_news" while tab 1 shows
            // gives no switch, "tab_home" gives tab 0 and a switch.
            String key_tab = intent.getStringExtra("key_tab");
            shouldSwitchTab = getBottomNavigationID(key_tab) != getCurrentTabOfBottomNavigation() || topFragment == null;
            tabId = getBottomNavigationID(key_tab);

            targetArgs = new Bundle();
            if (intent.getExtras() != null) {
                targetArgs.putAll(intent.getExtras());
            }
            targetArgs.putString("action", intent.getAction());

            // When the processor accepts the notification, its arguments replace the extras built
            // above and its tab, unless -2 or -1, decides again whether to switch.
            deeplinkProcessor = DeeplinkProcessorFactory.getProcessor(intent, true);
            if (deeplinkProcessor != null) {
                DeeplinkProcessor.TargetTab targetTab = deeplinkProcessor.getTargetTab();
                targetArgs = targetTab.getArgs();
                int id = targetTab.getId();
                if (id != -2 && id != -1) {
                    tabId = id;
                }
                shouldSwitchTab = tabId != getCurrentTabOfBottomNavigation() || topFragment == null;
            }
        }

        // Switching clears all back stacks and hands targetArgs to the new tab fragment through
        // pendingArgsToChildPage.
        if (shouldSwitchTab) {
            setTabOfBottomNavigationLossState(tabId, targetArgs);
        }

        // Runs after the switch so the target page opens over the selected tab; the result tells
        // processNotification whether a page was opened.
        if (deeplinkProcessor != null) {
            isTargetOpened = deeplinkProcessor.goToTargetPage(this);
        }

        // An unconsumed notification goes to the top fragment only when no switch happened, since
        // that fragment is then still the one showing.
        if (isNotify && intent.getExtras() != null) {
            boolean consume = processNotification(intent, isTargetOpened);

            if (!consume && !shouldSwitchTab && topFragment instanceof INotificationProcessor) {
                INotificationProcessor processor = (INotificationProcessor) topFragment;
                processor.processNotification(intent, isTargetOpened);
            }
        }

        // Later dispatches of this same intent, such as getIntent after recreation, take the plain
        // main path.
        intent.setAction(Intent.ACTION_MAIN);
    }

    /**
     * Maps the "key_tab" value to a tab position; null, empty and unknown keys give defaultTab,
     * and "tab_tv" gives 2.
     */
    private int getBottomNavigationID(@Nullable String key) {
        if (StringUtils.isEmpty(key)) {
            return defaultTab;
        }

        switch (key) {
            case "tab_home": return 0;
            case "tab_news": return 1;
            case "tab_tv":   return 2;
            default:         return defaultTab;
        }
    }

    /**
     * Decides whether the splash shows and sets up its two endings, the delayed runnable and the
     * data loaded broadcast, whichever comes first. A fresh start defaults splash_on to true; a
     * restored bundle holds false. On SDKs above R it stays off. Without a splash the tutorial
     * container is removed at once; with one, menu swipe stays disabled until notifySplashClose.
     */
    private void initSplash(Bundle savedInstanceState) {
        boolean splashOn = false;

        // The splash view is only used up to Android 11.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            splashOn = true;
            if (savedInstanceState != null) {
                splashOn = savedInstanceState.getBoolean(BUNDLE_SPLASH_ON, true);
            }
        }

        mSplashView = findViewById(R.id.splash);
        // The campaign splash is set up whether or not the splash is shown.
        if (BaseCampaignHelper.isCampaign()) {
            BaseCampaignHelper.setCampaignSplash(this, mSplashView);
        }
        if (splashOn) {
            mSplashView.setVisibility(View.VISIBLE);
            mDelayHandler.postDelayed(mInvisibleSplashRunnable, SPLASH_OFF_DELAY_MILI);
            LocalBroadcastManager.getInstance(this).registerReceiver(dataLoadedReiver, new IntentFilter(ACTION_DATA_LOADED));
            setMenuSwipeToToggleEnabled(false);
        } else {
            mSplashView.setVisibility(View.GONE);
            removeOnboardingTutorialContainer();
        }
    }

    /**
     * Posted with the splash timeout; removed when the broadcast ends the splash first.
     */
    private Runnable mInvisibleSplashRunnable = new Runnable() {
        @Override
        public void run() {
            invisibleSplash();
        }
    };

    /**
     * Ends the splash once: the receiver and timeout are removed first so the other trigger cannot
     * start a second fade. The fade starts after 500 ms and lasts 300 ms, so the splash is gone
     * about 800 ms after this call. A due tutorial is launched right away behind the fading
     * splash; otherwise the dialog manager may show a dialog, and at the end of the fade the
     * container is removed and the splash close announced.
     */
    private void invisibleSplash() {
        if (mSplashView.getVisibility() == View.GONE) return; /* only allow run once */

        LocalBroadcastManager.getInstance(this).unregisterReceiver(dataLoadedReiver);
        mDelayHandler.removeCallbacks(mInvisibleSplashRunnable);

        final ValueAnimator fadeAnim = ObjectAnimator.ofFloat(mSplashView, "alpha", mSplashView.getAlpha(), 0f);
        fadeAnim.setDuration(300).setStartDelay(500);
        fadeAnim.addListener(new AnimatorListenerAdapter() {
            // The listener removes itself so the animator keeps no reference back to the activity.
            public void onAnimationEnd(Animator animation) {
                fadeAnim.removeListener(this);
                mSplashView.setVisibility(View.GONE);
                // With the tutorial showing, notifySplashClose waits for
                // onUserFinishOnboardingTutorial instead.
                if (!OnboardingTutorial.shouldOpen()) {
                    removeOnboardingTutorialContainer();
                    notifySplashClose();
                }
            }
        });
        fadeAnim.start();
        if (OnboardingTutorial.shouldOpen()) {
            launchOnboardingTutorial();
        } else {
            DialogControlManager.getInstance(getApplicationContext()).launchDialog(getSupportFragmentManager());
        }
    }

    /**
     * Receives ACTION_DATA_LOADED while the splash is up and ends it early.
     */
    private BroadcastReceiver dataLoadedReiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            invisibleSplash();
        }
    };

    /**
     * Post-init action registered with a 5000 ms delay in getPostInitActionList; starts the
     * subscribe-all check and then quits the message loop of the thread running it.
     */
    private static void runSubscribeAllCheckAndQuit() {
        new SubscribeAllChecker().start();
        Looper.myLooper().quit();
    }



    /**
     * Content detail results are fanned out to the listening fragments and return early, so super
     * never sees them. Poll and quiz list results close the side menu and then reach super like
     * any other code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        NewsLog.d(TAG, String.format("onActivityResult %d", requestCode));

        switch (requestCode) {
            case ActivityResultConstants.POLL_LIST:
                openOrCloseSidebar(false);
                break;
            case ActivityResultConstants.CONTENT_DETAIL_REQUEST:
                notifyContentDetailRequestListener(requestCode, resultCode, data);
                return;
            case ActivityResultConstants.QUIZ_LIST:
                openOrCloseSidebar(false);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Lets fragments report a content detail result as if it came from a started activity, through
     * the same fan-out.
     */
    @Override
    public void notifyResult(int resultCode, Intent data) {
        onActivityResult(ActivityResultConstants.CONTENT_DETAIL_REQUEST, resultCode, data);
    }

    /**
     * Every listener tag found receives the result, so several fragments can get the same one;
     * missing tags are skipped.
     */
    private void notifyContentDetailRequestListener(int requestCode, int resultCode, Intent data) {
        // forward the result to the fragments listening for content detail results
        FragmentManager fm = getSupportFragmentManager();
        for (String tag : CONTENT_DETAIL_REQUEST_LISTENER_TAG) {
            Fragment f = fm.findFragmentByTag(tag);
            if (f != null) {
                f.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Tells the last SplashStateListener fragment in the manager's list that the splash is gone,
     * then re-enables the menu swipe that initSplash and launchOnboardingTutorial turned off. Only
     * the first match from the end is notified; with none, only the swipe is restored.
     */
    private void notifySplashClose() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        SplashController.SplashStateListener listener = null;
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof SplashController.SplashStateListener) {
                listener = (SplashController.SplashStateListener) f;
                break;
            }
        }
        if (listener != null) {
            listener.onSplashClosed();
        }
        setMenuSwipeToToggleEnabled(true);
    }

    /**
     * Views and the content stack rule are bound before the splash, defaultTab is settled before
     * dispatchIntent reads it, and the back stack listener is added last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        PerformanceUtils.firstActivityCreated();

        // The parameter is replaced before super sees it, because onSaveInstanceState empties the
        // system bundle; after finish the cache holds null and startup is fresh.
        savedInstanceState = HomerunApplication.getSavedInstanceCache(TAG);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_control);

        snackBar = findViewById(R.id.snackBar);
        snackBar.setListener(this);

        navigationBar = findViewById(R.id.navigationBar);
        navigationBar.setOnSelectedListener(this);
        customizedBottomMenu = findViewById(R.id.customizedBottomMenu);
        attachedBottomContainer = findViewById(R.id.attachedBottomContainer);
        attachedBottomContainerDivider = findViewById(R.id.attachedBottomContainerDivider);
        superPromoteHelper = new SuperPromoteHelper(this);

        registerContentStackReserveTag("content_stack_list");

        initSplash(savedInstanceState);
        // The breaking news timestamp is reset to 0 each time this activity is created.
        SharedStore.getInstance().setLong("kay_breaking_news_timestamp", 0);

        Intent intent = getIntent();
        String referrer = SharedStore.getInstance().getString("key_install_referrer", "");
        // The preload launch event is queued at most once per cold start, since the flag is
        // cleared right after, and never when no referrer is stored.
        if (!"".equals(referrer) && SharedStore.getInstance().getBoolean("key_coldstart", false)) {
            logYI13NPreloadLaunch(referrer);
            SharedStore.getInstance().setBoolean("key_coldstart", false);
        }

        // A restored activity keeps the tab it had; getInt gives 0 if the cached bundle lacks the
        // key.
        if (savedInstanceState != null) {
            defaultTab = savedInstanceState.getInt(BUNDLE_TAB_ID);
        } else {
            defaultTab = ConfigManager.getInstance(this).getDefaultTab();
        }
        // Starts a category fetch; the callback ignores its results.
        NewsCategoryManager.getInstance(getApplicationContext()).fetchCategories(true, new NewsCategoryManager.FetchCallback() {
            @Override
            public void onGet(ArrayList<Category> categories, int code) {}
        });

        dispatchIntent(intent);
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    /**
     * The receiver is unregistered here too, for an activity ending while the splash is still up,
     * and every delayed runnable, including the tutorial container removal, is dropped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dataLoadedReiver);
        mDelayHandler.removeCallbacksAndMessages(null);
        AbuCastManager.onActivityDestroy();
        if (getSupportFragmentManager() != null) {
            getSupportFragmentManager().removeOnBackStackChangedListener(this);
        }
    }

    /**
     * With the cache cleared, the next creation neither restores the tab nor skips the splash.
     */
    @Override
    public void finish() {
        super.finish();
        HomerunApplication.putSavedInstanceCache(TAG, null);
    }

    /**
     * A new intent to the running activity is dispatched like the launch intent, which clears the
     * back stacks whenever it switches tab.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        dispatchIntent(intent);
    }

    @Override
    public void setTabOfBottomNavigation(int tabId) {
        setTabOfBottomNavigationLossState(tabId, null);
    }

    /**
     * Resets the screen to a tab: every back stack is cleared, any navigation hide request is
     * released, and the arguments are left for onSelected to attach. Does nothing before
     * navigationBar is bound in onCreate.
     */
    @Override
    public void setTabOfBottomNavigationLossState(int tabId, Bundle pendingArgsToChildPage) {
        if (navigationBar != null) {
            clearBackStack(getSupportFragmentManager());
            // Passing the current holder always matches, so the bar reappears whoever hid it.
            removeNavigationHideRequest(navigationHideRequester);
            this.pendingArgsToChildPage = pendingArgsToChildPage;
            navigationBar.setSelectionNoCheck(tabId);
        }
    }

    /**
     * True only for the fragment now in the main container, whether a tab page or a stacked page.
     */
    @Override
    public boolean isTopFragment(Fragment fragment) {
        return fragment == getSupportFragmentManager().findFragmentById(getContainerID());
    }

    /**
     * Falls back to defaultTab before the navigation bar is bound.
     */
    @Override
    public int getCurrentTabOfBottomNavigation() {
        if (navigationBar != null) {
            return navigationBar.getCurrentSelection();
        }

        return defaultTab;
    }

    /**
     * Each call adds one more view; removeBottomMenu removes them all and hides the holder.
     */
    @Override
    public void setBottomMenu(View menu) {
        customizedBottomMenu.setVisibility(View.VISIBLE);
        customizedBottomMenu.addView(menu);
    }

    @Override
    public void removeBottomMenu() {
        customizedBottomMenu.setVisibility(View.GONE);
        customizedBottomMenu.removeAllViews();
    }

    /**
     * Hides the bottom navigation for the first caller; while it is held, requests from other
     * objects are ignored and the side menu swipe is disabled. The snack bar is anchored to the
     * parent bottom since the bar it sat above is gone.
     */
    @Override
    public void sendNavigationHideRequest(Object object) {
        if (navigationHideRequester != null) return;

        navigationHideRequester = object;
        setMenuSwipeToToggleEnabled(false);
        navigationBar.setVisibility(View.GONE);

        // Move the snack bar down to the bottom of the parent
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) snackBar.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.removeRule(RelativeLayout.ABOVE);
    }

    /**
     * Calls from any object but the holder are ignored; with nothing held, a null argument still
     * passes and shows the bar.
     */
    @Override
    public void removeNavigationHideRequest(Object object) {
        if (object != navigationHideRequester) return;

        navigationHideRequester = null;
        setMenuSwipeToToggleEnabled(true);
        navigationBar.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) snackBar.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.navigationBar);
    }

    /**
     * Only location requests are handled, and the first grant result is broadcast locally. When
     * neither location permission may show a rationale, the notice dialog appears only if the
     * stored flag reads false; it defaults to true and is set to false right after, so the first
     * such result shows nothing and later ones show the dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOCATION:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    // Notify fragments of the result
                    Intent intent = new Intent(ACTION_PERMISSION_RESULT);
                    intent.putExtra(KEY_RESULT, grantResults[0]);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                            && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        SharedStore sharedStore = SharedStore.getInstance();
                        if (!sharedStore.getBoolean("key_search_nearby_permission_never_show", true)) {
                            AlertDialogFragment fragment = AlertDialogFragment.getInstance(getString(R.string.home_search_nearby_permission_notify));
                            fragment.setButtonStyle(0);
                            // The dialog can be shown after state is saved, so the
                            // IllegalStateException from show is caught and printed.
                            try {
                                fragment.show(getSupportFragmentManager(), "");
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }
                        sharedStore.setBoolean("key_search_nearby_permission_never_show", false);
                    }
                }
        }
    }

    /**
     * Cold-start timing is marked only if not logged yet. Queued events are sent first-in
     * first-out with mSpaceId, then the promotion panel is offered on every resume while its
     * config is present.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!PerformanceUtils.isColdStartNoContentTimeLogged()) {
            PerformanceUtils.firstActivityResumed();
        }
        while (pendingEventLogs.size() > 0) {
            Yi13nUtils.EventLog eventLog = pendingEventLogs.remove(0);
            Yi13nUtils.logEvent(mSpaceId, eventLog);
        }

        showPromoteSuperBottomPanelIfNeed();
    }

    /**
     * The state is copied into the application cache under TAG and the bundle handed back is
     * emptied, so nothing is restored from it; the copy always says splash off and holds the
     * current tab.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(BUNDLE_SPLASH_ON, false);
        outState.putInt(BUNDLE_TAB_ID, getCurrentTabOfBottomNavigation());
        HomerunApplication.putSavedInstanceCache(TAG, new Bundle(outState));
        outState.clear();

    }

    /**
     * Each drawer callback reaches the fragment in the main container only when it implements
     * DrawerListener.
     */
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(getContainerID());
        if(currentFragment instanceof DrawerLayout.DrawerListener){
            ((DrawerLayout.DrawerListener) currentFragment).onDrawerSlide(drawerView,slideOffset);
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(getContainerID());
        if(currentFragment instanceof DrawerLayout.DrawerListener){
            ((DrawerLayout.DrawerListener) currentFragment).onDrawerOpened(drawerView);
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(getContainerID());
        if(currentFragment instanceof DrawerLayout.DrawerListener){
            ((DrawerLayout.DrawerListener) currentFragment).onDrawerClosed(drawerView);
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(getContainerID());
        if(currentFragment != null && currentFragment instanceof DrawerLayout.DrawerListener){
            ((DrawerLayout.DrawerListener) currentFragment).onDrawerStateChanged(newState);
        }
    }

    /**
     * One action: the subscribe-all check, delayed 5000 ms.
     */
    @Override
    public List<PostInitAction> getPostInitActionList() {
        List<PostInitAction> actionList = new ArrayList<>();
        actionList.add(new PostInitAction(MainControlActivity::runSubscribeAllCheckAndQuit, 5000L));
        return actionList;
    }

    @Override
    public void startSearchActivity() {
        startSearchActivity(true);
    }

    /**
     * Queued rather than sent because onCreate runs before onResume, where pendingEventLogs is
     * drained.
     */
    private void logYI13NPreloadLaunch(String referrer) {
        Yi13nUtils.EventParams params = new Yi13nUtils.EventParams();
        params.addToStore("referral", referrer);
        Yi13nUtils.EventLog log = new Yi13nUtils.EventLog("Preload", true, params, 5);
        pendingEventLogs.add(log);
    }

    /**
     * Click handler that moves the news stream to its next category; does nothing when no fragment
     * carries the stream tag.
     */
    public void goToNextCategory(View view) {
        StreamFragmentController streamControlFragment = (StreamFragmentController) getSupportFragmentManager().findFragmentByTag("StreamControlFragment");
        if (streamControlFragment != null) {
            streamControlFragment.goToNextCategory(view);
        }
    }

    @Override
    public void startlaunchYoucard(Content content) {
        DeepLinkUtils.launchYoucard(this, content.getUuid());
    }

    /**
     * Reads the content, position and category stored as tags on the clicked view; a missing
     * position becomes -1. Without content or comment info nothing happens. "cardnews" content
     * opens comments with type 1, any other with 0, and the click is logged.
     */
    public void startCommentsActivity(View view) {
        Content content = ((Content) view.getTag(R.id.content));
        if (content == null) {return;}

        final int position = view.getTag(R.id.position) != null ? (int)view.getTag(R.id.position) : -1;
        final String category = (String) view.getTag(R.id.category);
        final CommentInfo commentInfo = content.getCommentInfo();
        if (commentInfo != null) {
            HomerunApplication.getCanvassManager().startActivity("cardnews".equals(content.getType()) ? 1 : 0, this, commentInfo.getContextId(), content.getTitle());
            Yi13nUtils.logClickStreamItemComment(category, position, content);
        }
    }

    /**
     * Opens the share overlay for the content on the view; content with a null or empty link is
     * not shared.
     */
    public void startShareDialog(View view) {
        Content content = (Content) view.getTag(R.id.content);
        if (content == null) {
            return;
        }
        String link = content.getLink();
        if (link == null || link.isEmpty()) {
            return;
        }

        int position = view.getTag(R.id.position) != null ? (int)view.getTag(R.id.position) : -1;
        String category = (String) view.getTag(R.id.category);

        final ShareOverlayFragment shareOverlayFragment = ShareOverlayFragment.newInstanceFromStream(content.getTitle(), null, content.getUuid(), link,
                position, content.getType(), category);
        shareOverlayFragment.show(getSupportFragmentManager(), "fragment_share_overlay");
    }

    /**
     * Stacks a content page over the current tab by the reserve-one-layer rule; a state error is
     * logged, not thrown.
     */
    @Override
    public void addFragmentToContentStack(FragmentManager fragmentManager, Fragment fragment, String tag,@Nullable FragmentTransaction transaction) {
        try {
            contentStackManager.addFragment(fragmentManager, getContainerID(), fragment, tag, transaction);
        } catch (IllegalStateException e) {
            NewsLog.e(TAG, "IllegalStateException: ", e);
        }
    }

    /**
     * Creates the stack rule with this tag as its reserved layer; onCreate calls it once with
     * "content_stack_list".
     */
    private void registerContentStackReserveTag(String tag) {
        contentStackManager = new StackRuleReserveOneLayer(tag);
    }

    /**
     * Keeps the content back stack shallow. The reserved page keeps at most one entry of its own;
     * while it is present, at most one other page sits above it; without it, an older entry with
     * the same tag is removed before the new one is added. With [content_stack_list, A], adding B
     * pops A and gives [content_stack_list, B].
     */
    public static class StackRuleReserveOneLayer {
        private String reserveFragmentTag;

        public StackRuleReserveOneLayer(String reserveFragmentTag) {
            this.reserveFragmentTag = reserveFragmentTag;
        }

        public void addFragment(@NonNull FragmentManager fm, int containerId, Fragment fragment, String tag,@Nullable FragmentTransaction transaction) {
            if (!reserveFragmentTag.equals(tag)) {
                // No reserved page: popping by name through any older entry with this tag leaves a
                // single copy; if no entry has the tag, nothing is popped.
                if (fm.findFragmentByTag(reserveFragmentTag) == null) {
                    try {
                        fm.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    } catch (IllegalStateException e) {
                        NewsLog.e(TAG, "IllegalStateException: ", e);
                    }
                } else {
                    // Reserved page present: the top entry is popped unless it is the reserved
                    // one, so the new page takes the place of the page above it.
                    int count = fm.getBackStackEntryCount();
                    if (count > 0) {
                        FragmentManager.BackStackEntry be = fm.getBackStackEntryAt(count - 1);
                        if (!reserveFragmentTag.equals(be.getName())) {
                            try {
                                fm.popBackStack();
                            } catch (IllegalStateException e) {
                                NewsLog.e(TAG, "IllegalStateException: ", e);
                            }
                        }
                    }
                }
            } else {
                // Adding the reserved page again first removes its old entry and everything above
                // it.
                try {
                    fm.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } catch (IllegalStateException e) {
                    NewsLog.e(TAG, "IllegalStateException: ", e);
                }
            }


            // A caller may pass its own transaction; without one, a new one is started with the
            // slide-in and scale animations.
            if (transaction == null) {
                transaction = fm.beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.scale_full_to_small);

            }

            try {
                // The back stack entry is named with the tag, which is what the popBackStack calls
                // above look up by name.
                transaction.add(containerId, fragment, tag).addToBackStack(tag)
                        .setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.scale_full_to_small)
                        .commit();
            } catch (IllegalStateException e) {
                NewsLog.e(TAG, "IllegalStateException: ", e);
            }
        }
    }

    /**
     * Consumes a back press in the first manager that can: pops one entry here if any, else tries
     * each visible fragment's child manager in list order and stops at the first that pops.
     * Returns false when no stack on the visible path has an entry.
     */
    private boolean onBackPressed(FragmentManager fragmentManager) {
        if (fragmentManager == null) return false;
        // first, pop the back stack of the current FragmentManager if it has entries.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            try {
                fragmentManager.popBackStack();
            } catch (IllegalStateException e) {
            }
            return true;
        }

        // Second, let the child FragmentManagers of visible fragments consume the event.
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible()) {
                    FragmentManager childFm = fragment.getChildFragmentManager();
                    if (onBackPressed(childFm)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Back goes, in order, to closing the side menu, popping a fragment stack, returning to
     * defaultTab, and only then leaving. With defaultTab 1 and tab 0 showing with empty stacks,
     * the first back selects tab 1 and the next one leaves.
     */
    @Override
    public void onBackPressed() {
        if (isMenuOpen()) {
            openOrCloseSidebar(false);
            return;
        }


        if (onBackPressed(getSupportFragmentManager())) {
            return;
        }

        // go back to the default tab before leaving.
        int currentTab = getCurrentTabOfBottomNavigation();
        if (currentTab != defaultTab) {
            // Cleared so the default tab fragment starts without arguments left from an earlier
            // switch.
            pendingArgsToChildPage = null;
            navigationBar.setSelection(defaultTab);
            return;
        }

        super.onBackPressed();
    }

    /**
     * Opens search in the main container and logs an entry click for launch types 1, 2 and 3, each
     * with its own tab name and space ID; type 2 logs "news_srch_entry_click". Other types still
     * open search but log nothing.
     */
    @Override
    public void launchSearchFragment(int tabType, int launchType) {
        SearchFragment.launch(getSupportFragmentManager(), getContainerID(), tabType, launchType);

        long spaceId;
        String fgtab;

        switch (launchType) {
            case 2:
                fgtab = "news_srch";
                spaceId = SpaceID.getNewsSearchSpaceId();
                break;
            case 1:
                fgtab = "tv_srch";
                spaceId = 964319671L;
                break;
            case 3:
                fgtab = "home_srch";
                spaceId = SpaceID.getHomeSearchSpaceId();
                break;
            default:
                return;
        }

        Yi13nUtils.EventParams params = new Yi13nUtils.EventParams();
        params.addToStore("cat", fgtab);
        Yi13nUtils.EventLog eventLog = new Yi13nUtils.EventLog(fgtab + "_entry_click", true, params);
        Yi13nUtils.logEvent(spaceId, eventLog);
    }

    /**
     * Forwards a style change only to the fragment tagged as the news stream, and only if it is a
     * StreamFragmentController.
     */
    @Override
    public void notifyStreamStyleChanged(int style) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("StreamControlFragment");
        if (fragment instanceof StreamFragmentController) {
            StreamFragmentController streamNumControlFragment = (StreamFragmentController) fragment;
            streamNumControlFragment.notifyStreamStyleChanged(style);
        }
    }

    /**
     * A UUID already known to have a chat room opens the chat at once. Otherwise the room is
     * queried: an available room records the UUID so later calls skip the query, and an
     * unavailable room or an error opens the content link in the mini browser. Each path skips
     * opening when a VideoChatFragment is already in the container.
     */
    @Override
    public void handleLiveChatCampaign(Content content, Category category) {
        if (CampaignLiveChat.hasChatRoom(content.getUuid())) {
            if (!(getSupportFragmentManager().findFragmentById(getContainerID()) instanceof VideoChatFragment)) {
                CampaignLiveChat.launchLiveChat(content, getSupportFragmentManager(), getContainerID(), category);
            }

        } else {
            // One query at a time; calls during it are dropped, and both callbacks clear the flag.
            if (isQueryingLiveChat) {
                return;
            }
            isQueryingLiveChat = true;
            final String chatId = content.getUuid();
            LiveChatModule.getInstance().queryInfo(chatId, new LiveChat.ValueCallBack<ChatRoomInfo>() {
                @Override
                public void getError() {
                    onNoChatRoom();
                    isQueryingLiveChat = false;
                }

                @Override
                public void onGetValue(@NonNull ChatRoomInfo value) {
                    if (LiveChatRoomUtil.isAvailable(value)) {
                        CampaignLiveChat.addValidUuids(chatId);
                        if (!(getSupportFragmentManager().findFragmentById(getContainerID()) instanceof VideoChatFragment))
                        CampaignLiveChat.launchLiveChat(content, getSupportFragmentManager(), getContainerID(), category);
                    } else {
                        onNoChatRoom();
                    }
                    isQueryingLiveChat = false;
                }

                private void onNoChatRoom() {
                    if (!(getSupportFragmentManager().findFragmentById(getContainerID()) instanceof VideoChatFragment)){
                        Intent intent = MiniBrowserActivity.getIntent(getApplicationContext(), content.getLink());
                        startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    public void notifyUserSaveInStream() {}

    /**
     * Detaches the tutorial container view; once gone, findViewById returns null, so later calls
     * and onUserFinishOnboardingTutorial do nothing.
     */
    private void removeOnboardingTutorialContainer() {
        View container = findViewById(R.id.onboardingTutorialContainer);
        if (container != null) {
            ViewGroup parent = (ViewGroup) container.getParent();
            parent.removeView(container);
        }
    }

    /**
     * Adds the tutorial fragment unless one is already added and not being removed, and disables
     * the menu swipe until notifySplashClose. Cold-start timing is skipped if fresh content time
     * has not been logged yet.
     */
    private void launchOnboardingTutorial() {
        if (PerformanceUtils.isColdStartFreshContentTimeLogged() == false) {
            PerformanceUtils.skipColdStartTimeLogging();
        }
        FragmentManager fm = getSupportFragmentManager();
        Fragment oldTutorialFragment = fm.findFragmentById(R.id.onboardingTutorialContainer);
        if (oldTutorialFragment == null || !oldTutorialFragment.isAdded() || oldTutorialFragment.isRemoving()) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.onboardingTutorialContainer, OnboardingTutorialFragment.getInstance());
            try {
                ft.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        setMenuSwipeToToggleEnabled(false);
    }

    /**
     * Does nothing once the container is gone. When OnboardingTutorial.isAboutMyFollow() is true,
     * the screen moves to tab 0 with the navigation shown and no pending arguments. The container
     * then fades for 500 ms; at the end the fragment is removed, the splash close is announced,
     * and 1000 ms later the container view itself is removed.
     */
    @Override
    public void onUserFinishOnboardingTutorial() {
        View container = findViewById(R.id.onboardingTutorialContainer);
        if (container == null) {
            return;
        }

        if (OnboardingTutorial.isAboutMyFollow()) {
            removeNavigationHideRequest(navigationHideRequester);
            pendingArgsToChildPage = null;
            navigationBar.setSelectionNoCheck(0);
        }

        Animation fadeAnim = AnimationUtils.loadAnimation(this, R.anim.fadeout);
        fadeAnim.setDuration(500);
        fadeAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The listener detaches itself so the animation keeps no reference to it.
                animation.setAnimationListener(null);
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction ft = manager.beginTransaction();
                try {
                    Fragment tutorialFragment = manager.findFragmentById(R.id.onboardingTutorialContainer);
                    if (tutorialFragment != null) {
                        ft.remove(tutorialFragment).commitAllowingStateLoss();
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                notifySplashClose();
                // The view removal runs 1000 ms after the fragment removal is committed; onDestroy
                // drops it if the activity ends first.
                mDelayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        removeOnboardingTutorialContainer();
                    }
                }, 1000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        container.startAnimation(fadeAnim);
    }

    /**
     * True only while the tutorial is due and its fragment is added and not being removed.
     */
    @Override
    public boolean isShowingOnboardingTutorial() {
        if (!OnboardingTutorial.shouldOpen()) {
            return false;
        }
        Fragment tutorialFragment = getSupportFragmentManager().findFragmentById(R.id.onboardingTutorialContainer);
        return tutorialFragment != null && tutorialFragment.isAdded() && !tutorialFragment.isRemoving();
    }

    private void showPromoteSuperBottomPanelIfNeed() {
        // No config means no panel; the helper's config decides on each resume whether it shows.
        SuperPromoteConfig superPromoteConfig = superPromoteHelper.getConfig();
        if (superPromoteConfig == null) {
            return;
        }
        // either button answers this survey: it is not offered again
        showBottomPanel(new BottomFragmentModule(getString(R.string.main_control_bottom_panel_title),
                        getString(R.string.main_control_bottom_panel_description),
                        getString(R.string.main_control_bottom_panel_button), 3), "SuperPromote",
                () -> {
                    superPromoteHelper.setSurveyed(superPromoteConfig.getNumber());
                    openPromoteLink(superPromoteConfig);
                },
                () -> superPromoteHelper.setSurveyed(superPromoteConfig.getNumber()));
    }

    /**
     * Opens the promotion link in any app that handles it; if none does, the fallback URL from
     * resources is opened.
     */
    private void openPromoteLink(SuperPromoteConfig superPromoteConfig) {
        try {
            String link = superPromoteConfig.getLink();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.main_control_bottom_panel_button_action_fallback_url))));
        }
    }

    private static void noOpPromoteAction() {}

    /**
     * Smart rating: index 0 opens the rating page, 1 sends feedback, anything else counts as
     * cancelled, and the rating type is stored each time. Notification enable: index 1 opens app
     * notification settings, and the last prompt time is stored whatever the choice. Subscribe
     * category: index 0 opens settings with type 1, and the dialog version is stored whatever the
     * choice.
     */
    @Override
    public void onDialogOptionClicked(int dialogType, int index, String tag) {
        switch (dialogType) {
            case DialogControlManager.DIALOG_SMART_RATING_ID:
                switch (index) {
                    case SMART_RATING_OPTION_INDEX_RATE:
                        SmartRatingManager.launchRatingPage(this);
                        SmartRatingManager.getInstance(this).setRatingType(SmartRatingManager.RATING_TYPE_RATED);
                        break;
                    case SMART_RATING_OPTION_INDEX_FEEDBACK:
                        SmartRatingManager.sendFeedBack(this);
                        SmartRatingManager.getInstance(this).setRatingType(SmartRatingManager.RATING_TYPE_FEEDBACK);
                        break;
                    case SMART_RATING_OPTION_INDEX_CANCEL:
                    default:
                        SmartRatingManager.getInstance(this).setRatingType(SmartRatingManager.RATING_TYPE_CANCELED);
                        break;
                }
                break;
            case DialogControlManager.DIALOG_NOTIFICATION_ENABLE_ID:
                if (index == 1) {
                    startApplicationDetailsActivity();
                }
                DialogControlManager.getInstance(getApplicationContext()).setNotificationLastTimestamp();
                break;
            case DialogControlManager.DIALOG_SUBSCRIBE_CATEGORY_ID:
                if (index == SUBSCRIBE_CATEGORY_INDEX_SUBSCRIBE) {
                    startSettingsActivity(1);
                }
                SharedStore.getInstance().setInt("key_category_subscribe_dialog_version", 3060);
                break;
        }
    }

    /**
     * Dismissing a dialog records the same outcome as its cancel choice, so each dialog counts as
     * answered either way.
     */
    @Override
    public void onDialogCancelled(int dialogType) {
        switch (dialogType) {
            case DialogControlManager.DIALOG_SMART_RATING_ID:
                SmartRatingManager.getInstance(this).setRatingType(SmartRatingManager.RATING_TYPE_CANCELED);
                break;
            case DialogControlManager.DIALOG_SUBSCRIBE_CATEGORY_ID:
                SharedStore.getInstance().setInt("key_category_subscribe_dialog_version", 3060);
                break;
            case DialogControlManager.DIALOG_NOTIFICATION_ENABLE_ID:
                DialogControlManager.getInstance(getApplicationContext()).setNotificationLastTimestamp();
                break;
        }
    }

    /**
     * Dialog type 0 means no dialog from the manager is showing.
     */
    @Override
    public boolean isShowingDialog() {
        DialogControlManager dialogControlManager = DialogControlManager.getInstance(this);
        return dialogControlManager.getShowingDialogType(getSupportFragmentManager()) != 0;
    }

    /**
     * Visible only from initSplash until the end of the fade.
     */
    @Override
    public boolean isSplashOpened() {
        return mSplashView.getVisibility() == View.VISIBLE;
    }

    /**
     * The argument goes into the "key_type" extra; the request code is always SETTINGS.
     */
    private void startSettingsActivity(int requestCode) {
        Intent intent = new Intent(this, SettingsActivity.class);
        intent.putExtra("key_type", requestCode);
        startActivityForResult(intent, ActivityResultConstants.SETTINGS);
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.no_animation);
    }

    /**
     * Opens the system notification settings for this app by action string, with package name and
     * uid; any failure to start is printed and ignored.
     */
    private void startApplicationDetailsActivity() {
        Intent intent = new Intent();
        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
        intent.putExtra("app_package", getPackageName());
        intent.putExtra("app_uid", getApplicationInfo().uid);
        try {
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the message box for a signed-in user, otherwise the sign-in screen. The box is added
     * over the current page with a back stack entry named "MboxFragment", and a call while it is
     * added does nothing.
     */
    @Override
    public void startMessageCenter() {
        if (HomerunAccountManager.getInstance().isUserLoggedIn()) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("MboxFragment");
            if (fragment != null && fragment.isAdded()) {
                return;
            }

            MboxFragment mboxFragment = MboxFragment.getInstance();
            try {
                getSupportFragmentManager().beginTransaction().addToBackStack("MboxFragment").add(getContainerID(), mboxFragment, "MboxFragment").commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            HomerunAccountManager.getInstance().openSignInScreen();
        }
    }

    /**
     * Other actions return false. The second parameter is the goToTargetPage result from
     * dispatchIntent. Story, video, live video and slideshow types are marked consumed with
     * nothing else done here. A url type is handled only when that value is false: an http or
     * https argument opens the mini browser with OPEN_ALLOWLIST_ONLY set, and it counts as
     * consumed even when the argument is neither. Missing or unknown types return false.
     */
    @Override
    public boolean processNotification(Intent intent, boolean shouldSwitchTab) {
        String action = intent.getAction();
        if ("com.yahoo.mobile.common.util.ACTION_NOTIFICATION".equals(action) || "com.yahoo.mobile.common.util.ACTION_REMINDER".equals(action)) {
            String type = intent.getStringExtra("key_type");
            String argument = intent.getStringExtra("key_argument");
            String title = intent.getStringExtra("key_title");

            if (type == null) {
                type = "";
            }

            boolean consumed = false;
            switch (type) {
                case "story":
                    consumed = true;
                    break;

                case "cavideo":
                    consumed = true;
                    break;
                case "livevideo":
                    consumed = true;
                    break;
                case "url":
                    if (!shouldSwitchTab) {
                        if (URLUtil.isHttpsUrl(argument) || URLUtil.isHttpUrl(argument)) {
                            Intent browserIntent = MiniBrowserActivity.getIntent(getApplicationContext(), argument);
                            browserIntent.setAction(Intent.ACTION_VIEW);
                            browserIntent.putExtra("USE_FINISH_ANIMATION", true);
                            browserIntent.putExtra("FINISH_ENTER_ANIMATION_ID", 0);
                            browserIntent.putExtra("FINISH_EXIT_ANIMATION_ID", R.anim.slide_out_to_bottom);
                            browserIntent.putExtra("OPEN_ALLOWLIST_ONLY", true);

                            startActivity(browserIntent);
                        }
                        consumed = true;
                    }
                    break;

                case "slideshow":
                    consumed = true;
                    break;
            }

            // Only consumed notifications, not reminders, are reported as opened and queue a
            // Click_Push event for onResume; a reminder of type "story" returns true with no
            // event.
            if (consumed && "com.yahoo.mobile.common.util.ACTION_NOTIFICATION".equals(action)) {
                MessageSubscribeManager.getInstance().onNotificationOpened(intent);
                Yi13nUtils.EventParams params = new Yi13nUtils.EventParams();
                params.addToStore("title", title);
                params.addToStore("t_type", type);
                params.addToStore("t_dest", argument);
                pendingEventLogs.add(new Yi13nUtils.EventLog("Click_Push", true, params));
            }
            return consumed;
        }
        return false;
    }

    /**
     * Subscribes to every topic once, on isHK() builds only, and only if no topic but
     * "hknewsapp_android" is already subscribed. start runs the check now when the notification
     * function is ready, otherwise registers itself and runs it from
     * onMessageSubscribeManagerInitialized.
     */
    public static class SubscribeAllChecker implements MessageSubscribeManager.MessageSubscribeManagerInitListener {

        private SubscribeAllChecker() {}

        @Override
        public void onMessageSubscribeManagerInitialized() {
            runSubscribeAllCheck();
        }

        public void start() {
            if (HomerunApplication.isHK()) {
                if (MessageSubscribeManager.getInstance().isNotificationFunctionReady()) {
                    runSubscribeAllCheck();
                } else {
                    MessageSubscribeManager.getInstance().addInitListener(this);
                }
            }
        }

        private void runSubscribeAllCheck() {
            final SharedStore store = SharedStore.getInstance();
            // The done flag is written before the check, so it runs at most once even when it
            // decides not to subscribe or the list is null.
            if (!store.getBoolean("key_has_subscribe_all", false)) {
                store.setBoolean("key_has_subscribe_all", true);

                if (shouldSubscribeAll()) {
                    MessageSubscribeManager manager = MessageSubscribeManager.getInstance();
                    List<Topic> list = manager.getTopicList(Topic.TYPE_ALL);
                    if (list != null) {
                        manager.subscribeTopic(list, false, null);
                    }
                }
            }
        }

        /**
         * A null list gives false. [hknewsapp_android subscribed, X unsubscribed] gives true; any
         * other subscribed topic gives false.
         */
        private boolean shouldSubscribeAll() {
            final List<Topic> list = MessageSubscribeManager.getInstance().getTopicList(Topic.TYPE_ALL);
            boolean shouldSubAll = list != null;

            if (shouldSubAll) { // only when no topic other than hknewsapp_android is subscribed
                for (Topic topic : list) {
                    if (topic.isSubscribed() && !"hknewsapp_android".equals(topic.getId())) {
                        shouldSubAll = false;
                        break;
                    }
                }
            }

            return shouldSubAll;
        }
    }

    /**
     * Bound in onCreate and shown only while a panel from showBottomPanel is up.
     */
    private FrameLayout attachedBottomContainer;
    private View attachedBottomContainerDivider;

    /**
     * Shows a panel fragment in the attached bottom container with its divider; either button runs
     * its callback, dismisses the panel and hides both views. The views are bound in onCreate, so
     * calls before it would find them null.
     */
    public void showBottomPanel(BottomFragmentModule panelModule, String beaconKey, Runnable onOkClicked, Runnable onCloseClicked) {
        attachedBottomContainerDivider.setVisibility(View.VISIBLE);
        attachedBottomContainer.setVisibility(View.VISIBLE);

        BottomFragment bottomFragment = BottomFragment.newInstance(panelModule);
        bottomFragment.setListener(new BottomFragment.BottomFragmentClickListener() {

            @Override
            public void onOkButtonClicked() {
                onOkClicked.run();
                bottomFragment.dismiss();
                attachedBottomContainerDivider.setVisibility(View.GONE);
                attachedBottomContainer.setVisibility(View.GONE);
            }

            @Override
            public void onCloseButtonClosed() {
                onCloseClicked.run();
                bottomFragment.dismiss();
                attachedBottomContainerDivider.setVisibility(View.GONE);
                attachedBottomContainer.setVisibility(View.GONE);
            }
        });
        bottomFragment.show(getSupportFragmentManager(), attachedBottomContainer, beaconKey);
    }

    /**
     * The showSnackBar overloads only forward to the view; its show and dismiss events return
     * through the SnackBar.Listener methods below.
     */
    @Override
    public void showSnackBar(@DrawableRes int icon, String text) {
        snackBar.show(icon, text);
    }

    /**
     * Created on first use; a set keeps a listener from being added twice.
     */
    @Override
    public void addSnackBarListener(SnackBar.Listener listener) {
        if (snackBarListeners == null) {
            snackBarListeners = new HashSet<>();
        }
        snackBarListeners.add(listener);
    }

    @Override
    public void removeSnackBarListener(SnackBar.Listener listener) {
        if (snackBarListeners != null && !snackBarListeners.isEmpty()) {
            snackBarListeners.remove(listener);
        }
    }

    @Override
    public void showSnackBar(int duration, @DrawableRes int icon, String text) {
        snackBar.show(duration, icon, text);
    }

    @Override
    public void showSnackBar(int duration, @DrawableRes int icon, String text, String actionText, int actionId) {
        snackBar.show(duration, icon, text, actionText, actionId);
    }

    /**
     * Fans the action click out to every registered listener.
     */
    @Override
    public void onSnackBarActionClicked(int actionId) {
        if (snackBarListeners != null && !snackBarListeners.isEmpty()) {
            for (SnackBar.Listener listener : snackBarListeners) {
                listener.onSnackBarActionClicked(actionId);
            }
        }
    }

    @Override
    public void onSnackBarDismissed() {
        if (snackBarListeners != null && !snackBarListeners.isEmpty()) {
            for (SnackBar.Listener listener : snackBarListeners) {
                listener.onSnackBarDismissed();
            }
        }

    }

    /**
     * While picture-in-picture is active, moves its draggable view with the snack bar using the
     * snack bar's timings, then forwards to the listeners. A running PiP animation is cancelled
     * first, its listeners removed before so the shared listener runs only for the new animator.
     */
    @Override
    public void onSnackBarShow(int animDuration, Interpolator interpolator, long inDuration, long outDelay, Interpolator outInterpolator, long outDuration) {
        PipManager pipManager = PipManager.getInstance(this);
        if (pipManager.isInPip()) {
            View pipView = pipManager.getDraggableView();
            if (pipView != null) {
                if (pipAnimator != null) {
                    pipAnimator.removeAllListeners();
                    pipAnimator.cancel();
                }
                pipAnimator = SnackBar.createUpDownAnimator(pipView, animDuration, interpolator, inDuration, outDelay, outInterpolator, outDuration);
                pipAnimator.addListener(pipAnimatorListener);
                pipAnimator.start();
            }
        }
        if (snackBarListeners != null && !snackBarListeners.isEmpty()) {
            for (SnackBar.Listener listener : snackBarListeners) {
                listener.onSnackBarShow(animDuration, interpolator, inDuration, outDelay, outInterpolator, outDuration);
            }
        }
    }

    /**
     * Clears pipAnimator when the running animation ends or is cancelled, so the next snack bar
     * event starts with no running animator.
     */
    private Animator.AnimatorListener pipAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            animation.removeAllListeners();
            pipAnimator = null;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            animation.removeAllListeners();
            pipAnimator = null;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Like onSnackBarShow, but moves the PiP view back down as the snack bar starts to leave.
     */
    @Override
    public void onSnackBarDismissStart(int animDuration, Interpolator interpolator, long animDelay) {
        PipManager pipManager = PipManager.getInstance(this);
        if (pipManager.isInPip()) {
            View pipView = pipManager.getDraggableView();
            if (pipView != null) {
                if (pipAnimator != null) {
                    pipAnimator.removeAllListeners();
                    pipAnimator.cancel();
                }
                pipAnimator = SnackBar.createDownAnimator(pipView, animDuration, interpolator, animDelay);
                pipAnimator.addListener(pipAnimatorListener);
                pipAnimator.start();
            }
        }

        if (snackBarListeners != null && !snackBarListeners.isEmpty()) {
            for (SnackBar.Listener listener : snackBarListeners) {
                listener.onSnackBarDismissStart(animDuration, interpolator, animDelay);
            }
        }
    }

    /**
     * Null until the first addSnackBarListener.
     */
    private Set<SnackBar.Listener> snackBarListeners;
    /**
     * Animator now moving the PiP view with the snack bar, or null when none runs.
     */
    private Animator pipAnimator;

    private PipManager pipManager;


    /**
     * Pairs with onStop to tell the config manager when the activity is visible, and logs the
     * current experiment config on every start.
     */
    @Override
    public void onStart() {
        super.onStart();
        ConfigManager configManager = ConfigManager.getInstance(this);
        configManager.activityStart();
        Yi13nUtils.logExperiment(configManager.getCurrentConfig());
    }

    @Override
    public void onStop() {
        super.onStop();
        ConfigManager.getInstance(this).activityStop();
    }

    /**
     * After a back stack change, such as a pop revealing a content page, checks the last fragment
     * in the manager's list; if it is a ContentControlFragment whose current fragment is a visible
     * ContentFragment, its web view is resumed.
     */
    @Override
    public void onBackStackChanged() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        final List<Fragment> fragmentList = fragmentManager.getFragments();
        if (fragmentList != null && !fragmentList.isEmpty()) {
            final Fragment topFragment = fragmentList.get(fragmentList.size() - 1);
            if (topFragment instanceof ContentControlFragment) {
                Fragment fragment = ((ContentControlFragment) topFragment).getCurrentFragment();
                if (fragment instanceof ContentFragment) {
                    if (fragment.isVisible() && fragment.isAdded()) {
                        ((ContentFragment) fragment).resumeWebView();
                    }
                }
            }
        }
    }

}
