/*
 * Shows one card-news story as a vertical pager with a cover page, one page per card and a back
 * cover, under a header with like, save and back buttons and beside a side navigation bar that
 * opens a full-screen navigation panel. onCreateView builds the views, registers a local broadcast
 * receiver and asks the stream controller for the card stack. The receiver routes the fetch
 * result, bookmark query results and comment counts back into the fragment. YouCardAdapter owns
 * the pages, recycles them through the view factory, and reports page changes and short taps to
 * the fragment. Like and save toggles are kept locally and are only sent on pause or back
 * navigation, and only when they differ from the last known state.
 */
package com.yahoo.mobile.client.android.newsabu.fragment.youcard;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.MotionEventCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.yahoo.canvass.api.Canvass;
import com.yahoo.canvass.stream.data.entity.message.Author;
import com.yahoo.canvass.stream.external.api.CanvassParams;
import com.yahoo.canvass.widget.carousel.external.api.CarouselListener;
import com.yahoo.canvass.widget.carousel.ui.enums.CarouselEventType;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;
import com.yahoo.mobile.client.android.newsabu.activity.YouCardListActivity;
import com.yahoo.mobile.client.android.newsabu.application.HomerunApplication;
import com.yahoo.mobile.client.android.newsabu.fragment.FullScreenDialogFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.ActionbarRequester;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.ContentController;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.MainActivityController;
import com.yahoo.mobile.client.android.newsabu.fragment.listener.PageStateListener;
import com.yahoo.mobile.client.android.newsabu.io.controller.StreamController;
import com.yahoo.mobile.client.android.newsabu.io.factory.StreamControllerFactory;
import com.yahoo.mobile.client.android.newsabu.io.processor.BookmarksProcessor;
import com.yahoo.mobile.client.android.newsabu.minibrowser.MiniBrowserActivity;
import com.yahoo.mobile.client.android.newsabu.model.cardnews.CardStack;
import com.yahoo.mobile.client.android.newsabu.model.cardnews.NewsCard;
import com.yahoo.mobile.client.android.newsabu.model.content.Category;
import com.yahoo.mobile.client.android.newsabu.model.content.CommentInfo;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.video.FullScreenWebChromeClient;
import com.yahoo.mobile.client.android.newsabu.view.DisplayUtils;
import com.yahoo.mobile.client.android.newsabu.view.ToastManager;
import com.yahoo.mobile.client.android.newsabu.view.youcard.BackCoverView;
import com.yahoo.mobile.client.android.newsabu.view.youcard.CoverView;
import com.yahoo.mobile.client.android.newsabu.view.youcard.HeaderView;
import com.yahoo.mobile.client.android.newsabu.view.youcard.LockableScrollView;
import com.yahoo.mobile.client.android.newsabu.view.youcard.NavigationBar;
import com.yahoo.mobile.client.android.newsabu.view.youcard.NavigationPanel;
import com.yahoo.mobile.client.android.newsabu.view.youcard.VideoCardView;
import com.yahoo.mobile.client.android.newsabu.view.youcard.YouCardView;
import com.yahoo.mobile.client.android.newsabu.view.youcard.YouCardViewFactory;
import com.yahoo.mobile.common.callbacktask.Callback;
import com.yahoo.mobile.common.callbacktask.Result;
import com.yahoo.mobile.common.util.CanvassManager;
import com.yahoo.mobile.common.util.LikeHelper;
import com.yahoo.mobile.common.util.NewsLog;
import com.yahoo.mobile.common.util.ShareAppUtils;
import com.yahoo.mobile.common.util.SpaceID;
import com.yahoo.mobile.common.util.Yi13nUtils;
import com.yahoo.mobile.common.views.VerticalViewPager;

import java.util.Collections;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class YouCardFragment extends Fragment implements HeaderView.Listener,
        FullScreenDialogFragment.Callback,
        View.OnClickListener,
        NavigationPanel.Listener,
        ActionbarRequester, PageStateListener, View.OnKeyListener {

    public static final String TAG = "YouCardFragment";
    public static final String KEY_UUID = "KEY_UUID";
    public static final int YOUCARD_REQUEST = 56;
    private static final String KEY_PAGETYPE = "pagetype";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_POSITION = "position";
    private static final String KEY_CATEGORY = "category";
    private static final String KEY_ABSOLUTE_POSITION = "absolute_position";
    private static final String KEY_SHOULD_QUERY_BOOKMARK = "should_query_bookmark";

    /**
     * Duration in milliseconds of every show and hide animation of the header and navigation bar,
     * used by onPageSelected and toggleHeaderAndNavigationBar.
     */
    private static final long HEADER_NAVIGATION_BAR_ANIMATION_DURATION = 320L;

    /* UI */
    private View rootView;
    @Nullable private HeaderView headerView;
    private VerticalViewPager viewPager;
    /**
     * Created in onCreateView, and it reads canvassManager in its constructor, so canvassManager
     * must be set first.
     */
    @Nullable private YouCardAdapter adapter;
    @Nullable private NavigationBar navigationBar;
    /**
     * Built in onCreateView only once the card stack has arrived; it stays null before that, so
     * every use checks for null.
     */
    @Nullable private NavigationPanel navigationPanelView;
    /**
     * Created together with navigationPanelView; onClick ignores taps on the navigation bar while
     * this is still null.
     */
    @Nullable private FullScreenDialogFragment navigationDialog;

    /* logic */
    private Content content;
    @Nullable private CanvassManager canvassManager;
    /**
     * Resolved share-target info; null means no matching app was found, and onShareClicked then
     * falls back to a store page or a toast.
     */
    private ResolveInfo tumblrInfo;
    private ResolveInfo lineInfo;
    private InnerBroadcastReceiver innerBroadcastReceiver;
    /**
     * Like state as last fetched from the cache or the server; notifyLikeStateChanged compares the
     * header's current like against it, and nothing is sent while it is null.
     */
    @Nullable private LikeHelper.LikeState likeState;

    /**
     * True while the header and navigation bar are slid off-screen; onPageSelected and
     * toggleHeaderAndNavigationBar keep it in step with the animations they start.
     */
    private boolean isHeaderAndNavigationBarHidden = false;
    /**
     * Saved state taken at view creation, then replaced whenever a bookmark query answers or a
     * change is sent; a bookmark request goes out only when content differs from it.
     */
    private boolean originalBookmarkState = false;
    private boolean isBookmarkStateChangedNotified = false;
    /**
     * -1 until the comment count broadcast arrives; back covers built later read it through
     * onBackCoverViewQueryCommentCount.
     */
    private int commentCount = -1;

    /**
     * Returns null unless the content is non-null and of type "cardnews". The page type and
     * absolute position stored in the arguments are handed back to the main activity by
     * notifyStreamPosition.
     */
    @Nullable
    public static YouCardFragment getInstance(final Content content,
                                              final int position,
                                              final Category category,
                                              final int type,
                                              final int absolutePosition) {
        if (content == null || !"cardnews".equals(content.getType())) {
            return null;
        }
        final YouCardFragment f = new YouCardFragment();
        final Bundle args = new Bundle();
        args.putParcelable(KEY_CONTENT, content);
        args.putInt(KEY_POSITION, position);
        args.putParcelable(KEY_CATEGORY, category);
        args.putInt(KEY_PAGETYPE, type);
        args.putInt(KEY_ABSOLUTE_POSITION, absolutePosition);
        f.setArguments(args);
        return f;
    }

    /**
     * Builds the fragment from a uuid alone, with an empty title, no category, page type 4 and
     * position 0. Because the stub content has no known saved state, it also sets the flag that
     * makes onCreateView query the bookmark state. The inner call cannot return null here, since
     * the type is "cardnews".
     */
    public static YouCardFragment getInstance(final String uuid) {
        final YouCardFragment f = getInstance(new Content(uuid, "", "cardnews"),
                0,
                null,
                4,
                0);
        f.getArguments().putBoolean(KEY_SHOULD_QUERY_BOOKMARK, true);
        return f;
    }

    /**
     * The fetch returns nothing here; its result arrives later as a local broadcast, which
     * InnerBroadcastReceiver routes to onCardNewsSuccess or onCardNewsFailure when the uuid
     * matches.
     */
    private void fetchCardNews(final String uuid) {
        StreamController streamController = StreamControllerFactory.getStreamController();
        streamController.fetchCardNews(uuid);
    }

    private boolean isUserLoggedIn() {
        final HomerunAccountManager accountManager = HomerunAccountManager.getInstance();
        return accountManager.isUserLoggedIn();
    }

    /**
     * Applies the stack only once: if the adapter already holds one, later success broadcasts for
     * the same uuid are ignored. The navigation bar count is adapter.getCount() - 1, so a stack of
     * 5 cards makes 7 pages (cover, 5 cards, back cover) and initCount receives 6. The panel built
     * here is shown only when the bar is clicked, because onFullScreenDialogCreateView hands it to
     * the dialog as its content.
     */
    private void onCardNewsSuccess(final CardStack stack) {
        if (adapter.hasCardStack()) {
            return;
        }
        adapter.setCardStack(stack);
        headerView.setSaveState(content.isSaved());
        adapter.setBackCoverSaveState(content.isSaved());
        navigationBar.initCount(adapter.getCount() - 1);
        navigationBar.setIndex(0);
        navigationBar.setVisibility(View.VISIBLE);
        navigationPanelView = new NavigationPanel(getContext());
        navigationPanelView.setListener(this);
        navigationPanelView.bind(stack.getCards());
        navigationPanelView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        navigationDialog = FullScreenDialogFragment.getInstance();

        // fetch total message count of canvass
        if (HomerunApplication.hasCommentFeature()) {
            canvassManager.fetchTotalMessageCount(1, stack.getId());
        }
    }

    private void onCardNewsFailure() {
        // The error snackbar is shown only when the hosting activity implements
        // MainActivityController; under any other host the failure produces no message.
        if (getActivity() instanceof MainActivityController) {
            ((MainActivityController) getActivity()).showSnackBar(
                    2, R.drawable.ic_alert, getString(R.string.error_loading));
        }
    }

    private void onLikeStateFetched(final LikeHelper.LikeState state) {
        NewsLog.d(TAG, "onLikeStateFetched " + state);
        // Stored so that the later comparison in notifyLikeStateChanged has a baseline.
        likeState = state;
        headerView.updateLikeState(state.isLike, state.count);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        // Asks the main activity to hide its own navigation while this fragment is shown;
        // onDestroyView removes the request again.
        if (getActivity() instanceof MainActivityController) {
            ((MainActivityController) getActivity()).sendNavigationHideRequest(this);
        }
        final Bundle bundle = getArguments();
        content = bundle.getParcelable(KEY_CONTENT);
        // The snapshot is taken before any bookmark query, so a toggle made before the query
        // answers is still measured against this value.
        originalBookmarkState = content.isSaved();
        NewsLog.d(TAG, "init: " + content.getUuid() + " " + content.getTitle()
                + (content.isSaved() ? " is saved" : " is not saved"));
        final Context context = getContext();
        // A query runs only for the uuid-only instance and only when a user is logged in. Its
        // answer comes back as the bookmark-state broadcast handled by onBookmarkStateFilled.
        final boolean shouldQueryBookmark = bundle.getBoolean(KEY_SHOULD_QUERY_BOOKMARK) && isUserLoggedIn();
        if (shouldQueryBookmark) {
            BookmarksProcessor.fillBookmarkState(context, Collections.singletonList(content));
        }

        // This must come before the adapter is created, because the YouCardAdapter constructor
        // calls host.canvassManager.getCanvass().
        canvassManager = HomerunApplication.getCanvassManager();

        // create view
        adapter = new YouCardAdapter(this);

        viewPager = new VerticalViewPager(context);
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_horizontal_side_margin));
        viewPager.setAdapter(adapter);
        // The adapter also listens for page changes, so it tracks the current page itself and
        // forwards each selection to this fragment's onPageSelected.
        viewPager.setOnPageChangeListener(adapter);

        navigationBar = new NavigationBar(context);
        navigationBar.setOnClickListener(this);
        // Stays invisible until onCardNewsSuccess has a card count to show.
        navigationBar.setVisibility(View.INVISIBLE);

        // The bar has a fixed width from resources and is pinned to the vertical center of the
        // right edge.
        final RelativeLayout.LayoutParams navigationBarLayoutParams =
                new RelativeLayout.LayoutParams(
                context.getResources().getDimensionPixelSize(R.dimen.youcard_navigation_bar_width),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        navigationBarLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        navigationBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // set navigation bar margin right
        navigationBarLayoutParams.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.youcard_navigation_bar_margin_right);

        headerView = new HeaderView(context);
        headerView.setListener(this);

        adapter.setFullScreenWebChromeClient(new FullScreenWebChromeClient(getActivity()));

        final RelativeLayout youCardLayout = new RelativeLayout(context);
        youCardLayout.addView(viewPager, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        youCardLayout.addView(navigationBar, navigationBarLayoutParams);
        // The header is added last so that it is drawn above the pager.
        youCardLayout.addView(headerView);

        // register inner broadcast listener
        innerBroadcastReceiver = new InnerBroadcastReceiver();
        // Registered before the fetch below starts, so the result broadcast already has a
        // listener.
        innerBroadcastReceiver.setup(this);

        tumblrInfo = ShareAppUtils.getShareAppInfo(getString(R.string.tumblr), context);
        // The second share target is resolved only when HomerunApplication.isTW() is true;
        // otherwise lineInfo stays null and onShareClicked shows a not-supported toast for it.
        if (HomerunApplication.isTW()) {
            lineInfo = ShareAppUtils.getShareAppInfo(getString(R.string.line), context);
        }

        fetchCardNews(content.getUuid());

        rootView = youCardLayout;
        // The root must be focusable in touch mode and hold focus for onKey to receive the back
        // key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(this);
        rootView.setBackgroundColor(ContextCompat.getColor(context, R.color.youcard_bg));

        // A cached like state is applied at once. Otherwise it is fetched, and the callback drops
        // the result when the fragment is no longer added, since the header it would update may
        // already be gone.
        final LikeHelper.LikeState cachedLikeState = LikeHelper.getYouCardLikeStateFromCache(content.getUuid());
        if (cachedLikeState != null) {
            onLikeStateFetched(cachedLikeState);
        } else {
            LikeHelper.fetchYouCardLikeState(content.getUuid(), new Callback<LikeHelper.LikeState>() {
                @Override
                public void onResult(@NonNull Result<LikeHelper.LikeState> result) {
                    if (!isAdded()) {
                        return;
                    }
                    if (result.isSuccess()) {
                        onLikeStateFetched(result.getData());
                    }
                }
            });
        }

        return youCardLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes a video only if the current page holds one.
        adapter.notifyOnResume();
    }

    @Override
    public boolean isShowActionbar() {
        // The header view stands in for the action bar, so none is requested.
        return false;
    }

    @Override
    public boolean onLikeButtonClicked(final boolean isLiked) {
        if (startLogin()) {
            return false;
        }
        Yi13nUtils.logClickActionBar("like", false);
        return true;
    }

    @Override
    public boolean onSaveButtonClicked(final boolean isSaved) {
        if (startLogin()) {
            return false;
        }
        if (isSaved != content.isSaved()) {
            content.setIsSaved(isSaved);
            isBookmarkStateChangedNotified = false;
            adapter.setBackCoverSaveState(isSaved);
            NewsLog.d(TAG, "User clicks header " + (isSaved ? "save" : "un-save"));
            Yi13nUtils.logClickActionBar("save", false);
        }
        return true;
    }

    /**
     * Mirror of onSaveButtonClicked for the back cover: it syncs the header instead of the back
     * cover and logs the in-article save event.
     */
    public boolean onBackCoverSaveButtonClicked(final boolean isSaved) {
        if (startLogin()) {
            return false;
        }
        if (isSaved != content.isSaved()) {
            content.setIsSaved(isSaved);
            isBookmarkStateChangedNotified = false;
            headerView.setSaveState(isSaved);
            NewsLog.d(TAG, "User clicks backCover " + (isSaved ? "save" : "un-save"));
            Yi13nUtils.logClickSaveBtnInArticle(content.getUuid(),
                    content.getType(),
                    content.getTitle(),
                    getCategoryDisplayName());
        }
        return true;
    }

    /**
     * Opens the comments screen for the stack id and title, then logs the comment click with the
     * category, uuid and title.
     */
    public void onCommentClicked(@NonNull final String id, @NonNull final String title) {
        canvassManager.startActivity(1, getActivity(), id, title);
        Yi13nUtils.logEvent("youcard_comment_click", SpaceID.getContentSpaceId(), true, createYi13nParams());
    }

    /**
     * shareTo is the content description of the tapped share button, matched against localized
     * string resources. Targets resolved in onCreateView fall back to a store page or a toast when
     * no app was found; the two launched by package name catch ActivityNotFoundException and toast
     * instead. The share is logged only when a launch was attempted, and a value matching no
     * resource does nothing.
     */
    public void onShareClicked(@NonNull final CardStack stack, final String shareTo) {
        final Context ctx = getActivity();
        if (ctx == null) {
            return;
        }
        final String title = stack.getTitle();
        final String description = stack.getDesc();
        final String url = stack.getUrl();
        final String id = stack.getId();
        final String category = getCategoryDisplayName();
        if (getString(R.string.default_email).equals(shareTo)) {
            ShareAppUtils.launchShareMail(title, description, url, ctx);
            Yi13nUtils.logClickShareBtn(id, "cardnews", title, "ymail", category);
        } else if (getString(R.string.tumblr).equals(shareTo)) {
            if (tumblrInfo != null) {
                ShareAppUtils.launchShareApp(tumblrInfo, title, url, ctx);
                Yi13nUtils.logClickShareBtn(id, "cardnews", title, "tumblr", category);
            } else {
                ShareAppUtils.launchAppStore("com.tumblr", ctx);
            }
        } else if (getString(R.string.line).equals(shareTo)) {
            if (lineInfo != null) {
                ShareAppUtils.launchShareApp(lineInfo, title, url, getActivity());
                Yi13nUtils.logClickShareBtn(id, "cardnews", title, "line", category);
            } else {
                ToastManager.getInstance().show(ctx, ctx.getString(R.string.share_app_not_support_text, ctx.getString(R.string.line)));
            }
        } else if (getString(R.string.facebook).equals(shareTo)) {
            try {
                ShareAppUtils.launchShareApp("com.facebook.katana", title, url, ctx);
                Yi13nUtils.logClickShareBtn(id, "cardnews", title,
                        "facebook", category);
            } catch (ActivityNotFoundException  e) {
                ToastManager.getInstance().show(ctx, ctx.getString(R.string.share_app_not_support_text, ctx.getString(R.string.facebook)));
            }
        } else if (getString(R.string.whatsapp).equals(shareTo)) {
            try {
                ShareAppUtils.launchShareApp("com.whatsapp", title, url, ctx);
                Yi13nUtils.logClickShareBtn(id, "cardnews", title,
                        "whatsapp", category);
            } catch (ActivityNotFoundException  e) {
                ToastManager.getInstance().show(ctx, ctx.getString(R.string.share_app_not_support_text, ctx.getString(R.string.whatsapp)));
            }
        }
    }

    @Override
    public void onBackButtonClicked() {
        // Pending bookmark and position data are sent before the activity handles back; an
        // IllegalStateException from onBackPressed is printed instead of propagating.
        handleBackClick();
        try {
            getActivity().onBackPressed();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFullScreenDialogDestroyView() {

    }

    @Override
    public View onFullScreenDialogCreateView() {
        return navigationPanelView;
    }

    @Override
    public void onDestroyView() {
        // Listeners are detached so these views stop calling into a destroyed view hierarchy.
        // adapter.onDestroy clears its host and view pools, and the receiver is unregistered while
        // getContext() can still supply the LocalBroadcastManager.
        super.onDestroyView();
        rootView.setOnKeyListener(null);
        rootView = null;
        headerView.setListener(null);
        navigationBar.setOnClickListener(null);
        if (null != navigationPanelView) {
            navigationPanelView.setListener(null);
        }
        adapter.onDestroy();
        innerBroadcastReceiver.unregister();
        if (null != canvassManager) {
            canvassManager = null;
        }

        if (getActivity() instanceof MainActivityController) {
            ((MainActivityController) getActivity()).removeNavigationHideRequest(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == navigationBar && navigationDialog != null) {
            navigationDialog.show(getChildFragmentManager(), TAG);
            Yi13nUtils.logEvent("youcard_navigation_click", SpaceID.getContentSpaceId(), true, createYi13nParams());
        }
    }

    @Override
    public void onNavigationIndexSelected(final int index) {
        viewPager.setCurrentItem(index + 1, true);
        if (null != navigationDialog) {
            navigationDialog.dismiss();
        }
    }

    @Override
    public void onNavigationPanelCloseClicked() {
        if (null != navigationDialog) {
            navigationDialog.dismiss();
        }
    }

    /**
     * Page 0 (the cover) shows the header and navigation bar. Any other page slides the header up
     * by its own height and the bar right by twice its width while fading both out, and it resets
     * the hidden flag so toggleHeaderAndNavigationBar agrees. The panel gets position - 1, so page
     * 3 marks card 2 and the cover passes -1.
     */
    public void onPageSelected(final int position) {
        if (position == 0) {
            isHeaderAndNavigationBarHidden = false;
            headerView.animate()
                    .translationY(0)
                    .alpha(1)
                    .setDuration(HEADER_NAVIGATION_BAR_ANIMATION_DURATION)
                    .start();
            navigationBar.animate()
                    .translationX(0)
                    .alpha(1)
                    .setDuration(HEADER_NAVIGATION_BAR_ANIMATION_DURATION)
                    .start();
        } else {
            isHeaderAndNavigationBarHidden = true;
            headerView.animate()
                    .translationY(-headerView.getMeasuredHeight())
                    .alpha(0)
                    .setDuration(HEADER_NAVIGATION_BAR_ANIMATION_DURATION)
                    .start();
            navigationBar.animate()
                    .translationX(navigationBar.getMeasuredWidth() * 2)
                    .alpha(0)
                    .setDuration(HEADER_NAVIGATION_BAR_ANIMATION_DURATION)
                    .start();
        }
        navigationBar.setIndex(position);
        // since position 0 is CoverView, we have to -1
        if (null != navigationPanelView) {
            navigationPanelView.setCurrentIndex(position - 1);
        }
    }

    @Override
    public void onPageScrolledOut() {
        if (null != adapter) {
            adapter.notifyPageScrollOut();
        }
    }

    @Override
    public void onPageScrolledIn() {
        if (null != adapter) {
            adapter.notifyPageScrollIn();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Analytics parameters shared by the comment and navigation click events.
     */
    private Yi13nUtils.EventParams createYi13nParams() {
        final Yi13nUtils.EventParams params = new Yi13nUtils.EventParams();
        params.addToStore("news_cat", getCategoryDisplayName());
        params.addToStore("pstaid", content.getUuid());
        params.addToStore("title", content.getTitle());
        return params;
    }

    private void handleBackClick() {
        // Flushes a pending bookmark change and then reports the stream position; both back paths,
        // the header button and the hardware key, go through here.
        notifyBookmarkStateChanged();
        notifyStreamPosition();
    }

    /**
     * Returns "" when there are no arguments, no category or an empty display name; the uuid-only
     * instance passes a null category, so it always gets "".
     */
    private String getCategoryDisplayName() {
        if (getArguments() != null) {
            final Category category = getArguments().getParcelable(KEY_CATEGORY);
            if (category != null && StringUtils.isNotEmpty(category.getDisplayName())) {
                return category.getDisplayName();
            }
        }
        return "";
    }

    /**
     * True when the account manager opened the sign-in screen, which callers treat as a reason to
     * reject the click.
     */
    private boolean startLogin() {
        final HomerunAccountManager accountManager = HomerunAccountManager.getInstance();
        return accountManager.openSignInScreen();
    }

    /**
     * send back data here
     */
    private void notifyStreamPosition() {
        final Intent intent = new Intent();
        // The result carries the page type, absolute position and content, including its current
        // saved state, and reaches only hosts that implement MainActivityController.
        intent.putExtra("key_page_type", getArguments().getInt(KEY_PAGETYPE));
        intent.putExtra("intent_key_current_pos", getArguments().getInt(KEY_ABSOLUTE_POSITION));
        intent.putExtra("key_content", content);
        if (getActivity() instanceof MainActivityController) {
            ((MainActivityController) getActivity()).notifyResult(Activity.RESULT_OK, intent);
        }
    }

    @Override
    public void onPause() {
        // Every way of leaving (back, switching apps, covering screens) passes through here, so
        // pending bookmark and like changes are flushed along with pausing any video.
        super.onPause();
        adapter.notifyOnPause();
        notifyBookmarkStateChanged();
        notifyLikeStateChanged();
    }

    private void notifyLikeStateChanged() {
        // Nothing is sent until a like state has been fetched and while the header exists; only a
        // difference between the header and the fetched state triggers a request.
        if (likeState != null && headerView != null) {
            final boolean isLiked = headerView.isLiked();
            boolean stateChanged = likeState.isLike != isLiked;
            if (stateChanged) {
                // only send request if like state changed.
                LikeHelper.sendLikeRequest(likeState, isLiked, null);
                NewsLog.d(TAG, "notify " + (isLiked ? "LIKE" : "Non-LIKE"));
            }
        }
    }

    /**
     * Sends a bookmark change at most once per user toggle. It fires only when the current saved
     * state differs from the state seen at view creation (or from the last queried or sent state) and has
     * not already been sent. onPause and handleBackClick both call this, and the flag keeps the
     * second call silent. Each save click clears the flag again.
     */
    private void notifyBookmarkStateChanged() {
        if (content != null && content.getUuid() != null) {
            final String uuid = content.getUuid();
            final boolean isSaved = content.isSaved();
            // Example: with the baseline false, a save sets isSaved to true, so an add is sent and
            // the baseline becomes true; a later un-save clears the flag, now differs from true,
            // and sends a remove.
            if (originalBookmarkState != isSaved && !isBookmarkStateChangedNotified) {
                final ContentController controller = getContentController();
                final StreamController streamController = StreamControllerFactory.getStreamController();
                if (isSaved) {
                    if (controller != null) {
                        controller.notifyAddBookmark(uuid);
                    }
                    streamController.addBookmark(uuid, "cardnews");
                } else {
                    // With a controller present, page type 8 only notifies the controller and
                    // skips the stream removal; with no controller, the removal always goes to the
                    // stream controller.
                    if (controller != null) {
                        controller.notifyRemoveBookmark(uuid);
                        if (getArguments().getInt(KEY_PAGETYPE) != 8) {
                            streamController.removeBookmark(uuid);
                        }
                    } else {
                        streamController.removeBookmark(uuid);
                    }
                }
                // The sent state becomes the new baseline, so a second call on the same state
                // finds no difference.
                isBookmarkStateChangedNotified = true;
                originalBookmarkState = isSaved;

                NewsLog.d(TAG, "notify " + (isSaved ? "ADD" : "REMOVE") + " bookmark");
            }
        }
    }

    @Nullable
    private ContentController getContentController() {
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof ContentController) {
            return (ContentController) parentFragment;
        }
        Activity parentActivity = getActivity();
        if (parentActivity instanceof ContentController) {
            return (ContentController) parentActivity;
        }
        return null;
    }

    /**
     * A missing result, a missing uuid or STATE_UNKNOWN leaves everything unchanged. A known state
     * becomes both the displayed state and the new baseline, so it is not sent back as a user
     * change.
     */
    private void onBookmarkStateFilled(@Nullable final BookmarksProcessor.BookmarkQueryResult result) {
        final String uuid = content != null ? content.getUuid() : null;
        final int newState = result != null && uuid != null
                ? result.getState(uuid)
                : BookmarksProcessor.BookmarkQueryResult.STATE_UNKNOWN;
        if (newState != BookmarksProcessor.BookmarkQueryResult.STATE_UNKNOWN) {
            final boolean isSaved = newState == BookmarksProcessor.BookmarkQueryResult.STATE_SAVED;
            content.setIsSaved(isSaved);
            originalBookmarkState = isSaved;
            headerView.setSaveState(isSaved);
            adapter.setBackCoverSaveState(isSaved);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (v == rootView) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        handleBackClick();
                    }
                default:
                    break;
            }
        }
        return false;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, final int nextAnim) {
        final Fragment parentFragment = getParentFragment();
        if (!enter && parentFragment != null && parentFragment.isRemoving()) {
            final Animation fadeOut = new AlphaAnimation(1.0f, 1.0f);
            fadeOut.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
            return fadeOut;
        } else {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }

    /**
     * Has no effect on the cover page; elsewhere it animates in the direction opposite to the
     * current flag and then flips the flag.
     */
    public void toggleHeaderAndNavigationBar() {
        if (viewPager.getCurrentItem() != 0) {  // filter out CoverView
            if (isHeaderAndNavigationBarHidden) {
                headerView.animate()
                        .translationY(0)
                        .alpha(1)
                        .setDuration(HEADER_NAVIGATION_BAR_ANIMATION_DURATION)
                        .start();
                navigationBar.animate()
                        .translationX(0)
                        .alpha(1)
                        .setDuration(HEADER_NAVIGATION_BAR_ANIMATION_DURATION)
                        .start();
            } else {
                headerView.animate()
                        .translationY(-headerView.getMeasuredHeight())
                        .alpha(0)
                        .setDuration(HEADER_NAVIGATION_BAR_ANIMATION_DURATION)
                        .start();
                navigationBar.animate()
                        .translationX(navigationBar.getMeasuredWidth() * 2)
                        .alpha(0)
                        .setDuration(HEADER_NAVIGATION_BAR_ANIMATION_DURATION)
                        .start();
            }
            isHeaderAndNavigationBarHidden = !isHeaderAndNavigationBarHidden;
        }
    }

    /**
     * Holds a public reference to its fragment that unregister clears. Every broadcast is ignored
     * while host is null or no longer added, so late deliveries after teardown do nothing.
     */
    public static class InnerBroadcastReceiver extends BroadcastReceiver {

        public YouCardFragment host;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (host == null || !host.isAdded()) {
                return;
            }
            String action = intent.getAction();
            switch (action) {
                case "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_CARD_NEWS_SUCCESS":
                    final CardStack feed = intent.getParcelableExtra("key_data");
                    // Results for other stacks are ignored, which lets several fragments listen to
                    // the same broadcasts.
                    if (feed != null && feed.getId() != null && host.content != null && feed.getId().equals(host.content.getUuid())) {
                        host.onCardNewsSuccess(feed);
                    }
                    break;
                case "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_CARD_NEWS_FAILURE":
                    final String uuid = intent.getStringExtra("key_content_uuid");
                    if (uuid != null && host.content != null && uuid.equals(host.content.getUuid())) {
                        host.onCardNewsFailure();
                    }
                    break;
                case "com.yahoo.mobile.client.android.newstw.action.ACTION_BOOKMARK_STATE_UPDATED":
                    // Not filtered by uuid here; onBookmarkStateFilled looks its own uuid up in
                    // the result.
                    BookmarksProcessor.BookmarkQueryResult result = intent.getParcelableExtra("key_data");
                    host.onBookmarkStateFilled(result);
                    break;
                case "com.yahoo.mobile.client.android.newsabu.action.ACTION_FETCH_CANVASS_COMMENT_SUCCESS":
                    final String id = intent.getStringExtra("key_content_uuid");
                    if (id != null && host.content != null && id.equals(host.content.getUuid())) {
                        final int count;
                        try {
                            // A missing count extra yields 0.
                            count = intent.getIntExtra("key_count", 0);
                            host.onFetchCanvassCommentsSuccess(id, count);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }

        /**
         * Must be called while the host has a context, since registration goes through
         * LocalBroadcastManager for that context.
         */
        public void setup(final YouCardFragment host) {
            this.host = host;
            final IntentFilter filter = new IntentFilter();
            filter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_CARD_NEWS_SUCCESS");
            filter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_CARD_NEWS_FAILURE");
            filter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_BOOKMARK_STATE_UPDATED");
            filter.addAction("com.yahoo.mobile.client.android.newsabu.action.ACTION_FETCH_CANVASS_COMMENT_SUCCESS");
            LocalBroadcastManager.getInstance(host.getContext()).registerReceiver(this, filter);
        }

        public void unregister() {
            // Does nothing when already unregistered or when the host has lost its context;
            // otherwise it also drops the host reference.
            if (host != null && host.getContext() != null) {
                LocalBroadcastManager.getInstance(host.getContext()).unregisterReceiver(this);
                host = null;
            }
        }
    }

    private void onFetchCanvassCommentsSuccess(String uuid, int count) {
        // The stored count serves back covers built later; the content and any back cover
        // reachable through the factory are updated now.
        commentCount = count;
        content.setCommentInfo(new CommentInfo(uuid, count));
        adapter.setCommentCount(count);
    }

    /**
     * Pages run from 0, the cover, through 1..n, one per card, to n + 1, the back cover; there are
     * no pages at all until a non-empty stack is set. It also turns short taps into header
     * toggles.
     */
    public static class YouCardAdapter extends PagerAdapter
            implements ViewPager.OnPageChangeListener, YouCardView.Listener,
            View.OnTouchListener, BackCoverView.Listener {

        /**
         * Click thresholds: a touch counts as a tap only if it moves at most 15 dp and lasts at
         * most 200 ms.
         */
        private static final int MAX_CLICK_DISTANCE_IN_DP = 15;
        private static final int MAX_CLICK_DURATION_IN_MS = 200;

        public CardStack cardStack;
        public YouCardFragment host;
        /**
         * Live page views keyed by pager position, filled in instantiateItem and emptied in
         * destroyItem; video control and scroll callbacks look pages up here.
         */
        public final SparseArray<LockableScrollView> currentViewList = new SparseArray<>();
        public int currentPageIndex;
        public int previousPageIndex;
        public final YouCardViewFactory factory;
        public Canvass canvass;
        private int actionDownPageIndex;
        private long actionDownTime;
        private float actionDownX;
        private float actionDownY;
        /**
         * Tapping a message in the back cover's comment carousel opens the comments screen; author
         * taps return false and are left to the carousel.
         */
        private CarouselListener carouselListener = new CarouselListener() {
            @Override
            public boolean onAuthorClicked(@NotNull Author author, @NotNull CanvassParams canvassParams) {
                return false;
            }

            @Override
            public boolean onMessageClicked(@NotNull CarouselEventType carouselEventType, @NotNull CanvassParams canvassParams) {
                onCommentClicked();
                return true;
            }
        };

        /**
         * host.canvassManager must already be set when this runs.
         */
        public YouCardAdapter(final YouCardFragment host) {
            factory = new YouCardViewFactory();
            this.host = host;
            canvass = host.canvassManager.getCanvass();
        }

        public void notifyPageScrollOut() {
            pauseVideo();
        }

        public void notifyPageScrollIn() {
            resumeVideo();
        }

        public void notifyOnPause() {
            pauseVideo();
        }

        public void notifyOnResume() {
            resumeVideo();
        }

        /**
         * Acts only when the current page is instantiated and its first child is a VideoCardView;
         * otherwise it does nothing.
         */
        private void pauseVideo() {
            final LockableScrollView view = currentViewList.get(currentPageIndex);
            if (view != null) {
                final View page = view.getChildAt(0);
                if (page instanceof VideoCardView) {
                    final VideoCardView videoCardView = (VideoCardView) page;
                    videoCardView.pause();
                }
            }
        }

        private void resumeVideo() {
            final LockableScrollView view = currentViewList.get(currentPageIndex);
            if (view != null) {
                View page = view.getChildAt(0);
                if (page instanceof VideoCardView) {
                    final VideoCardView videoCardView = (VideoCardView) page;
                    videoCardView.resume();
                }
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final Context context = container.getContext();
            final LockableScrollView scrollView = factory.getLockableScrollView(context, this);
            scrollView.setPositionInView(position);
            if (position == 0) { // definitely cover page
                scrollView.addView(factory.getCoverView(context, cardStack));
            } else if (position == this.getCount() - 1) {// definitely back cover page
                final CanvassParams canvassParams = host.canvassManager.createCarouselParams(
                        1,
                        cardStack.getId(),
                        carouselListener);
                scrollView.addView(factory.getBackCoverView(context, cardStack, this, canvassParams, canvass));
            } else { // youcard newsCard
                scrollView.addYouCardView(factory.getYouCardView(container.getContext(), getCardByPosition(position), this));
            }
            container.addView(scrollView);
            currentViewList.put(position, scrollView);
            return scrollView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            final LockableScrollView view = (LockableScrollView) object;
            container.removeView(view);
            currentViewList.remove(position);
            if (position == 0 || position == this.getCount() - 1) { // cover or backcover page;
                view.removeAllViews();
            } else {
                YouCardView youCardView = view.getYouCardView();

                if (youCardView != null) {
                    youCardView.setListener(null);
                    view.removeAllViews();
                    factory.putIntoYouCardViewPool(youCardView);
                }
            }
            factory.putIntoScrollViewPool(view);
        }

        public void setFullScreenWebChromeClient(final FullScreenWebChromeClient chromeClient) {
            factory.setVideoCustomViewContainer(chromeClient);
        }

        /**
         * Returns null before the stack arrives.
         */
        public NewsCard getCardByPosition(final int position) {
            if (cardStack == null) {
                return null;
            }
            // position 0 is the cover page, so the card index is position - 1
            return cardStack.getCard(position - 1);
        }

        public void setCardStack(CardStack cardStack) {
            this.cardStack = cardStack;
            // notifyDataSetChanged makes the pager ask getItemPosition about each existing page
            // and rebuild the ones that no longer match.
            notifyDataSetChanged();
        }

        public void setCommentCount(int count) {
            // Reaches the back cover only through the factory. If the factory returns none, later
            // back covers get the count through onBackCoverViewQueryCommentCount instead.
            final BackCoverView backCoverView = factory.getBackCoverViewFromPool();
            if (backCoverView != null) {
                backCoverView.setCommentCount(count);
            }
        }

        public void setBackCoverSaveState(boolean isSaved) {
            final BackCoverView backCoverView = factory.getBackCoverViewFromPool();
            if (backCoverView != null) {
                backCoverView.notifySaveStatusUpdate(isSaved);
            }
        }

        public boolean hasCardStack() {
            return cardStack != null;
        }

        @Override
        public int getItemPosition(Object object) {
            LockableScrollView scrollView = (LockableScrollView) object;
            final int position = scrollView.getPositionInView();
            int result = POSITION_NONE;
            if (position == 0) {
                CoverView coverView = (CoverView) scrollView.getChildAt(0);
                if (coverView.isSameData(cardStack)) {
                    result = POSITION_UNCHANGED;
                }
            } else if (position == getCount() - 1) {
                BackCoverView backCoverView = (BackCoverView) scrollView.getChildAt(0);
                if (backCoverView.isSameData(cardStack)) {
                    result = POSITION_UNCHANGED;
                }
            } else {
                NewsCard youCard = scrollView.getYouCardView().getNewsCard();
                NewsCard newYouCard = getCardByPosition(position);
                if (youCard == null || !youCard.equals(newYouCard)) {
                    result = POSITION_NONE;
                } else {
                    result = POSITION_UNCHANGED;
                }
            }
            return result;
        }

        @Override
        public void onPageSelected(final int currentIndex) {
            // The direction is 1 when moving to a higher index and 0 otherwise, so 2→3 gives 1 and
            // 3→2 gives 0. The previous page may already be gone, hence the null check, but the
            // selected page is expected to be instantiated.
            previousPageIndex = currentPageIndex;
            currentPageIndex = currentIndex;
            int pageScrollToRight = currentIndex - previousPageIndex > 0 ? 1 : 0;
            LockableScrollView scrollView = currentViewList.get(previousPageIndex);
            if (scrollView != null) {
                scrollView.onPageScrolledOut(pageScrollToRight);
            }
            scrollView = currentViewList.get(currentPageIndex);
            scrollView.onPageScrolledIn(pageScrollToRight);
            if (null != host) {
                host.onPageSelected(currentIndex);
            }
        }

        @Override
        public int onBackCoverViewQueryCommentCount() {
            // Returns -1 when detached or before the count has arrived.
            return host != null ? host.commentCount : -1;
        }

        @Override
        public boolean onBackCoverViewQuerySaveState() {
            return host != null && host.content != null && host.content.isSaved();
        }

        @Override
        public void onClickedMoreRelatedYouCard() {
            // Opens the list of related stories for this stack's tags.
            YouCardListActivity.launchMoreRelated(host.getContext(), cardStack.getTags());
        }

        @Override
        public void onCommentClicked() {
            // Comments open only when the stack has a non-empty id and title.
            if (host != null) {
                if (cardStack != null && StringUtils.isNotEmpty(cardStack.getId())
                        && StringUtils.isNotEmpty(cardStack.getTitle())) {
                    host.onCommentClicked(cardStack.getId(), cardStack.getTitle());
                }
            }
        }

        @Override
        public void onSourceLinkClicked(Context context, String title, String url) {
            startMiniBrowser(context, url);
        }

        @Override
        public void onBulletPointLinkClicked(Context context, String url) {
            startMiniBrowser(context, url);
        }

        private void startMiniBrowser(Context context, String url) {
            // Tries any app that handles ACTION_VIEW for the URL. When none is found it falls back
            // to the in-app mini browser; any other failure shows a toast.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                context.startActivity(MiniBrowserActivity.getIntent(context, url));
            } catch (Throwable e) {
                e.printStackTrace();
                Toast.makeText(context, R.string.error_cannot_start_selected_browser,
                        Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public int getCount() {
            // Example: 4 cards give 6 pages; a null or empty stack gives 0, so the pager shows
            // nothing until the fetch succeeds.
            if (cardStack == null || cardStack.isEmpty()) {
                return 0;
            } else {
                // cards plus the cover and back cover pages
                return cardStack.getCardsCount() + 1 + 1;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public boolean onSaveButtonClicked(boolean isSaved) {
            // Returns false once detached, which rejects the toggle.
            return host != null && host.onBackCoverSaveButtonClicked(isSaved);
        }

        @Override
        public void onShareClicked(View v) {
            if (host != null && cardStack != null) {
                // The button's content description names the share target that host.onShareClicked
                // matches.
                host.onShareClicked(cardStack, v.getContentDescription().toString());
            }
        }

        public void onDestroy() {
            // Dropping host makes the null checks in the callbacks ignore events that arrive after
            // the fragment's view is destroyed.
            host = null;
            currentViewList.clear();
            factory.clear();
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v instanceof LockableScrollView) {
                switch (MotionEventCompat.getActionMasked(event)) {
                    case MotionEvent.ACTION_DOWN:
                        actionDownPageIndex = currentPageIndex;
                        actionDownX = event.getX();
                        actionDownY = event.getY();
                        actionDownTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        boolean clicked = false;
                        if (currentPageIndex == actionDownPageIndex) {
                            final long durationInMills = System.currentTimeMillis()
                                    - actionDownTime;
                            if (durationInMills <= MAX_CLICK_DURATION_IN_MS) {
                                float movedDistances = DisplayUtils.distanceInDp(
                                        v.getContext(),
                                        actionDownX,
                                        actionDownY,
                                        event.getX(),
                                        event.getY());
                                if (movedDistances <= MAX_CLICK_DISTANCE_IN_DP) {
                                    clicked = true;
                                }
                            }
                        }
                        // a short tap toggles the header and navigation bar
                        if (clicked) {
                            if (host != null) {
                                host.toggleHeaderAndNavigationBar();
                            }
                        }
                        break;
                }
            }
            return false;
        }
    }

}
