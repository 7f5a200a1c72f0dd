/*
 * Shows a swipeable pager of article and video pages opened from many entry points: stream,
 * bookmarks, notifications, deep links, provider lists, search and more. Static launchFor* helpers
 * pack a Bundle with the KEY_ constants and a page type; onCreateView unpacks it with initData,
 * builds the adapter with initViewPager, and fills the shared list and adapter with loadList,
 * which also places the pager on the starting item. As the user nears the end, fetchMore asks the
 * shared stream controller for more items, and the results come back as local broadcasts handled
 * by the three receivers. The inflation receivers are registered in onResume and removed in
 * onPause; the alias receiver lives from onCreateView to onDestroy. A static picture-in-picture
 * callback stub pops this page when a video minimizes and reopens a PIP-type page when it is
 * maximized.
 */
package com.yahoo.mobile.client.android.newsabu.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;
import com.yahoo.mobile.client.android.newsabu.adapter.ContentPagerAdapter;
import com.yahoo.mobile.client.android.newsabu.ads.SMAdConfigManager;
import com.yahoo.mobile.client.android.newsabu.ads.vads.TimeIntervalCalculator;
import com.yahoo.mobile.client.android.newsabu.ads.vads.VerizonAdsManager;
import com.yahoo.mobile.client.android.newsabu.application.HomerunApplication;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.ActionbarRequester;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.ContentController;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.MainActivityController;
import com.yahoo.mobile.client.android.newsabu.fragment.listener.PageStateListener;
import com.yahoo.mobile.client.android.newsabu.io.controller.StreamController;
import com.yahoo.mobile.client.android.newsabu.io.factory.ContentProviderFactory;
import com.yahoo.mobile.client.android.newsabu.io.factory.StreamControllerFactory;
import com.yahoo.mobile.client.android.newsabu.io.processor.BookmarksProcessor;
import com.yahoo.mobile.client.android.newsabu.minibrowser.MiniBrowserActivity;
import com.yahoo.mobile.client.android.newsabu.model.WidgetItem;
import com.yahoo.mobile.client.android.newsabu.model.content.BatchedContents;
import com.yahoo.mobile.client.android.newsabu.model.content.Category;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.model.content.LightNewsFeed;
import com.yahoo.mobile.client.android.newsabu.model.content.LiveTodayWidgetItem;
import com.yahoo.mobile.client.android.newsabu.model.content.NewsFeed;
import com.yahoo.mobile.client.android.newsabu.provider.StreamProviderHelper;
import com.yahoo.mobile.client.android.newsabu.video.ContentVideoManager;
import com.yahoo.mobile.client.android.newsabu.video.VideoPipCallbackStub;
import com.yahoo.mobile.client.android.newsabu.view.DisplayUtils;
import com.yahoo.mobile.client.android.newsabu.view.FontSizeSelector;
import com.yahoo.mobile.client.android.newsabu.view.ShareItemView;
import com.yahoo.mobile.client.android.newsabu.view.home.DigestView;
import com.yahoo.mobile.common.store.SharedStore;
import com.yahoo.mobile.common.util.ConnectivityUtil;
import com.yahoo.mobile.common.util.FollowCountConverter;
import com.yahoo.mobile.common.util.FujiUiUtils;
import com.yahoo.mobile.common.util.NewsLog;
import com.yahoo.mobile.common.util.SpaceID;
import com.yahoo.mobile.common.util.Yi13nUtils;
import com.yahoo.mobile.common.views.ActionBarOptionView;
import com.yahoo.mobile.common.views.HRViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Pager host and ContentController for its child pages: children read category colours and page
 * type through it, report bookmark changes and scroll alpha to it, and it relays action bar
 * clicks, option menu choices and font size changes back to the visible page and its neighbours.
 */
@SuppressWarnings("unchecked")
public class ContentControlFragment extends Fragment implements HRViewPager.OnPageChangeListener, ContentController,
                                                                    ActionBarOptionView.OptionCallback, View.OnClickListener,
                                                                    FontSizeSelector.FontSizeListener {

    /**
     * Implemented by pages that can open a comment screen; startCommentsActivity forwards to the
     * current page only when that page implements this.
     */
    public interface Commentable {
        void startCommentsActivity();
    }

    /**
     * Pages that implement this log their own page view, and logYI13NPageView skips its default
     * logging for them. logYI13NPageView passes the section as the first argument and the category
     * display name as the second.
     */
    public interface PageViewLogOverride {
        void logYI13NPageView(String pageTitle, String section);
    }

    /**
     * Tracks one video's picture-in-picture lifecycle. It keeps the host fragment, its activity
     * and fragment manager, the content and the category so that it can pop the article page when
     * the video shrinks and rebuild a PIP-type page when the video grows back.
     */
    public static class ContentVideoPipCallbackStub extends VideoPipCallbackStub {

        /**
         * Lifecycle states: ORIGINAL while the video is inside its article, PIP after a minimize
         * has started, CLOSED after the PIP window was swiped away to either side.
         */
        private static final int STATUS_ORIGINAL = 0;
        private static final int STATUS_PIP = 1;
        private static final int STATUS_CLOSED = 2;

        /**
         * Starts at ORIGINAL; onStartToMinimize moves it to PIP, the close callbacks move it to
         * CLOSED, and the maximize callbacks return it to ORIGINAL.
         */
        private int status = STATUS_ORIGINAL;

        /**
         * The activity's support fragment manager; used as a fallback for popping the back stack
         * and as the target when a PIP page is relaunched.
         */
        private FragmentManager manager;
        private Content content;
        private Category category;
        private Activity activity;
        private Fragment host;

        /**
         * Reads the host's activity right away, so the host must be attached to an activity when
         * this is constructed, or getActivity() returns null and the call fails.
         */
        public ContentVideoPipCallbackStub(String tag, Fragment host, Content content, Category category) {
            super(tag);
            this.manager = host.getActivity().getSupportFragmentManager();
            this.content = content;
            this.category = category;
            this.activity = host.getActivity();
            this.host = host;
        }

        /**
         * Rebinds an existing stub to a new host, content and category with the same fields as the
         * constructor, so the host must again be attached.
         */
        public void init(Fragment host, Content content, Category category) {
            this.manager = host.getActivity().getSupportFragmentManager();
            this.content = content;
            this.category = category;
            this.activity = host.getActivity();
            this.host = host;
        }

        @Override
        public void onMinimized() {

            // The superclass handles the video first; this stub is then published as the static
            // current stub so getContentVideoPipCallbackStub can hand it out while the video sits
            // in PIP.
            super.onMinimized();
            setContentVideoPipCallbackStub(this);
        }

        @Override
        public void onClosedToLeft() {
            super.onClosedToLeft();
            // CLOSED is what lets onTargetViewReleased later pause, unbind and clear everything;
            // stopPip is only called when a video manager is available.
            status = STATUS_CLOSED;
            if (getVideoManager() != null) getVideoManager().stopPip();
        }

        @Override
        public void onClosedToRight() {
            super.onClosedToRight();
            // Same as closing to the left: mark CLOSED and stop PIP if a video manager exists.
            status = STATUS_CLOSED;
            if (getVideoManager() != null) getVideoManager().stopPip();
        }

        @Override
        public void onStartToMinimize() {
            super.onStartToMinimize();
            // Runs only on the first minimize; while already in PIP, repeated callbacks do not pop
            // the back stack a second time.
            if (status != STATUS_PIP) {
                // When the host is nested, the parent fragment is the page to remove: its view is
                // hidden first so it does not flash, then its manager pops the back stack at once.
                // popBackStackImmediate throws IllegalStateException after the state has been
                // saved, and that case is ignored.
                if (host.getParentFragment() != null && host.getParentFragment().getFragmentManager() != null) {
                    try {
                        host.getParentFragment().getView().setVisibility(View.GONE);
                        host.getParentFragment().getFragmentManager().popBackStackImmediate();
                    } catch (IllegalStateException ignored) {
                    }
                } else if (manager != null) {
                    // Without a usable parent manager, the activity's manager pops instead; the
                    // parent view is hidden only if one exists, and both IllegalStateException and
                    // NullPointerException are ignored.
                    try {
                        if (host.getParentFragment() != null && host.getParentFragment().getView() != null) {
                            host.getParentFragment().getView().setVisibility(View.GONE);
                        }
                        manager.popBackStackImmediate();
                    } catch (IllegalStateException | NullPointerException ignored) {
                    }
                }
                // Set even when no pop happened or the pop failed, so the guard above stays closed
                // for the rest of this minimize.
                status = STATUS_PIP;
            }
        }

        @Override
        public void onStartToMaximize() {
            super.onStartToMaximize();
            // Reopens the stored content as a PIP-type ContentControlFragment through
            // launchForContentPip; this only happens when the captured activity implements
            // MainActivityController.
            if (activity instanceof MainActivityController) {
                ArrayList<Content> contents = new ArrayList<>();
                contents.add(content);
                launchForContentPip(content.getUuid(), category, content, manager, (MainActivityController) activity);
            }
            status = STATUS_ORIGINAL;
        }

        @Override
        public void onMaximized() {
            super.onMaximized();
            // Once fully maximized, PIP is stopped and fullscreen control is switched back on for
            // the player.
            if (getVideoManager() != null) {
                getVideoManager().stopPip();
                getVideoManager().enableFullscreenControl(true);
            }
            status = STATUS_ORIGINAL;
        }

        @Override
        public void onTargetViewReleased(boolean hasControlledPlayer) {
            // Player controls always come back on when the target view is released; a CLOSED video
            // is also paused, unbound from its container, and every held reference is dropped by
            // clear().
            super.onTargetViewReleased(hasControlledPlayer);
            if (getVideoManager() != null) {
                getVideoManager().enablePlayerControls(true);
                if (status == STATUS_CLOSED) {
                    getVideoManager().pauseVideo();
                    getVideoManager().unbindVideoContainer();
                    clear();
                }
            }

        }

        @Override
        public void onTargetViewHooked() {
            // While the video is attached to the PIP target view, the player's own controls are
            // turned off; onTargetViewReleased turns them back on.
            super.onTargetViewHooked();
            ContentVideoManager videoManager = getVideoManager();
            if (videoManager != null) {
                videoManager.enablePlayerControls(false);
                videoManager.setPipReturnPositionType(3);
            }
        }

        @Override
        public void transferVideoToTempRoot(ViewGroup pipRootLayout) {
            super.transferVideoToTempRoot(pipRootLayout);
        }

        /**
         * Drops the fragment manager, activity, host, content and category so the static field
         * does not keep them alive, and resets the static current stub to null.
         */
        private void clear() {
            manager = null;
            content = null;
            category = null;
            activity = null;
            host = null;
            setContentVideoPipCallbackStub(null);
        }
    }

    /**
     * Bundle keys written by the launchFor* helpers and read back by initData; a key only matters
     * for the page types whose case in initData reads it.
     */
    public static final String KEY_POSITION = "key_position";

    public static final String KEY_CATEGORY = "key_category";
    public static final String KEY_CONTENT = "key_content";
    public static final String KEY_PAGE_TYPE = "key_page_type";

    /**
     * Header gradient and theme colours; when missing, initData falls back to bookmark or category
     * defaults.
     */
    public static final String KEY_CATEGORY_START_COLOR = "key_category_start_color";
    public static final String KEY_CATEGORY_END_COLOR = "key_category_end_color";
    public static final String KEY_CATEGORY_THEME_COLOR = "key_category_theme_color";

    /**
     * Content list, pending ids, starting uuid and header text; KEY_UUID is matched through the
     * adapter's getItemPosition in loadList to choose the first page.
     */
    public static final String KEY_CONTENT_LIST = "key_content_list";
    public static final String KEY_NON_INFLATE_IDS = "key_non_inflate_ids";
    public static final String KEY_UUID = "key_cid";
    public static final String KEY_HEADER = "key_header";
    public static final String KEY_PROVIDER_ID = "key_provider_id";
    /**
     * Paging state for provider lists: the offset to request next and whether the provider has
     * already reported its end.
     */
    public static final String KEY_PROVIDER_CONTENT_NEXT_OFFSET = "key_provider_content_next_offset";
    public static final String KEY_PROVIDER_CONTENT_REACH_END = "key_provider_content_reach_end";

    /**
     * Written by launchFragment with the exit animation resource, so onCreateAnimation can
     * recognise its own exit and attach the deferred deep link handler.
     */
    public static final String KEY_EXIT_ANIM_ID = "key_exit_anim_id";

    /**
     * Deep-link and breaking-news inputs: the LightNewsFeed, whether the launch came from a
     * notification, and the URL, alias, type and referral channel.
     */
    public static final String KEY_NEWSFEED = "key_newsfeed";

    public static final String KEY_FROM_NOTIFICATION = "key_from_notification";

    public static final String KEY_URL = "key_url";

    public static final String KEY_ALIAS = "key_alias";

    public static final String KEY_TYPE = "key_type";

    public static final String KEY_CHANNEL = "key_channel";

    /**
     * Extra on the result intent sent to MainActivityController.notifyResult when the user leaves
     * with the back button, carrying the last viewed position.
     */
    public static final String INTENT_KEY_CURRENT_POS = "intent_key_current_pos";

    /**
     * Page types select which bundle keys initData reads, which broadcasts registerReceivers
     * listens for, how fetchMore pages, and how pages are logged. The values are fixed ints and
     * are not contiguous.
     */
    public static final int PAGE_TYPE_STREAM = 0;
    public static final int PAGE_TYPE_RELEVANT = 1;
    public static final int PAGE_TYPE_VIEW_ALSO_VIEW = 10;
    public static final int PAGE_TYPE_BREAKING = 5;
    public static final int PAGE_TYPE_NOTIFICATION = 3;
    public static final int PAGE_TYPE_DEEPLINK = 4;
    public static final int PAGE_TYPE_TV = 7;
    public static final int PAGE_TYPE_BOOKMARK = 8;
    public static final int PAGE_TYPE_PIP = 9;
    public static final int PAGE_TYPE_HOMETAB_CAROUSEL = 11;
    public static final int PAGE_TYPE_HOMETAB_DIGEST = 12;
    public static final int PAGE_TYPE_PROVIDER_CONTENT = 13;
    public static final int PAGE_TYPE_HOSTED_CONTENT = 14;
    public static final int PAGE_TYPE_SEARCH = 15;
    public static final int PAGE_TYPE_EXTERNAL_VIDEO = 16;

    /**
     * How many not-yet-loaded ids fetchMore takes from lightNewsFeed per request.
     */
    private static final int NUM_ITEMS_TO_INFLATE = 10;
    /**
     * More items are fetched once fewer than this many remain from the current position. Example:
     * with 25 pages, position 16 leaves 9 and fetches; position 15 leaves 10 and does not.
     */
    private static final int NUM_ITEMS_LEFT_TO_TRIGGER_FETCH = 10;

    public static final String TAG = "ContentControlFragment";
    /**
     * Back-off after a failed fetch: 200 ms at first, doubling each failure up to 20000 ms, giving
     * 200, 400, 800 … 12800, then 20000, because 25600 is capped.
     */
    private static final long INITIAL_WAIT_TIME_ON_FAILURE = 200;
    private static final long MAX_WAIT_TIME_ON_FAILURE = 20000L;
    /**
     * Gap between pager pages in dp; initViewPager converts it to pixels.
     */
    private static final int VIEW_PAGER_GAP_IN_DP = 4;
    /**
     * Space id attached to the page-view, screen-view and back-button events.
     */
    private long spaceId = SpaceID.getContentSpaceId();

    /**
     * Header gradient start colour, read in initData and also handed to child pages through
     * getCategoryStartColor.
     */
    @ColorInt
    private int categoryStartColor;

    /**
     * Header gradient end colour; initActionBar paints the action bar from the start and end
     * colours.
     */
    @ColorInt
    private int categoryEndColor;

    /**
     * Theme colour that child pages read through getCategoryThemeColor.
     */
    @ColorInt
    private int categoryThemeColor;
    /**
     * Uuid of the item to open first; loadList uses it only when initContent is null.
     */
    private String initUuid = null;
    /**
     * -1 means no page chosen yet; loadList turns an unmatched -1 into 0, and the logging and
     * digest helpers do nothing while it is out of the adapter's range.
     */
    private int currentPosition = -1;
    @Nullable private String header;
    @Nullable private Category category;
    @Nullable private Content initContent;
    /**
     * Stream ids not yet turned into content; fetchMore sends the whole list, and
     * inflationReceiver removes ids that loaded or that came back in the error list.
     */
    @Nullable private List<String> nonInflateIds;
    /**
     * Mirrors what the adapter shows. A non-null but empty list tells loadList that this is the
     * first load, so onCreateView swaps in a fresh empty list before calling it.
     */
    @Nullable private List<Content> list = null;
    private ContentPagerAdapter contentPagerAdapter;
    private HRViewPager contentViewPager;
    /**
     * Set by onPageScrolled at the first non-zero offset and cleared when the scroll state returns
     * to 0; logYI13NPageView adds an article_nav event while it is set.
     */
    private boolean isScrolling = false;
    private boolean richLayout = false;
    /**
     * True while a fetch is in flight, so shouldInflate does not start a second one; the success
     * and failure handlers both clear it.
     */
    private volatile boolean isInflating = false;
    /**
     * Elapsed-realtime stamp of the last failure; 0 means no failure yet, and shouldSkipInflation
     * then never delays.
     */
    private volatile long lastFailureTimestamp = 0;
    /**
     * Current back-off delay, grown by onInflateFailure.
     */
    private volatile long waitTimeOnFailure = 0;
    /**
     * Set from the bookmark broadcast's end flag or after a bookmark fetch fails; it stops
     * shouldInflate from asking again.
     */
    private boolean hasNoMoreBookmarks = false;

    /**
     * Offset sent with the next provider request; a provider broadcast is accepted only when its
     * offset equals this value.
     */
    private int nextOffsetForProviderContent = 0;
    /**
     * End-of-list flag for provider paging, cleared again whenever a non-empty batch arrives.
     */
    private boolean hasNoMoreProviderContent = false;
    @Nullable private String providerId;

    // ActionBar
    private View vActionBar;
    private View vActionBarShadow;
    private View vActionBarWrapper;
    private ActionBarOptionView optionView;
    private ImageView ivActionBarBack;
    private ImageView ivActionBarShare;
    private TextView tvActionBarTitle;
    private TextView tvCommentCount;
    private View vCloseAd;

    // Bookmark
    private List<String> removedBookmarks;

    /**
     * One of the PAGE_TYPE_ values; it defaults to PAGE_TYPE_STREAM (0) when the bundle has no
     * page type.
     */
    private int pageType;

    // Destroyed flag
    private boolean destroyed = false;
    /**
     * Loading spinner shown while content is fetched; setProgressVisibility does nothing until
     * this is set in onCreateView.
     */
    private View contentProgressBar;

    // Deep link
    private String deepLinkUrl = null;
    private String alias = null;
    private String deepLinktype = null;
    private String deepLinkChannel = null;

    /**
     * Id list for breaking, notification and deep-link pages; when present it decides which ids to
     * load and which loaded contents to keep.
     */
    @Nullable private LightNewsFeed lightNewsFeed;
    /**
     * Exit animation resource from the bundle, 0 when the page was not opened through
     * launchFragment.
     */
    private int exitAnimationId = 0;

    // Banner ad
    private RelativeLayout bannerAdContainer;
    private View bannerAdView;

    /**
     * Set when an alias lookup fails while an exit animation is playing, so the mini browser opens
     * only after the animation ends.
     */
    private boolean shouldOpenDeeplinkByBrowser = false;

    /**
     * One stream controller shared by every instance; its results come back only as local
     * broadcasts.
     */
    private static final StreamController streamController = StreamControllerFactory.getStreamController();

    /**
     * The stub of the video currently in PIP, shared across instances so a new page or the
     * activity can reach it.
     */
    private static ContentVideoPipCallbackStub contentVideoPipCallbackStub;

    /**
     * Callback for receiving broadcast of a success attempt to inflate contents.
     */
    private BroadcastReceiver inflationReceiver = new BroadcastReceiver() {
        @Override
        @SuppressWarnings({"unchecked"})
        public void onReceive(Context context, Intent intent) {
            // Broadcasts can still arrive after the fragment has left its activity; ignore them
            // then.
            if (!isAdded()) {
                return;
            }
            if (intent == null || intent.getAction() == null) {
                return;
            }

            // Bookmark page: offset 0 means a fresh first page, so the list and adapter are
            // replaced; any other offset appends. The end flag is read only when the payload has
            // contents.
            if (pageType == PAGE_TYPE_BOOKMARK && intent.getAction().equals("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_BOOKMARK_SUCCESS")) {
                NewsFeed newsFeed = intent.getParcelableExtra("key_data");
                int offset = intent.getIntExtra("key_offset", 0);
                if (newsFeed != null && newsFeed.getContents() != null) {
                    hasNoMoreBookmarks = intent.getBooleanExtra("key_is_end", false);
                    if (offset == 0) {
                        list = new ArrayList<>(newsFeed.getContents());
                        contentPagerAdapter.refresh(list);
                    } else {
                        list.addAll(newsFeed.getContents());
                        contentPagerAdapter.append(newsFeed.getContents());
                    }

                    // The current page is told it scrolled in again, because the list under it may
                    // have just been replaced.
                    Fragment fragment = getPage(currentPosition);
                    if (fragment != null && fragment instanceof PageStateListener) {
                        recordContentRead(list.get(currentPosition));
                        ((PageStateListener) fragment).onPageScrolledIn();
                    }

                    setProgressVisibility(View.GONE);
                    onInflateSucceess();
                    // When the server reports the end and nothing is left to show, the page closes
                    // itself.
                    if (hasNoMoreBookmarks && list.isEmpty()) {
                        onAllBookmarksRemoved();
                    }
                }
                return;
            }

            if (pageType == PAGE_TYPE_PROVIDER_CONTENT && intent.getAction().equals("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_PROVIDER_CONTENTS_SUCCESS")) {
                // Only the answer to this page's own outstanding request is used. Example: with
                // nextOffsetForProviderContent at 20, a late broadcast for offset 0 or for another
                // provider id is dropped.
                String providerUUID = intent.getStringExtra("key_provider_uuid");
                int offset = intent.getIntExtra("key_offset", -1);
                if (providerUUID == null || !providerUUID.equals(providerId) || offset != nextOffsetForProviderContent) {
                    return;
                }
                int nextOffset = intent.getIntExtra("key_next_offset", -1);
                BatchedContents batchedContents = intent.getParcelableExtra("key_content");
                List<Content> contents = batchedContents.getContents();
                // An empty batch marks the end of the provider list; a non-empty batch is appended
                // and clears the flag.
                if (!contents.isEmpty()) {
                    list.addAll(contents);
                    contentPagerAdapter.append(contents);
                    hasNoMoreProviderContent = false;
                } else {
                    hasNoMoreProviderContent = true;
                }
                // -1 means the broadcast carried no next offset, so the current one is kept.
                if (nextOffset != -1) {
                    nextOffsetForProviderContent = nextOffset;
                }

                Fragment fragment = getPage(currentPosition);
                if (fragment != null && fragment instanceof PageStateListener) {
                    recordContentRead(list.get(currentPosition));
                    ((PageStateListener) fragment).onPageScrolledIn();
                }

                setProgressVisibility(View.GONE);
                onInflateSucceess();
                return;
            }

            /*
             * Checks to use LightNewsFeed.
             */
            if (lightNewsFeed != null) {
                setProgressVisibility(View.GONE);
                onInflateSucceess();

                List<Content> contents = intent.getParcelableArrayListExtra("key_content");
                List<String> errorUuidList = intent.getStringArrayListExtra("key_error_uuids");

                if (errorUuidList != null) {
                    lightNewsFeed.inflateIds(errorUuidList);
                }

                if (contents != null && contents.size() > 0) {
                    ArrayList<Content> validList = new ArrayList<Content>();
                    for (Content content : contents) {
                        if (lightNewsFeed.inflateId(content.getUuid())) {
                            validList.add(content);
                        }
                    }
                    loadList(validList);

                    // Deep-link launch is logged against the first returned content: with a
                    // referral channel under applaunch_uri including the channel, otherwise under
                    // the other launch event without it.
                    if (pageType == PAGE_TYPE_DEEPLINK) {
                        if (deepLinkChannel != null && !deepLinkChannel.isEmpty()) {
                            logY13NDeeplink("applaunch_uri",
                                    contents.get(0).getTitle(),
                                    deepLinktype,
                                    contents.get(0).getUuid(),
                                    deepLinkChannel);
                        } else {
                            logY13NDeeplink("applaunch_facebook",
                                    contents.get(0).getTitle(),
                                    deepLinktype,
                                    contents.get(0).getUuid());
                        }
                        // Saved-state flags are filled for the loaded items only when a user is
                        // signed in.
                        if (isUserLoggedIn()) {
                            BookmarksProcessor.fillBookmarkState(context, validList);
                        }
                    }
                } else {
                    /*
                     * Unable to inflate the news id.
                     * Open the url in the mini browser and pop this fragment.
                     */

                    Intent miniBrowser = MiniBrowserActivity.getIntent((getActivity().getApplicationContext()), deepLinkUrl);
                    // Nothing could be loaded: the deep link URL opens in the mini browser with a
                    // slide-out finish animation, the launch is logged, and this page pops itself.
                    miniBrowser.setAction(Intent.ACTION_VIEW);
                    miniBrowser.putExtra("USE_FINISH_ANIMATION", true);
                    miniBrowser.putExtra("FINISH_ENTER_ANIMATION_ID", 0);
                    miniBrowser.putExtra("FINISH_EXIT_ANIMATION_ID", R.anim.slide_out_to_bottom);
                    startActivity(miniBrowser);
                    // Asks lightNewsFeed for one still-unloaded id, which is logged in place of a
                    // content uuid; nothing is logged when it returns none.
                    List<String> idList = lightNewsFeed.getNonInflateIds(1);
                    if (idList.size() > 0) {
                        if (deepLinkChannel != null && !deepLinkChannel.isEmpty()) {
                            logY13NDeeplink("applaunch_uri", deepLinkUrl, deepLinktype, idList.get(0), deepLinkChannel);
                        } else {
                            logY13NDeeplink("applaunch_facebook",
                                    deepLinkUrl,
                                    deepLinktype,
                                    idList.get(0));
                        }

                    }
                    // The pop runs only while attached; an IllegalStateException from the fragment
                    // manager is ignored.
                    FragmentManager fm = getFragmentManager();
                    if (isAdded() && fm != null) {
                        try {
                            fm.popBackStack();
                        } catch (IllegalStateException e) {
                        }
                    }
                }
            } else if (nonInflateIds != null) {
                // Stream path: ids that errored or loaded are removed from nonInflateIds so
                // fetchMore does not request them again, and every returned content is appended in
                // order.
                setProgressVisibility(View.GONE);
                onInflateSucceess();

                List<Content> contents = intent.getParcelableArrayListExtra("key_content");
                List<String> errorUuidList = intent.getStringArrayListExtra("key_error_uuids");

                if (errorUuidList != null) {
                    nonInflateIds.removeAll(errorUuidList);
                }

                if (contents != null && contents.size() > 0) {
                    ArrayList<Content> validList = new ArrayList<Content>();
                    int insertPosition = list.size();
                    for (Content content : contents) {
                        nonInflateIds.remove(content.getUuid());
                        validList.add(content);
                    }
                    loadList(validList);
                }
            }
        }

    };

    /**
     * Callback for receiving broadcast of a failed attempt to inflate contents.
     */
    private BroadcastReceiver inflationErrorReceiver = new BroadcastReceiver() {

        // Handles any fetch-failure broadcast: starts or grows the back-off through
        // onInflateFailure and hides the spinner.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }
            onInflateFailure();
            setProgressVisibility(View.GONE);
        }

    };

    @SuppressWarnings("unchecked")
    private BroadcastReceiver aliasInflateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }
            setProgressVisibility(View.GONE);
            // Success is decided by the action name; every other action delivered here is handled
            // as a failure.
            boolean successOnInflatingContentByAlias = "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_CONTENT_BY_ALIAS_SUCCESS".equals(intent.getAction());
            if (successOnInflatingContentByAlias) {
                List<Content> contents = intent.getParcelableArrayListExtra("key_content");
                loadList(contents);
                // The first returned content's title and uuid are logged when an alias was used.
                if (alias != null && contents != null && contents.get(0) != null) {
                    logY13NDeeplink("applaunch_deeplink", contents.get(0).getTitle(), deepLinktype, contents.get(0).getUuid());
                }
                if (isUserLoggedIn()) {
                    BookmarksProcessor.fillBookmarkState(context, contents);
                }
            } else {
                // Failure: the alias and URL are logged in place of title and uuid, and the page
                // pops. With no exit animation the URL opens at once; otherwise onCreateAnimation
                // opens it when the exit animation ends.
                logY13NDeeplink("applaunch_deeplink", alias, deepLinktype, deepLinkUrl);
                FragmentManager fm = getFragmentManager();
                if (fm != null) {
                    try {
                        fm.popBackStack();
                    } catch (IllegalStateException e) {
                    }
                }
                if (exitAnimationId == 0) {
                    Intent miniBrowser = MiniBrowserActivity.getIntent(context, deepLinkUrl);
                    miniBrowser.setAction(Intent.ACTION_VIEW);
                    miniBrowser.putExtra("USE_FINISH_ANIMATION", true);
                    miniBrowser.putExtra("FINISH_ENTER_ANIMATION_ID", 0);
                    miniBrowser.putExtra("FINISH_EXIT_ANIMATION_ID", R.anim.slide_out_to_bottom);
                    startActivity(miniBrowser);
                } else {
                    // Open the browser once the exit animation has finished
                    shouldOpenDeeplinkByBrowser = true;
                }
            }
        }
    };

    @Override
    public int getCategoryEndColor() {
        return categoryEndColor;
    }

    @Override
    public int getCategoryStartColor() {
        return categoryStartColor;
    }

    @Override
    public int getCategoryThemeColor() {
        return categoryThemeColor;
    }

    /**
     * Uses the pager's own current item, which can differ from currentPosition until
     * onPageSelected has run.
     */
    public Fragment getCurrentFragment() {
        return getPage(contentViewPager.getCurrentItem());
    }

    @Override
    public int getPageType() {
        return pageType;
    }

    /**
     * True only when the given fragment is the very instance at currentPosition.
     */
    public boolean isCurrentContentFragment(ContentFragment contentFragment) {
        Fragment currentFragment = getPage(currentPosition);
        return currentFragment != null && currentFragment instanceof ContentFragment && contentFragment.equals(currentFragment);
    }

    @Override
    public void notifyAddBookmark(String uuid) {
        if (pageType == PAGE_TYPE_BOOKMARK) {
            if (removedBookmarks != null && !removedBookmarks.isEmpty()) {
                removedBookmarks.remove(uuid);
            }
        }
        if (list != null && uuid != null) {
            for (int i = 0; i < list.size(); i++) {
                Content content = list.get(i);
                if ("cardnews".equals(content.getType())) {
                    if (uuid.equals(content.getUuid())) {
                        content.setIsSaved(true);
                    }
                }
            }
        }
    }

    @Override
    public void notifyRemoveBookmark(String uuid) {
        if (pageType == PAGE_TYPE_BOOKMARK) {
            if (removedBookmarks == null) {
                removedBookmarks = new ArrayList<>();
            }
            removedBookmarks.add(uuid);
        }
        if (list != null && uuid != null) {
            for (int i = 0; i < list.size(); i++) {
                Content content = list.get(i);
                if ("cardnews".equals(content.getType())) {
                    if (uuid.equals(content.getUuid())) {
                        content.setIsSaved(false);
                    }
                }
            }
        }
    }

    @Override
    public void notifyScroll(int alpha) {
        // Alpha is capped at 255. The bar and its shadow fade in as the wrapper fades out: 100
        // gives the bar 100 and the wrapper 155, and 300 is capped to 255, giving the wrapper 0.
        alpha = Math.min(alpha, 255);
        vActionBar.getBackground().setAlpha(alpha);
        vActionBarWrapper.getBackground().setAlpha(255 - alpha);
        vActionBarShadow.getBackground().setAlpha(alpha);
    }

    @Override
    public void notifyVideoPlaying(boolean playing) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no pages yet, for example while an async load is pending, positioning and auto-play
        // are left to loadList.
        if (contentPagerAdapter.getCount() == 0) {
            return;
        }

        // Posted to the main thread's queue so it runs after the current lifecycle callback, once
        // the pager is ready for setCurrentItem.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                contentViewPager.setCurrentItem(currentPosition);
                Fragment fragment = getPage(currentPosition);
                // A video page starts playing only when ConnectivityUtil.isContentVideoPlay allows
                // it, and never for notification or deep-link pages.
                if (fragment instanceof VodFragment && pageType != PAGE_TYPE_NOTIFICATION && pageType != PAGE_TYPE_DEEPLINK) {
                    VodFragment vodFragment = (VodFragment) fragment;
                    vodFragment.onPostActivityCreated();
                    if (ConnectivityUtil.isContentVideoPlay()) {
                        vodFragment.playVideo();
                    }
                }
                // For the first page the scrolled-in notice is sent directly here.
                if (currentPosition == 0 && list != null && fragment instanceof PageStateListener) {
                    recordContentRead(list.get(currentPosition));
                    ((PageStateListener) fragment).onPageScrolledIn();
                }
            }

        });

    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Only this page's own exit animation, matched by the id stored from the bundle, gets a
        // listener; every other case uses the default animation.
        if (!enter) {
            int exitAnimationId = this.exitAnimationId;
            if (exitAnimationId != 0 && nextAnim == exitAnimationId) {
                Animation anim = AnimationUtils.loadAnimation(getContext(), this.exitAnimationId);
                if (anim != null) {
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Opens the deferred deep-link URL once the exit animation finishes;
                            // the flag is cleared first so it fires only once, and the context is
                            // checked because the fragment may already be detached.
                            if (shouldOpenDeeplinkByBrowser) {
                                shouldOpenDeeplinkByBrowser = false;
                                Context c = getContext();
                                if (c != null) {
                                    Intent miniBrowser = MiniBrowserActivity.getIntent(c, deepLinkUrl);
                                    miniBrowser.setAction(Intent.ACTION_VIEW);
                                    miniBrowser.putExtra("USE_FINISH_ANIMATION", true);
                                    miniBrowser.putExtra("FINISH_ENTER_ANIMATION_ID", 0);
                                    miniBrowser.putExtra("FINISH_EXIT_ANIMATION_ID", R.anim.slide_out_to_bottom);
                                    startActivity(miniBrowser);
                                }
                            }
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    return anim;
                }
            }
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here: initData must run before initViewPager and initActionBar because the
        // adapter needs the page type and category, and the action bar needs the header and
        // colours.
        final Context context = getContext();

        SMAdConfigManager.getInstance().setupSMAdConfig(context);

        View rootView = inflater.inflate(R.layout.fragment_content_control, container, false);

        View pb = rootView.findViewById(R.id.pbContentLoading);
        contentProgressBar = pb;

        initData(context, getArguments());
        initViewPager(rootView);

        // Reset on each view creation so a LoadContentsTask started below can deliver its results.
        destroyed = false;

        initActionBar(rootView);

        initBannerAd(rootView);

        // Without a LightNewsFeed, deep links resolve by alias over the network, and every other
        // type loads the bundle's list. The list is moved to a local and replaced with an empty
        // one so loadList takes its first-load path.
        if (lightNewsFeed == null) {
            if (pageType == PAGE_TYPE_DEEPLINK) {
                // A deep link with neither a uuid nor a non-empty alias loads nothing, and list
                // stays null.
                if (alias != null && !"".equals(alias)) {
                    setProgressVisibility(View.VISIBLE);
                    registerAliasReceiver();
                    streamController.fetchContentByAlias(deepLinktype, alias);
                    list = new ArrayList<>();
                }
            } else {
                List<Content> contents = list;
                list = new ArrayList<>();
                loadList(contents);
            }
        } else {
            // With a LightNewsFeed and known ids, contents are read from the local provider in the
            // background. Category is only set for stream and PIP pages, which never set a
            // LightNewsFeed, so the category id is null and the task skips the smart-top lookup.
            list = new ArrayList<>();
            if (lightNewsFeed.getContentIds().size() > 0) {
                setProgressVisibility(View.VISIBLE);
                new LoadContentsTask(
                        getCategoryId(null),
                        null, // no smart tops
                        lightNewsFeed.getContentIds()
                ) {
                    @Override
                    public void onPostExecute(List<Content> contentList) {
                        // The task can finish after onDestroy; results are dropped then.
                        if (!destroyed) {
                            setProgressVisibility(View.GONE);
                            loadList(contentList);
                            // Only breaking news fills saved-state here; deep links fill it in
                            // inflationReceiver instead.
                            if (pageType == PAGE_TYPE_BREAKING && isUserLoggedIn()) {
                                BookmarksProcessor.fillBookmarkState(
                                        ContentControlFragment.this.getContext(),
                                        contentList
                                );
                            }
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // A LightNewsFeed with no ids goes straight to a network fetch, whose result
                // arrives through inflationReceiver.
                setProgressVisibility(View.VISIBLE);
                fetchMore();
            }
        }

        // Asks the activity to hide its navigation while this page is shown; onDestroyView
        // withdraws the request.
        if (getActivity() instanceof MainActivityController) {
            ((MainActivityController) getActivity()).sendNavigationHideRequest(this);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Marks the fragment dead for a pending LoadContentsTask and removes the alias receiver
        // registered in onCreateView.
        destroyed = true;
        unregisterAliasReceiver();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pending bookmark removals go to the server in one call, the removed items are taken out
        // of the local list, and the queue is emptied so they are not sent twice.
        if (removedBookmarks != null && !removedBookmarks.isEmpty()) {
            streamController.removeBookmarks(removedBookmarks);
            if (list != null) {
                Iterator<Content> itr = list.iterator();
                while (itr.hasNext()) {
                    Content content = itr.next();
                    if (removedBookmarks.contains(content.getUuid())) {
                        itr.remove();
                    }
                }
            }
            removedBookmarks.clear();
        }
        if (getActivity() instanceof MainActivityController) {
            ((MainActivityController) getActivity()).removeNavigationHideRequest(this);
        }

        // The banner ad view is destroyed with the view hierarchy, and the close button's listener
        // is dropped.
        if (bannerAdView != null) {
            VerizonAdsManager.destroyAdView(bannerAdView);
            bannerAdView = null;
        }

        if (vCloseAd != null) vCloseAd.setOnClickListener(null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding or showing this whole page is forwarded to the visible child as a scroll-out or
        // scroll-in.
        Fragment fragment = getPage(currentPosition);
        if (fragment instanceof PageStateListener) {
            if (hidden) {
                ((PageStateListener) fragment).onPageScrolledOut();
            } else {
                if (list != null) recordContentRead(list.get(currentPosition));
                ((PageStateListener) fragment).onPageScrolledIn();
            }
        }
    }

    @Override
    public void onOptionClicked(int option, int value) {
        // The comment settings case carries on into default, which only breaks.
        switch (option) {
            case ActionBarOptionView.OPTION_FONT_SIZE:
                showFontSizeDialog();
                break;
            case ActionBarOptionView.OPTION_COMMENT_SETTINGS:
                handleArticleCommentModuleSettingsChanged();
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // State 0 is taken as the end of a swipe, which clears the article_nav flag before the
        // state is forwarded to the current page.
        if (state == 0) {
            isScrolling = false;
        }

        Fragment fragment = getPage(currentPosition);
        if (fragment instanceof PageStateListener) {
            ((PageStateListener) fragment).onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // With an empty adapter nothing is tracked.
        if (contentPagerAdapter.getCount() <= 0) {
            return;
        }
        // The first non-zero offset marks a user swipe, so the next page-view log also records
        // article navigation.
        if (!isScrolling && positionOffset != 0) {
            isScrolling = true;
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The old position is kept so its page can be sent a scroll-out once the new page has its
        // scroll-in.
        int oldPosition = currentPosition;
        currentPosition = position;

        Fragment currentFragment = getPage(currentPosition);
        Fragment oldFragment = getPage(oldPosition);
        if (currentFragment instanceof PageStateListener) {
            if (list != null && currentPosition < list.size()) {
                recordContentRead(list.get(currentPosition));
            }
            ((PageStateListener) currentFragment).onPageScrolledIn();
        }

        // A page that implements ActionbarRequester decides whether the action bar shows; any
        // other page shows it, and a ContentFragment also gets its follow button set up.
        if (currentFragment instanceof ActionbarRequester) {
            if (((ActionbarRequester) currentFragment).isShowActionbar()) {
                setActionBarHide(false);
            } else {
                setActionBarHide(true);
            }
        } else {
            if (currentFragment instanceof ContentFragment) {
                ((ContentFragment) currentFragment).initFollowButton();
            }
            setActionBarHide(false);
        }
        // The options menu is rebuilt only when switching between different kinds of page; moving
        // from one ContentFragment to another keeps it.
        if (oldFragment != null && !oldFragment.equals(currentFragment)) {
            if (oldFragment instanceof PageStateListener) {
                ((PageStateListener) oldFragment).onPageScrolledOut();
            }
            if (!((currentFragment instanceof ContentFragment) && (oldFragment instanceof ContentFragment))) {
                getActivity().invalidateOptionsMenu();
            }
        }
        // Paging is checked against the adapter count on every selection; shouldInflate applies
        // the in-flight, end-of-list and back-off rules.
        if (shouldInflate(position, contentPagerAdapter.getCount())) {
            fetchMore();
        }

        markDigestContentAsRead();
        logYI13NScreenView();
        logYI13NPageView();
    }

    @Override
    public void onPause() {
        // The fetch receivers are active only while resumed, so broadcasts sent while paused are
        // not handled here.
        super.onPause();
        unregisterReceivers();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The tutorial is shown only while the stored flag is true, which is its default, when
        // there is more than one page and the current one is a ContentFragment.
        if (SharedStore.getInstance().getBoolean("IsAppOpenedForContent", true) && contentPagerAdapter.getCount() > 1 && getPage(currentPosition) instanceof ContentFragment) {
            TutorialDialogFragment.getInstance(1).show(getFragmentManager(), "IsAppOpenedTutorial");
        }

        // Receivers are registered before logging, and the page is logged again on each resume.
        registerReceivers();

        markDigestContentAsRead();
        logYI13NScreenView();
        logYI13NPageView();
    }

    @Override
    public void setActionBarHide(boolean hide) {
        // Wrapper and shadow always change together; calls made before the action bar is set up do
        // nothing.
        if (vActionBarWrapper != null) {
            if (hide) {
                vActionBarWrapper.setVisibility(View.GONE);
                vActionBarShadow.setVisibility(View.GONE);
            } else {
                vActionBarWrapper.setVisibility(View.VISIBLE);
                vActionBarShadow.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setCommentsCount(int count) {
        if (tvCommentCount == null) return;
        // Zero or negative counts clear the label instead of showing a number.
        if (count > 0) {
            tvCommentCount.setText(FollowCountConverter.getStringOfCount(count));
        } else {
            tvCommentCount.setText("");
        }
    }

    /**
     * Click entry taking a View; it logs and runs the same path as a click on the comment count.
     */
    public void startCommentsActivity(View view) {
        NewsLog.d(TAG, "startCommentsActivity");
        startCommentsActivity();
    }

    private void startCommentsActivity() {
        // Nothing happens before any page has been chosen.
        if (currentPosition < 0) {
            return;
        }
        Fragment fragment = getPage(currentPosition);
        if (fragment instanceof Commentable) {
            ((Commentable) fragment).startCommentsActivity();
        }
    }

    @Override
    public void onClick(View v) {
        if (!isAdded()) {
            return;
        }

        // Back and title clicks pop this page and report the page type, position and, when the
        // position is in range, the current content to the activity. An IllegalStateException from
        // the pop skips the report.
        if (v == ivActionBarBack || v == tvActionBarTitle) {
            Yi13nUtils.logEvent("Back", spaceId, true, "Article_Detail");
            try {
                getFragmentManager().popBackStack();
                Intent intent = new Intent();
                intent.putExtra(KEY_PAGE_TYPE, pageType);
                intent.putExtra(INTENT_KEY_CURRENT_POS, currentPosition);
                int adapterCount = contentPagerAdapter.getCount();
                if (currentPosition >= 0 && currentPosition < adapterCount) {
                    intent.putExtra(KEY_CONTENT, contentPagerAdapter.getContent(currentPosition));
                }
                FragmentActivity fragmentActivity = getActivity();
                if (fragmentActivity instanceof MainActivityController) {
                    ((MainActivityController) fragmentActivity).notifyResult(Activity.RESULT_OK, intent);
                }
            } catch (IllegalStateException ignored) {
            }
            return;
        }

        // The remaining buttons all need at least one page.
        if (contentPagerAdapter.getCount() == 0) {
            return;
        }

        // Sharing works only when the current page implements ShareItemView.Sharable and a
        // fragment manager is available.
        if (v == ivActionBarShare && currentPosition >= 0) {
            Fragment fragment = getPage(currentPosition);
            FragmentManager fm = getFragmentManager();
            if (fragment instanceof ShareItemView.Sharable && fm != null) {
                ((ShareItemView.Sharable) fragment).onShare(fm);
            }
            return;
        }

        if (v == tvCommentCount) {
            startCommentsActivity();
        } else if (v == vCloseAd) {
            // Closing the banner destroys the ad view and hides the whole container until this
            // page is opened again.
            if (bannerAdView != null) {
                VerizonAdsManager.destroyAdView(bannerAdView);
                bannerAdView = null;
            }
            bannerAdContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the next fetch for this page type. isInflating is set before each request and cleared
     * by the success or failure receiver; when nothing is left to request it stays false.
     */
    private void fetchMore() {
        if (pageType == PAGE_TYPE_BOOKMARK) {
            isInflating = true;
            if (list != null) {
                // Bookmarks page by item count: with 30 items loaded the next request starts at
                // offset 30.
                streamController.fetchBookmarks(list.size());
            }
        } else if (pageType == PAGE_TYPE_PROVIDER_CONTENT) {
            isInflating = true;
            // Provider content pages by the offset taken from the last accepted broadcast.
            streamController.fetchProviderContents(providerId, nextOffsetForProviderContent);
        } else {
            if (lightNewsFeed != null) {
                // LightNewsFeed pages ask for up to NUM_ITEMS_TO_INFLATE unloaded ids; when it
                // returns none, no request is made.
                List<String> nonInflateIdList = lightNewsFeed.getNonInflateIds(NUM_ITEMS_TO_INFLATE);
                if (nonInflateIdList.size() > 0) {
                    isInflating = true;
                    streamController.startInflateContents(
                            getCategoryId(null),
                            nonInflateIdList
                    );
                }

            } else if (nonInflateIds != null && !nonInflateIds.isEmpty()) {
                isInflating = true;
                // Stream pages send every remaining pending id in one request.
                streamController.startInflateContents(
                        getCategoryId(null),
                        nonInflateIds
                );
            }
        }
    }

    /**
     * Empty string when there is no category, so it can be joined into header text safely.
     */
    private String getCategoryDisplayName() {
        if (category != null) {
            return category.getDisplayName();
        } else {
            return "";
        }
    }

    /**
     * Returns the given default when no category was passed in the bundle.
     */
    private String getCategoryId(String defaultCategoryId) {
        return category != null ? category.getId() : defaultCategoryId;
    }

    public static ContentVideoPipCallbackStub getContentVideoPipCallbackStub() {
        return contentVideoPipCallbackStub;
    }

    /**
     * Page fragment at a position through the adapter's instantiateItem; null when the adapter is
     * not built yet or the position is outside 0 to count-1.
     */
    @Nullable
    private Fragment getPage(int position) {
        if (contentPagerAdapter == null) {
            return null;
        }
        int adapterCount = contentPagerAdapter.getCount();
        Fragment fragment = null;
        if (adapterCount > 0 && position >= 0 && position < adapterCount) {
            fragment = (Fragment) contentPagerAdapter.instantiateItem(contentViewPager, position);
        }
        return fragment;
    }

    /**
     * The current page and its two neighbours, the ones the pager keeps alive, are told the
     * comment module settings changed; the next neighbour is bounded by the list size.
     */
    private void handleArticleCommentModuleSettingsChanged() {
        if (contentPagerAdapter.getCount() == 0)
            return;

        Fragment currentFragmentItem = getPage(currentPosition);
        if (currentFragmentItem instanceof ContentFragment) {
            ((ContentFragment) currentFragmentItem).notifyCommentModuleSettingsChanged();
        }

        int previousPosition = currentPosition - 1;
        if (previousPosition >= 0) {
            Fragment previousFragmentItem = getPage(previousPosition);
            if (previousFragmentItem instanceof ContentFragment) {
                ((ContentFragment) previousFragmentItem).notifyCommentModuleSettingsChanged();
            }
        }

        if(list != null) {
            int nextPosition = currentPosition + 1;
            int listSize = list.size() - 1;
            if (nextPosition <= listSize) {
                Fragment nextFragmentItem = getPage(currentPosition + 1);
                if (nextFragmentItem instanceof ContentFragment) {
                    ((ContentFragment) nextFragmentItem).notifyCommentModuleSettingsChanged();
                }
            }
        }
    }

    @SuppressLint("WrongConstant")
    private void initActionBar(View rootView) {
        vActionBarWrapper = rootView.findViewById(R.id.frActionBarWrapper);
        vActionBarWrapper.setOnClickListener(this);
        vActionBar = rootView.findViewById(R.id.llActionBar);
        vActionBarShadow = rootView.findViewById(R.id.vActionBarShadow);
        ivActionBarBack = (ImageView) rootView.findViewById(R.id.menu_item_back);
        ivActionBarBack.setOnClickListener(this);
        tvActionBarTitle = (TextView) rootView.findViewById(R.id.menu_item_category);
        tvActionBarTitle.setOnClickListener(this);
        tvActionBarTitle.setText(header);
        tvActionBarTitle.setVisibility(pageType == PAGE_TYPE_TV ? View.GONE : View.VISIBLE);
        tvCommentCount = (TextView) rootView.findViewById(R.id.menu_item_comment_count);
        tvCommentCount.setOnClickListener(this);
        ivActionBarShare = (ImageView) rootView.findViewById(R.id.menu_item_share);
        ivActionBarShare.setOnClickListener(this);

        int[] optionIds;
        if (HomerunApplication.hasCommentFeature()) optionIds = new int[]{ActionBarOptionView.OPTION_FONT_SIZE};
        else optionIds = new int[]{ActionBarOptionView.OPTION_FONT_SIZE};

        optionView = (ActionBarOptionView) rootView.findViewById(R.id.menu_options);
        optionView.setup(getContext(), optionIds, this);

        // The gradient is painted from the category colours, then the bar and shadow start fully
        // transparent; notifyScroll raises their alpha as the child content scrolls.
        FujiUiUtils.setHeaderColor(categoryStartColor, categoryEndColor, vActionBar);
        vActionBar.getBackground().setAlpha(0);
        vActionBarShadow.getBackground().setAlpha(0);

        // The comment counter is hidden when the comment feature is off.
        if (!HomerunApplication.hasCommentFeature()) {
            tvCommentCount.setVisibility(View.GONE);
        }
    }

    private void initBannerAd(View rootView) {
        // A banner is requested at most once per daily interval, measured from the last display
        // time that onBannerAdLoaded stores.
        long lastInProfileShown = SharedStore.getInstance().getLong("key_banner_ad_last_displayed", 0);
        if (!TimeIntervalCalculator.isBeyondInterval(lastInProfileShown, TimeIntervalCalculator.getTimeInterval("DAILY"))) {
            VerizonAdsManager.debug("banner ad, don't request: interval");
            return;
        }

        bannerAdContainer = (RelativeLayout) rootView.findViewById(R.id.bannerAdContainer);
        vCloseAd = bannerAdContainer.findViewById(R.id.tvCloseAd);
        vCloseAd.setOnClickListener(this);
        // Load errors are ignored, so the container simply stays hidden.
        VerizonAdsManager.getBannerAd(requireContext(), "BANNER_AD_PLACEMENT_ID", new VerizonAdsManager.InlineAdLoadedListener() {
            @Override
            public void onInlineAdLoaded(@NonNull View inlineAdView) {
                onBannerAdLoaded(inlineAdView);
            }
            @Override
            public void onInlineAdError() {
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void initData(Context context, Bundle data) {
        // A missing bundle keeps all defaults: stream page type, no list, and colour values of 0.
        if (data == null) {
            NewsLog.e(TAG, "bundle is null");
            return;
        }

        NewsLog.d(TAG, "initData " + data);
        pageType = data.getInt(KEY_PAGE_TYPE, PAGE_TYPE_STREAM);

        exitAnimationId = data.getInt(KEY_EXIT_ANIM_ID, 0);

        // Each case reads only the keys its launcher writes; any other page type reads nothing
        // here except the exit animation and the colours.
        switch (pageType) {
            case PAGE_TYPE_STREAM:
                initContent = data.getParcelable(KEY_CONTENT);
                list = data.getParcelableArrayList(KEY_CONTENT_LIST);
                nonInflateIds = data.getStringArrayList(KEY_NON_INFLATE_IDS);
                category = data.getParcelable(KEY_CATEGORY);
                header = data.getString(KEY_HEADER);
                break;

            case PAGE_TYPE_RELEVANT:
                initUuid = data.getString(KEY_UUID);
                currentPosition = data.getInt(KEY_POSITION, 0);
                header = context.getString(R.string.content_ib);
                list = data.getParcelableArrayList(KEY_CONTENT_LIST);
                break;

            case PAGE_TYPE_VIEW_ALSO_VIEW:
                initUuid = data.getString(KEY_UUID);
                currentPosition = data.getInt(KEY_POSITION, 0);
                header = context.getString(R.string.content_vav);
                list = data.getParcelableArrayList(KEY_CONTENT_LIST);
                break;

            case PAGE_TYPE_BREAKING:
                initUuid = data.getString(KEY_UUID);
                header = data.getString(KEY_HEADER);
                lightNewsFeed = data.getParcelable(KEY_NEWSFEED);
                break;

            // A notification opens one article, wrapped as a one-id LightNewsFeed so it goes
            // through the inflation path.
            case PAGE_TYPE_NOTIFICATION:
                initUuid = data.getString(KEY_UUID);
                currentPosition = 0;
                header = context.getString(R.string.section_notification);
                lightNewsFeed = LightNewsFeed.newInstance(null, Collections.singletonList(initUuid));
                break;

            // A deep link gets a LightNewsFeed only when it carries a uuid; without one,
            // onCreateView resolves it by alias.
            case PAGE_TYPE_DEEPLINK:
                initUuid = data.getString(KEY_UUID);
                currentPosition = 0;
                boolean fromNotification = data.getBoolean(KEY_FROM_NOTIFICATION);

                header = fromNotification ? context.getString(R.string.section_notification) : context.getString(R.string.sidebar_item_news);
                lightNewsFeed = initUuid != null ? LightNewsFeed.newInstance(null, Collections.singletonList(initUuid)) : null;
                deepLinkUrl = data.getString(KEY_URL);
                alias = data.getString(KEY_ALIAS);
                deepLinktype = data.getString(KEY_TYPE);
                deepLinkChannel = data.getString(KEY_CHANNEL);
                break;

            case PAGE_TYPE_TV:
                currentPosition = data.getInt(KEY_POSITION, 0);
                header = "TV";
                list = data.getParcelableArrayList(KEY_CONTENT_LIST);
                break;

            case PAGE_TYPE_BOOKMARK:
                list = data.getParcelableArrayList(KEY_CONTENT_LIST);
                initUuid = data.getString(KEY_UUID);
                header = getString(R.string.bookmark_tab);
                break;

            // PIP pages always show exactly the one content handed over, with the category name
            // and a news suffix as header.
            case PAGE_TYPE_PIP:
                currentPosition = data.getInt(KEY_POSITION, 0);
                initUuid = data.getString(KEY_UUID);
                category = data.getParcelable(KEY_CATEGORY);
                header = getCategoryDisplayName() + context.getString(R.string.feed_section_news);
                list = new ArrayList<>();
                Content content = data.getParcelable(KEY_CONTENT);
                list.add(content);
                break;

            case PAGE_TYPE_HOMETAB_CAROUSEL:
                currentPosition = data.getInt(KEY_POSITION, 0);
                header = data.getString(KEY_HEADER);
                list = new ArrayList<>();
                Content carouselContent = data.getParcelable(KEY_CONTENT);
                list.add(carouselContent);
                break;

            case PAGE_TYPE_HOMETAB_DIGEST:
                list = data.getParcelableArrayList(KEY_CONTENT_LIST);
                initUuid = data.getString(KEY_UUID);
                header = data.getString(KEY_HEADER);
                break;

            // Provider pages continue paging from the offset and end flag that the launcher passes
            // in.
            case PAGE_TYPE_PROVIDER_CONTENT:
                initContent = data.getParcelable(KEY_CONTENT);
                list = data.getParcelableArrayList(KEY_CONTENT_LIST);
                nextOffsetForProviderContent = data.getInt(KEY_PROVIDER_CONTENT_NEXT_OFFSET);
                hasNoMoreProviderContent = data.getBoolean(KEY_PROVIDER_CONTENT_REACH_END);
                providerId = data.getString(KEY_PROVIDER_ID);
                header = data.getString(KEY_HEADER);
                break;

            case PAGE_TYPE_HOSTED_CONTENT:
                currentPosition = 0;
                header = context.getString(R.string.sidebar_item_news);
                list = data.getParcelableArrayList(KEY_CONTENT_LIST);
                break;
            case PAGE_TYPE_SEARCH:
                currentPosition = data.getInt(KEY_POSITION, 0);
                header = getString(R.string.sidebar_search);
                list = data.getParcelableArrayList(KEY_CONTENT_LIST);
                break;

            default:
                break;
        }

        // Colours from the bundle win; otherwise bookmark pages use bookmark defaults and all
        // others use category defaults.
        if (pageType == PAGE_TYPE_BOOKMARK) {
            categoryStartColor = data.getInt(KEY_CATEGORY_START_COLOR, FujiUiUtils.getBookmarkDefaultStartColor(context));
            categoryEndColor = data.getInt(KEY_CATEGORY_END_COLOR, FujiUiUtils.getBookmarkDefaultEndColor(context));
            categoryThemeColor = data.getInt(KEY_CATEGORY_THEME_COLOR, FujiUiUtils.getBookmarkDefaultThemeColor(context));
        } else {
            categoryStartColor = data.getInt(KEY_CATEGORY_START_COLOR, FujiUiUtils.getCategoryDefaultStartColor(context));
            categoryEndColor = data.getInt(KEY_CATEGORY_END_COLOR, FujiUiUtils.getCategoryDefaultEndColor(context));
            categoryThemeColor = data.getInt(KEY_CATEGORY_THEME_COLOR, FujiUiUtils.getCategoryDefaultThemeColor(context));
        }
    }

    private void initViewPager(View rootView) {
        contentViewPager = (HRViewPager) rootView.findViewById(R.id.contentViewPager);
        // Pages are children of this fragment, so they are created and destroyed with it.
        FragmentManager fragmentManager = ContentControlFragment.this.getChildFragmentManager();
        contentPagerAdapter = new ContentPagerAdapter(
                fragmentManager,
                category,
                richLayout,
                pageType
        );
        contentViewPager.setAdapter(contentPagerAdapter);
        // The dp gap is converted to pixels with the current context.
        contentViewPager.setPageMargin(DisplayUtils.toPixels(getContext(), VIEW_PAGER_GAP_IN_DP));
        contentViewPager.setOnPageChangeListener(this);
    }

    private boolean isUserLoggedIn() {
        return HomerunAccountManager.getInstance().isUserLoggedIn();
    }

    /**
     * Opens the saved-items pager at the tapped uuid; more bookmarks page in from the server as
     * the user swipes.
     */
    public static void launchForBookmark(String uuid, ArrayList<Content> contents, FragmentManager fm, MainActivityController controller) {
        Bundle data = new Bundle();
        data.putString(KEY_UUID, uuid);
        data.putInt(KEY_PAGE_TYPE, PAGE_TYPE_BOOKMARK);
        data.putParcelableArrayList(ContentControlFragment.KEY_CONTENT_LIST, contents);
        launchFragment(fm, data, R.anim.slide_left_in, R.anim.slide_right_out, controller);
    }

    /**
     * Opens breaking news from a LightNewsFeed whose ids are loaded locally first.
     */
    public static void launchForBreakingNews(String uuid, String categoryName, LightNewsFeed newsFeed, FragmentManager fm, MainActivityController controller) {
        Bundle data = new Bundle();
        data.putInt(KEY_PAGE_TYPE, PAGE_TYPE_BREAKING);
        data.putString(KEY_UUID, uuid);
        data.putString(KEY_HEADER, categoryName);
        data.putParcelable(KEY_NEWSFEED, newsFeed);
        launchFragment(fm, data, R.anim.slide_left_in, R.anim.slide_right_out, controller);
    }

    /**
     * Reopens a maximized PIP video as a single-item page; it slides in from the bottom.
     */
    public static void launchForContentPip(String uuid, Category fromCategory, Content content, FragmentManager fm, MainActivityController controller) {
        Bundle data = new Bundle();
        data.putString(KEY_UUID, uuid);
        data.putParcelable(KEY_CATEGORY, fromCategory);
        data.putParcelable(KEY_CONTENT, content);
        data.putInt(KEY_PAGE_TYPE, PAGE_TYPE_PIP);
        launchFragment(fm, data, R.anim.slide_in_from_bottom, R.anim.slide_right_out, controller);

    }

    /**
     * Deep links carry the uuid, URL, alias, type and channel; initData decides between a uuid
     * lookup and an alias lookup.
     */
    public static void launchForDeepLink(String uuid, String url, String alias, String type, String channel, FragmentManager fm, MainActivityController controller, boolean fromNotification) {
        Bundle data = new Bundle();
        data.putInt(KEY_PAGE_TYPE, PAGE_TYPE_DEEPLINK);
        data.putBoolean(KEY_FROM_NOTIFICATION, fromNotification);
        data.putString(KEY_UUID, uuid);
        data.putString(KEY_URL, url);
        data.putString(KEY_ALIAS, alias);
        data.putString(KEY_TYPE, type);
        data.putString(KEY_CHANNEL, channel);
        launchFragment(fm, data, R.anim.slide_left_in, R.anim.slide_right_out, controller);
    }

    /**
     * Carousel tap: one content, position 0.
     */
    public static void launchForHomeTabCarousel(Content content, String categoryName, FragmentManager fm, MainActivityController controller) {
        Bundle data = new Bundle();
        data.putInt(KEY_PAGE_TYPE, PAGE_TYPE_HOMETAB_CAROUSEL);
        data.putInt(KEY_POSITION, 0);
        data.putParcelable(KEY_CONTENT, content);
        data.putString(KEY_HEADER, categoryName);
        launchFragment(fm, data, R.anim.slide_left_in, R.anim.slide_right_out, controller);
    }

    /**
     * Digest tap: the pager opens at the given uuid, and each viewed item is marked read by
     * markDigestContentAsRead.
     */
    public static void launchForHomeTabDigest(String uuid, ArrayList<Content> contents, String categoryName, FragmentManager fm, MainActivityController controller) {
        Bundle data = new Bundle();
        data.putInt(KEY_PAGE_TYPE, PAGE_TYPE_HOMETAB_DIGEST);
        data.putString(KEY_UUID, uuid);
        data.putString(KEY_HEADER, categoryName);
        data.putParcelableArrayList(KEY_CONTENT_LIST, contents);
        launchFragment(fm, data, R.anim.slide_left_in, R.anim.slide_right_out, controller);
    }

    /**
     * Skips launchFragment, so there is no cardnews hand-off, no custom animation and no stored
     * exit animation id; the activity adds the page to its content stack.
     */
    public static void launchForHostedContent(Content content, FragmentManager fm, MainActivityController controller) {
        ArrayList<Content> contents = new ArrayList<Content>();
        contents.add(content);
        Bundle data = new Bundle();
        data.putInt(KEY_PAGE_TYPE, PAGE_TYPE_HOSTED_CONTENT);
        data.putParcelableArrayList(KEY_CONTENT_LIST, contents);
        ContentControlFragment fragment = new ContentControlFragment();
        fragment.setArguments(data);
        controller.addFragmentToContentStack(fm, fragment, "content_stack_article", null);
    }

    public static void launchForNotification(String uuid, FragmentManager fm, MainActivityController controller) {
        Bundle data = new Bundle();
        data.putInt(KEY_PAGE_TYPE, PAGE_TYPE_NOTIFICATION);
        data.putString(KEY_UUID, uuid);

        launchFragment(fm, data, R.anim.slide_left_in, R.anim.slide_right_out, controller);
    }

    /**
     * Returns without effect when the manager or controller is missing. Only enter and exit
     * animations are set, with no pop animations.
     */
    public static void launchForProviderContentList(Content currentContent, ArrayList<Content> contents, int offset, boolean reachEnd, String providerId, String headerString, FragmentManager fm, MainActivityController controller) {
        if (fm == null || controller == null) {
            return;
        }
        Bundle data = new Bundle();
        data.putInt(KEY_PAGE_TYPE, PAGE_TYPE_PROVIDER_CONTENT);
        data.putParcelable(KEY_CONTENT, currentContent);
        data.putParcelableArrayList(KEY_CONTENT_LIST, contents);
        data.putInt(KEY_PROVIDER_CONTENT_NEXT_OFFSET, offset);
        data.putBoolean(KEY_PROVIDER_CONTENT_REACH_END, reachEnd);
        data.putString(KEY_PROVIDER_ID, providerId);
        data.putString(KEY_HEADER, headerString);
        ContentControlFragment fragment = new ContentControlFragment();
        fragment.setArguments(data);
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(
                R.anim.slide_left_in,
                R.anim.slide_right_out
        );
        controller.addFragmentToContentStack(fm, fragment, "content_stack_article", ft);
    }

    /**
     * Only the relevant and viewers-also-viewed page types are accepted; any other type returns
     * without opening anything.
     */
    public static void launchForRelevantOrVaVNews(String uuid, int position, ArrayList<Content> contentList, @ColorInt int start, @ColorInt int end, @ColorInt int themeColor, FragmentManager fm, MainActivityController controller, int pageType) {
        if (pageType != PAGE_TYPE_RELEVANT && pageType != PAGE_TYPE_VIEW_ALSO_VIEW) {
            return;
        }
        Bundle data = new Bundle();
        data.putInt(KEY_PAGE_TYPE, pageType);
        data.putString(KEY_UUID, uuid);
        data.putInt(KEY_POSITION, position);
        data.putParcelableArrayList(KEY_CONTENT_LIST, contentList);

        data.putInt(KEY_CATEGORY_START_COLOR, start);
        data.putInt(KEY_CATEGORY_END_COLOR, end);
        data.putInt(KEY_CATEGORY_THEME_COLOR, themeColor);

        ContentControlFragment fragment = new ContentControlFragment();
        fragment.setArguments(data);
        if (fm != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(
                    R.anim.slide_left_in,
                    R.anim.slide_right_out,
                    R.anim.slide_left_in,
                    R.anim.slide_right_out
            );
            controller.addFragmentToContentStack(fm, fragment, "content_stack_article", ft);
        }
    }

    public static void launchForSearch(int position, ArrayList<Content> contentList, FragmentManager fm, MainActivityController controller) {
        Bundle data = new Bundle();
        data.putInt(KEY_POSITION, position);
        data.putInt(KEY_PAGE_TYPE, PAGE_TYPE_SEARCH);
        data.putParcelableArrayList(KEY_CONTENT_LIST, contentList);
        launchFragment(fm, data, R.anim.slide_left_in, R.anim.slide_right_out, controller);
    }

    /**
     * Stream pages carry the loaded list plus the ids still to load, and the category that
     * supplies colours and the category id for fetches.
     */
    public static void launchForStream(Content content, ArrayList<Content> contentList, ArrayList<String> nonInflateUuids, String categoryName, Category category, @ColorInt final int start, @ColorInt final int end, @ColorInt final int themeColor, final FragmentManager fm, final MainActivityController controller) {
        Bundle data = new Bundle();
        data.putInt(KEY_PAGE_TYPE, PAGE_TYPE_STREAM);
        data.putParcelable(KEY_CONTENT, content);
        data.putParcelableArrayList(KEY_CONTENT_LIST, contentList);
        data.putStringArrayList(KEY_NON_INFLATE_IDS, nonInflateUuids);
        data.putString(KEY_HEADER, categoryName);
        data.putParcelable(KEY_CATEGORY, category);
        data.putInt(KEY_CATEGORY_START_COLOR, start);
        data.putInt(KEY_CATEGORY_END_COLOR, end);
        data.putInt(KEY_CATEGORY_THEME_COLOR, themeColor);

        launchFragment(fm, data, R.anim.slide_left_in, R.anim.slide_right_out, controller);
    }

    /**
     * No theme colour is passed, so initData falls back to the category default theme colour.
     */
    public static void launchForTV(int position, ArrayList<Content> contentList, @ColorInt int start, @ColorInt int end, FragmentManager fm, MainActivityController controller) {
        Bundle data = new Bundle();
        data.putInt(KEY_PAGE_TYPE, PAGE_TYPE_TV);
        data.putInt(KEY_POSITION, position);
        data.putParcelableArrayList(KEY_CONTENT_LIST, contentList);
        data.putInt(KEY_CATEGORY_START_COLOR, start);
        data.putInt(KEY_CATEGORY_END_COLOR, end);
        launchFragment(fm, data, R.anim.slide_left_in, R.anim.slide_right_out, controller);
    }

    private static void launchFragment(FragmentManager fm, Bundle data, int enterAnim, int exitAnim, MainActivityController controller) {
        Content clickedContent = data.getParcelable(KEY_CONTENT);
        // A cardnews item is handed to the controller's startlaunchYoucard instead of opening this
        // pager; getType() must not return null here.
        if (clickedContent != null && clickedContent.getType().equals("cardnews")) {
            controller.startlaunchYoucard(clickedContent);
        } else {
            Fragment fragment = new ContentControlFragment();
            fragment.setArguments(data);
            if (fm == null || controller == null) {
                return;
            }
            // The exit animation id is stored for onCreateAnimation, which uses it to run the
            // deferred deep-link open.
            data.putInt(KEY_EXIT_ANIM_ID, exitAnim);
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(
                    enterAnim,
                    exitAnim,
                    enterAnim,
                    exitAnim
            );
            // The page is added on top of the container and pushed to the back stack; an
            // IllegalStateException from the transaction is ignored and the page is not shown.
            try {
                fm.findFragmentById(controller.getContainerID());
                ft.addToBackStack(null);
                ft.add(controller.getContainerID(), fragment, "ContentControlFragment");
                ft.commit();
            } catch (IllegalStateException e) {
            }
        }

    }

    /**
     * Adds contents to the pager. The first non-empty batch replaces an empty list, picks the
     * starting page and runs the first-page setup; every later batch is appended.
     */
    private void loadList(List<Content> list) {
        // Null or empty batches and calls after detach are ignored.
        if (list == null || list.size() == 0) {
            return;
        }

        if (!isAdded()) {
            return;
        }

        if (this.list != null && this.list.size() == 0) {
            this.list.addAll(list);
            contentPagerAdapter.refresh(this.list);

            if (contentPagerAdapter.getCount() == 0) {
                return;
            }

            // The starting page is found by the content object first, else by uuid, else page 0.
            // Example: five items with initUuid matching the third gives position 2; no match
            // gives -1 and so 0.
            if (initContent != null) {
                currentPosition = contentPagerAdapter.getContentPosition(initContent);
            } else if (initUuid != null) {
                currentPosition = contentPagerAdapter.getItemPosition(initUuid);
            }

            if (currentPosition == -1) {
                currentPosition = 0;
            }

            // Jumps without animation so the user lands directly on the chosen item.
            contentViewPager.setCurrentItem(currentPosition, false);

            Fragment fragment = getPage(currentPosition);
            if (fragment instanceof VodFragment && ConnectivityUtil.isContentVideoPlay() && pageType != PAGE_TYPE_NOTIFICATION && pageType != PAGE_TYPE_DEEPLINK) {
                ((VodFragment) fragment).playVideo();
            }
            // For the first page, the selection-driven steps are run here: scroll-in notice,
            // digest read mark, logging, and action bar visibility.
            if (currentPosition == 0) {
                fragment = getPage(currentPosition);
                if (fragment instanceof PageStateListener) {
                    recordContentRead(this.list.get(currentPosition));
                    ((PageStateListener) fragment).onPageScrolledIn();
                }
                markDigestContentAsRead();
                logYI13NScreenView();
                logYI13NPageView();

                if (fragment instanceof ActionbarRequester) {
                    if (((ActionbarRequester) fragment).isShowActionbar()) {
                        setActionBarHide(false);
                    } else {
                        setActionBarHide(true);
                    }
                } else {
                    setActionBarHide(false);
                }
            }
            getActivity().invalidateOptionsMenu();
        } else {
            // List can be null in the append path, for example for a deep link without uuid or
            // alias, and then only the adapter grows.
            if (this.list != null) {
                this.list.addAll(list);
            }
            contentPagerAdapter.append(list);
        }
    }

    /**
     * Deep-link launch event; the video type cavideo is reported as video.
     */
    private void logY13NDeeplink(String sid, String title, String type, String uuid) {
        Yi13nUtils.EventParams params = new Yi13nUtils.EventParams();
        params.addToStore("title", title);
        params.addToStore("type", "cavideo".equals(type) ? "video" : type);
        params.addToStore("pstaid", uuid);
        Yi13nUtils.logEvent(sid, true, params);
    }

    /**
     * Same event with the referral channel added.
     */
    private void logY13NDeeplink(String sid, String title, String type, String uuid, String channel) {
        Yi13nUtils.EventParams params = new Yi13nUtils.EventParams();
        params.addToStore("title", title);
        params.addToStore("type", "cavideo".equals(type) ? "video" : type);
        params.addToStore("pstaid", uuid);
        params.addToStore("referral", channel);
        Yi13nUtils.logEvent(sid, true, params);
    }

    private void logYI13NPageView() {
        // Do nothing if view pager is not ready.
        if (currentPosition >= contentPagerAdapter.getCount() || currentPosition <= -1) {
            return;
        }
        final Content currentContent = contentPagerAdapter.getContent(currentPosition);
        // Section is the header for relevant, viewers-also-viewed, digest, notification, deep-link
        // and breaking pages; all others use the news section string.
        final String section = (pageType == PAGE_TYPE_RELEVANT || pageType == PAGE_TYPE_VIEW_ALSO_VIEW || pageType == PAGE_TYPE_HOMETAB_DIGEST || pageType == PAGE_TYPE_NOTIFICATION || pageType == PAGE_TYPE_DEEPLINK || pageType == PAGE_TYPE_BREAKING) ? header : getString(R.string.feed_section_news);
        Fragment fragment = getPage(currentPosition);
        final String categoryDisplayName = (pageType == PAGE_TYPE_NOTIFICATION) ? getString(R.string.section_notification) : getCategoryDisplayName();
        if (fragment == null) {
            return;
        }
        // Pages that implement PageViewLogOverride log themselves; otherwise collections log as
        // Play_Video with the category name and everything else as article_content_read.
        if (fragment instanceof PageViewLogOverride) {
            ((PageViewLogOverride) fragment).logYI13NPageView(section, categoryDisplayName);
        } else {
            if (currentContent.isCollection()) {
                Yi13nUtils.logContentPageView(spaceId, "Play_Video", section, getCategoryDisplayName(), currentContent);
            } else if (pageType != PAGE_TYPE_NOTIFICATION) {
                Yi13nUtils.logContentPageView(spaceId, "article_content_read", section, categoryDisplayName, currentContent);
            } else {
                Yi13nUtils.logContentPageView(spaceId, "article_content_read", section, categoryDisplayName, currentContent);
            }
        }

        // A page reached by swiping also logs an article_nav event.
        if (isScrolling) {
            Yi13nUtils.logEvent("article_nav", true, new Yi13nUtils.EventParams());
        }
    }

    /**
     * Logs a ScreenView event for the article detail screen on every page change and resume.
     */
    private void logYI13NScreenView() {
        Yi13nUtils.EventParams eventParams = new Yi13nUtils.EventParams();
        eventParams.put("screen_name", "Article_Detail");
        Yi13nUtils.logEvent(spaceId, new Yi13nUtils.EventLog(
                "ScreenView",
                true,
                eventParams
        ));
    }

    /**
     * Only digest pages record read items, and only when the position is within the adapter.
     */
    private void markDigestContentAsRead() {
        if (pageType != PAGE_TYPE_HOMETAB_DIGEST) {
            return;
        }
        if (currentPosition >= contentPagerAdapter.getCount() || currentPosition <= -1) {
            return;
        }
        DigestView.UserReadRecord.markContentAsRead(getContext(), contentPagerAdapter.getContent(currentPosition).getUuid());
    }

    /**
     * Leaves the bookmark pager once nothing is left to show.
     */
    private void onAllBookmarksRemoved() {
        getFragmentManager().popBackStack();
    }

    private void onBannerAdLoaded(View inlineAdView) {
        // An ad that arrives after detach is not shown and does not reset the daily interval.
        if (!isAdded()) {
            VerizonAdsManager.debug("banner ad skip: detached");
            return;
        }

        bannerAdView = inlineAdView;
        FrameLayout adContainer = (FrameLayout) bannerAdContainer.findViewById(R.id.adContainer);
        adContainer.addView(inlineAdView);
        bannerAdContainer.setVisibility(View.VISIBLE);

        // Wall-clock display time read by initBannerAd for its once-a-day check.
        SharedStore.getInstance().setLong("key_banner_ad_last_displayed", System.currentTimeMillis());
    }

    /**
     * Clears the in-flight flag and grows the back-off: 0 becomes 200, and each later failure
     * doubles it up to 20000. Bookmark and provider pages also stop paging entirely.
     */
    private void onInflateFailure() {
        NewsLog.e(TAG, "Unable to inflate contents.");
        isInflating = false;
        lastFailureTimestamp = SystemClock.elapsedRealtime();

        if (waitTimeOnFailure == 0) {
            waitTimeOnFailure = INITIAL_WAIT_TIME_ON_FAILURE;
        } else {
            waitTimeOnFailure = Math.min(waitTimeOnFailure << 1, MAX_WAIT_TIME_ON_FAILURE);
        }
        if (pageType == PAGE_TYPE_BOOKMARK) {
            hasNoMoreBookmarks = true;
        } else if (pageType == PAGE_TYPE_PROVIDER_CONTENT) {
            hasNoMoreProviderContent = true;
        }

        NewsLog.d(TAG, String.format("Waiting %s milliseconds.", waitTimeOnFailure));
    }

    /**
     * A success only clears the in-flight flag; the back-off delay is left as it is.
     */
    private void onInflateSucceess() {
        isInflating = false;
    }

    /**
     * Opens a URL in the mini browser with a slide-out finish animation; does nothing while
     * detached.
     */
    private void openContentsByMiniBrowser(String url) {
        if (!isAdded()) {
            return;
        }

        Intent intent = MiniBrowserActivity.getIntent(getActivity().getApplicationContext(), url);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("USE_FINISH_ANIMATION", true);
        intent.putExtra("FINISH_ENTER_ANIMATION_ID", 0);
        intent.putExtra("FINISH_EXIT_ANIMATION_ID", R.anim.slide_out_to_bottom);
        startActivity(intent);
    }

    /**
     * Listens for both the success and the failure alias action, so aliasInflateReceiver can
     * decide between them.
     */
    private void registerAliasReceiver() {
        final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getContext());
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_CONTENT_BY_ALIAS_SUCCESS");
        filter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_CONTENT_BY_ALIAS_FAILURE");
        manager.registerReceiver(aliasInflateReceiver, filter);
    }

    /**
     * Register related BroadcastReceiver(s).
     */
    private void registerReceivers() {
        // Each page type listens only for its own success and failure actions: bookmark,
        // provider-contents or the general content inflation.
        final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getContext());

        IntentFilter filter = new IntentFilter();
        IntentFilter errorFilter = new IntentFilter();

        if (pageType == PAGE_TYPE_BOOKMARK) {
            filter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_BOOKMARK_SUCCESS");
            errorFilter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_BOOKMARK_FAILURE");
        } else if (pageType == PAGE_TYPE_PROVIDER_CONTENT) {
            filter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_PROVIDER_CONTENTS_SUCCESS");
            errorFilter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_PROVIDER_CONTENTS_FAILURE");
        } else {
            filter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_INFLATE_CONTENTS_SUCCESS");
            errorFilter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_INFLATE_CONTENTS_FAILURE");
        }

        manager.registerReceiver(inflationReceiver, filter);
        manager.registerReceiver(inflationErrorReceiver, errorFilter);
    }

    private void recordContentRead(Content content) {
    }

    /**
     * Static setter used by the PIP stub to publish or clear itself.
     */
    public static void setContentVideoPipCallbackStub(ContentVideoPipCallbackStub contentVideoPipCallbackStub) {
        ContentControlFragment.contentVideoPipCallbackStub = contentVideoPipCallbackStub;
    }

    /**
     * Applies the new font size to the current page and its neighbours, with the same bounds as
     * the comment settings update.
     */
    private void setFontSize(int size) {
        if (contentPagerAdapter.getCount() > 0) {
            Fragment fragment = getPage(currentPosition);
            if (fragment instanceof ContentFragment) {
                ((ContentFragment) fragment).setFontSize(size);
            }
            int previousPosition = currentPosition - 1;
            if (previousPosition >= 0) {
                fragment = getPage(previousPosition);
                if (fragment instanceof ContentFragment) {
                    ((ContentFragment) fragment).setFontSize(size);
                }
            }
            if(list != null) {
                int nextPosition = currentPosition + 1;
                int listSize = list.size() - 1;
                if (nextPosition <= listSize) {
                    fragment = getPage(currentPosition + 1);
                    if (fragment instanceof ContentFragment) {
                        ((ContentFragment) fragment).setFontSize(size);
                    }
                }
            }
        }
    }

    /**
     * Safe to call before the view exists.
     */
    private void setProgressVisibility(int visibility) {
        if (contentProgressBar != null)
            contentProgressBar.setVisibility(visibility);
    }

    /**
     * True only when no fetch is in flight, the back-off has passed, the page type has not reached
     * its end, and fewer than NUM_ITEMS_LEFT_TO_TRIGGER_FETCH items remain after the current
     * position.
     */
    @SuppressWarnings("WeakerAccess")
    private boolean shouldInflate(int currentPosition, int totalCount) {
        // No bookmark record
        if (pageType == PAGE_TYPE_BOOKMARK && hasNoMoreBookmarks) {
            return false;
        }

        if (pageType == PAGE_TYPE_PROVIDER_CONTENT && hasNoMoreProviderContent) {
            return false;
        }
        // Close to the end of the loaded pages
        return !isInflating && !shouldSkipInflation() && (totalCount - currentPosition) < NUM_ITEMS_LEFT_TO_TRIGGER_FETCH;
    }

    /**
     * With the last failure at t and a 400 ms delay, fetches are skipped until t+400; before any
     * failure the timestamp is 0 and nothing is skipped.
     */
    private boolean shouldSkipInflation() {
        return lastFailureTimestamp != 0
                && SystemClock.elapsedRealtime() - lastFailureTimestamp < waitTimeOnFailure;
    }

    /**
     * Shown through the child fragment manager; an IllegalStateException is printed and the dialog
     * is not shown.
     */
    private void showFontSizeDialog() {
        DialogFragment fontSizeDialog = FontSizeDialogFragment.getInstance();
        try {
            fontSizeDialog.show(getChildFragmentManager(), "FontSizeDialogFragment");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void unregisterAliasReceiver() {
        // Removes the alias receiver registered in onCreateView.
        final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getContext());
        manager.unregisterReceiver(aliasInflateReceiver);
    }

    /**
     * Unregister related BroadcastReceiver(s).
     */
    private void unregisterReceivers() {
        // Counterpart of registerReceivers, called from onPause.
        final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getContext());
        manager.unregisterReceiver(inflationReceiver);
        manager.unregisterReceiver(inflationErrorReceiver);
    }

    @Override
    public void onSelected(int fontSize) {
        setFontSize(fontSize);
    }

    /**
     * Reads contents for the given ids from the local content provider off the main thread, then
     * puts any smart-top items in front of them.
     */
    public static class LoadContentsTask extends AsyncTask<Void, Void, List<Content>> {

        private String categoryId = null;
        private List<Content> smartTops = null;
        private List<String> ids = null;

        public LoadContentsTask(String categoryId, List<Content> smartTops, List<String> ids) {
            this.categoryId = categoryId;
            // Empty lists are treated the same as null, so doInBackground skips them.
            if (smartTops != null && !smartTops.isEmpty()) {
                this.smartTops = smartTops;
            }
            if (ids != null && !ids.isEmpty()) {
                this.ids = ids;
            }
        }

        @Override
        public final List<Content> doInBackground(Void... params) {
            StreamProviderHelper helper = ContentProviderFactory.getContentProvider();
            List<Content> contents;
            // With no ids the result starts empty and can hold only smart-top items.
            if (ids != null) {
                contents = helper.getContents(ids.toArray(new String[ids.size()]));
            } else {
                contents = new ArrayList<Content>();
            }

            // Smart tops passed in take priority. Otherwise, with a category, a live-today widget
            // becomes one synthetic cavideo item at the front, and only when there is no such
            // widget are the category's smart-top contents prepended.
            if (smartTops != null) {
                contents.addAll(0, smartTops);
            } else if (categoryId != null) {
                List<Content> categorySmartTopAndLiveTodayContents = helper.getSmartTopContents(categoryId);
                List<WidgetItem> widgetItems = helper.getWidgets(categoryId, "smarttop");
                LiveTodayWidgetItem currentWidget = null;
                if (widgetItems != null) {
                    // Only the first LiveTodayWidgetItem in the smarttop widget list is used.
                    for (WidgetItem item : widgetItems) {
                        if (item instanceof LiveTodayWidgetItem) {
                            currentWidget = (LiveTodayWidgetItem) item;
                            break;
                        }
                    }
                }
                if (currentWidget != null) {
                    Content content = new Content(
                            currentWidget.getUuid(),
                            currentWidget.getTitle(),
                            "cavideo",
                            currentWidget.getUrl()
                    );
                    // The synthetic live item gets a placeholder duration, since the widget
                    // supplies none.
                    content.setDuration("--:--");
                    contents.add(0, content);
                } else if (categorySmartTopAndLiveTodayContents != null && !categorySmartTopAndLiveTodayContents.isEmpty()) {
                    contents.addAll(0, categorySmartTopAndLiveTodayContents);
                }
            }
            return contents;
        }

    }

}
