/*
 * Renders one article as a scrollable page and reports what the user does to a
 * ContentViewListener. The constructor inflates the layout and wires every child in initRes. After
 * that, bind() fills the header, works out the base URL and loads the body HTML, wrapped in
 * font-size CSS, into a WebView that has no scrolling of its own. It also adds a cover (plain
 * image, slideshow or video) and an embedded video. Further calls fill the related and recommended
 * rows, tags, wiki cards, provider block and comments entry. Static helper classes (WebView
 * client, scroll listener, row and video click listeners) each hold a host reference that
 * onDetachedFromWindow clears. The share and save buttons animate in only after the page has
 * finished loading and the page has been marked current, in either order.
 */
package com.yahoo.mobile.client.android.newsabu.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.flurry.android.internal.AdParams;
import com.quatador.mobile.ads.sponsoredmoments.config.SMAdPlacementConfig;
import com.quatador.mobile.ads.sponsoredmoments.ui.SMAdPlacement;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.ads.SMAdConfigManager;
import com.yahoo.mobile.client.android.newsabu.ads.vads.VerizonAdsManager;
import com.yahoo.mobile.client.android.newsabu.application.HomerunApplication;
import com.yahoo.mobile.client.android.newsabu.fragment.ContentControlFragment;
import com.yahoo.mobile.client.android.newsabu.minibrowser.MiniBrowserActivity;
import com.yahoo.mobile.client.android.newsabu.model.content.CapTerms;
import com.yahoo.mobile.client.android.newsabu.model.content.Category;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.model.content.ContentMetaInfo;
import com.yahoo.mobile.client.android.newsabu.model.content.ImageResolution;
import com.yahoo.mobile.client.android.newsabu.model.content.InstrumentationInfo;
import com.yahoo.mobile.client.android.newsabu.model.content.ProviderInfo;
import com.yahoo.mobile.client.android.newsabu.model.content.WikiSearchResult;
import com.yahoo.mobile.client.android.newsabu.pip.PipManager;
import com.yahoo.mobile.client.android.newsabu.video.AbuCastManager;
import com.yahoo.mobile.client.android.newsabu.video.ContentVideoManager;
import com.yahoo.mobile.client.android.newsabu.video.FullScreenWebChromeClient;
import com.yahoo.mobile.client.android.newsabu.webview.NewsWebView;
import com.yahoo.mobile.client.android.yvideosdk.YVideoPlayer;
import com.yahoo.mobile.common.store.SharedStore;
import com.yahoo.mobile.common.util.BaseCampaignHelper;
import com.yahoo.mobile.common.util.ChrometabUtilKt;
import com.yahoo.mobile.common.util.FollowCountConverter;
import com.yahoo.mobile.common.util.ImageFetcher;
import com.yahoo.mobile.common.util.NewsDateUtils;
import com.yahoo.mobile.common.util.NewsLog;
import com.yahoo.mobile.common.util.XRPageLinkOpener;
import com.yahoo.mobile.common.util.Yi13nUtils;
import com.yahoo.mobile.common.views.ObservableScrollView;
import com.yahoo.mobile.common.views.ScrollViewOnScrollListener;

import io.embrace.android.embracesdk.ViewSwazzledHooks;
import io.embrace.android.embracesdk.WebViewClientSwazzledHooks;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apmem.tools.layouts.FlowLayout;

/**
 * A RelativeLayout that acts as its own click and touch listener for its children and as the wiki
 * card pager's listener, so the pager's events pass through the overrides below before they reach
 * the outer listener.
 */
public class ContentView extends RelativeLayout implements View.OnTouchListener,
        View.OnClickListener, WikiCardPager.Listener{

    /**
     * Each onClick compares getClassId() with this value and runs the click hook only when they
     * match. getClassId() returns this same field, so the hook runs unless a subclass overrides
     * getClassId to return something else.
     */
    public static long classId = 1017540178L;

    /**
     * Callbacks the hosting screen implements. Because it extends WikiCardPager.Listener, wiki
     * card events can be forwarded to it unchanged.
     */
    public interface ContentViewListener extends WikiCardPager.Listener {

        void onPageFinished();

        void onClickEmbedVideo();

        void onClickVideo();

        void onClickImage();

        void onClickShareButton(View view);

        /**
         * The argument is the requested new saved state. handleClick flips isSavedBookmark and
         * redraws the button only when this returns true, so returning false leaves the button as
         * it was.
         */
        boolean onClickSaveButton(boolean saved);

        void onClickHostedContent(String url);

        /**
         * Called from ScrollViewListener on every scroll change, with the previous y first and the
         * new y second.
         */
        void onContentScroll(int y0, int y1);

        void onTagClicked(CapTerms.Item tag);

        void onClickProvider(ProviderInfo providerInfo);

        /**
         * The index counts only non-ad rows, because loadInfiniteBrowse does not advance the
         * position for ads.
         */
        void onRelevantNewsClicked(int index, List<Content> contentList, String uuId);

        /**
         * The last argument receives the current article's uuid, because VaVClickListener passes
         * host.getContentUuid() in that slot.
         */
        void onViewAlsoViewClicked(int index, List<Content> contentList, String uuId, String publisher);

        void onVideoPlaying(boolean isPlaying);
    }

    /**
     * Static listener given to the main video's ContentVideoManager. It reaches the view only
     * through host, which clear() drops when the view is detached.
     */
    public static class VideoListener extends ContentVideoManager.SimpleVideoListener {

        private ContentView host;

        public VideoListener(ContentView host) {
            this.host = host;
        }

        private void clear() {
            host = null;
        }

        @Override
        public void onComplete(List<ContentVideoManager.VideoParam> videoParams, int position) {
            // Acts only when the finished item is the last in the list. For three params, position
            // 2 gives 3 - 1 == 2, so a fullscreen player is switched back to windowed.
            if (videoParams != null && videoParams.size() - 1 == position) {
                host.handleFullScreenFinshed();
            }
        }

        @Override
        public void onPlaying(List<ContentVideoManager.VideoParam> videoParams, int position, long currTime, long totalTime) {
            super.onPlaying(videoParams, position, currTime, totalTime);
            // Guards both host and the listener because the manager may still report progress
            // after detach has cleared them.
            if (host != null && host.listener != null) {
                host.listener.onVideoPlaying(true);
            }
        }

    }

    private ContentViewListener listener;
    private Activity mActivity;
    private RelativeLayout rlBackgroundWrapper;
    private NewsWebView wvContent;
    private WikiCardPager wikiCardPager;
    private ProgressBar pbLoader;
    /**
     * Set by onPageFinished when the article page itself finishes. It is one of the two conditions
     * for the share button animation.
     */
    private boolean alreadyLoadContent = false;
    /**
     * Makes the share button animation run at most once per view.
     */
    private boolean alreadyPlayShareAnim = false;
    /**
     * Set only by the public startShareButtonAnim(), which marks this page as the one on screen.
     * It is the other condition for the animation.
     */
    private boolean isCurrentPage = false;
    private ContentWebViewClient webViewClient;
    private ScrollViewListener scrollViewListener;
    /**
     * These listener lists are kept so onDetachedFromWindow can clear the host reference in each
     * one.
     */
    private List<IBClickListener> ibClickListeners;
    private List<VaVClickListener> vavClickListeners;
    private List<OnVideoClickListener> videoClickListeners;
    private View vArticleContent;
    private LinearLayout commentsContainer;
    private LinearLayout commentsLinearLayout;
    private TextView tvToComments;
    private ObservableScrollView svContent;
    private ProviderInfo providerInfo;
    /**
     * The last body HTML given to loadContent. setFontSize re-renders it, and hasContent checks
     * it.
     */
    private String stringContent;
    /**
     * Read once at construction, with 1 as the default. It is the key used to pick the CSS asset.
     */
    private int currentFontSize = SharedStore.getInstance().getInt("PREFERENCE_FONT_SIZE_KEY", 1);
    /**
     * Either the scheme and host of the article link followed by "/", or LOAD_CONTENT_URL. It is
     * the base URL given to the WebView, and onPageFinished compares finished URLs against it.
     */
    private String contentBaseUrl;
    private String contentUuid;
    private long spaceId;
    private Category category;
    @ColorInt
    private int themeColor;

    private View shareButtonContainer;
    private ImageView ivShareFacebook;
    private ImageView ivShareLineorWhats;
    private ImageView ivShareTumblr;
    private ImageView ivShareMail;
    private ImageView ivSave;
    /**
     * Mirrors the saved state shown by ivSave. Only handleClick, bind and notifySaveStatusUpdate
     * change it.
     */
    private boolean isSavedBookmark;

    private TextView tvTitle;
    private TextView tvPublisher;
    private TextView tvGoNext;
    private TextView tvPublished;
    /**
     * The single cover view inside rlBackgroundWrapper. When its R.id.type tag equals
     * VIDEO_TAG_CAVIDEO, its plain tag holds the ContentVideoManager that pause and play calls
     * use.
     */
    private View vCover;
    /**
     * The embedded video cover added to embedContentsContainer. Its plain tag is likewise a
     * ContentVideoManager.
     */
    private View vEmbedCover;

    private static final String TAG = ContentView.class.getSimpleName();
    private static final String OS_ARCH = System.getProperty("os.arch");
    private static final String HOSTED_CONTENT_URL_PATTERN = "^http(s?)://(tw\\.news|tw\\.sports|hk\\.news|hk\\.finance|hk\\.sports|hk\\.style|hk\\.celebrity)\\.portal\\.example/(.*)";
    /**
     * Base URL used when the content has no link. A finished load of this URL also counts as the
     * article page in onPageFinished.
     */
    private static final String LOAD_CONTENT_URL = "https://www.portal.example/";

    /**
     * Recorded by the non-PiP branch of loadThumbnail. A non-empty value stops later covers from
     * being inserted.
     */
    private String imageUrl = null;

    /**
     * Looked up in bind. Until then it is null and loadInfiniteBrowse and the scroll listener skip
     * it.
     */
    private LinearLayout llIB = null;
    private LinearLayout llVav = null;
    /**
     * These one-shot flags make each module "read" event fire at most once for this view.
     */
    private boolean beaconSentForIB = false;
    private boolean beaconSentForVav = false;
    /**
     * One entry per wiki card, sized in refreshWikiCard, marking cards already reported as shown.
     * It is null when there are no cards, which disables wiki reporting.
     */
    private boolean beaconSentForWikiCard[];
    private boolean beaconSentForTag = false;

    /**
     * Rows still waiting for their visibility impression. The scroll listener removes each row the
     * first time it is on screen.
     */
    private List<View> IBRowViewList = new ArrayList<>();
    private List<View> VavRowViewList = new ArrayList<>();
    /**
     * Static, so every instance shares it. Each constructor rewrites it before initRes, and
     * initShareButton reads it.
     */
    private static boolean isTW = false;
    private LinearLayout embedContentsContainer;
    private TextView tvFollowTitle;
    private TextView tvFollowCount;
    private int followButtonWidth;
    /**
     * One CSS cache shared by all ContentView instances. CSSHelper's constructor is private, so
     * this is the only instance created here.
     */
    private static CSSHelper mCssHelper = new CSSHelper();
    private RelativeLayout rlContentMeta;
    private AvatarView ivProviderLogo;
    /**
     * Set only when loadViewAlsoViewBrowse adds rows. The scroll listener needs it before it logs
     * per-item visibility.
     */
    private InstrumentationInfo instrumentationInfo;
    private TextView tvTagsTitle;
    private View rectangleAdView;

    private FlowLayout flTags;


    /**
     * The order matters. videoListener must exist before any video cover is built, and isTW must
     * be set before initRes, because initShareButton chooses the Line or WhatsApp button from it.
     */
    public ContentView(final Activity activity) {
        super(activity);
        this.mActivity = activity;
        videoListener = new VideoListener(this);
        inflate(mActivity, R.layout.fragment_content, this);
        isTW = HomerunApplication.isTW();
        initRes();
    }

    /**
     * Walk up the Context hierarchy, returning the first found {@link Activity} hosting this view.
     * If no {@link Activity} host is found, null is returned.
     */
    @Nullable
    private Activity findActivity(Context context) {
        // Walks up wrapper chains recursively. For example, a ContextThemeWrapper whose base is an
        // Activity returns that Activity. Any context that is not a ContextWrapper ends the search
        // with null.
        if (context == null) {
            return null;
        }

        if (context instanceof ContextWrapper) {
            return context instanceof Activity
                    ? (Activity) context
                    : findActivity(((ContextWrapper) context).getBaseContext());
        }

        return null;
    }

    /**
     * Looks up every child once and wires the listeners. The share, save, wiki, ad and SM ad setup
     * at the end depend on the views found here.
     */
    @SuppressWarnings("deprecation")
    private void initRes() {
        rlBackgroundWrapper = (RelativeLayout) findViewById(R.id.rlBackgroundWrapper);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvPublisher = (TextView) findViewById(R.id.tvPublisher);
        tvPublished = (TextView) findViewById(R.id.tvPublished);
        tvGoNext = (TextView) findViewById(R.id.tvGoNext);

        // The client keeps only a weak reference to mActivity but a strong reference to this view,
        // which is cleared on detach.
        webViewClient = new ContentWebViewClient(mActivity, ContentView.this);
        wvContent = (NewsWebView) findViewById(R.id.wvContent);
        wvContent.getSettings().setJavaScriptEnabled(true);
        wvContent.setWebViewClient(webViewClient);

        // A fullscreen-capable chrome client is installed only when a FragmentActivity hosts the
        // view. Otherwise the WebView keeps its default chrome client.
        Activity activity = findActivity(getContext());
        if (activity instanceof FragmentActivity) {
            wvContent.setWebChromeClient(new FullScreenWebChromeClient(
                    (FragmentActivity) activity));
        }
        // WRAP_CONTENT lets the WebView grow to its full content height inside svContent, so the
        // outer scroll view does all the scrolling.
        wvContent.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        pbLoader = (ProgressBar) findViewById(R.id.pbLoader);
        svContent = (ObservableScrollView) findViewById(R.id.svContent);
        vArticleContent = findViewById(R.id.article_content);

        // onTouch consumes ACTION_MOVE for this WebView, so drags are not handled by the WebView
        // itself.
        wvContent.setOnTouchListener(this);
        commentsContainer = (LinearLayout) findViewById(R.id.comments);
        commentsLinearLayout = (LinearLayout) findViewById(R.id.comments_container);
        tvToComments = (TextView) findViewById(R.id.tv_to_comments);

        svContent.setOnClickListener(this);
        svContent.setOnTouchListener(this);
        // The scroll listener both forwards scroll offsets and drives the one-time visibility
        // reports for rows, tags and wiki cards.
        scrollViewListener = new ScrollViewListener(this);
        svContent.setScrollViewListener(scrollViewListener);


        // The layout resource must be chosen before inflate(). The campaign and regular layouts
        // must both define the same button ids looked up below.
        ViewStub shareButtonStub = (ViewStub) findViewById(R.id.shareButtonGroup);
        shareButtonStub.setLayoutResource((BaseCampaignHelper.isCampaign() ?
                R.layout.view_content_share_button_campaign : R.layout.view_content_share_button)
        );
        // inflate() replaces the stub, so the share buttons are looked up in the returned
        // container rather than through the stub.
        shareButtonContainer = shareButtonStub.inflate();

        ivShareFacebook = (ImageView) shareButtonContainer.findViewById(R.id.ivShareFacebook);
        ivShareLineorWhats = (ImageView) shareButtonContainer.findViewById(R.id.ivShareLine);
        ivShareTumblr = (ImageView) shareButtonContainer.findViewById(R.id.ivShareTumblr);
        ivShareMail = (ImageView) shareButtonContainer.findViewById(R.id.ivShareMail);
        ivSave = (ImageView) shareButtonContainer.findViewById(R.id.ivSave);
        rlContentMeta = (RelativeLayout) findViewById(R.id.rlContentMeta);
        rlContentMeta.setOnClickListener(this);
        ivProviderLogo = (AvatarView) rlContentMeta.findViewById(R.id.avatar);

        tvFollowTitle = (TextView) rlContentMeta.findViewById(R.id.tvFollowTitle);
        tvFollowCount = (TextView) rlContentMeta.findViewById(R.id.tvFollowCount);
        embedContentsContainer = (LinearLayout) findViewById(R.id.llEmbed);
        followButton = (FollowButton) findViewById(R.id.followButton);
        // INVISIBLE rather than GONE keeps the button's space in the layout while it is hidden.
        followButton.setVisibility(INVISIBLE);

        tvTagsTitle = (TextView) findViewById(R.id.tvTagModuleTitle);
        flTags = (FlowLayout) findViewById(R.id.flTags);

        initShareButton();
        initSaveButton();
        initWikiCardPager();
        initRectangleAd();
        initSMAdPlacement();
    }

    private FollowButton followButton;

    /*****
     SM Ads
     *****/

    private FrameLayout smAdContainer = null;
    /**
     * Created with smAdPlacementCallback. The placement is shown only after that callback sets
     * smAdReady.
     */
    private SMAdPlacement smAdPlacement = null;
    private boolean smAdReady = false;

    /**
     * insertSMAdPlacement is called right away but does nothing until onAdReady has set smAdReady.
     * Ready placements are then inserted from the callback.
     */
    private void initSMAdPlacement() {
        smAdContainer = (FrameLayout) findViewById(R.id.smAdContainer);
        smAdPlacement = SMAdConfigManager.getInstance().getPlacementConfig(getContext(), smAdPlacementCallback);
        insertSMAdPlacement();
    }

    /**
     * Clears the container first so a repeated onAdReady does not stack ad views. The container is
     * given the full display height before the ad view bound to svContent is added.
     */
    private void insertSMAdPlacement() {
        if(smAdPlacement != null && smAdReady) {
            smAdContainer.removeAllViews();
            smAdContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.getDisplayHeightPixels(getContext())));
            View bindView = smAdPlacement.getAdForContainer(svContent);
            smAdContainer.addView(bindView);
            smAdContainer.setVisibility(VISIBLE);
        }
    }

    private void removeSMAdPlacement() {
        smAdContainer.removeAllViews();
        smAdContainer.setVisibility(GONE);
    }

    private SMAdPlacementConfig.ISMAdPlacementCallback smAdPlacementCallback = new SMAdPlacementConfig.ISMAdPlacementCallback() {
        @Override
        public void onAdReady() {
            NewsLog.d(TAG, "onSMAdReady");
            // The flag must be set before the call, because insertSMAdPlacement checks it.
            smAdReady = true;
            insertSMAdPlacement();
        }

        @Override
        public void onAdHide() {
            removeSMAdPlacement();
        }

        @Override
        public void onGoPremium() {

        }

        @Override
        public void onGoAdFree() {

        }

        @Override
        public void onAdError(int errorCode) {
            // An error empties and hides the container, exactly as onAdHide does.
            NewsLog.e(TAG, "onSMAdError errorCode = " + errorCode);
            removeSMAdPlacement();
        }
    };

    /******
     Rectangle Ad
     ******/

    private void initRectangleAd() {
    }

    /**
     * The button background must be a GradientDrawable for the stroke cast to work. Scale 0 keeps
     * the button invisible until startShareButtonAnim grows it to full size.
     */
    private void initSaveButton() {
        // Save button
        int buttonStrokeDimen = getResources().getDimensionPixelSize(
                R.dimen.share_button_bg_stroke);
        int saveButtonColor = ContextCompat.getColor(getContext(), R.color.save_button);
        GradientDrawable backgroundDrawable = (GradientDrawable) ivSave.getBackground();
        backgroundDrawable.setStroke(buttonStrokeDimen, saveButtonColor);

        ivSave.setVisibility(VISIBLE);
        ivSave.setScaleX(0f);
        ivSave.setScaleY(0f);
        ivSave.setOnClickListener(this);
    }

    /**
     * Gives each share button a colored stroke. Outside TW the second button is switched from Line
     * to WhatsApp, with a new icon, content description and color.
     */
    private void initShareButton() {
        // Facebook button
        GradientDrawable backgroundDrawable = (GradientDrawable) ivShareFacebook.getBackground();
        int buttonStrokeDimen = (int) getResources().getDimension(R.dimen.share_button_bg_stroke);
        backgroundDrawable.setStroke(buttonStrokeDimen,
                getResources().getColor(R.color.share_button_facebook));

        // Line(for TW) or Whatsapp(Non-TW) button
        backgroundDrawable = (GradientDrawable) ivShareLineorWhats.getBackground();
        if (isTW) {
            buttonStrokeDimen = (int) getResources().getDimension(R.dimen.share_button_bg_stroke);
            backgroundDrawable.setStroke(buttonStrokeDimen,
                    getResources().getColor(R.color.share_button_line));
        } else {
            ivShareLineorWhats.setImageResource(R.drawable.share_whatsapp);
            ivShareLineorWhats.setContentDescription(
                    getResources().getString(R.string.whatsapp));
            buttonStrokeDimen = (int) getResources().getDimension(R.dimen.share_button_bg_stroke);
            backgroundDrawable.setStroke(buttonStrokeDimen,
                    getResources().getColor(R.color.share_button_whatsapp));
        }

        // Tumblr button
        backgroundDrawable = (GradientDrawable) ivShareTumblr.getBackground();
        buttonStrokeDimen = (int) getResources().getDimension(R.dimen.share_button_bg_stroke);
        backgroundDrawable.setStroke(buttonStrokeDimen,
                getResources().getColor(R.color.share_button_tumblr));

        // Email button
        backgroundDrawable = (GradientDrawable) ivShareMail.getBackground();
        buttonStrokeDimen = (int) getResources().getDimension(R.dimen.share_button_bg_stroke);
        backgroundDrawable.setStroke(buttonStrokeDimen,
                getResources().getColor(R.color.share_button_mail));

        // All share buttons start at scale 0. startShareButtonAnim animates them from 0 to 1.
        ivShareFacebook.setScaleX(0f);
        ivShareFacebook.setScaleY(0f);
        ivShareLineorWhats.setScaleX(0f);
        ivShareLineorWhats.setScaleY(0f);
        ivShareTumblr.setScaleX(0f);
        ivShareTumblr.setScaleY(0f);
        ivShareMail.setScaleX(0f);
        ivShareMail.setScaleY(0f);

        ivShareFacebook.setOnClickListener(this);
        ivShareLineorWhats.setOnClickListener(this);
        ivShareTumblr.setOnClickListener(this);
        ivShareMail.setOnClickListener(this);
    }

    /**
     * The pager reports to this view, which forwards to the outer listener and also records which
     * cards were reported.
     */
    private void initWikiCardPager() {
        wikiCardPager = (WikiCardPager) findViewById(R.id.wikiCardPager);
        wikiCardPager.setListener(this);
    }

    @Override
    public void onWikiCardShown(WikiSearchResult.Item wikiResultItem, int position) {
        // Nothing is recorded without a listener. The bounds check guards both a null array (no
        // cards) and a position past the card count.
        if (listener != null) {
            listener.onWikiCardShown(wikiResultItem, position);
            if (beaconSentForWikiCard != null && position >= 0
                    && position < beaconSentForWikiCard.length) {
                beaconSentForWikiCard[position] = true;
            }
        }
    }

    @Override
    public void onWikiSearchClicked(String keyword, String url) {
        if (listener != null) {
            listener.onWikiSearchClicked(keyword, url);
        }
    }

    @Override
    public void onYahooSearchClicked(String keyword, String url) {
        if (listener != null) {
            listener.onYahooSearchClicked(keyword, url);
        }
    }

    /**
     * Tears down everything that could outlive the view. It destroys the WebView, pauses a video
     * cover and drops its listener, removes click and touch listeners, and clears the host
     * reference in every helper listener. After this the helpers no longer call back into this
     * view.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (wvContent != null) {
            wvContent.stopLoading();
            wvContent.clearView();
            wvContent.destroy();
        }
        if (vCover != null) {
            // The type tag is checked first because only a cavideo cover carries a
            // ContentVideoManager as its plain tag.
            if (VIDEO_TAG_CAVIDEO.equals(vCover.getTag(R.id.type))) {
                ContentVideoManager manager = (ContentVideoManager) vCover.getTag();
                manager.setVideoListener(null);
                manager.pauseVideo();
            }
            vCover.setOnClickListener(null);
        }
        if (svContent != null) {
            svContent.setOnClickListener(null);
            svContent.setOnTouchListener((OnTouchListener) null);
            svContent.removeAllViews();
        }

        if (ivSave != null) {
            ivSave.setOnClickListener(null);
        }
        if (ivShareFacebook != null) {
            ivShareFacebook.setOnClickListener(null);
        }
        if (ivShareLineorWhats != null) {
            ivShareLineorWhats.setOnClickListener(null);
        }
        if (ivShareTumblr != null) {
            ivShareTumblr.setOnClickListener(null);
        }
        if (ivShareMail != null) {
            ivShareMail.setOnClickListener(null);
        }
        // No null check is needed because initRes always assigns wikiCardPager.
        wikiCardPager.clear();
        if (wvContent != null) {
            wvContent.setOnTouchListener(null);
        }
        if (rlContentMeta != null) {
            rlContentMeta.setOnClickListener(null);
        }
        if (webViewClient != null) {
            // Once cleared, shouldOverrideUrlLoading returns true without doing anything and
            // onPageFinished is ignored.
            webViewClient.clear();
            webViewClient = null;
        }
        if (scrollViewListener != null) {
            scrollViewListener.clear();
            scrollViewListener = null;
        }

        // Each row and video listener drops its host, so a click that arrives late does nothing.
        if (ibClickListeners != null && !ibClickListeners.isEmpty()) {
            for (IBClickListener ibClickListener : ibClickListeners) {
                ibClickListener.clear();
            }
            ibClickListeners.clear();
        }

        if (vavClickListeners != null && !vavClickListeners.isEmpty()) {
            for (VaVClickListener vaVClickListener : vavClickListeners) {
                vaVClickListener.clear();
            }
            vavClickListeners.clear();
        }

        if (videoClickListeners != null && !videoClickListeners.isEmpty()) {
            for (OnVideoClickListener onVideoClickListener : videoClickListeners) {
                onVideoClickListener.clear();
            }
            videoClickListeners.clear();
        }

        if (videoListener != null) {
            videoListener.clear();
            videoListener = null;
        }

        if (listener != null) {
            listener = null;
        }
        if (providerInfo != null) {
            providerInfo = null;
        }

        if (followButton != null) {
            followButton.clear();
        }

        if (flTags != null) {
            flTags.removeAllViews();
        }

        if (VavRowViewList != null) {
            VavRowViewList.clear();
        }

        // The rectangle ad view is released through the ads manager and forgotten.
        if (rectangleAdView != null) {
            VerizonAdsManager.destroyAdView(rectangleAdView);
            rectangleAdView = null;
        }
    }

    /**
     * Handles navigation for the article WebView. It holds this view strongly until clear() and
     * the Activity only weakly.
     */
    public static class ContentWebViewClient extends WebViewClient {

        public static long classId = 3947363863L;
        private ContentView host;
        private WeakReference<Activity> activityRef;

        public ContentWebViewClient(Activity activity, ContentView host) {
            this.host = host;
            activityRef = new WeakReference<>(activity);
        }

        public void clear() {
            host = null;
        }

        /**
         * Every path returns true, so the WebView never navigates by itself. Links go to a custom
         * tab, the hosted-content listener or MiniBrowserActivity, or are ignored.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (host == null) {
                return true;
            }
            // Links starting with file or with a protocol-relative // are dropped silently.
            if (url.startsWith("file") || url.startsWith("//")) {
                return true;
            }
            // Intercepted links open in a custom tab, and a toast shows if that fails. If the
            // Activity is already gone, the URL falls through to the checks below.
            if (XRPageLinkOpener.INSTANCE.shouldIntercept(view.getContext(), url)) {
                Activity activity = activityRef.get();
                if (activity != null) {
                    boolean openSuccess = ChrometabUtilKt.openUriWithChromeTab(activity, url, false, null);
                    if (!openSuccess) {
                        Toast.makeText(view.getContext(), R.string.open_ar_page_error_text, Toast.LENGTH_LONG).show();
                    }
                    return true;
                }
            }
            // The URL is lowercased before matching, so host case does not matter.
            if (url.toLowerCase().matches(HOSTED_CONTENT_URL_PATTERN)) {
                // Hosted content is handed to the listener
                host.onHostedContentClicked(url);
            } else {
                // Any other URL opens in MiniBrowserActivity, started from the host view's
                // context.
                Context context = host.getContext();
                context.startActivity(MiniBrowserActivity.getIntent(context, url));
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (host != null) {
                host.onPageFinished(url);
            }
        }

        public long getClassId() {
            return classId;
        }

        /**
         * Calls the pre-start hook only when getClassId() still returns the static value.
         * super.onPageStarted runs in both cases.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Run the instrumentation hook unless a subclass reports a different class id
            if (getClassId() != classId) {
                super.onPageStarted(view, url, favicon);
                return;
            }
            WebViewClientSwazzledHooks._preOnPageStarted(view, url, favicon);
            super.onPageStarted(view, url, favicon);
        }

    }

    private void onPageFinished(String url) {
        if (contentBaseUrl != null && contentBaseUrl.equals(url) ||
                LOAD_CONTENT_URL.equals(url)) {
            this.alreadyLoadContent = true;
            shareButtonContainer.setVisibility(VISIBLE);
            startShareButtonAnim(ivShareFacebook, ivShareLineorWhats, ivShareTumblr, ivShareMail, ivSave);
            if (listener != null) {
                listener.onPageFinished();
            }
        }
        pbLoader.setVisibility(View.GONE);
    }

    /**
     * Caches CSS text per font size in a SparseArray keyed by the font size value.
     */
    public static class CSSHelper {
        private SparseArray<String> mCss = new SparseArray<String>();

        private CSSHelper() {
        }

        /**
         * On a miss it loads from assets. A failed load returns "" without caching it, so the next
         * call tries again.
         */
        public String getCSS(final Context context, final int fontSize) {
            String css = mCss.get(fontSize);
            if (css == null) {
                css = LoadCSSFromFile(context, fontSize);
            }
            return css;
        }

        /**
         * Reads the whole asset named by ContentViewSettings.getCssFileName into a String and
         * caches it. Any exception yields an empty string, so the page renders without CSS.
         */
        private String LoadCSSFromFile(final Context context, final int fontSize) {
            String css = "";
            try {
                InputStream is = context.getAssets().open(
                        ContentViewSettings.getCssFileName(fontSize));
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();

                css = new String(buffer);

                mCss.put(fontSize, css);
            } catch (Exception e) {
                css = "";
            }

            return css;
        }
    };

    public void setListener(ContentViewListener listener) {
        this.listener = listener;
    }

    public String getContentUuid() {
        return contentUuid;
    }

    /**
     * The order matters. contentBaseUrl must be set before loadContent, which passes it as the
     * WebView base URL and later compares finished URLs against it. llIB and llVav are looked up
     * at the end, so the browse loaders need bind to run first.
     */
    public void bind(Content content, long spaceId, Category category, @ColorInt int themeColor,
            ContentControlFragment.ContentVideoPipCallbackStub videoPipCallback, int pageType) {
        tvPublisher.setText(content.getPublisher());
        // The published value is scaled by 1000 before formatting, as seconds turned into
        // milliseconds.
        tvPublished.setText(NewsDateUtils.getRelativeDateTimeString(getContext(),
                content.getPublished() * 1000L, 60000L, 86400000L, 262144));
        this.spaceId = spaceId;
        this.category = category;
        this.themeColor = themeColor;
        contentUuid = content.getUuid();

        // fall back to the summary when there is no body
        String body = content.getContent() != null && content.getContent().length() != 0
                ? content.getContent() : content.getSummary();
        String link = content.getLink();
        if (link != null) {
            Uri uri = Uri.parse(link);
            contentBaseUrl = uri.getScheme() + "://" + uri.getHost() + "/";
        } else {
            contentBaseUrl = LOAD_CONTENT_URL;
        }
        loadContent(content.getTitle(), body);

        // The cover is added only when a "fit-width-640" image exists. loadThumbnail returns early
        // when a cover is already present.
        ImageResolution tagImage = content.getTagImage("fit-width-640");
        String contentType = content.getType();
        if (tagImage != null) {
            loadThumbnail(content.getUuid(), content.getTitle(), contentType, tagImage.getUrl(),
                    videoPipCallback, pageType);
        }
        ImageResolution videoImage = content.getVideoImage();
        // An embedded video needs both a video uuid and a video image.
        if (content.hasVideoUuid() && videoImage != null) {
            loadEmbedVideo(content.getVideoUuid(), content.getTitle(), contentType,
                    content.getDuration(), null, videoImage.getUrl());
        }

        isSavedBookmark = content.isSaved();
        updateSaveButtonStatus();

        // leave room for the action bar when there is no cover image
        boolean noCoverImage = tagImage == null || StringUtils.isEmpty(tagImage.getUrl());
        vArticleContent.setPadding(0,
                noCoverImage ? getResources().getDimensionPixelSize(R.dimen.actionbar_height) : 0, 0,
                vArticleContent.getPaddingBottom());
        llIB = (LinearLayout) findViewById(R.id.llIB);
        llVav = (LinearLayout) findViewById(R.id.llViewAlsoView);
    }

    /**
     * Must be set before showContentMeta or initFollowButton for the provider block and follow
     * button to appear.
     */
    public void setProviderInfo(ProviderInfo providerInfo) {
        this.providerInfo = providerInfo;
    }

    /**
     * The follow button is set up only when the provider has an id.
     */
    public void initFollowButton() {
        if (providerInfo != null && providerInfo.getId() != null) {
            followButton.setup(providerInfo.getId(),
                    "content-provider", null);
        }
    }

    /**
     * The title changes only when it is non-empty. The body is stored even when empty, which makes
     * hasContent false, but only a non-empty body is sent to the WebView.
     */
    public void loadContent(String title, String content) {
        if (!StringUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        stringContent = content;
        if (!StringUtils.isEmpty(stringContent)) {
            loadContent(wvContent, currentFontSize, stringContent, contentBaseUrl);
        }
    }

    /**
     * Does nothing when the size is unchanged. The new size is stored even when there is no body
     * yet, so a later loadContent renders with it.
     */
    public void setFontSize(int newFontSize) {

        if (newFontSize != currentFontSize) {
            wvContent.clearView();
            if (stringContent != null) {
                loadContent(wvContent, newFontSize, stringContent, contentBaseUrl);
            }

            currentFontSize = newFontSize;
        }
    }

    /**
     * Wraps the body in a page whose style block is the CSS for fontSize. loadDataWithBaseURL
     * makes relative links and resources resolve against the domain and gives onPageFinished a URL
     * it can match.
     */
    private void loadContent(WebView webView, int fontSize, String content, String domain) {
        StringBuilder htmlContent = new StringBuilder();
        htmlContent.append("<html><head><style type='text/css'>")
                .append(mCssHelper.getCSS(getContext(), fontSize))
                .append("</style></head><body>")
                .append(content)
                .append("</body></html>");

        webView.loadDataWithBaseURL(domain, htmlContent.toString(), "text/html", "UTF-8", null);
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // Only moves on the WebView are consumed. Other actions, and every event on svContent,
        // return false and continue normally.
        if (v == wvContent) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    return true;
            }
        }
        return false;
    }

    public long getClassId() {
        return classId;
    }

    /**
     * Runs the click hook only while getClassId() matches the static classId. handleClick runs in
     * both cases.
     */
    @Override
    public void onClick(final View v) {
        // Run the click instrumentation hook unless a subclass reports a different class id
        if (getClassId() != classId) {
            handleClick(v);
            return;
        }
        ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
        handleClick(v);
    }

    /**
     * Routes a click by which view sent it. The checks run in order: save, share, non-video cover,
     * provider block, then tag chip, identified by its CapTerms.Item tag.
     */
    private void handleClick(final View v) {
        if (v == ivSave) {
            // Asks for the opposite state. For example, when unsaved it calls
            // onClickSaveButton(true), and only a true result flips the state to saved and redraws
            // the button.
            if (listener != null && listener.onClickSaveButton(!isSavedBookmark)) {
                isSavedBookmark = !isSavedBookmark;
                updateSaveButtonStatus();
            }
        } else if (v == ivShareFacebook || v == ivShareLineorWhats || v == ivShareTumblr
                || v == ivShareMail) {
            if (listener != null) {
                listener.onClickShareButton(v);
            }
        } else if (v == vCover && !VIDEO_TAG_CAVIDEO.equals(v.getTag(R.id.type))) {
            if (listener != null) {
                listener.onClickImage();
            }
        } else if (v == rlContentMeta) {
            if (listener != null && providerInfo != null) {
                // A playing cover video is paused before the provider page opens.
                if (vCover != null) {
                    if (VIDEO_TAG_CAVIDEO.equals((String) vCover.getTag(R.id.type))) {
                        ContentVideoManager manager = (ContentVideoManager) vCover.getTag();
                        manager.pauseVideo();
                    }
                }
                listener.onClickProvider(providerInfo);
            }
        } else if (v.getTag() instanceof CapTerms.Item) {
            if (listener != null) {
                listener.onTagClicked((CapTerms.Item) v.getTag());
            }
        }
    }

    private void onContentScroll(int oldY, int newY) {
        if (listener != null) {
            listener.onContentScroll(oldY, newY);
        }
    }

    private void onHostedContentClicked(String hostedContentUrl) {
        if (listener != null) {
            listener.onClickHostedContent(hostedContentUrl);
        }
    }

    /**
     * Only the WebView's own media is paused or resumed here. The cover video is handled by
     * pageOut and playVideo.
     */
    public void onPause() {
        wvContent.pauseWebVideo();
    }

    public void onResume() {
        wvContent.resumeWebVideo();
    }

    /**
     * On every scroll it forwards the offsets, then fires one-time visibility reports. These cover
     * the related and recommended modules and rows, ad row impressions, the tag module and the
     * current wiki card.
     */
    public static class ScrollViewListener implements ScrollViewOnScrollListener {

        private ContentView host;

        public ScrollViewListener(ContentView host) {
            this.host = host;
        }

        private void clear() {
            host = null;
        }

        @Override
        public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx,
                int oldy) {
            if (host == null) {
                return;
            }
            host.onContentScroll(oldy, y);

            // One Rect is reused for every visibility test in this call.
            Rect scrollBounds = new Rect();
            final WikiCardPager wikiCardPager = host.wikiCardPager;

            if (host.llIB != null) {
                host.llIB.getHitRect(scrollBounds);
                // getLocalVisibleRect is true when any part of the view is on screen.
                if (host.llIB.getLocalVisibleRect(scrollBounds)) {
                    if (!host.beaconSentForIB) {
                        Yi13nUtils.logEvent("article_related_news_read", true,
                                new Yi13nUtils.EventParams());
                        host.beaconSentForIB = true;
                    }

                    // A row is removed once it has been seen, so each row is reported only once.
                    // i-- makes up for the shift after removal. With [A, B, C] and A visible, A is
                    // removed, i returns to 0 and B is checked next.
                    for (int i = 0; i < host.IBRowViewList.size(); i++) {
                        View IBRowView = host.IBRowViewList.get(i);
                        IBRowView.getHitRect(scrollBounds);
                        if (IBRowView instanceof DenseRowView) {
                            if (IBRowView.getLocalVisibleRect(scrollBounds)) {
                                host.IBRowViewList.remove(IBRowView);
                                i--;
                                Content content = ((DenseRowView) IBRowView).getContent();
                                // Only ad rows report an impression, using the fixed
                                // AD_IMPRESSION_POSITION.
                                if (content != null && content.isYahooAd()) {
                                    AdParams params =
                                            AdParams.buildStreamImpression(AD_IMPRESSION_POSITION);
                                    content.getAd().notifyShown(params, IBRowView);
                                }
                            }
                        }
                    }
                }
            }

            if (host.llVav != null) {
                host.llVav.getHitRect(scrollBounds);
                if (host.llVav.getLocalVisibleRect(scrollBounds)) {
                    if (!host.beaconSentForVav) {
                        Yi13nUtils.logEvent("article_recommend_news_read", true,
                                new Yi13nUtils.EventParams());
                        host.beaconSentForVav = true;
                    }

                    for (int i = 0; i < host.VavRowViewList.size(); i++) {
                        View VavRowView = host.VavRowViewList.get(i);
                        VavRowView.getHitRect(scrollBounds);
                        if (VavRowView instanceof DenseRowView) {
                            if (VavRowView.getLocalVisibleRect(scrollBounds)) {
                                host.VavRowViewList.remove(VavRowView);
                                i--;
                                // A visibility event for each recommended item also needs the
                                // instrumentation info and the uuid tag set in
                                // loadViewAlsoViewBrowse.
                                if (host.instrumentationInfo != null
                                        && VavRowView.getTag(R.id.uuid) != null) {
                                    Yi13nUtils.logVAVContentVisible(
                                            "article_recommend_item_visible",
                                            (String) VavRowView.getTag(R.id.uuid),
                                            host.getContentUuid(), host.instrumentationInfo);
                                }
                                Content content = ((DenseRowView) VavRowView).getContent();
                                if (content != null && content.isYahooAd()) {
                                    AdParams params =
                                            AdParams.buildStreamImpression(AD_IMPRESSION_POSITION);
                                    content.getAd().notifyShown(params, VavRowView);
                                }
                            }
                        }
                    }
                }
            }

            if (!host.beaconSentForTag && host.flTags != null) {
                host.flTags.getHitRect(scrollBounds);
                if (host.flTags.getLocalVisibleRect(scrollBounds)) {
                    Yi13nUtils.logEvent("article_hashtag_read",
                            true, new Yi13nUtils.EventParams());
                    host.beaconSentForTag = true;
                }
            }

            // Only the card currently selected in the pager is checked, and each index is reported
            // at most once. onWikiCardShown uses the same array, so a card reported through either
            // path is not reported again.
            if (wikiCardPager != null && host.beaconSentForWikiCard != null && host.listener != null) {

                int currentIndex = wikiCardPager.getCurrentIndex();
                if (currentIndex >= 0 && currentIndex < host.beaconSentForWikiCard.length &&
                    !host.beaconSentForWikiCard[currentIndex]) {

                    wikiCardPager.getHitRect(scrollBounds);
                    if (wikiCardPager.getLocalVisibleRect(scrollBounds)) {

                        WikiSearchResult.Item wikiResultItem = wikiCardPager.getCurrentSelectedItem();

                        host.listener.onWikiCardShown(wikiResultItem, currentIndex);
                        host.beaconSentForWikiCard[currentIndex] = true;
                    }
                }
            }

        }

        /**
         * Flings and over-scroll are left alone. overScrollBy returns false.
         */
        @Override
        public void onFling(int vY) {
            return;
        }

        @Override
        public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
                boolean isTouchEvent) {
            return false;
        }

    }

    /**
     * Click listener for one related-news row. It captures the row's content, position, uuid and
     * the whole list when created. clear() drops the host and content, after which clicks do
     * nothing.
     */
    public static class IBClickListener implements OnClickListener {

        public static long classId = 333530734L;
        private ContentView host;
        private Content content;
        private int position;
        private String uuid;
        private String parentUuid;
        private List<Content> ibList;

        public IBClickListener(ContentView host, Content content, int position, String parentUuid,
                List<Content> ibList) {
            this.host = host;
            this.content = content;
            this.position = position;
            uuid = content.getUuid();
            this.parentUuid = parentUuid;
            this.ibList = ibList;
        }

        private void handleClick(final View v) {
            if (host != null && content != null) {
                host.onIBRowClicked(content, position, ibList, uuid);
            }
        }

        public void clear() {
            host = null;
            content = null;
        }

        public long getClassId() {
            return classId;
        }

        @Override
        public void onClick(final View v) {
            // Runs the click hook only while getClassId() matches the static classId, and handles
            // the click either way.
            if (getClassId() != classId) {
                handleClick(v);
                return;
            }
            ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
            handleClick(v);
        }
    }

    /**
     * A playing cover video is paused first. Ad rows report the click to the ad, while other rows
     * go to the listener with their position and the full list.
     */
    private void onIBRowClicked(Content content, int position, List<Content> ibList,
            String uuid) {
        if (vCover != null && VIDEO_TAG_CAVIDEO.equals((String) vCover.getTag(R.id.type))) {
            ContentVideoManager manager = (ContentVideoManager) vCover.getTag();
            manager.pauseVideo();
        }
        if (content.isYahooAd()) {
            AdParams params = AdParams.buildStreamImpression(AD_IMPRESSION_POSITION);
            content.getAd().notifyClicked(params);
        } else {
            if (listener != null) {
                listener.onRelevantNewsClicked(position, ibList, uuid);
            }
        }
    }

    /**
     * Same as IBClickListener, except that the click also carries the current article's uuid.
     */
    public static class VaVClickListener implements OnClickListener {

        public static long classId = 576446018L;
        private ContentView host;
        private Content content;
        private int position;
        private String uuid;
        private String parentUuid;
        private List<Content> ibList;

        public VaVClickListener(ContentView host, Content content, int position, String parentUuid,
                List<Content> ibList) {
            this.host = host;
            this.content = content;
            this.position = position;
            uuid = content.getUuid();
            this.parentUuid = parentUuid;
            this.ibList = ibList;
        }

        private void handleClick(final View v) {
            if (host != null && content != null) {
                host.onVaVRowClicked(content, position, ibList, uuid, host.getContentUuid());
            }
        }

        public void clear() {
            host = null;
            content = null;
        }

        public long getClassId() {
            return classId;
        }

        @Override
        public void onClick(final View v) {
            if (getClassId() != classId) {
                handleClick(v);
                return;
            }
            ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
            handleClick(v);
        }
    }

    /**
     * Mirrors onIBRowClicked for recommended rows. The extra argument is passed straight through
     * to onViewAlsoViewClicked.
     */
    private void onVaVRowClicked(Content content, int position, List<Content> ibList,
            String uuid, String publisher) {
        if (vCover != null && VIDEO_TAG_CAVIDEO.equals((String) vCover.getTag(R.id.type))) {
            ContentVideoManager manager = (ContentVideoManager) vCover.getTag();
            manager.pauseVideo();
        }
        if (content.isYahooAd()) {
            AdParams params = AdParams.buildStreamImpression(AD_IMPRESSION_POSITION);
            content.getAd().notifyClicked(params);
        } else {
            if (listener != null) {
                listener.onViewAlsoViewClicked(position, ibList, uuid, publisher);
            }
        }
    }

    /**
     * Ad rows share a position with the next item. [news, ad, news] gives positions 0, 1, 1, so
     * the listener's index counts articles only. Each row is also queued in IBRowViewList for its
     * visibility report.
     */
    public void loadInfiniteBrowse(String parentUuid, ArrayList<Content> ibList) {
        // rows are only added once, while the module holds just its header
        if (llIB != null && llIB.getChildCount() == 1 && ibList.size() > 0) {
            llIB.setVisibility(VISIBLE);
            if (ibClickListeners == null) {
                ibClickListeners = new ArrayList<>();
            }
            // Each row gets its own listener, kept in ibClickListeners so detach can clear it.
            int position = 0;
            for (Content content : ibList) {
                DenseRowView rowView = new DenseRowView(getContext());
                rowView.bind(content, 0, false, true);
                rowView.setClickable(true);
                IBClickListener ibClickListener = new IBClickListener(this, content, position, parentUuid, ibList);
                ibClickListeners.add(ibClickListener);
                rowView.setOnClickListener(ibClickListener);
                llIB.addView(rowView);
                IBRowViewList.add(rowView);
                // ads do not take a position
                if (!content.isAd()) {
                    position++;
                }
            }
        }
    }

    /**
     * Same as loadInfiniteBrowse, plus each row's uuid tag, which the scroll listener uses for
     * per-item visibility events.
     */
    public void loadViewAlsoViewBrowse(String parentUuid, ArrayList<Content> vavList,
            InstrumentationInfo instrumentationInfo) {
        // rows are only added once, while the module holds just its header
        if (llVav != null && llVav.getChildCount() == 1 && vavList.size() > 0) {
            // The instrumentation info is saved only when rows are actually added.
            this.instrumentationInfo = instrumentationInfo;
            llVav.setVisibility(VISIBLE);
            if (vavClickListeners == null) {
                vavClickListeners = new ArrayList<>();
            }
            int position = 0;
            for (Content content : vavList) {
                DenseRowView rowView = new DenseRowView(getContext());
                rowView.bind(content, 0, false, true);
                rowView.setClickable(true);
                VaVClickListener vaVClickListener = new VaVClickListener(this, content, position, parentUuid, vavList);
                vavClickListeners.add(vaVClickListener);
                rowView.setOnClickListener(vaVClickListener);
                llVav.addView(rowView);
                VavRowViewList.add(rowView);
                rowView.setTag(R.id.uuid, content.getUuid());
                // ads do not take a position
                if (!content.isAd()) {
                    position++;
                }
            }
        }
    }

    /**
     * pageIn only resumes web video. Cover video starts only through playVideo.
     */
    public void pageIn() {
        wvContent.resumeWebVideo();
    }

    /**
     * Pauses a cavideo cover's manager, after checking that the tag really is a
     * ContentVideoManager, and then the WebView's media.
     */
    public void pageOut() {
        if (vCover != null && VIDEO_TAG_CAVIDEO.equals((String) vCover.getTag(R.id.type))) {
            Object videoObj = vCover.getTag();
            if (videoObj instanceof ContentVideoManager) {
                ContentVideoManager manager = (ContentVideoManager) videoObj;
                manager.pauseVideo();
            }
        }
        wvContent.pauseWebVideo();
    }

    /**
     * Plays the cover video only when the cover is a cavideo and the app is neither in
     * picture-in-picture nor casting.
     */
    public void playVideo() {
        if (vCover != null && VIDEO_TAG_CAVIDEO.equals((String) vCover.getTag(R.id.type))) {
            Object videoObj = vCover.getTag();
            if (videoObj instanceof ContentVideoManager) {
                PipManager pipManager = PipManager.getInstance(mActivity);
                boolean isInPip = pipManager.isInPip();
                boolean isCasting = AbuCastManager.isCasting();
                if (!isInPip && !isCasting) {
                    ContentVideoManager manager = (ContentVideoManager) videoObj;
                    manager.playVideo();
                }
            }
        }
    }

    /**
     * Adds at most one cover to rlBackgroundWrapper. It returns early when the wrapper already has
     * a child or a non-empty imageUrl is recorded. The PiP page reuses the callback's existing
     * manager, and other pages build a cover by content type.
     */
    private void loadThumbnail(String uuId, String title, String contenType, String imageUrl,
            ContentControlFragment.ContentVideoPipCallbackStub videoPipCallback, int pageType) {
        // don't insert more if have one
        if (rlBackgroundWrapper.getChildCount() > 0 || (this.imageUrl != null && !this.imageUrl.isEmpty())) {
            NewsLog.e(TAG, "loadThumbnail visible");
            return;
        }

        // The PiP branch does nothing without an image URL or a manager from the callback.
        if (pageType == ContentControlFragment.PAGE_TYPE_PIP) {
            if (imageUrl != null && !imageUrl.isEmpty()) {
                int coverWidth = DisplayUtils.getDisplayWidthPixels(getContext());
                // The cover is 4:3 at full display width. For example, 1080 px wide gives 1080 * 3
                // / 4 = 810 px high.
                int coverHeight = (int) (coverWidth * 3F / 4);

                ContentVideoManager manager = videoPipCallback.getVideoManager();
                if (manager == null) {
                    return;
                }
                View cover = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_content_video, rlBackgroundWrapper, false);

                ImageView ivPlay = (ImageView) cover.findViewById(R.id.iv_play);
                ViewGroup vContainer = (ViewGroup) cover.findViewById(R.id.fl_video_root);
                FrameLayout flTitleContainer = (FrameLayout) cover.findViewById(R.id.fl_title_container);

                // The title overlay is hidden on the PiP cover.
                flTitleContainer.setVisibility(View.GONE);

                List<ContentVideoManager.UuidParam> uuidParams = new ArrayList<>();
                uuidParams.add(new ContentVideoManager.UuidParam(uuId, imageUrl));
                if (videoClickListeners == null) {
                    videoClickListeners = new ArrayList<>();
                }
                OnVideoClickListener onUdeoClickListener = new OnVideoClickListener(this, false, flTitleContainer, manager);
                videoClickListeners.add(onUdeoClickListener);

                manager.initializeVideoElements("Article_Detail", vContainer, uuidParams, 0, mActivity,
                        R.color.hint_of_grey, new int[] {coverWidth, coverHeight}, ivPlay, cover, null, onUdeoClickListener, "all").setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
                manager.enableLiveTag(true);
                // videoListener lets the end of the last video take the player out of fullscreen.
                manager.setVideoListener(videoListener);

                // Both tags are needed. The plain tag is the manager and the type tag marks it as
                // cavideo, which is how pause, play and detach find it.
                cover.setTag(manager);
                cover.setTag(R.id.type, VIDEO_TAG_CAVIDEO);
                vCover = cover;

                rlBackgroundWrapper.addView(vCover, coverWidth, coverHeight);
            }
        } else {
            if (imageUrl != null && !imageUrl.isEmpty()) {
                int coverWidth = DisplayUtils.getDisplayWidthPixels(getContext());
                int coverHeight = (int) (coverWidth * 3F / 4);

                //show Thumbnail
                if (VIDEO_TAG_CAVIDEO.equals(contenType)) {
                    // reset UI with given thumbnail and reset previewoverlay
                    if (vCover != null) {
                        ContentVideoManager manager = (ContentVideoManager) vCover.getTag();
                        manager.resetPreviewOverlay(imageUrl);
                    } else {
                        vCover = loadVideoCover(uuId, imageUrl, rlBackgroundWrapper,
                                new int[]{coverWidth, coverHeight}, null, null, false, videoPipCallback);
                        rlBackgroundWrapper.addView(vCover, coverWidth, coverHeight);
                    }
                } else if (VIDEO_TAG_SLIDESHOW.equals(contenType)) {
                    vCover = loadSlideShowCover(rlBackgroundWrapper, imageUrl, null, null,
                            new int[]{coverWidth, coverHeight});
                    vCover.setOnClickListener(this);
                    rlBackgroundWrapper.addView(vCover, coverWidth, coverHeight);
                } else {
                    TopCropImageView coverView = new TopCropImageView(getContext());
                    rlBackgroundWrapper.addView(coverView, coverWidth, coverHeight);
                    ImageFetcher.getInstance().displayImage(imageUrl, coverView);
                    vCover = coverView;
                    vCover.setTag(null);
                    vCover.setOnClickListener(this);
                }
            } else {
                // Without a cover image, the title is set here.
                tvTitle.setText(title);
            }
            if (vCover != null) {
                // The content type overwrites the type tag on any cover, which also decides
                // whether later calls treat it as a video.
                vCover.setTag(R.id.type, contenType);
            }
            // Recorded even when null or empty. Neither blocks a later call, because the guard
            // tests for a non-empty value.
            this.imageUrl = imageUrl;
        }
    }

    /**
     * Inflates a slideshow cover sized to size[0] by size[1]. Any given title or count gets a
     * blurred outline and shows in the overlay; without either, the overlay is hidden. The
     * placeholder color is black when text is shown and grey otherwise.
     */
    private View loadSlideShowCover(ViewGroup container, String url, String title, String count,
            int[] size) {
        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View cover =
                inflater.inflate(R.layout.view_content_slideshow, container, false);
        ImageView slideshowCover = (ImageView) cover.findViewById(R.id.slideshow_cover);
        ViewGroup.LayoutParams lp = slideshowCover.getLayoutParams();
        lp.width = size[0];
        lp.height = size[1];
        slideshowCover.setLayoutParams(lp);
        int color = R.color.hint_of_grey;
        ViewGroup vTitleContainer = (ViewGroup) cover.findViewById(R.id.fl_title_container);

        if (title != null || count != null) {
            color = R.color.black;
            if (title != null) {
                TextView tvTitle = (TextView) cover.findViewById(R.id.slideshow_title);
                // The software layer lets the BlurMaskFilter on the text paint be drawn.
                tvTitle.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                tvTitle.getPaint().setMaskFilter(
                        new BlurMaskFilter(2, BlurMaskFilter.Blur.SOLID));
                tvTitle.setText(title);
            } else {
                TextView tvTitle = (TextView) cover.findViewById(R.id.slideshow_title);
                tvTitle.setVisibility(View.GONE);
            }

            if (count != null) {
                TextView tvNum = (TextView) cover.findViewById(R.id.slideshow_num);
                tvNum.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                tvNum.getPaint().setMaskFilter(new BlurMaskFilter(2, BlurMaskFilter.Blur.SOLID));
                tvNum.setText(count);
            } else {
                TextView tvNum = (TextView) cover.findViewById(R.id.slideshow_num);
                tvNum.setVisibility(View.GONE);
            }

            vTitleContainer.setVisibility(View.VISIBLE);
        } else {
            vTitleContainer.setVisibility(View.GONE);
        }

        // The image loads only for a non-empty URL. Both loading callbacks return false.
        if (url != null && !url.isEmpty()) {
            ImageFetcher.getInstance().displayImage(url, slideshowCover, color,
                    new ImageFetcher.ImageLoadingListener() {

                        @Override
                        public boolean onLoadingComplete(String imageUrl, View view,
                                Drawable loadedDrawable) {
                            cover.setVisibility(View.VISIBLE);
                            return false;
                        }

                        @Override
                        public boolean onLoadingFailed(String imageUrl, View view) {
                            return false;
                        }
                    });
        }

        // The cover is tagged as a slideshow here. loadThumbnail then overwrites this tag with the
        // content type.
        cover.setTag(R.id.type, VIDEO_TAG_SLIDESHOW);

        return cover;
    }

    /**
     * Builds a video cover around a new ContentVideoManager with one uuid and preview image. It
     * adds an optional title and length overlay and a click listener that plays the video.
     * Embedded covers get no videoListener, so their completion never triggers
     * handleFullScreenFinshed.
     */
    private View loadVideoCover(String uuId, String imageUrl, ViewGroup container,
            int[] size, String title, String length, boolean isEmbed,
            ContentControlFragment.ContentVideoPipCallbackStub videoPipCallback) {
        ContentVideoManager manager = new ContentVideoManager();

        View cover = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_content_video, container, false);

        ImageView ivPlay = (ImageView) cover.findViewById(R.id.iv_play);
        ViewGroup vContainer = (ViewGroup) cover.findViewById(R.id.fl_video_root);
        FrameLayout flTitleContainer = (FrameLayout) cover.findViewById(R.id.fl_title_container);

        int color = R.color.hint_of_grey;
        // With a title or length, the overlay shows and the placeholder turns black. Otherwise the
        // overlay is hidden and the placeholder stays grey.
        if (length != null || title != null) {
            color = R.color.black;
            if (title != null) {
                TextView tvTitle = (TextView) flTitleContainer.findViewById(R.id.tvTitle);
                tvTitle.setText(title);
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                tvTitle.getPaint().setMaskFilter(
                        new BlurMaskFilter(2, BlurMaskFilter.Blur.SOLID));
            } else {
                TextView tvTitle = (TextView) flTitleContainer.findViewById(R.id.tvTitle);
                tvTitle.setVisibility(View.GONE);
            }

            if (length != null) {
                TextView tvLength = (TextView) flTitleContainer.findViewById(R.id.tvLength);
                tvLength.setText(length);
                tvLength.setVisibility(View.VISIBLE);
                tvLength.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                tvLength.getPaint().setMaskFilter(
                        new BlurMaskFilter(2, BlurMaskFilter.Blur.SOLID));
            } else {
                TextView tvLength = (TextView) flTitleContainer.findViewById(R.id.tvLength);
                tvLength.setVisibility(View.GONE);
            }

            flTitleContainer.setVisibility(View.VISIBLE);
        } else {
            flTitleContainer.setVisibility(View.GONE);
        }

        List<ContentVideoManager.UuidParam> uuidParams = new ArrayList<>();
        uuidParams.add(new ContentVideoManager.UuidParam(uuId, imageUrl));
        if (videoClickListeners == null) {
            videoClickListeners = new ArrayList<>();
        }
        // The listener is kept in videoClickListeners so detach can clear its host, title view and
        // manager.
        OnVideoClickListener onUdeoClickListener = new OnVideoClickListener(this, isEmbed, flTitleContainer, manager);
        videoClickListeners.add(onUdeoClickListener);
        manager.initializeVideoElements("Article_Detail", vContainer, uuidParams, 0, mActivity, color,
                size, ivPlay, null, null, onUdeoClickListener, "all");
        manager.enableLiveTag(true);
        manager.setVideoPipCallbackStub(videoPipCallback);
        if (!isEmbed) {
            manager.setVideoListener(videoListener);
        }
        cover.setTag(manager);
        cover.setTag(R.id.type, VIDEO_TAG_CAVIDEO);

        return cover;
    }

    /**
     * A non-empty result is shown in the pager and gets a fresh array of "reported" flags, one per
     * card, so every card can be reported again. An empty or null result hides the pager and sets
     * the array to null.
     */
    public void refreshWikiCard(WikiSearchResult wikiSearchResult) {

        if (wikiSearchResult != null && !wikiSearchResult.isEmpty()) {
            wikiCardPager.bind(wikiSearchResult);
            wikiCardPager.setVisibility(VISIBLE);
            int n = wikiSearchResult.getListSize();
            beaconSentForWikiCard = new boolean[n];

        } else {
            if (wikiCardPager.getVisibility() != GONE) {
                wikiCardPager.setVisibility(GONE);
            }
            beaconSentForWikiCard = null;
        }
    }

    /**
     * The embedded cover is 16:9 at display width minus 64 px. For example, 1080 gives 1016 by 571
     * (1016 * 9 / 16 = 571.5, truncated). A second call only resets the preview image.
     */
    public void loadEmbedVideo(String uuId, String title, String content_type,
            String duration, String thumbnail, String coverUrl) {
        if (coverUrl != null && !coverUrl.isEmpty()) {
            //show Thumbnail
            if (vEmbedCover != null) {
                ContentVideoManager manager = (ContentVideoManager) vEmbedCover.getTag();
                manager.resetPreviewOverlay(coverUrl);
            } else {
                int coverWidth = DisplayUtils.getDisplayWidthPixels(getContext()) - 64;
                int coverHeight = (int) (coverWidth * 9F / 16);
                vEmbedCover = loadVideoCover(uuId, coverUrl, embedContentsContainer,
                        new int[]{coverWidth, coverHeight}, title, null, true, null);
                embedContentsContainer.addView(vEmbedCover, coverWidth, coverHeight);
            }
        }
        if (vEmbedCover != null) {
            // The type tag is set to the content type whenever an embed cover exists, even if no
            // image URL was given this time.
            vEmbedCover.setTag(R.id.type, content_type);
        }
    }

    public int getContentScrollY() {
        // Returns 0 when svContent is null.
        if (svContent == null) {
            return 0;
        }
        return svContent.getScrollY();
    }

    /**
     * Saved shows the saved icon with a filled background, and unsaved shows the other icon with a
     * transparent fill. The stroke set in initSaveButton stays in both states.
     */
    private void updateSaveButtonStatus() {
        if (isSavedBookmark) {
            ivSave.setImageResource(R.drawable.ic_bookmark_saved);
            int saveButtonColor = ContextCompat.getColor(getContext(), R.color.save_button);
            ((GradientDrawable) ivSave.getBackground()).setColor(saveButtonColor);
        } else {
            ivSave.setImageResource(R.drawable.ic_bookmark_not_saved);
            ((GradientDrawable) ivSave.getBackground()).setColor(Color.TRANSPARENT);
        }
    }

    /**
     * Does nothing when the state is already the same, so the button is not redrawn needlessly.
     */
    public void notifySaveStatusUpdate(boolean isSavedBookmark) {
        if (this.isSavedBookmark == isSavedBookmark) {
            return;
        }
        this.isSavedBookmark = isSavedBookmark;
        updateSaveButtonStatus();
    }

    /**
     * Hides and empties the tag module first so old chips never remain. It returns with the module
     * hidden for null or empty tags or a missing context. Otherwise it adds one clickable chip per
     * term and titles the module in singular or plural by the count.
     */
    public void setContentTags(CapTerms tags) {
        tvTagsTitle.setVisibility(GONE);
        flTags.setVisibility(GONE);
        flTags.removeAllViews();

        Context context = getContext();
        if (tags == null || tags.isEmpty() || context == null) {
            return;
        }

        int n = tags.getListSize();
        for (int i = 0; i < n; ++i) {
            FrameLayout flTag = (FrameLayout) View.inflate(context, R.layout.view_content_tag, null);
            TextView tvTag = (TextView) flTag.findViewById(R.id.tvTag);
            CapTerms.Item tag = tags.getItem(i);
            tvTag.setText(context.getString(R.string.tag_name, tag.getTerm()));
            tvTag.setTag(tag);
            tvTag.setOnClickListener(this);
            flTags.addView(flTag);
        }

        tvTagsTitle.setVisibility(VISIBLE);
        flTags.setVisibility(VISIBLE);
        tvTagsTitle.setText(getResources().getQuantityString(R.plurals.tag_module_title, n));
    }

    public boolean hasContent() {
        return !StringUtils.isEmpty(stringContent);
    }

    public enum BackgroundType {
        CINEMAGRAPH, IMAGE, NONE
    }

    private static final int CHILD_NUM_BACKGROUND = 0;
    private static final int CHILD_NUM_BACKGROUND_NONE = 1;
    private static final String VIDEO_TAG_SLIDESHOW = "slideshow";
    /**
     * This value in a view's R.id.type tag marks a cover whose plain tag is a ContentVideoManager.
     */
    private static final String VIDEO_TAG_CAVIDEO = "cavideo";
    private static final int COVER_KEY_TYPE = 1001;
    private static final int COMMENT_MAX_NUM = 3;
    /**
     * The position passed to AdParams.buildStreamImpression for every ad impression and click in
     * the rows.
     */
    private static final int AD_IMPRESSION_POSITION = 100;

    /**
     * Shows the comments container only when the comment feature is on. Zero comments shows the
     * create prompt and hides the list. Any other count shows the see-all text with the count.
     */
    public void refreshComments(int commentCount) {

        if (HomerunApplication.hasCommentFeature()) {
            commentsContainer.setVisibility(VISIBLE);
        } else {
            commentsContainer.setVisibility(GONE);
        }

        String tvText;
        if (commentCount == 0) {
            tvText = getResources().getString(R.string.comment_create);
            commentsLinearLayout.setVisibility(GONE);
        } else {
            tvText = getResources().getString(R.string.comment_see_all, commentCount);

            updateCommentModuleVisibility();
        }
        tvToComments.setText(tvText);
    }

    /**
     * Hides the comment list in every case.
     */
    public void updateCommentModuleVisibility() {
        HomerunApplication.hasCommentFeature();

        commentsLinearLayout.setVisibility(View.GONE);

    }

    /**
     * Marks this page as current and then tries the animation. Together with onPageFinished this
     * means the buttons animate on whichever of the two calls comes second.
     */
    public void startShareButtonAnim() {
        isCurrentPage = true;
        startShareButtonAnim(ivShareFacebook, ivShareLineorWhats, ivShareTumblr, ivShareMail,
                ivSave);
    }

    /**
     * Returns early until both the page has loaded and the page is current, and after the first
     * run. Each button scales from 0 to 1 over 200 ms, with start delays 0, 50, 100, 150 and 200
     * ms for the five buttons. The first gets no setStartDelay call because its delay is 0.
     */
    private void startShareButtonAnim(View... buttons) {
        if (alreadyPlayShareAnim) {
            return;
        }

        if (!alreadyLoadContent || !isCurrentPage) {
            return;
        }

        alreadyPlayShareAnim = true;

        long delay = 200L;
        long startDelay = 0L;
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);

        ObjectAnimator[] shareBtnAnim = new ObjectAnimator[buttons.length];
        int animIndex = 0;
        for (View b : buttons) {
            ObjectAnimator btnAnim = ObjectAnimator.ofPropertyValuesHolder(b, pvhX, pvhY)
                    .setDuration(delay);
            if (startDelay > 0) {
                btnAnim.setStartDelay(startDelay);
            }
            shareBtnAnim[animIndex++] = btnAnim;
            startDelay += 50L;
        }

        AnimatorSet set = new AnimatorSet();
        set.playTogether(shareBtnAnim);
        set.start();
    }


    /**
     * An author name that is not the empty string is put in front of the current publisher text
     * with the separator string. The go-next and publisher views always become visible. The
     * provider logo, name and follower count show only when providerInfo is set.
     */
    public void showContentMeta(ContentMetaInfo contentMetaInfo) {


        if (contentMetaInfo != null) {
            String authorName = contentMetaInfo.getAuthorName();
            if (!"".equals(authorName)) {
                String providerinfo = tvPublisher.getText().toString();
                String author = new StringBuilder(authorName)
                        .append(getResources().getString(R.string.author_vs_provider)).append(providerinfo).toString();
                tvPublisher.setText(author);
            }
        }
        tvGoNext.setVisibility(View.VISIBLE);
        tvPublisher.setVisibility(View.VISIBLE);

        if (providerInfo != null) {
            ivProviderLogo.bind(providerInfo.getLogo(), providerInfo.getId(), providerInfo.getName());
            ivProviderLogo.setVisibility(VISIBLE);

            tvFollowTitle.setText(providerInfo.getName());
            int n = providerInfo.getFollowerCount();
            // The plural form is chosen by the raw count, and the count shown is formatted by
            // FollowCountConverter.
            tvFollowCount.setText(getContext().getResources().getQuantityString(R.plurals.collection_provider_tracking,
                    n, FollowCountConverter.getStringOfCount(n)));
            rlContentMeta.setVisibility(View.VISIBLE);
        }

    }

    public int getFollowButtonCurrentCount() {
        return followButton.getCurrentCount();
    }

    /**
     * Only a cavideo cover is unbound from its container.
     */
    public void unbindVideoContainer() {
        if (vCover != null) {
            if (VIDEO_TAG_CAVIDEO.equals((String) vCover.getTag(R.id.type))) {
                ContentVideoManager manager = (ContentVideoManager) vCover.getTag();
                manager.unbindVideoContainer();
            }
        }
    }

    /**
     * Click listener for a video cover. It plays the video, hides the title overlay, and reports
     * either an embedded or a main video click. clear() drops every reference, after which clicks
     * do nothing.
     */
    public static class OnVideoClickListener implements OnClickListener {
        public static long classId = 1960999621L;
        private ContentView host;
        private boolean isEmbedVideo;
        private View titleContainer;
        private ContentVideoManager videoManager;

        public OnVideoClickListener(ContentView host, boolean isEmbedVideo, View titleContainer,
                ContentVideoManager manager) {
            this.host = host;
            this.isEmbedVideo = isEmbedVideo;
            this.titleContainer = titleContainer;
            this.videoManager = manager;
        }

        private void handleClick(final View v) {
            // Playback starts even when the host is gone, as long as the manager is still set.
            if (videoManager != null) {
                videoManager.playVideo();
            }
            if (host != null && titleContainer != null) {
                titleContainer.setVisibility(GONE);
                if (host.listener != null) {
                    if (isEmbedVideo) {
                        host.listener.onClickEmbedVideo();
                    } else {
                        host.listener.onClickVideo();
                    }
                }
            }
        }

        public void clear() {
            host = null;
            titleContainer = null;
            videoManager = null;
        }

        public long getClassId() {
            return classId;
        }

        @Override
        public void onClick(final View v) {
            if (getClassId() != classId) {
                handleClick(v);
                return;
            }
            ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
            handleClick(v);
        }
    }

    /**
     * Called when the last video finishes. A fullscreen player goes back to windowed, and other
     * window states are left alone.
     */
    public void handleFullScreenFinshed() {
        if (vCover != null) {
            ContentVideoManager manager = (ContentVideoManager) vCover.getTag();
            if (manager.getWindowState() == YVideoPlayer.WindowState.FULLSCREEN) {
                manager.setWindowState(YVideoPlayer.WindowState.WINDOWED);
            }
        }
    }

    /**
     * Created in the constructor and given to non-embedded video managers. Detach clears it and
     * sets it to null.
     */
    private VideoListener videoListener;
}
