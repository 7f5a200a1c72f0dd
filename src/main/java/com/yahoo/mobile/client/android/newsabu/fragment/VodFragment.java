/*
 * Shows one video item: a header with title, publisher and relative publish time, a video area
 * driven by a VideoController, and a tabbed pager of child fragments below it. On creation it
 * registers a local broadcast receiver and asks the shared stream controller to fetch related
 * content. The success broadcast rebuilds the info tab and, when the cached commerce signal is
 * true, adds product and related-video tabs. Whether an item carries a shopping signal is kept in
 * a process-wide LRU cache, saved to shared preferences when the view is destroyed. Page-view
 * logging waits until that signal has been evaluated, from the cache or from a broadcast.
 */
package com.yahoo.mobile.client.android.newsabu.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.LruCache;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArraySet;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.ActionbarRequester;
import com.yahoo.mobile.client.android.newsabu.fragment.listener.PageStateListener;
import com.yahoo.mobile.client.android.newsabu.io.controller.StreamController;
import com.yahoo.mobile.client.android.newsabu.io.factory.StreamControllerFactory;
import com.yahoo.mobile.client.android.newsabu.model.content.BatchedContents;
import com.yahoo.mobile.client.android.newsabu.model.content.CapTerms;
import com.yahoo.mobile.client.android.newsabu.model.content.Category;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.model.content.EcSignal;
import com.yahoo.mobile.client.android.newsabu.model.content.Recipe;
import com.yahoo.mobile.client.android.newsabu.pip.PipManager;
import com.yahoo.mobile.client.android.newsabu.video.ContentVideoManager;
import com.yahoo.mobile.client.android.newsabu.view.DisplayUtils;
import com.yahoo.mobile.client.android.newsabu.view.ShareItemView;
import com.yahoo.mobile.client.android.newsabu.vod.VideoController;
import com.yahoo.mobile.common.store.SharedStore;
import com.yahoo.mobile.common.util.NewsDateUtils;
import com.yahoo.mobile.common.util.SpaceID;
import com.yahoo.mobile.common.util.Yi13nUtils;
import com.yahoo.mobile.common.views.AbuNestedScrollView;
import com.yahoo.mobile.common.views.PagerSlidingTabStrip;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Besides the interfaces it shares, it gets scrolled-in and scrolled-out callbacks from an outer
 * pager, answers the action bar query, and listens to its own inner tab pager so that tab reads
 * can be logged.
 */
public class VodFragment extends Fragment implements ShareItemView.Sharable,
        PageStateListener,
        ActionbarRequester,
        ContentControlFragment.Commentable,
        ContentControlFragment.PageViewLogOverride,
        ViewPager.OnPageChangeListener {
    private static final String KEY_CONTENT = "key_content";
    private static final String KEY_POSITION = "key_position";
    private static final String KEY_AUTOPLAY = "key_auto_play";
    private static final String KEY_PAGETYPE = "key_pagetype";
    private static final String KEY_CATEGORY = "key_category";
    private static final String KEY_ABSOLUTE_POSITION = "key_absolute_position";
    private static final String TAG = "VodFragment";
    /**
     * Obtained once per class load and shared by every instance; each fetch is keyed by the
     * timestamp passed in fetchEnrichment, and cancelFetch later uses that key to remove the
     * processor.
     */
    private static final StreamController streamController = StreamControllerFactory.getStreamController();
    public static final String VIEW_MODULE = "moduleview";
    public static final String VIEW_TAB = "tabview";
    private Content content;
    private Category category;
    private Recipe recipe;
    private int position;
    private int pageType;
    private int currentPosition;
    /**
     * Depth of the activity back stack when onCreate ran; the back-stack listener compares the
     * current depth against it to tell whether something has been pushed on top of this page.
     */
    private int backStackLevel;
    private long spaceId = SpaceID.getContentSpaceId();
    private View llTabStripWrapper;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    /**
     * isCurrent is set by onPageScrolledIn and onPageScrolledOut and gates the back-stack resume;
     * isReceiverRegistered makes registerReceiver idempotent, since both onCreate and onCreateView
     * call it.
     */
    private boolean isCurrent = false, isStateSaved = false, isReceiverRegistered = false;
    private BatchedContents releventNews, relatedVideos;
    /**
     * Zero means no fetch is pending; otherwise it holds the key of the outstanding request.
     */
    private long fetchTimeStamp = 0;

    private static final String TYPE_VIDEO = "video";

    private static final String TYPE_EC_SHOPPING = "shopping";

    private String logPageType, categoryName;

    /**
     * Handshake for page-view logging: contentTypeEvaluated becomes true once the shopping signal
     * is known, and askLogPageView records a log request that arrived before then so the receiver
     * can replay it.
     */
    private boolean contentTypeEvaluated = false, askLogPageView = false;

    private EcSignalCache ecSignalCache;


    public ImageView ivPlayButton;

    public ViewGroup videoRoot;

    /**
     * Video area size in pixels, set in onCreateView as full display width with a 16:9 height.
     */
    public int width, height;

    private TextView tvTitle;
    private TextView tvPublished;
    private TextView tvPublisher;
    private TextView vPublisherSeparator;
    private VideoController videoController = new VideoController();
    private FragmentManager fragmentManager;
    /**
     * A change in back-stack depth away from the level seen at creation means another screen now
     * covers this one, so the video controller is told; a return to that level resumes playback,
     * but only for the page currently shown.
     */
    private FragmentManager.OnBackStackChangedListener backStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            if (fragmentManager.getBackStackEntryCount() != backStackLevel) {
                videoController.onBackStackChanged();
            } else if (isCurrent) {
                // While in picture-in-picture, video playback is left to the PiP window and is not
                // resumed here.
                if (getActivity() == null
                        || PipManager.getInstance(getActivity()).isInPip()) {
                    return;
                }
                videoController.onBackStackResume();
            }
        }
    };

    /**
     * {@link VodFragment}'s static item holder for {@link PagerAdapter}
     */
    public static class Item {
        /**
         * Page type of this item in {@link PagerAdapter}
         */
        public final int type;
        /***
         * Provide arguments for {@link CommonFragment}.
         * Avoid to keep destroyed {@link Fragment} in getItem() of {@link FragmentStatePagerAdapter}
         */
        public final CommonFragment.ArgsBuilder builder;

        public Item(int type, CommonFragment.ArgsBuilder builder) {
            this.type = type;
            this.builder = builder;
        }
    }

    /**
     * {@link VodFragment}'s {@link FragmentStatePagerAdapter}. Can add and remove sub fragments
     * dynamically.
     */
    public static class PagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Type constants double as page positions: getItem and getPageTitle use the position
         * directly as the type, and CAPACITY is the page count whenever either extra tab is
         * present.
         */
        private static final int INFO = 0, PRODUCT = 1, RELATIVE_VIDEO = 2, CAPACITY = 3;
        @IntDef({INFO, PRODUCT, RELATIVE_VIDEO})
        @Retention(RetentionPolicy.SOURCE)
        public @interface Type {
        }

        /**
         * Keyed by page type, so it holds at most one item per type, and adding an item of an
         * existing type replaces it.
         */
        private SparseArray<Item> items;

        private Context context;

        public PagerAdapter(FragmentManager fragmentManager, Context context) {
            super(fragmentManager);
            this.context = context;
            items = new SparseArray<>();
        }

        /**
         * Notifies only when the type is new; a replacement for an existing type does not notify,
         * so it takes effect only when the pager next asks getItem for that position.
         */
        public void add(@NonNull Item item) {
            boolean someItemAdded = !hasType(item.type);
            items.put(item.type, item);
            if (someItemAdded) {
                this.notifyDataSetChanged();
            }
        }

        public void addAll(@NonNull List<Item> newItems) {
            for (Item item : newItems) {
                add(item);
            }
        }

        public void clear() {
            items.clear();
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Without the info page, nothing is shown. Example: info plus product gives 3 pages,
            // and info alone gives 1.
            if (!hasType(INFO)) {
                return 0;
            }
            if (hasType(PRODUCT) || hasType(RELATIVE_VIDEO)) {
                return CAPACITY;
            } else {
                return 1;
            }
        }

        @Override
        public Fragment getItem(int i) {
            // Builds a new fragment from the stored builder on each call, with the position used
            // as the type key.
            return items.get(i).builder.build();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case INFO:
                    return context.getResources().getString(R.string.info);
                case PRODUCT:
                    return context.getResources().getString(R.string.product);
                case RELATIVE_VIDEO:
                    return context.getResources().getString(R.string.related_video);
                default:
                    // Any position beyond the known types falls back to the info title.
                    return context.getResources().getString(R.string.info);
            }
        }

        public boolean hasType(@Type int type) {
            return items.indexOfKey(type) >= 0;
        }

        /**
         * Does not notify; callers must call notifyDataSetChanged themselves, as resetEcTabs does
         * after its removals.
         */
        public boolean removeType(@Type int type) {
            int index = items.indexOfKey(type);
            if (index >= 0) {
                items.removeAt(index);
                return true;
            }
            return false;
        }
    }

    /**
     * Autoplay is always stored as false, and currentPosition is stored under the
     * absolute-position key.
     */
    public static VodFragment newInstance(Content content, int position, int pageType, int currentPosition, Category category) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_CONTENT, content);
        args.putParcelable(KEY_CATEGORY, category);
        args.putInt(KEY_POSITION, position);
        args.putBoolean(KEY_AUTOPLAY, false);
        args.putInt(KEY_PAGETYPE, pageType);
        args.putInt(KEY_ABSOLUTE_POSITION, currentPosition);
        VodFragment fragment = new VodFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive after the fragment has been detached are dropped.
            if (!isAdded()) {
                return;
            }

            // Only broadcasts tagged with this item's uuid are handled, so several instances can
            // listen at once without reacting to each other's results.
            if (intent == null || intent.getAction() == null
                    || !content.getUuid().equals(intent.getStringExtra("key_content_uuid"))) {
                return;
            }
            switch (intent.getAction()) {
                // A failed fetch still counts as evaluated, so a deferred page view can go out;
                // with no cached signal, it is logged as the video type.
                case "com.yahoo.mobile.client.android.newsabu.action.ACTION_FETCH_RELEVANT_NEWS_FAILURE": {
                    contentTypeEvaluated = true;
                    break;
                }
                case "com.yahoo.mobile.client.android.newsabu.action.ACTION_FETCH_RELEVANT_NEWS_SUCCESS": {
                    recipe = intent.getParcelableExtra("key_recipe");
                    releventNews = intent.getParcelableExtra("key_content");
                    relatedVideos = intent.getParcelableExtra("key_relative_video");
                    boolean pagerChanged = false;
                    EcSignal ecSignal = intent.getParcelableExtra("key_ec_signal");
                    EcSignal.Item item = null;
                    // has ec signal
                    if (ecSignal != null && ecSignal.getListSize() > 0) {
                        item = ecSignal.getItem(0);
                        // The first signal entry decides the cached value; when it has no commerce
                        // items, addSignal removes the uuid from the cache instead of storing
                        // false.
                        ecSignalCache.addSignal(content.getUuid(), item.isHasEcItems());
                        pagerChanged = true;
                    }

                    CapTerms capTerm = intent.getParcelableExtra("key_cap_terms");
                    // The info item already exists, so this replacement does not notify the
                    // adapter; the enriched builder is used the next time the pager builds the
                    // info fragment.
                    pagerAdapter.add(new Item(PagerAdapter.INFO,
                            new VodContentFragment.ArgsBuilder(content, category)
                                    .relatedVideos(relatedVideos).relevantNews(releventNews).recipe(recipe).ecSignal(item).capterms(capTerm)));
                    View v = getView();
                    if (v != null) {
                        if (pagerChanged) { // reset the tabs on the next frame when an ec signal arrived
                            v.post(new Runnable() {
                                @Override
                                public void run() {
                                    resetEcTabs();
                                }
                            });
                        } else {
                            // With no commerce signal in the broadcast, tabs are reset at once
                            // from whatever the cache already holds.
                            resetEcTabs();
                        }
                    }
                    contentTypeEvaluated = true;
                    break;
                }
            }

            // Replays a page-view request made before evaluation, with the stored page type and
            // the saved category name, or the category display name when none was saved.
            if (contentTypeEvaluated && askLogPageView) {
                logYI13NPageView(logPageType, categoryName == null ? getCategoryDisplayName() : categoryName);
            }
        }
    };

    /**
     * Uses the local broadcast manager, so only broadcasts sent inside this app process reach the
     * receiver.
     */
    private void registerReceiver() {
        if (!isReceiverRegistered) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.yahoo.mobile.client.android.newsabu.action.ACTION_FETCH_RELEVANT_NEWS_SUCCESS");
            intentFilter.addAction("com.yahoo.mobile.client.android.newsabu.action.ACTION_FETCH_RELEVANT_NEWS_FAILURE");
            localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
        }

        isReceiverRegistered = true;
    }

    /**
     * Driven by the cached signal for this uuid rather than by the broadcast itself. A true signal
     * adds both extra tabs, taking the count from 1 to 3, and shows the strip; a false signal
     * removes them and hides the strip.
     */
    private void resetEcTabs() {
        if (ecSignalCache.getSignal(content.getUuid())) {
            boolean needClear = false;
            // The tab strip needs a refresh only when at least one of the two extra tabs was
            // missing before the adds below.
            if (pagerAdapter.hasType(PagerAdapter.PRODUCT) && pagerAdapter.hasType(PagerAdapter.RELATIVE_VIDEO)) {
                needClear = false;
            } else {
                needClear = true;
            }
            pagerAdapter.add(new Item(PagerAdapter.PRODUCT,
                    new EcProductFragment.ArgsBuilder(content.getUuid()).category(category)));
            pagerAdapter.add(new Item(PagerAdapter.RELATIVE_VIDEO,
                    new RelatedVideosFragment.ArgsBuilder(content.getUuid()).relativeVideos(relatedVideos).category(category)));

            if (needClear) {
                tabStrip.notifyDataSetChanged();
            }
            llTabStripWrapper.setVisibility(View.VISIBLE);
        } else {
            // Both removals run before the check, so the related-video tab is removed even when
            // the product tab was removed first.
            boolean removeProduct = pagerAdapter.removeType(PagerAdapter.PRODUCT);
            boolean removeRelativeVideo = pagerAdapter.removeType(PagerAdapter.RELATIVE_VIDEO);
            if (removeProduct || removeRelativeVideo) {
                pagerAdapter.notifyDataSetChanged();
                tabStrip.notifyDataSetChanged();
                llTabStripWrapper.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Also cancels any pending fetch, so a result cannot arrive for a view that has been torn
     * down.
     */
    private void unRegisterReceiver() {
        if (isReceiverRegistered) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        }
        isReceiverRegistered = false;

        cancelFetch();
    }

    /**
     * Requires arguments set through newInstance and an attached activity. The adapter starts with
     * only the info page and uses the child fragment manager, so its pages belong to this
     * fragment.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        content = bundle.getParcelable(KEY_CONTENT);
        category = bundle.getParcelable(KEY_CATEGORY);
        categoryName = null;
        position = bundle.getInt(KEY_POSITION);
        pageType = bundle.getInt(KEY_PAGETYPE);
        currentPosition = bundle.getInt(KEY_ABSOLUTE_POSITION);
        pagerAdapter = new PagerAdapter(getChildFragmentManager(), getContext());
        pagerAdapter.add(new Item(PagerAdapter.INFO,
                new VodContentFragment.ArgsBuilder(content, category)));
        registerReceiver();
        ecSignalCache = EcSignalCache.getInstance();
        fragmentManager = getActivity().getSupportFragmentManager();
        backStackLevel = fragmentManager.getBackStackEntryCount();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Added here and removed in onDestroyView, so each view lifetime has exactly one
        // registration.
        fragmentManager.addOnBackStackChangedListener(backStackChangedListener);
        View root = inflater.inflate(R.layout.fragment_vod, container, false);
        final AppBarLayout appBarLayout = root.findViewById(R.id.appbar);
        CoordinatorLayout.LayoutParams layoutParams =
                (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();

        final HeaderBehavior headerBehavior = new HeaderBehavior();
        layoutParams.setBehavior(headerBehavior);

        final View vTextWrapper = root.findViewById(R.id.textWrapper); // just a wrapper for header
        // Hands the first non-zero measured header height to the header behavior, then removes
        // itself so later layout passes leave that value alone.
        vTextWrapper.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int height = bottom - top;
                if (height > 0) {
                    headerBehavior.setMaxHeaderHeight(height);

                    vTextWrapper.removeOnLayoutChangeListener(this);
                }
            }
        });

        tvTitle = vTextWrapper.findViewById(R.id.tvTitle);
        tvTitle.setText(content.getTitle());

        vPublisherSeparator = vTextWrapper.findViewById(R.id.tvPublisherSeparator);
        tvPublisher = vTextWrapper.findViewById(R.id.tvPublisher);
        tvPublisher.setText(content.getPublisher());

        // The separator is hidden when there is no publisher text, so it never appears next to an
        // empty publisher.
        if (TextUtils.isEmpty(content.getPublisher())) {
            vPublisherSeparator.setVisibility(View.GONE);
        } else {
            vPublisherSeparator.setVisibility(View.VISIBLE);
        }

        tvPublished = vTextWrapper.findViewById(R.id.tvPublished);
        // A live item whose duration is the placeholder "--:--" is shown relative to the current
        // time; any other item converts its published seconds to milliseconds, for example 1000
        // seconds becomes 1,000,000 ms.
        if (content.isLived() && "--:--".equals(content.getDuration())) {
            tvPublished.setText(NewsDateUtils.getRelativeDateTimeString(getContext(),
                    System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.DAY_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
        } else {
            tvPublished.setText(NewsDateUtils.getRelativeDateTimeString(getContext(),
                    content.getPublished() * 1000L, DateUtils.MINUTE_IN_MILLIS, DateUtils.DAY_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
        }

        viewPager = root.findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        // Bind the tabs to the ViewPager
        llTabStripWrapper = root.findViewById(R.id.llTabStripWrapper);
        tabStrip = llTabStripWrapper.findViewById(R.id.pager_tab_strip);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(this);
        // Hidden by default; resetEcTabs shows it straight away if the cache already marks this
        // item as shopping, before any broadcast arrives.
        llTabStripWrapper.setVisibility(View.GONE);
        resetEcTabs();

        ViewGroup videoCover = root.findViewById(R.id.video_cover);
        ivPlayButton = videoCover.findViewById(R.id.iv_play);
        videoRoot = videoCover.findViewById(R.id.fl_video_root);

        width = DisplayUtils.getDisplayWidthPixels(getActivity());
        // 16:9 height rounded to the nearest pixel. Example: width 1080 gives 1080 * 9 / 16 =
        // 607.5, plus 0.5 is 608.
        height = (int) (width * 9f / 16f + 0.5f);
        // Must follow the size and view lookups above, because the controller is handed this
        // fragment and reads its video views and dimensions.
        videoController.onCreateView(this);

        // Does nothing if the receiver is still registered, and registers it again when the view
        // is recreated after onDestroyView unregistered it.
        registerReceiver();
        fetchEnrichment();
        // Only true signals are ever cached, so an item already known to be non-shopping still
        // waits for the broadcast before page views are logged.
        contentTypeEvaluated = ecSignalCache.hasSignal(content.getUuid());

        return root;
    }

    public void playVideo() {
        videoController.playVideo();
    }

    /**
     * Set background picture of video cover.
     */
    public void updateVideoCover(Bitmap bitmap) {
        // Ignored when no view has been created yet or the fragment is detached.
        if (bitmap != null && videoRoot != null && getContext() != null) {
            videoRoot.setBackground(new BitmapDrawable(getResources(), bitmap));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public boolean isShowActionbar() {
        return false;
    }

    /**
     * The hosting code must call this itself once the activity has been created, so the video
     * controller can finish setup.
     */
    public void onPostActivityCreated() {
        videoController.onPostActivityCreated(this);
    }

    @Override
    public void onShare(FragmentManager fm) {
        if (content == null) {
            return;
        }
        DialogFragment fragment = ShareOverlayFragment.newInstanceFromArticle(content.getTitle(), null,
                content.getUuid(), content.getLink(), this.position, this.content.getType(), getCategoryDisplayName());
        // show throws IllegalStateException when the fragment manager has already saved its state;
        // that case is caught and the share is skipped.
        try {
            fragment.show(fm, "fragment_share_overlay");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startCommentsActivity() {
    }

    /**
     * Always stores the page type and name for a possible replay. It logs at once only when the
     * signal has been evaluated, choosing the shopping type if the cache marks the uuid and the
     * video type otherwise.
     */
    @Override
    public void logYI13NPageView(String pageType, String paramName) {
        this.logPageType = pageType;
        this.categoryName = paramName;
        if (contentTypeEvaluated) {
            String type = ecSignalCache.getSignal(content.getUuid()) ? TYPE_EC_SHOPPING : TYPE_VIDEO;
            Yi13nUtils.logContentPageView(spaceId, "article_content_read",
                    logPageType,
                    content.getUuid(), categoryName, type, content.getTitle());
            askLogPageView = false;
        } else {
            askLogPageView = true;
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Positions equal the adapter type constants, so only the product and related-video tabs
        // log a read; the info tab logs nothing.
        if (position == PagerAdapter.PRODUCT) {
            Yi13nUtils.EventParams eventParams = new Yi13nUtils.EventParams();
            Yi13nUtils.logEvent("article_related_ecitem_read", spaceId, true, eventParams);
        } else if (position == PagerAdapter.RELATIVE_VIDEO) {
            Yi13nUtils.EventParams eventParams = new Yi13nUtils.EventParams().add("layout", VIEW_TAB);
            Yi13nUtils.logEvent("article_related_video_read", spaceId, true, eventParams);
        }
    }

    /**
     * A share from the video player opens the live-chat variant of the share overlay, which is
     * passed the space id instead of a pager position.
     */
    private ContentVideoManager.SimpleVideoListener simpleVideoListener = new ContentVideoManager.SimpleVideoListener() {
        @Override
        public void onShareButtonClick(List<ContentVideoManager.VideoParam> videoParams, int currentIndex) {
            super.onShareButtonClick(videoParams, currentIndex);
            DialogFragment
                    overlayFragment = ShareOverlayFragment.newInstanceFromLiveChat(
                    content.getTitle(), null, content.getUuid(), content.getLink(),
                    spaceId, content.getType());
            overlayFragment.show(getFragmentManager(), "fragment_share_overlay");
        }
    };

    public ContentVideoManager.SimpleVideoListener getSimpleVideoListener() {
        return simpleVideoListener;
    }

    @Override
    public void onPageScrolledIn() {
        videoController.onPageScrolledIn(this);
        // isCurrent gates the back-stack resume in backStackChangedListener.
        isCurrent = true;
    }

    @Override
    public void onPageScrolledOut() {
        videoController.onPageScrolledOut();
        isCurrent = false;
    }

    public ContentControlFragment.ContentVideoPipCallbackStub getContentVideoPipCallbackStub() {
        // For PAGE_TYPE_PIP, an existing stub tagged with this uuid is re-bound to this fragment
        // instead of creating a new one.
        if (pageType == ContentControlFragment.PAGE_TYPE_PIP) {
            ContentControlFragment.ContentVideoPipCallbackStub stub = ContentControlFragment.getContentVideoPipCallbackStub();
            if (stub != null && (content.getUuid().equals(stub.getTag()))) {
                stub.init(this, content, category);
                return stub;
            }
        }
        // Every other case gets a new stub tagged with this item's uuid.
        return new ContentControlFragment.ContentVideoPipCallbackStub(content.getUuid(), this, content, category);
    }


    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Fragment parentFragment = getParentFragment();
        // When this view leaves because its parent is being removed, a constant full-opacity
        // animation lasting the medium duration keeps it visible while the parent's transition
        // runs.
        if (!enter && parentFragment != null && parentFragment.isRemoving()) {
            Animation anim = new AlphaAnimation(1.0f, 1.0f);
            anim.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
            return anim;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    private String getCategoryDisplayName() {
        // Empty string when there is no category, both for logging and for share parameters.
        return category != null ? category.getDisplayName() : "";
    }

    public Content getContent() {
        return content;
    }

    public int getVideoHeight() {
        return height;
    }

    public int getVideoWidth() {
        return width;
    }

    public int getPageType() {
        return pageType;
    }

    public ImageView getPlayButton() {
        return ivPlayButton;
    }

    public ViewGroup getVideoRoot() {
        return videoRoot;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Order of teardown: stop video, unregister and cancel the fetch, save the signal cache,
        // then detach from the activity's back stack.
        super.onDestroyView();

        videoController.onDestroyView();
        unRegisterReceiver();
        ecSignalCache.dumpToFile();
        fragmentManager.removeOnBackStackChangedListener(backStackChangedListener);
    }

    /**
     * Cancels any earlier request first, so at most one fetch per fragment is outstanding; the new
     * timestamp is the key used both for the request and for a later cancel.
     */
    private void fetchEnrichment() {
        cancelFetch();
        fetchTimeStamp = System.currentTimeMillis();
        streamController.fetchRelevantNews(content.getUuid(), content.getType(), getCategoryId(), fetchTimeStamp);
    }

    private void cancelFetch() {
        // Zero means no request was issued, so there is nothing to remove.
        if (fetchTimeStamp > 0) {
            streamController.removeProcessor(fetchTimeStamp);
        }
        fetchTimeStamp = 0;
    }

    private String getCategoryId() {
        return category != null ? category.getId() : "";
    }

    /**
     * AppBarLayout's Behavior. It stops pre-scrolling the {@link AppBarLayout} once the nested
     * scroll view is scrolled past the header height, and defers upward flings until the
     * scroll view is back at the top.
     */
    public class HeaderBehavior extends AppBarLayout.Behavior {
        /**
         * Stays zero until the header's layout listener reports a height; at zero, the app bar
         * stops pre-scrolling as soon as the scroll view moves at all.
         */
        private int maxHeaderHeight = 0;

        public void setMaxHeaderHeight(int maxHeaderHeight) {
            this.maxHeaderHeight = maxHeaderHeight;
        }

        @Override
        public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, final View target, float velocityX, final float velocityY, final boolean consumed) {
            if (target instanceof AbuNestedScrollView) {
                final AbuNestedScrollView nestedScrollView = (AbuNestedScrollView) target;
                final NestedScrollView.OnScrollChangeListener onScrollChangeListener = nestedScrollView.getOnScrollChangeListener();
                if (consumed && velocityY < 0) {
                    nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                        @Override
                        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                            if (onScrollChangeListener != null) {
                                onScrollChangeListener.onScrollChange(v, scrollX, scrollY, oldScrollX, oldScrollY);
                            }

                            if (scrollY == 0) {
                                HeaderBehavior.super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
                                nestedScrollView.setOnScrollChangeListener(onScrollChangeListener);
                            }
                        }
                    });
                    return false; // the fling is replayed once the scroll view reaches the top
                }
            }
            return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
        }

        @Override
        public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target, int dx, int dy, int[] consumed) {
            if (target instanceof NestedScrollView &&
                    ((NestedScrollView) target).getScrollY() > maxHeaderHeight) {
                consumed[1] = 0;
                return;
            }
            super.onNestedPreScroll(coordinatorLayout, abl, target, dx, dy, consumed);
        }
    }

    /**
     * Process-wide cache of item uuids known to have commerce items, holding the 50 most recently
     * used entries; only true values are stored, and the key set is persisted as a string set in
     * shared preferences.
     */
    public static class EcSignalCache {
        private static final String EC_SIGINAL_PREF = "ec_signal_pref";
        private static final String KEY_EC_SIGNAL = "key_ec_signal";
        /**
         * Held weakly, so once no fragment holds the cache it can be collected, and the next
         * getInstance reloads it from storage.
         */
        private static WeakReference<EcSignalCache> signalCacheWeakReference;
        private static final int MAX_COUNT = 50;
        public LruCache<String, Boolean> lruCache;
        private boolean isDirty;

        /**
         * Every stored uuid is loaded as true, and the cache starts clean because it matches
         * storage.
         */
        private EcSignalCache() {
            lruCache = new LruCache<>(MAX_COUNT);
            Set<String> defaultLst = new ArraySet<>();
            Set<String> intArrLst = SharedStore.getInstance().getStringSet(KEY_EC_SIGNAL, defaultLst, EC_SIGINAL_PREF);
            for (String intStr : intArrLst) {
                lruCache.put(intStr, true);
            }
            isDirty = false;
        }

        /**
         * Returns the live instance if it is still reachable; otherwise it builds a new one from
         * shared preferences.
         */
        public static EcSignalCache getInstance() {
            if (signalCacheWeakReference == null || signalCacheWeakReference.get() == null) {
                signalCacheWeakReference = new WeakReference<>(new EcSignalCache());
            }
            return signalCacheWeakReference.get();
        }

        /**
         * Returns whether the stored answer changed: an absent uuid counts as changed. A false
         * signal removes the entry, so absent and false read the same later. Example: an absent
         * uuid with false returns true and leaves the cache unchanged.
         */
        public boolean addSignal(String uuid, boolean isEcContent) {
            boolean isUpdated = false;
            Boolean newSignal = lruCache.get(uuid);
            if (newSignal == null) {
                isUpdated = true;
            } else {
                isUpdated = !newSignal.equals(isEcContent);
            }
            if (!isEcContent) {
                lruCache.remove(uuid);
            } else {
                lruCache.put(uuid, isEcContent);
            }
            isDirty = true;
            return isUpdated;
        }

        /**
         * Writes only the keys, since every stored value is true; the written set replaces the
         * stored one, and LRU order is not kept.
         */
        public void dumpToFile() {
            if (isDirty) {
                Map<String, Boolean> snapshot = lruCache.snapshot();
                Set<String> result = new ArraySet<>();
                for (String str : snapshot.keySet()) {
                    result.add(str);
                }
                SharedStore.getInstance().setStringSet(KEY_EC_SIGNAL, result, EC_SIGINAL_PREF);
            }
            isDirty = false;
        }

        /**
         * An absent uuid reads as false. Marks the cache dirty because LruCache.get moves the
         * entry to most recently used, which changes which entries survive eviction.
         */
        public boolean getSignal(String uuid) {
            Boolean aBoolean = lruCache.get(uuid);
            isDirty = true;
            return aBoolean == null ? false : aBoolean;
        }

        /**
         * Reports only whether a value is cached; it does not mark the cache dirty.
         */
        public boolean hasSignal(String uuid) {
            Boolean aBoolean = lruCache.get(uuid);
            return aBoolean != null;
        }
    }
}
