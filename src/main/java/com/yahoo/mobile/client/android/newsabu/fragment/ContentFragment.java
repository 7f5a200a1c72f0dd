/*
 * Shows one article inside a paged host. It reads the article, category and paging data from its
 * arguments and builds a ContentView bound to them, then serves as that view's listener for clicks
 * on images, videos, tags, providers, share, save and related items. While resumed, it listens on
 * LocalBroadcastManager for results of the fetches it starts through the shared StreamController,
 * such as related news, hosted content and bookmark state, and also for comment counts and
 * font-size changes, and passes them into the view. The enclosing ContentController (the parent
 * fragment first, otherwise the activity) is told about scrolling, video playback, comment counts
 * and bookmark changes. Most view-dependent calls do nothing while contentView is null, which is
 * also the case when the view fails to build.
 */
package com.yahoo.mobile.client.android.newsabu.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.yahoo.android.slideshow.model.SlideShowElement;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;
import com.yahoo.mobile.client.android.newsabu.activity.PhotoSlideshowActivity;
import com.yahoo.mobile.client.android.newsabu.ads.AbuAdsManager;
import com.yahoo.mobile.client.android.newsabu.application.HomerunApplication;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.ContentController;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.MainActivityController;
import com.yahoo.mobile.client.android.newsabu.fragment.listener.PageStateListener;
import com.yahoo.mobile.client.android.newsabu.io.controller.FollowHelper;
import com.yahoo.mobile.client.android.newsabu.io.controller.StreamController;
import com.yahoo.mobile.client.android.newsabu.io.factory.StreamControllerFactory;
import com.yahoo.mobile.client.android.newsabu.io.processor.BookmarksProcessor;
import com.yahoo.mobile.client.android.newsabu.minibrowser.MiniBrowserActivity;
import com.yahoo.mobile.client.android.newsabu.model.content.BatchedContents;
import com.yahoo.mobile.client.android.newsabu.model.content.CapTerms;
import com.yahoo.mobile.client.android.newsabu.model.content.Category;
import com.yahoo.mobile.client.android.newsabu.model.content.CommentInfo;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.model.content.ContentMetaInfo;
import com.yahoo.mobile.client.android.newsabu.model.content.Image;
import com.yahoo.mobile.client.android.newsabu.model.content.ImageResolution;
import com.yahoo.mobile.client.android.newsabu.model.content.ProviderInfo;
import com.yahoo.mobile.client.android.newsabu.model.content.WikiSearchResult;
import com.yahoo.mobile.client.android.newsabu.pip.PipManager;
import com.yahoo.mobile.client.android.newsabu.view.ContentView;
import com.yahoo.mobile.client.android.newsabu.view.ShareItemView;
import com.yahoo.mobile.client.android.newsabu.view.ToastManager;
import com.yahoo.mobile.client.share.android.ads.Ad;
import com.yahoo.mobile.client.share.crashmanager.YCrashManager;
import com.yahoo.mobile.common.util.ConnectivityUtil;
import com.yahoo.mobile.common.util.FujiUiUtils;
import com.yahoo.mobile.common.util.NewsLog;
import com.yahoo.mobile.common.util.ShareAppUtils;
import com.yahoo.mobile.common.util.ShortenLinkManager;
import com.yahoo.mobile.common.util.SpaceID;
import com.yahoo.mobile.common.util.Yi13nUtils;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

import java.util.ArrayList;
import java.util.List;

public class ContentFragment extends Fragment implements ContentView.ContentViewListener, ShareItemView.Sharable, PageStateListener, ContentControlFragment.Commentable, View.OnClickListener, View.OnKeyListener {

    public static long $_classId = 454875241L;

    /**
     * Broadcast action this fragment's receiver handles by resizing the article text; the new size
     * travels in the KEY_FONTSIZE int extra.
     */
    public static final String ACTION_CHANGE_FONTSIZE = "com.yahoo.mobile.client.android.newstw.action.ACTION_CHANGE_FONTSIZE";
    public static final String KEY_FONTSIZE = "key_fontsize";


    private static final String TAG = "ContentFragment";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_CATEGORY = "category";
    private static final String KEY_POSITION = "position";
    private static final String KEY_PAGETYPE = "pagetype";
    private static final String KEY_ABSOLUTE_POSITION = "absolute_position";
    /**
     * One controller shared by every instance. It starts the related-news and hosted-content
     * fetches and records bookmark changes; results come back as local broadcasts rather than
     * return values.
     */
    private static final StreamController streamController = StreamControllerFactory.getStreamController();

    /**
     * List index where an ad item is inserted into the related and recommended lists. Insertion
     * needs at least this many items: a list of 2 gets the ad appended at index 2, a list of 5
     * gets it as the third item, and a list of 1 gets no ad.
     */
    private static final int AD_MONEY_POSITION = 2;

    /**
     * Delay in milliseconds before retrying to append the ad.
     */
    private static final int AD_MONEY_RETRY_DELAY = 300;

    /**
     * Null until onCreateView succeeds, and it stays null if building the view throws, so every
     * method that touches it checks for null first.
     */
    private ContentView contentView;
    private View vContentComment;
    /**
     * Created and registered in onResume, then unregistered and dropped in onPause. Broadcasts are
     * therefore only handled while the fragment is resumed.
     */
    private InnerBroadcastReceiver broadcastReceiver;

    private Content content;
    private Category category;
    private int position;
    /**
     * Read from SpaceID in initData and sent with every analytics event this fragment logs.
     */
    private long spaceId;
    /**
     * Set when onPageFinished starts the related-news fetch. onPause passes the same value to
     * removeProcessor, so the two must stay paired; it is 0 if the page never finished.
     */
    private long batchTimestamp;
    /**
     * Baseline compared with content.isSaved() to decide whether a bookmark change must be
     * reported. It starts from the argument content and is replaced by a bookmark query result or
     * by each report.
     */
    private boolean originalBookmarkState;    // remember the original state of article bookmark
    /**
     * Share targets resolved from installed apps in onResume. Each stays null when no app matches,
     * and the share code then falls back to the app store or a toast; lineInfo is only resolved
     * when HomerunApplication.isTW() is true.
     */
    private ResolveInfo tumblrInfo;
    private ResolveInfo lineInfo;
    private ResolveInfo facebookInfo;

    /**
     * Stops notifyBookmarkStateChanged from reporting the same change twice, since both the back
     * key and onPause call it. onClickSaveButton clears it whenever the saved state changes again.
     */
    private boolean isBookmarkStateChangedNotified;
    /**
     * Set when the share animation is requested before the view exists; onCreateView plays it and
     * clears the flag.
     */
    private boolean delayPlayShareAnim;
    /**
     * True from a hosted-content click until its success or failure broadcast arrives or the
     * fragment pauses.
     */
    private boolean isFetchingHostedContent;
    /**
     * Last positive comment count received. It is kept so the count can be pushed to the parent
     * again each time this page becomes current.
     */
    private int commentCount;
    /**
     * Absolute position from the arguments (0 when absent), returned to the activity in the
     * back-key result intent.
     */
    private int currentPosition;
    private int pageType;
    /**
     * True between onPageScrolledIn and onPageScrolledOut or onDestroyView. Comment counts are
     * only pushed to the parent while it is true.
     */
    private boolean isCurrent;
    /**
     * Set from the related-news broadcast. viewAlsoViewNews also supplies instrumentation info
     * when a recommended item is clicked.
     */
    private BatchedContents relevantNews;
    private BatchedContents viewAlsoViewNews;


    private int vote = 0;

    public ContentFragment() {
        this.vote = 0;
        this.spaceId = 0L;
        this.isCurrent = false;
        this.commentCount = 0;
        this.originalBookmarkState = false;
        this.isBookmarkStateChangedNotified = false;
        this.delayPlayShareAnim = false;
        this.currentPosition = 0;
        this.isFetchingHostedContent = false;
    }

    /**
     * Posted on the content view's handler when no ad was ready for a related-news result. It
     * tries once more, and only if the fragment is still added, so nothing runs against a detached
     * fragment.
     */
    public static class RetryAppendAdRunnable implements Runnable {

        private ContentFragment host;
        private Intent intent;

        public RetryAppendAdRunnable(final ContentFragment host, final Intent intent) {
            this.host = host;
            this.intent = intent;
        }

        @Override
        public void run() {
            if (null != host && host.isAdded()) {
                host.retryAppendAd(intent);
            }
        }

    }

    /**
     * Routes each local broadcast action to the matching host callback. The host is set by setup()
     * and cleared by clear(), and deliveries are ignored unless the host is set and still added
     * and the intent has an action.
     */
    public class InnerBroadcastReceiver extends BroadcastReceiver {

        private ContentFragment host;

        private InnerBroadcastReceiver() {
        }

        public void clear() {
            host = null;
        }

        public void setup(ContentFragment host) {
            this.host = host;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ContentFragment host = this.host;
            if (host != null && host.isAdded() && intent != null && intent.getAction() != null) {
                switch (intent.getAction()) {
                    // The query result arrives as the "key_data" parcelable; a missing extra gives
                    // null, which onBookmarkStateFilled treats as an unknown state.
                    case "com.yahoo.mobile.client.android.newstw.action.ACTION_BOOKMARK_STATE_UPDATED": {
                        BookmarksProcessor.BookmarkQueryResult result =
                                (BookmarksProcessor.BookmarkQueryResult) intent.getParcelableExtra("key_data");
                        host.onBookmarkStateFilled(result);
                        break;
                    }
                    case "com.yahoo.mobile.client.android.newsabu.action.ACTION_FETCH_RELEVANT_NEWS_SUCCESS":
                        host.onRelevantNewsSuccess(intent);
                        break;
                    case "com.yahoo.mobile.client.android.newsabu.action.ACTION_FETCH_RELEVANT_NEWS_FAILURE":
                        host.onRelevantNewsFailure(intent);
                        break;
                    // Font changes go to the enclosing instance that created this receiver, not
                    // through the host field, and need no content uuid match.
                    case "com.yahoo.mobile.client.android.newstw.action.ACTION_CHANGE_FONTSIZE":
                        ContentFragment.this.setFontSize(intent);
                        break;
                    case "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_HOSTED_CONTENT_SUCCESS":
                        host.onFetchHostedContentSuccess(intent);
                        break;
                    case "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_HOSTED_CONTENT_FAILURE":
                        host.onFetchHostedContentFailure(intent);
                        break;
                    case "com.yahoo.mobile.client.android.newsabu.action.ACTION_FETCH_CANVASS_COMMENT_SUCCESS":
                        host.onFetchCanvassCommentsSuccess(intent);
                        break;
                    case "com.yahoo.mobile.client.android.newsabu.action.ACTION_FETCH_CANVASS_COMMENT_FAILURE":
                        host.onFetchCanvassCommentsFailure(intent);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Returns false without touching any list when the ads manager has no ad ready; the caller
     * then retries or shows the lists without ads. When an ad is ready, it is inserted into the
     * related list at AD_MONEY_POSITION, and a second ad, if available, goes into the recommended
     * list. Both lists are then shown, so a true result means showing has already happened.
     */
    private boolean appendAD(Intent intent, Context context) {
        Ad ad = AbuAdsManager.getInstance(context).getArticleAdsSingle();
        if (ad == null) {
            return false;
        }
        Content adContent = new Content(ad);
        //Add ad content to news
        relevantNews = intent.getParcelableExtra("key_content");
        if (relevantNews != null && relevantNews.getContents() != null
                && relevantNews.getContents().size() >= AD_MONEY_POSITION) {
            relevantNews.getContents().add(AD_MONEY_POSITION, adContent);
        }

        viewAlsoViewNews = (BatchedContents) intent.getParcelableExtra("key_viewAlsoView_content");

        //Add ad content to recommend news
        Ad vavAd = AbuAdsManager.getInstance(context).getArticleAdsSingle();
        if (vavAd != null) {
            Content vavAdContent = new Content(vavAd);
            //Add vavAdContent to viewAlsoViewNews content
            if (viewAlsoViewNews != null && viewAlsoViewNews.getContents() != null &&
                    viewAlsoViewNews.getContents().size() >= AD_MONEY_POSITION) {
                viewAlsoViewNews.getContents().add(AD_MONEY_POSITION, vavAdContent);
            }

        }
        showRelevantNews(intent);
        showViewAlsoViewNews(intent);
        return true;
    }

    /**
     * A missing or zero "key_count" extra leaves the cached count and the view unchanged, so an
     * intent without a count cannot reset a count that is already shown.
     */
    private void appendComments(Intent intent) {
        if (contentView == null) return;
        int count = intent.getIntExtra("key_count", 0);
        if (count > 0) {
            this.commentCount = count;
            contentView.refreshComments(count);
            if (isCurrent) {
                setCommentsCount(commentCount);
            }
        }
    }

    /**
     * Three-argument variant: page type and absolute position are left out, so initData reads 0
     * for both.
     */
    private static Bundle createArgs(
            Content content,
            int position,
            Category category) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_CONTENT, content);
        args.putInt(KEY_POSITION, position);
        args.putParcelable(KEY_CATEGORY, category);

        return args;
    }

    private static Bundle createArgs(
            Content content,
            int position,
            Category category,
            int pageType,
            int currentPosition) {

        Bundle args = new Bundle();
        args.putParcelable(KEY_CONTENT, content);
        args.putInt(KEY_POSITION, position);
        args.putParcelable(KEY_CATEGORY, category);
        args.putInt(KEY_PAGETYPE, pageType);
        args.putInt(KEY_ABSOLUTE_POSITION, currentPosition);

        return args;
    }

    private String getCategoryDisplayName() {
        return this.category != null ? this.category.getDisplayName() : "";
    }

    private String getCategoryId() {
        return this.category != null ? this.category.getId() : "";
    }

    /**
     * Looks for the controller on the parent fragment first and then on the activity. It returns
     * null when neither implements ContentController, and every caller checks for that.
     */
    private ContentController getContentController() {
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof ContentController) {
            return (ContentController) parentFragment;
        } else {
            Object activity = getActivity();
            if (activity instanceof ContentController) {
                return (ContentController) activity;
            } else {
                return null;
            }
        }
    }

    /**
     * KEY_CONTENT must be present, because content.isSaved() is called right away. The bookmark
     * baseline is taken from the article as passed in and may later be replaced by a bookmark
     * query result.
     */
    private void initData(final Bundle args) {
        NewsLog.d(TAG, "initData " + args);
        this.content = args.getParcelable(KEY_CONTENT);
        this.category = args.getParcelable(KEY_CATEGORY);
        this.position = args.getInt(KEY_POSITION);
        this.spaceId = SpaceID.getContentSpaceId();

        this.originalBookmarkState = this.content.isSaved();

        this.pageType = args.getInt(KEY_PAGETYPE);
        this.currentPosition = args.getInt(KEY_ABSOLUTE_POSITION, 0);
    }

    public static ContentFragment newInstance(
            Content content,
            int position,
            Category category) {

        Bundle args = createArgs(content, position, category);

        ContentFragment fragment = new ContentFragment();
        fragment.setArguments(args);

        return fragment;
    }

    public static ContentFragment newInstance(
            Content content,
            int position,
            Category category,
            int pageType,
            int absolutePosition) {

        Bundle args = createArgs(content, position, category, pageType, absolutePosition);

        ContentFragment fragment = new ContentFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Reports a bookmark change only when the saved flag differs from the baseline and has not yet
     * been reported; afterwards the baseline is moved to the new value. For example, a baseline of
     * false with a saved article sends an add to both controllers once, and a second call then
     * does nothing. Saving and unsaving back to the baseline sends nothing.
     */
    private void notifyBookmarkStateChanged() {
        ContentController contentController = getContentController();
        if (contentController != null) {
            Content content = this.content;
            if (content != null) {
                boolean isSaved = content.isSaved();
                if (this.originalBookmarkState != isSaved && !isBookmarkStateChangedNotified) {
                    if (isSaved) {
                        contentController.notifyAddBookmark(this.content.getUuid());
                        streamController.addBookmark(this.content.getUuid(), this.content.getType());
                    } else {
                        contentController.notifyRemoveBookmark(this.content.getUuid());
                        // For PAGE_TYPE_BOOKMARK, the removal is passed to the controller but not
                        // to the stream controller.
                        if (pageType != ContentControlFragment.PAGE_TYPE_BOOKMARK) {
                            streamController.removeBookmark(this.content.getUuid());
                        }
                    }
                    this.isBookmarkStateChangedNotified = true;
                    this.originalBookmarkState = isSaved;
                    NewsLog.d(TAG, new StringBuilder("notify ")
                            .append(isSaved ? "ADD" : "REMOVE").append(" bookmark").toString());
                }
            }
        }
    }

    /**
     * Only the comments entry view is handled; clicks from any other view are ignored.
     */
    private void handleClick(View v) {
        if (v == vContentComment) {
            startCommentsActivity();
        }
    }

    /**
     * Each image is converted to a slideshow element. The seed array of length 1 is enough because
     * at least one image is guaranteed: with one image, toArray fills that array, and with more it
     * returns a new array of the list's size.
     */
    private void onClickSlideshow(List<Image> images) {
        if (images == null || images.size() <= 0) return;

        List<SlideShowElement> slideshowElements = new ArrayList<>();
        for (Image image : images) {
            slideshowElements.add(image.toElement());
        }
        SlideShowElement[] slideshowArray = slideshowElements.toArray(new SlideShowElement[1]);
        PhotoSlideshowActivity.launchActivity(getActivity(), slideshowArray, 0, 1);

        Yi13nUtils.EventParams params = new Yi13nUtils.EventParams();
        params.put("pstaid", "slideshow");
        params.put("title", content.getTitle());
        Yi13nUtils.logEvent("Click_Embed_Slideshow", spaceId, true, params);
    }

    /**
     * The receiver object is reused if it still exists, and setup() is called again so the host is
     * set whatever clear() did before. The filter has to list every action that onReceive handles,
     * or that case never fires.
     */
    private void registerReceiver() {
        if (broadcastReceiver == null) {
            broadcastReceiver = new InnerBroadcastReceiver();
        }
        broadcastReceiver.setup(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.yahoo.mobile.client.android.newsabu.action.ACTION_FETCH_CANVASS_COMMENT_SUCCESS");
        filter.addAction("com.yahoo.mobile.client.android.newsabu.action.ACTION_FETCH_CANVASS_COMMENT_FAILURE");
        filter.addAction("com.yahoo.mobile.client.android.newsabu.action.ACTION_FETCH_RELEVANT_NEWS_SUCCESS");
        filter.addAction("com.yahoo.mobile.client.android.newsabu.action.ACTION_FETCH_RELEVANT_NEWS_FAILURE");
        filter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_HOSTED_CONTENT_SUCCESS");
        filter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_HOSTED_CONTENT_FAILURE");
        filter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_BOOKMARK_STATE_UPDATED");
        filter.addAction(ContentFragment.ACTION_CHANGE_FONTSIZE);

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, filter);
    }

    /**
     * Removes the processor registered under batchTimestamp so a fetch started by this page does
     * not deliver after the page pauses.
     */
    private void removeProcessor() {
        streamController.removeProcessor(batchTimestamp);
    }

    /**
     * Second and last attempt. If an ad is still missing, both lists are shown without ads, so the
     * user never waits for an ad that does not come. Comments are then appended from the same
     * intent; this only has an effect when it carries a positive "key_count".
     */
    private void retryAppendAd(Intent intent) {
        if (!appendAD(intent, getContext())) {
            showRelevantNews(intent);
            showViewAlsoViewNews(intent);
        }
        appendComments(intent);
    }

    /**
     * Unlike getContentController, this only reaches a parent fragment; an activity controller
     * never receives the comment count.
     */
    private void setCommentsCount(int count) {
        Fragment fragment = getParentFragment();
        if (fragment instanceof ContentController) {
            ((ContentController) fragment).setCommentsCount(count);
        }
    }

    /**
     * The related items are copied into a new list before they go to the view. Nothing is loaded
     * when the intent has no "key_content" parcelable.
     */
    private void showRelevantNews(final Intent intent) {
        if (contentView == null) return;

        relevantNews = intent.getParcelableExtra("key_content");
        String contentUuid = intent.getStringExtra("key_content_uuid");
        ArrayList<Content> contents = new ArrayList<>();
        if (relevantNews != null) {
            contents.addAll(relevantNews.getContents());
            contentView.loadInfiniteBrowse(contentUuid, contents);
        }
    }

    private void showViewAlsoViewNews(final Intent intent) {
        if (contentView == null) return;

        viewAlsoViewNews = (BatchedContents) intent.getParcelableExtra("key_viewAlsoView_content");

        if (viewAlsoViewNews != null) {
            String contentUuid = intent.getStringExtra("key_content_uuid");
            ArrayList<Content> contents = new ArrayList<>();
            contents.addAll(viewAlsoViewNews.getContents());
            contentView.loadViewAlsoViewBrowse(
                    contentUuid,
                    contents,
                    viewAlsoViewNews.getInstrumentationInfo());
        }
    }

    /**
     * Uses size 1 when the broadcast has no KEY_FONTSIZE extra.
     */
    private void setFontSize(Intent intent) {
        setFontSize(intent.getIntExtra(KEY_FONTSIZE, 1));
    }

    /**
     * If the view is not built yet, the animation is deferred through delayPlayShareAnim and
     * played in onCreateView.
     */
    private void startShareButtonAnim() {
        if (contentView != null) {
            contentView.startShareButtonAnim();
        } else {
            delayPlayShareAnim = true;
        }
    }

    /**
     * clear() drops the host, so a delivery already in progress on this receiver is ignored.
     * Setting the field to null makes the next onResume register a fresh receiver.
     */
    private void unregisterReceiver() {
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
            broadcastReceiver.clear();
            broadcastReceiver = null;
        }
    }

    /**
     * Plays only when ConnectivityUtil allows video playback, a controller exists, and its page
     * type is neither 3 nor 4.
     */
    public void autoPlay() {
        ContentController contentController = getContentController();
        if (ConnectivityUtil.isContentVideoPlay() && contentController != null &&
                contentController.getPageType() != 3 &&
                contentController.getPageType() != 4) {
            if (contentView != null) {
                contentView.playVideo();
            }
        }
    }

    /**
     * Pages that are not PIP, or that do not match the shared stub's tag, always get a new stub
     * tagged with this content's uuid.
     */
    public ContentControlFragment.ContentVideoPipCallbackStub getContentVideoPipCallbackStub() {
        if(pageType == ContentControlFragment.PAGE_TYPE_PIP) {
            ContentControlFragment.ContentVideoPipCallbackStub controlCallbackStub = ContentControlFragment.getContentVideoPipCallbackStub();
            // For PAGE_TYPE_PIP, the shared stub is reused only when its tag matches this
            // content's uuid. Otherwise a new stub keyed by the uuid is created.
            if (controlCallbackStub != null && content.getUuid().equals(controlCallbackStub.getTag())) {
                controlCallbackStub.init(this, content, category);
                return controlCallbackStub;
            }
        }
        return new ContentControlFragment.ContentVideoPipCallbackStub(content.getUuid(), this, content, category);
    }


    public String getLink() {
        return content.getLink();
    }


    public void initFollowButton() {
        if (isAdded() && contentView != null) {
            contentView.initFollowButton();
        }
    }

    public void notifyCommentModuleSettingsChanged() {
        if (contentView != null) {
            contentView.updateCommentModuleVisibility();
        }
    }

    public void onFetchCanvassCommentsFailure(Intent intent) {
    }

    /**
     * Counts for other articles are ignored by comparing the broadcast's "key_content_uuid" with
     * this content's uuid.
     */
    public void onFetchCanvassCommentsSuccess(final Intent intent) {
        String uuid = intent.getStringExtra("key_content_uuid");

        if (isAdded() && uuid != null && uuid.equals(content.getUuid())) {
            appendComments(intent);
        }
    }

    /**
     * Acts only if this fragment started the fetch: the article link is opened in
     * MiniBrowserActivity when both the link and a context are available, and the in-flight flag
     * is cleared in either case.
     */
    public void onFetchHostedContentFailure(Intent intent) {
        if (isAdded() && isFetchingHostedContent) {
            String link = intent.getStringExtra("key_content_link");
            Context context = getContext();
            if (link != null && context != null) {
                context.startActivity(MiniBrowserActivity.getIntent(context, link));
            }
            isFetchingHostedContent = false;
        }
    }

    /**
     * When the activity is a MainActivityController, the fetched content opens in a new
     * ContentControlFragment on the parent's fragment manager (or this fragment's own when there
     * is no parent). Otherwise the link opens in MiniBrowserActivity, as it does on failure.
     */
    public void onFetchHostedContentSuccess(Intent intent) {
        if (isAdded() && isFetchingHostedContent) {
            FragmentActivity activity = getActivity();
            if (activity instanceof MainActivityController) {
                ContentControlFragment.launchForHostedContent(
                        (Content) intent.getParcelableExtra("key_content"),
                        getParentFragment() != null ? getParentFragment().getFragmentManager() : getFragmentManager(),
                        (MainActivityController) activity);
            } else {
                String link = intent.getStringExtra("key_content_link");
                Context context = getContext();
                if (link != null && context != null) {
                    context.startActivity(MiniBrowserActivity.getIntent(context, link));
                }
            }
            isFetchingHostedContent = false;
        }
    }

    /**
     * A null result or an unknown state for this uuid changes nothing. A known state becomes the
     * new bookmark baseline and updates the save icon. content.isSaved() is not changed here, so a
     * later notify compares the article's flag with the queried state.
     */
    public void onBookmarkStateFilled(BookmarksProcessor.BookmarkQueryResult result) {
        if (!isAdded()) return;

        int state = BookmarksProcessor.BookmarkQueryResult.STATE_UNKNOWN;
        if (result != null) {
            state = result.getState(content.getUuid());
        }
        if (state != BookmarksProcessor.BookmarkQueryResult.STATE_UNKNOWN) {
            boolean saved = state == BookmarksProcessor.BookmarkQueryResult.STATE_SAVED;
            originalBookmarkState = saved;
            if (contentView != null) {
                contentView.notifySaveStatusUpdate(saved);
            }
        }
    }

    /**
     * Logs the embedded video click with the video uuid, then stops any PipManager playback so two
     * videos do not play at once.
     */
    @Override
    public void onClickEmbedVideo() {
        Yi13nUtils.EventParams params = new Yi13nUtils.EventParams();
        params.addToStore("pstaid", content.getVideoUuid());
        Yi13nUtils.logEvent("article_embedVideo_click", spaceId, true, params);

        if (getActivity() != null) {
            PipManager.getInstance(getActivity()).stopPip();
        }
    }

    @Override
    public void onClickHostedContent(String hostedUrl) {
        // Further clicks are ignored while a hosted-content fetch is in flight. The flag is
        // cleared by the success or failure broadcast, or when the fragment pauses.
        if (!isFetchingHostedContent) {
            isFetchingHostedContent = true;
            streamController.fetchHostedContent(hostedUrl);
        }
    }

    /**
     * No image action for "cavideo". For "slideshow", the content's append data is used as its
     * image list. Any other type opens a one-image slideshow from the "original" resolution,
     * captioned with the title and publisher, and only when that URL is not empty.
     */
    @Override
    public void onClickImage() {
        ImageResolution imageRes = content.getTagImage("original");
        switch (content.getType()) {
            case "cavideo": {
                break;
            }
            case "slideshow": {
                Object appendContent = this.content.getAppendContent();
                NewsLog.e(TAG, "onClickImage appendContent = " + appendContent);
                if (appendContent != null) {
                    onClickSlideshow((List<Image>) appendContent);
                }
                break;
            }
            default: {
                if (imageRes != null && !"".equals(imageRes.getUrl())) {
                    SlideShowElement element = new SlideShowElement();
                    com.yahoo.android.slideshow.model.Image img = new com.yahoo.android.slideshow.model.Image();
                    img.setUrl(imageRes.getUrl());
                    element.setImageCache(img);
                    element.setCaption(content.getTitle());
                    element.setProviderName(content.getPublisher());
                    SlideShowElement[] slideshowArray = {element};
                    PhotoSlideshowActivity.launchActivity(getActivity(), slideshowArray, 0, 0);
                }
                break;
            }
        }
    }


    /**
     * Does nothing unless the activity is a MainActivityController and the provider has a first
     * item. A provider list fragment already on the stack is told to keep the navigation bar
     * hidden before the new one is added under the same tag.
     */
    @Override
    public void onClickProvider(ProviderInfo providerInfo) {
        if (!(getActivity() instanceof MainActivityController)) {
            return;
        }
        MainActivityController mainActivity = (MainActivityController) getActivity();
        ProviderInfo.Item item = providerInfo != null ? providerInfo.getItem(0) : null;
        if (item != null) {
            Fragment fragment = ProviderContentListFragment.getInstance(item);
            FragmentManager childFragmentManager = getParentFragment() != null ? getParentFragment().getFragmentManager() : getFragmentManager();

            ProviderContentListFragment providerContentListFragment = (ProviderContentListFragment)
                    childFragmentManager.findFragmentByTag("content_stack_list");
            if (providerContentListFragment != null) {
                providerContentListFragment.keepHidingNavigationBar();
            }
            mainActivity.addFragmentToContentStack(childFragmentManager, fragment, "content_stack_list", null);
        }
    }

    /**
     * A toast is shown only when the network is connected; failures while offline produce no toast
     * here.
     */
    public void onLoadFailure(boolean isNetworkConnected) {
        if (isNetworkConnected) {
            ToastManager.getInstance().showNetworkErrorMessage(getActivity());
        }
    }

    /**
     * Starts the related-news fetch keyed by a fresh timestamp; the result comes back as a
     * broadcast. It also asks for the total comment count when comments are enabled and the
     * article has comment info.
     */
    @Override
    public void onPageFinished() {
        batchTimestamp = System.currentTimeMillis();
        streamController.fetchRelevantNews(content.getUuid(), content.getType(), getCategoryId(), batchTimestamp);

        if (HomerunApplication.hasCommentFeature()) {
            CommentInfo commentInfo = this.content.getCommentInfo();
            if (commentInfo != null) {
                HomerunApplication.getCanvassManager()
                        .fetchTotalMessageCount(0, commentInfo.getContextId());
            }
        }
    }

    /**
     * Pushes the cached comment count and replays the current scroll offset to the controller, so
     * the controller reflects this page as soon as it becomes current. If the view does not exist
     * yet, onCreateView repeats this call.
     */
    @Override
    public void onPageScrolledIn() {
        isCurrent = true;
        if (contentView != null) {
            setCommentsCount(commentCount);

            int scrollY = contentView.getContentScrollY();
            onContentScroll(0, scrollY);
            contentView.pageIn();
        }
    }

    @Override
    public void onPageScrolledOut() {
        isCurrent = false;
        if (contentView != null) {
            contentView.pageOut();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // do nothing
    }

    /**
     * Only handles results for this article's uuid. If no ad is ready, showing the lists is
     * retried once after AD_MONEY_RETRY_DELAY. The wiki card, tags, provider info, follow button
     * and meta are updated immediately either way.
     */
    public void onRelevantNewsSuccess(final Intent intent) {
        if (contentView == null) return;

        String uuid = intent.getStringExtra("key_content_uuid");
        Context context = getContext();
        if (isAdded() && uuid != null && uuid.equals(content.getUuid())) {
            if (!appendAD(intent, context)) {
                contentView.postDelayed(new RetryAppendAdRunnable(this, intent), AD_MONEY_RETRY_DELAY);
            }

            WikiSearchResult wikiSearch = intent.getParcelableExtra("key_wiki_search");
            if (wikiSearch != null) {
                contentView.refreshWikiCard(wikiSearch);
            }
            CapTerms capTerms = intent.getParcelableExtra("key_cap_terms");
            NewsLog.d(TAG, "capTerms: " + capTerms);
            contentView.setContentTags(capTerms);

            ProviderInfo providerInfo = intent.getParcelableExtra("key_provider_info");
            NewsLog.d(TAG, "providerInfo: " + providerInfo);
            if (providerInfo != null) {
                // The follower count from this response is stored in FollowHelper before the view
                // reads the provider info, so the follow button shows the current count.
                FollowHelper.getInstance(context)
                        .updateFollowerCount(providerInfo.getId(), providerInfo.getFollowerCount());
            }
            contentView.setProviderInfo(providerInfo);
            Fragment fragment = getParentFragment();
            if (fragment instanceof ContentControlFragment) {
                ContentControlFragment controlFragment = (ContentControlFragment) fragment;
                // The follow button is only set up when the parent ContentControlFragment reports
                // this page as the current one.
                if (controlFragment.isCurrentContentFragment(this)) {
                    contentView.initFollowButton();
                }
            }

            //Show content meta
            ContentMetaInfo contentMeta = intent.getParcelableExtra("key_content_meta_info");
            contentView.showContentMeta(contentMeta);
        }
    }

    /**
     * Related news is not shown on failure, but content meta from the broadcast is still displayed
     * for this uuid.
     */
    public void onRelevantNewsFailure(final Intent intent) {
        if (contentView == null) return;

        String uuid = intent.getStringExtra("key_content_uuid");
        if (uuid == null || !uuid.equals(content.getUuid())) return;
        //Show content meta
        ContentMetaInfo contentMeta = intent.getParcelableExtra("key_content_meta_info");
        contentView.showContentMeta(contentMeta);
    }

    /**
     * The receiver is registered before the share apps are resolved and the web view resumes.
     * getActivity() is used without a null check, since it is set while the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();

        registerReceiver();

        tumblrInfo = ShareAppUtils.getShareAppInfo(getString(R.string.tumblr), getActivity().getApplicationContext());
        if (HomerunApplication.isTW()) {
            lineInfo = ShareAppUtils.getShareAppInfo(getString(R.string.line), getActivity().getApplicationContext());
        }
        facebookInfo = ShareAppUtils.getShareAppInfo(getString(R.string.facebook), getActivity().getApplicationContext());

        resumeWebView();
    }

    /**
     * DialogFragment.show commits a fragment transaction, which throws IllegalStateException once
     * the host state has been saved; the dialog is then skipped instead of crashing.
     */
    @Override
    public void onShare(FragmentManager fm) {
        DialogFragment shareFragment = ShareOverlayFragment.newInstanceFromArticle(
                content.getTitle(),
                null,
                content.getUuid(),
                content.getLink(),
                position,
                content.getType(),
                getCategoryDisplayName()
        );
        try {
            shareFragment.show(fm, "fragment_share_overlay");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a list for the clicked tag with slide animations supplied through a prepared
     * transaction, then logs the tag term. It does nothing outside a MainActivityController or
     * when the item is null.
     */
    @Override
    public void onTagClicked(CapTerms.Item item) {
        if (!(getActivity() instanceof MainActivityController)) {
            return;
        }
        MainActivityController mainActivity = (MainActivityController) getActivity();
        if (item == null) return;

        Fragment fragment = ProviderContentListFragment.getInstance(item);
        FragmentManager childFragmentManager = getParentFragment() != null ? getParentFragment().getFragmentManager() : getFragmentManager();

        FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_left_in, R.anim.no_animation, R.anim.no_animation, R.anim.slide_right_out);
        ProviderContentListFragment providerContentListFragment = (ProviderContentListFragment)
                childFragmentManager.findFragmentByTag("content_stack_list");
        if (providerContentListFragment != null) {
            providerContentListFragment.keepHidingNavigationBar();
        }
        mainActivity.addFragmentToContentStack(childFragmentManager,
                fragment, "content_stack_list", fragmentTransaction);

        Yi13nUtils.EventParams params = new Yi13nUtils.EventParams();
        params.addToStore("title", item.getTerm());
        Yi13nUtils.logEvent("article_hashtag_click", spaceId, true, params);
    }

    @Override
    public void onVideoPlaying(boolean isPlaying) {
        ContentController contentController = getContentController();
        if (contentController != null) {
            contentController.notifyVideoPlaying(isPlaying);
        }
    }

    /**
     * Takes focus and registers as the key listener so that onKey receives the back key while this
     * page is shown.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (contentView != null) {
            contentView.setFocusableInTouchMode(true);
            contentView.requestFocus();
            contentView.setOnKeyListener(this);
        }
    }

    /**
     * Acts only on release of the back key, and only when the page is nested in a parent fragment.
     * It first reports any pending bookmark change, then sends the page type, current position and
     * article to the activity as a RESULT_OK result. It returns false, so the back event keeps its
     * normal handling.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if ((v == contentView || contentView == null) && isAdded()) {
                if (getParentFragment() != null) {
                    Yi13nUtils.logEvent("Back", spaceId, true, "Article_Detail");
                    notifyBookmarkStateChanged();
                    Intent intent = new Intent();
                    intent.putExtra("key_page_type", pageType);
                    intent.putExtra("intent_key_current_pos", currentPosition);
                    intent.putExtra("key_content", content);
                    FragmentActivity activity = getActivity();
                    if (activity instanceof MainActivityController) {
                        ((MainActivityController) activity).notifyResult(Activity.RESULT_OK, intent);
                    }
                }
            }
        }
        return false;
    }

    public long $_getClassId() {
        return $_classId;
    }

    /**
     * The ViewSwazzledHooks pre-click hook runs before handleClick; both branches end in
     * handleClick.
     */
    @Override
    public void onClick(View v) {
        if ($_getClassId() == $_classId) {
            ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
            handleClick(v);
            return;
        }
        handleClick(v);
    }

    /**
     * Ads are removed from the list before a new content page is launched with the controller's
     * category colours, or the default colours when there is no controller. The web view is paused
     * first so this page stops work while the new one covers it. The click is logged with the item
     * at position in the list as received.
     */
    @Override
    public void onRelevantNewsClicked(int position, List<Content> relevantNews, String uuid) {

        ArrayList<Content> tempRelevantNews = new ArrayList<>();
        for (Content newsContent : relevantNews) {
            if (!newsContent.isAd()) {
                tempRelevantNews.add(newsContent);
            }
        }

        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivityController) {
            ContentController contentController = getContentController();
            int categoryStartColor;
            int categoryEndColor;
            int categoryThemeColor;
            if (contentController != null) {
                categoryStartColor = contentController.getCategoryStartColor();
                categoryEndColor = contentController.getCategoryEndColor();
                categoryThemeColor = contentController.getCategoryThemeColor();
            } else {
                categoryStartColor = FujiUiUtils.getCategoryDefaultStartColor(activity);
                categoryEndColor = FujiUiUtils.getCategoryDefaultEndColor(activity);
                categoryThemeColor = FujiUiUtils.getCategoryDefaultThemeColor(activity);
            }
            pauseWebView();
            ContentControlFragment.launchForRelevantOrVaVNews(
                    uuid,
                    position,
                    tempRelevantNews,
                    categoryStartColor,
                    categoryEndColor,
                    categoryThemeColor,
                    getParentFragment() != null ? getParentFragment().getFragmentManager() : activity.getSupportFragmentManager(),
                    (MainActivityController) activity,
                    1);
        }
        Yi13nUtils.logContentClick(spaceId, "article_related_news_click", getCategoryDisplayName(), relevantNews.get(position));
    }

    /**
     * Works like onRelevantNewsClicked for the recommended list. The click is only logged when
     * instrumentation info from the last result is available.
     */
    @Override
    public void onViewAlsoViewClicked(int position, List<Content> mainContents, String uuid, String itemUUID) {
        ArrayList<Content> tempViewAlsoViewNews = new ArrayList<>();
        for (Content newsContent : mainContents) {
            if (!newsContent.isAd()) {
                tempViewAlsoViewNews.add(newsContent);
            }
        }

        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivityController) {
            ContentController contentController = getContentController();
            int categoryStartColor;
            int categoryEndColor;
            int categoryThemeColor;
            if (contentController != null) {
                categoryStartColor = contentController.getCategoryStartColor();
                categoryEndColor = contentController.getCategoryEndColor();
                categoryThemeColor = contentController.getCategoryThemeColor();
            } else {
                categoryStartColor = FujiUiUtils.getCategoryDefaultStartColor(activity);
                categoryEndColor = FujiUiUtils.getCategoryDefaultEndColor(activity);
                categoryThemeColor = FujiUiUtils.getCategoryDefaultThemeColor(activity);
            }

            pauseWebView();
            ContentControlFragment.launchForRelevantOrVaVNews(
                    uuid,
                    position,
                    tempViewAlsoViewNews,
                    categoryStartColor,
                    categoryEndColor,
                    categoryThemeColor,
                    getParentFragment() != null ? getParentFragment().getFragmentManager() : getActivity().getSupportFragmentManager(),
                    (MainActivityController) activity,
                    10);
        }


        if (viewAlsoViewNews != null && viewAlsoViewNews.getInstrumentationInfo() != null) {
            Yi13nUtils.logVAVContentClick(
                    spaceId,
                    "article_recommend_news_click",
                    getCategoryDisplayName(),
                    mainContents.get(position),
                    itemUUID,
                    viewAlsoViewNews.getInstrumentationInfo());
        }
    }

    @Override
    public void onWikiCardShown(WikiSearchResult.Item item, int index) {
        Yi13nUtils.EventParams params = new Yi13nUtils.EventParams();
        params.addToStore("title", item.getQuery());
        params.addToStore("news_cat", getCategoryDisplayName());
        Yi13nUtils.logEvent("article_wikicard_read", spaceId, true, params);
    }

    /**
     * Tries an external viewer for the URL first. If no activity handles it, the URL opens in
     * MiniBrowserActivity, and any other error shows a toast. The click is logged whatever the
     * outcome.
     */
    @Override
    public void onWikiSearchClicked(String url, String title) {
        Context context = getContext();
        if (context != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                context.startActivity(MiniBrowserActivity.getIntent(context, url));
            } catch (Throwable e) {
                e.printStackTrace();
                Toast.makeText(context, R.string.error_cannot_start_selected_browser, Toast.LENGTH_LONG).show();
            }
            Yi13nUtils.EventParams params = new Yi13nUtils.EventParams();
            params.addToStore("title", title);
            params.addToStore("news_cat", getCategoryDisplayName());
            Yi13nUtils.logEvent("article_wikicard_click", spaceId, true, params);
        }
    }

    @Override
    public void onYahooSearchClicked(String url, String title) {
        Context context = getContext();
        if (context != null) {
            context.startActivity(MiniBrowserActivity.getIntent(context, url));
            Yi13nUtils.EventParams params = new Yi13nUtils.EventParams();
            params.addToStore("title", title);
            params.addToStore("news_cat", getCategoryDisplayName());
            Yi13nUtils.logEvent("article_wikicard_search", spaceId, true, params);
        }
    }

    /**
     * Becoming visible triggers the share button animation, which is deferred when the view is not
     * built yet.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            startShareButtonAnim();
        }
    }

    /**
     * Nothing happens for an article without comment info; otherwise the comments screen opens for
     * its context id and the click is logged.
     */
    @Override
    public void startCommentsActivity() {
        CommentInfo commentInfo = this.content.getCommentInfo();
        if (commentInfo != null) {
            HomerunApplication.getCanvassManager()
                    .startActivity(
                            0,
                            getActivity(),
                            commentInfo.getContextId(),
                            this.content.getTitle());
            Yi13nUtils.logContentClickComment(spaceId, getCategoryDisplayName(), content.getTitle());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        initData(args);
    }

    /**
     * The theme colour comes from the controller when one exists, otherwise from the default. A
     * build failure without a message is rethrown. Any other failure is reported silently and
     * replaced by a centred error text, leaving contentView null. After binding, any deferred
     * share animation is played, and if the page became current before its view existed, the
     * scroll-in handling is replayed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ContentController contentController = getContentController();
        int categoryThemeColor = contentController != null ? contentController.getCategoryThemeColor()
                : FujiUiUtils.getCategoryDefaultThemeColor(getContext());

        try {
            contentView = new ContentView(getActivity());
        } catch (Throwable e) {
            // The content view may fail to inflate; show an error text instead.
            NewsLog.e(TAG, "Cannot inflate content", e);

            if(e.getMessage() == null) {
                throw e;
            }
            YCrashManager.getInstance().handleSilentException(e);

            Context context = getActivity();
            AppCompatTextView textView = new AppCompatTextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.yahoo_font_medium));
            textView.setTextColor(ContextCompat.getColor(context, R.color.yahoo_color_news));
            textView.setText(R.string.error_webview_is_upgrading);
            return textView;
        }
        ContentControlFragment.ContentVideoPipCallbackStub callbackStub = getContentVideoPipCallbackStub();
        contentView.bind(this.content, spaceId, category, categoryThemeColor, callbackStub, pageType);
        contentView.setListener(ContentFragment.this);

        vContentComment = contentView.findViewById(R.id.comments);
        vContentComment.setOnClickListener(this);

        if (delayPlayShareAnim) {
            delayPlayShareAnim = false;
            contentView.startShareButtonAnim();
            getUserVisibleHint();
        }

        if (isCurrent) {
            onPageScrolledIn();
        }
        return contentView;
    }

    /**
     * Clears isCurrent and detaches every listener and the video container, so the old view can no
     * longer call back into this fragment after it is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isCurrent = false;
        if (contentView != null) {
            contentView.setListener(null);
            contentView.unbindVideoContainer();
            contentView.setOnKeyListener(null);
        }

        if (vContentComment != null) {
            vContentComment.setOnClickListener(null);
        }
    }

    /**
     * The receiver is removed first so no broadcast is handled during teardown. The hosted-content
     * flag is reset so a late result cannot open anything, and the pending fetch processor is
     * removed. Any bookmark change not yet reported is sent before the web view pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver();
        isFetchingHostedContent = false;
        removeProcessor();
        notifyBookmarkStateChanged();

        pauseWebView();
    }

    public void pauseWebView() {
        if (contentView != null) {
            contentView.onPause();
        }
    }

    public void resumeWebView() {
        if (contentView != null) {
            contentView.onResume();
        }
    }

    /**
     * Returns false and changes nothing when the sign-in screen is opened instead. A real change
     * in the saved flag clears the reported flag, so the next pause or back press compares it with
     * the baseline again.
     */
    @Override
    public boolean onClickSaveButton(boolean isSaved) {

        if (HomerunAccountManager.getInstance().openSignInScreen()) {
            return false;
        }

        if (isSaved != this.content.isSaved()) {
            this.content.setIsSaved(isSaved);
            this.isBookmarkStateChangedNotified = false;

            Yi13nUtils.logClickSaveBtnInArticle(
                    this.content.getUuid(),
                    this.content.getType(),
                    this.content.getTitle(),
                    getCategoryDisplayName());

        }
        return true;
    }

    /**
     * Shortens the link first and then dispatches on the clicked view's content description,
     * matched against the share-target string resources. A description matching none of them does
     * nothing.
     */
    @Override
    public void onClickShareButton(final View view) {
        ShortenLinkManager.getInttance().fetchLink(this.content.getUuid(), this.content.getType(), new ShortenLinkManager.FetchResultCallBack() {
            @Override
            public void onResult(int state, String url) {
                // A result state of 1 uses the full article link; any other state uses the
                // returned URL.
                if (state != 1) {
                    launchShare(url);
                } else {
                    // Fall back to the full article link
                    launchShare(content.getLink());
                }

            }

            private void launchShare(String url) {
                //Get share app name from content description
                String s = view.getContentDescription().toString();
                String articleUuid = content.getUuid();
                String contentType = content.getType();
                String title = content.getTitle();

                if (getString(R.string.default_email).equals(s)) {
                    ShareAppUtils.launchShareMail(
                            title,
                            url,
                            getActivity());

                    Yi13nUtils.logClickShareBtn(
                            articleUuid,
                            contentType,
                            title,
                            "ymail",
                            getCategoryDisplayName());

                } else if (getString(R.string.tumblr).equals(s)) {
                    // Uses the app resolved in onResume; when none was found, the app store page
                    // for the package is opened instead of sharing.
                    if (tumblrInfo != null) {
                        ShareAppUtils.launchShareApp(
                                tumblrInfo,
                                title,
                                url,
                                getActivity());

                        Yi13nUtils.logClickShareBtn(
                                articleUuid,
                                contentType,
                                title,
                                "tumblr",
                                getCategoryDisplayName());

                    } else {
                        ShareAppUtils.launchAppStore("com.tumblr", getActivity());
                    }

                } else if (getString(R.string.line).equals(s)) {
                    // lineInfo stays null unless HomerunApplication.isTW() was true in onResume,
                    // so elsewhere this branch always shows the not-supported toast.
                    if (lineInfo != null) {
                        ShareAppUtils.launchShareApp(
                                lineInfo,
                                title,
                                url,
                                getActivity());

                        Yi13nUtils.logClickShareBtn(
                                articleUuid,
                                contentType,
                                title,
                                "line",
                                getCategoryDisplayName());

                    } else {
                        ToastManager.getInstance().show(getActivity().getApplicationContext(),
                                String.format(getString(R.string.share_app_not_support_text), getString(R.string.line)));
                    }
                } else if (getString(R.string.facebook).equals(s)) {
                    // This target is launched by package name, and ActivityNotFoundException from
                    // a missing app becomes a toast; the share is only logged when the launch
                    // succeeds.
                    try {
                        ShareAppUtils.launchShareApp(
                                "com.facebook.katana",
                                title,
                                url,
                                getActivity());

                        Yi13nUtils.logClickShareBtn(
                                articleUuid,
                                contentType,
                                title,
                                "facebook",
                                getCategoryDisplayName());
                    } catch (ActivityNotFoundException e) {
                        ToastManager.getInstance().show(getActivity().getApplicationContext(),
                                String.format(getString(R.string.share_app_not_support_text), getString(R.string.facebook)));
                    }
                } else if (getString(R.string.whatsapp).equals(s)) {
                    try {
                        ShareAppUtils.launchShareApp(
                                "com.whatsapp",
                                title,
                                url,
                                getActivity());

                        Yi13nUtils.logClickShareBtn(
                                articleUuid,
                                contentType,
                                title,
                                "whatsapp",
                                getCategoryDisplayName());
                    } catch (ActivityNotFoundException e) {
                        ToastManager.getInstance().show(getActivity().getApplicationContext(),
                                String.format(getString(R.string.share_app_not_support_text), getString(R.string.whatsapp)));
                    }
                }
            }
        });

    }

    @Override
    public void onClickVideo() {
        Yi13nUtils.EventParams params = new Yi13nUtils.EventParams();
        params.addToStore("pstaid", content.getUuid());
        params.addToStore("type", "cavideo");
        params.addToStore("title", content.getTitle());
        params.addToStore("sn", "Article_Detail");
        Yi13nUtils.logEvent("Play_Video", spaceId, true, params);
    }

    /**
     * Only the vertical offset is forwarded; the horizontal one is dropped.
     */
    @Override
    public void onContentScroll(int x, int y) {
        ContentController contentController = getContentController();
        if (contentController != null) {
            contentController.notifyScroll(y);
        }
    }

    public void setFontSize(int fontSize) {
        if (contentView != null) {
            contentView.setFontSize(fontSize);
        }
    }


    /**
     * Returns a full-opacity animation lasting the medium animation time, so this child stays
     * drawn while its parent animates out instead of disappearing at once.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Fragment parent = getParentFragment();
        if (!enter && parent != null && parent.isRemoving()) {
            // keep this fragment visible while the parent fragment is being removed
            Animation doNothingAnim = new AlphaAnimation(1, 1);
            doNothingAnim.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
            return doNothingAnim;
        } else return super.onCreateAnimation(transit, enter, nextAnim);
    }
}
