/*
 * Backs a scrolling news stream: an ArrayAdapter of Content that mixes article items with native
 * stream ads and, in card layout, one rectangle ad row, then renders each row as a card row,
 * medium row or SDK-built ad view. Loading goes through refresh, append and prepend, which ask
 * shouldAdToBottom or shouldAdToTop to choose ad slots from the ad manager's placement policy and
 * keep the ads list, idMap, contents and the firstAdPosition/lastAdPosition counters in step with
 * the adapter's own item list. The overridden add, insert and remove keep each ad's stored
 * position equal to its adapter index. VideoHolder wraps one ContentVideoManager per video or
 * video-ad row: it drives autoplay, full screen and replay, and logs ad playback events once per
 * playback. The adapter collects these holders from card rows so that destroy can release every
 * player.
 */
package com.yahoo.mobile.client.android.newsabu.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.flurry.android.internal.AdParams;
import com.flurry.android.internal.YahooNativeAdUnit;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.ads.AbuAdsManager;
import com.yahoo.mobile.client.android.newsabu.ads.BatchedAD;
import com.yahoo.mobile.client.android.newsabu.ads.VideoAdUtils;
import com.yahoo.mobile.client.android.newsabu.ads.vads.VerizonAdsManager;
import com.yahoo.mobile.client.android.newsabu.application.HomerunApplication;
import com.yahoo.mobile.client.android.newsabu.fragment.IvideoAutoPlayControl;
import com.yahoo.mobile.client.android.newsabu.model.WidgetItem;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.video.AbuCastManager;
import com.yahoo.mobile.client.android.newsabu.video.ContentOverlayProvider;
import com.yahoo.mobile.client.android.newsabu.video.ContentVideoManager;
import com.yahoo.mobile.client.android.newsabu.video.VideoAdCompletedListener;
import com.yahoo.mobile.client.android.newsabu.view.AolAdRectangleView;
import com.yahoo.mobile.client.android.newsabu.view.CardRowView;
import com.yahoo.mobile.client.android.newsabu.view.CoverRowView;
import com.yahoo.mobile.client.android.newsabu.view.DenseRowView;
import com.yahoo.mobile.client.android.newsabu.view.MediumRowView;
import com.yahoo.mobile.client.android.newsabu.view.SlideshowCardView;
import com.yahoo.mobile.client.android.newsabu.view.VideoAdCompletedOverlay;
import com.yahoo.mobile.client.android.newsabu.view.VideoPrePlayOverlay;
import com.yahoo.mobile.client.android.newsabu.view.VisualRowView;
import com.yahoo.mobile.client.android.newsabu.view.recyclerview.HorizontalSpaceItemDecoration;
import com.yahoo.mobile.client.android.yvideosdk.YVideoPlayer;
import com.yahoo.mobile.client.share.android.ads.Ad;
import com.yahoo.mobile.client.share.android.ads.AdUnitPlacementPolicy;
import com.yahoo.mobile.client.share.android.ads.YahooAdUnit;
import com.yahoo.mobile.client.share.android.ads.core.views.ads.AdCarouselContainerView;
import com.yahoo.mobile.common.util.ConfigManager;
import com.yahoo.mobile.common.util.ConnectivityUtil;
import com.yahoo.mobile.common.util.StreamStyleManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContentItemsAdapter extends ArrayAdapter<Content> {
    private OnShareButtonClickListener onClickListener;
    private OnItemListener onItemListener;

    /**
     * An interface to listen for the selected action for sharing article
     */
    public interface OnShareButtonClickListener {
        /**
         * Called when the Article's Share button is clicked
         * @param content Tha Content that is selected
         * @param position Position at which the Content is clicked in the adapter
         */
        void onClick(Content content, int position);
    }

    /**
     * Stored as the row view's tag; getView reads contentItem from a recycled view to send a
     * removal beacon for the ad it showed before, then records the new item and position.
     */
    public static class ViewHolder {
        public Content contentItem;
        public int contentPosition;
        public ImageView downChevron;
    }

    /**
     * One instance drives one row's ContentVideoManager; the player callbacks inherited from
     * SimpleVideoListener arrive on this same object because bind registers it with
     * setVideoListener.
     */
    public static class VideoHolder extends ContentVideoManager.SimpleVideoListener {
        /**
         * Holder whose player was last reported by onWindowStateChanged(false); newInstance hands
         * it back for the same Content, so a rebuilt row reuses the running player instead of
         * creating a second one.
         */
        private static VideoHolder sHolderInFullScreen;

        private Activity parentActivity;
        private Content content;
        private View videoContainer;
        private FrameLayout videoRoot;
        private ContentVideoManager videoManager;
        private ImageView ivPlay;
        private int[] containerSize;

        /**
         * Cleared by destroy; unBind checks it first, so it does not reach the videoManager that
         * destroy has nulled.
         */
        private boolean isLiving;
        /**
         * Set by onComplete; it blocks autoPlayVideo and makes the next tap play from position 0.
         */
        private boolean isCompleted = false;
        /**
         * Set in onWindowStateChanged(true) from whether the player was playing; it blocks
         * autoplay and the play button's resume.
         */
        private boolean isUserPaused = false;
        /**
         * One flag per quartile (25, 50, 75, 100); getQuartileType sets them and resets all four
         * once 100 fires.
         */
        private boolean isQuartileFired[] = new boolean[4];
        /**
         * The play and start ad events are each logged once; these flags are cleared on destroy,
         * on replay and when a different Content is bound.
         */
        private boolean isPlayFired = false;
        private boolean isStartFired = false;
        private int position; // position on streamer list
        private IvideoAutoPlayControl autoPlayControl;

        /**
         * Private; callers go through newInstance, which also runs initialize to inflate the views
         * that bind needs.
         */
        private VideoHolder(@NonNull Activity activity, @NonNull Content content,
                @NonNull ContentVideoManager videoManager, int containerWidth, int containerHeight) {
            this.parentActivity = activity;
            this.content = content;
            this.videoManager = videoManager;
            this.isLiving = true;

            containerSize = new int[2];
            containerSize[0] = containerWidth;
            containerSize[1] = containerHeight;

            Arrays.fill(isQuartileFired, false);
        }

        /**
         * initialize view connects with content and activity
         */
        public static VideoHolder newInstance(@NonNull Activity activity, @NonNull Content content,
                int containerWidth, int containerHeight, int position, IvideoAutoPlayControl autoPlayControl) {
            // Identity check: the full-screen holder is returned as it is, without re-inflating or
            // rebinding, so its playback continues.
            if (sHolderInFullScreen != null && content == sHolderInFullScreen.content) {
                return sHolderInFullScreen;
            }

            ContentVideoManager videoManager = new ContentVideoManager();
            // Only ads with a video section and video Content get a holder; for anything else
            // callers receive null.
            if ((content.isYahooAd() && content.getAd().getVideoSection() != null) || content.isVideo()) {
                VideoHolder videoHolder = new VideoHolder(activity, content, videoManager, containerWidth, containerHeight);
                videoHolder.position = position;
                videoHolder.initialize(autoPlayControl);
                return videoHolder;
            } else {
                return null;
            }
        }

        public void updateSize(int containerWidth, int containerHeight) {
            if (containerSize == null) {
                containerSize = new int[2];
                containerSize[0] = containerWidth;
                containerSize[1] = containerHeight;
            }
        }

        /**
         * Chooses between restoring a retained player state and a fresh setup; both paths use
         * videoRoot and ivPlay, so initialize must have inflated them first.
         */
        private void bind() {
            // A state saved by saveState or by initialize(Content, int) restores the playback
            // position; it is cleared right after use so a later bind starts fresh.
            if (content.getVideoRetainedState() != null) {
                // The cover falls back to the main image URL when there is one; an ad with a video
                // section uses its pre-play URL instead.
                String coverUrl = content.getMainImage() != null ? content.getMainImage().getUrl() : ""; // placceholder
                if (content.isYahooAd()) {
                    YahooNativeAdUnit.CallToActionSection cta = content.getAd().getCallToActionSection();
                    coverUrl = content.getAd().getVideoSection() != null ?
                            content.getAd().getVideoSection().getPrePlayUrl().toString() : coverUrl;
                    VideoPrePlayOverlay videoPrePlayOverlay =
                            new VideoPrePlayOverlay(coverUrl, containerSize, R.color.black);
                    VideoAdCompletedOverlay videoAdCompletedOverlay =
                            new VideoAdCompletedOverlay(coverUrl, containerSize, R.color.black, videoAdCompletedListener);
                    if (cta != null) {
                        videoAdCompletedOverlay.setCallToActionText(cta.getCallToActionText());
                    }
                    // Ads get a pre-play overlay and a completed overlay whose buttons call
                    // videoAdCompletedListener.
                    videoManager.setYOverlayProvider(new ContentOverlayProvider
                            (videoPrePlayOverlay, null, videoAdCompletedOverlay, null));
                }
                videoManager.initializeFromState("AdVideo", videoRoot,
                        content.getVideoRetainedState(), parentActivity, R.color.black, containerSize, ivPlay,
                        playBtnClickListener, videoClickListener, content.isYahooAd(), "feed-content");
                content.setVideoRetainedState(null);
            } else {
                // The fresh ad setup reads getVideoSection() without a null check, so a bound ad
                // must carry a video section, as newInstance requires.
                if (content.isYahooAd()) {
                    // Yahoo Ad
                    YahooNativeAdUnit.VideoSection videoSection = content.getAd().getVideoSection();
                    YahooNativeAdUnit.CallToActionSection cta = content.getAd().getCallToActionSection();
                    String coverUrl = content.getAd().getVideoSection().getPrePlayUrl().toString();
                    VideoPrePlayOverlay videoPrePlayOverlay =
                            new VideoPrePlayOverlay(coverUrl, containerSize, R.color.black);
                    VideoAdCompletedOverlay videoAdCompletedOverlay =
                            new VideoAdCompletedOverlay(coverUrl, containerSize, R.color.black, videoAdCompletedListener);
                    if (cta != null) {
                        videoAdCompletedOverlay.setCallToActionText(cta.getCallToActionText());
                    }
                    videoManager.setYOverlayProvider(new ContentOverlayProvider
                            (videoPrePlayOverlay, null, videoAdCompletedOverlay, null));
                    videoManager.initializeUrlElements("AdVideo", videoRoot, videoSection.getURL().toString(), parentActivity,
                            videoSection.getPrePlayUrl().toString(), R.color.black, containerSize, ivPlay, playBtnClickListener,
                            videoClickListener, content.isYahooAd(), "feed-content");
                } else {
                    // Non-ad video is set up by uuid with the main image as its cover, so
                    // getMainImage() must be non-null on this path.
                    videoManager.initializeVideoElements("AdVideo", videoRoot, content.getUuid(), parentActivity,
                            content.getMainImage().getUrl(), R.color.black, containerSize, ivPlay, playBtnClickListener,
                            videoClickListener, "feed-content");
                }
            }
            // Set ContentVideoManager default status
            if (videoManager != null) {
                // Rows start muted with no player controls; setFullScreen turns controls and sound
                // on, and onWindowStateChanged(true) turns them off again.
                videoManager.setMute(true);
                videoManager.setUnMuteOnClick(false);
                videoManager.enablePlayerControls(false);
                videoManager.setVideoListener(this);
            }
        }

        /**
         * Only a windowed player is detached, so a full-screen player keeps its container while
         * its row is recycled.
         */
        public void unBind() {
            if (isLiving && videoManager.getWindowState() == YVideoPlayer.WindowState.WINDOWED) {
                videoManager.unbindVideoContainer();
            }
        }

        public void saveState() {
            if (videoManager != null) {
                ContentVideoManager.RetainedState retainedState = videoManager.retainState();
                // A position below 1000 is not saved, so the next bind starts the video from the
                // beginning instead of restoring it.
                if (retainedState != null && retainedState.getVideoPositiion() >= 1000) {
                    content.setVideoRetainedState(retainedState);
                }
            }
        }

        /**
         * Pauses and detaches the player, then nulls videoManager; the click listeners and
         * autoPlayVideo check for null and do nothing afterwards.
         */
        public void destroy() {
            if (videoManager != null) {
                videoManager.pauseVideo();
                videoManager.unbindVideoContainer();
                videoManager = null;
                isLiving = false;
                isPlayFired = false;
                isStartFired = false;
            }
        }

        /**
         * The field is static, so at most one holder across all adapters is tracked as full
         * screen.
         */
        private static void setHolderInFullScreen(VideoHolder sHolderInFullScreen) {
            ContentItemsAdapter.VideoHolder.sHolderInFullScreen = sHolderInFullScreen;
        }

        // return client view
        public View getVideoContainer() {
            return videoContainer;
        }

        public Content getBindContent() {
            return content;
        }

        /**
         * Compares by identity, so a different Content object with the same uuid does not match.
         */
        public static boolean isInFullScreen(Content content) {
            if (sHolderInFullScreen != null) {
                Content fullScreenContent = sHolderInFullScreen.content;
                return fullScreenContent == content;
            }

            return false;
        }

        /**
         * Asks the player directly; must not be called after destroy, which nulls videoManager.
         */
        public boolean isInFullScreen() {
            return videoManager.getWindowState() == YVideoPlayer.WindowState.FULLSCREEN;
        }

        /**
         * Rebinds this holder to a row, possibly for a different Content, and records the new list
         * position used by the click listeners.
         */
        public void initialize (@NonNull Content content, int position) {
            this.position = position;
            // A View can have only one parent, so the container is detached from its previous row
            // before another row adds it.
            if (videoContainer.getParent() != null) {
                ((ViewGroup) videoContainer.getParent()).removeView(videoContainer);
            }
            // Same content: reapply the muted defaults and copy the player's current state into
            // the Content, so bind takes the restore path and keeps the playback position.
            if (content == this.content) {
                if (videoManager != null) {
                    videoManager.setMute(true);
                    videoManager.setUnMuteOnClick(false);
                    videoManager.enablePlayerControls(false);
                    videoManager.setVideoListener(this);
                    if (videoManager.retainState() != null) {
                        this.content.setVideoRetainedState(videoManager.retainState());
                    }
                }
                bind();
            } else {
                // reset the state
                isCompleted = false;
                // Different content: every playback and logging flag and the old overlays are
                // cleared before bind sets up the new item.
                isUserPaused = false;
                isPlayFired = false;
                isStartFired = false;
                Arrays.fill(isQuartileFired, false);
                videoManager.setYOverlayProvider(null);
                this.content = content;
                bind();
            }
        }

        /**
         * Inflates the container once per holder; videoRoot and ivPlay come from it and are reused
         * by every later bind.
         */
        private void initialize(IvideoAutoPlayControl autoPlayControl) {
            videoContainer = View.inflate(parentActivity, R.layout.view_content_video, null);
            videoRoot = videoContainer.findViewById(R.id.fl_video_root);
            ivPlay = videoContainer.findViewById(R.id.iv_play);
            // flag
            isCompleted = false;
            isUserPaused = false;
            isPlayFired = false;
            isStartFired = false;
            this.autoPlayControl = autoPlayControl;
            bind();
        }

        public void autoPlayVideo() {
            // Check connection
            if (!ConnectivityUtil.isContentVideoPlay()) {
                return;
            }

            // Autoplay needs ConnectivityUtil.isContentVideoPlay() to allow video, and skips a
            // finished video and one the user paused.
            if (videoManager != null && !videoManager.isPlaying() && !isCompleted && !isUserPaused) {
                if (isCompleted) {
                    isCompleted = false;
                    videoManager.setPlaybackPosition(0);
                }
                videoManager.playVideo();
            }
        }

        /**
         * Shows the play button unless casting, but pauses only a windowed player, so a
         * full-screen player keeps playing.
         */
        public void pauseVideo() {
            if (videoManager != null) {
                if (ivPlay != null && !videoManager.isCasting()) {
                    ivPlay.setVisibility(View.VISIBLE);
                }
                if (videoManager.getWindowState() == YVideoPlayer.WindowState.WINDOWED) {
                    videoManager.pauseVideo();
                }
            }
        }

        /**
         * Called from the click listeners unless casting; it unmutes and enables controls before
         * switching to full screen.
         */
        private void setFullScreen() {
            if (videoManager != null) {
                videoManager.enablePlayerControls(true);
                videoManager.setMute(false);
                videoManager.setWindowState(YVideoPlayer.WindowState.FULLSCREEN);
            }
        }

        // Returns the quartile percentage reached for the first time, 0 otherwise
        private int getQuartileType(float percent) {
            // Only one quartile is reported per call: with no flags set, percent 60 returns 25 and
            // a second call at 60 returns 50. Reaching 100 returns 100 and clears all four flags,
            // so a replay reports its quartiles again.
            int quartileType = 0;
            if (!isQuartileFired[0] && percent >= 25) {
                isQuartileFired[0] = true;
                quartileType = 25;
            } else if(!isQuartileFired[1] && percent >= 50) {
                isQuartileFired[1] = true;
                quartileType = 50;
            } else if (!isQuartileFired[2] && percent >= 75) {
                isQuartileFired[2] = true;
                quartileType = 75;
            } else if (!isQuartileFired[3] && percent >= 100) {
                isQuartileFired[3] = true;
                Arrays.fill(isQuartileFired, false);
                quartileType = 100;
            }

            return quartileType;
        }

        @Override
        public void onStartPreparing(List<ContentVideoManager.VideoParam> videoQualities, int startTimeSecond) {
        }

        @Override
        public void onPrepared(List<ContentVideoManager.VideoParam> videoQualities, int startTimeSecond, String title) {
            // Resets isCompleted so a restarted video can autoplay; ads also log a viewed event
            // with the start time.
            isCompleted = false;
            if (content != null && content.isYahooAd()) {
                VideoAdUtils.logVideoAdViewd(content, startTimeSecond);
            }
        }

        @Override
        public void onPlaying(List<ContentVideoManager.VideoParam> videoQualities, int selectedQualityIndex, long videoLength, long curPlayTime) {
            // The start event is logged once per playback, with the container size and the video
            // duration.
            if (content != null && content.isYahooAd()) {
                if (!isStartFired && videoManager != null) {
                    VideoAdUtils.logVideoAdStarted(content, containerSize, videoManager.getVideoDuration());
                    isStartFired = true;
                }
            }
        }

        @Override
        public void onPercentPlayed(float percent, long timeInMillis, long videoLength) {
            if (content != null && content.isYahooAd()) {
                // The play event fires once and needs videoLength above 3000; quartiles are
                // checked on every progress callback for ads.
                if (!isPlayFired && videoLength > 3000L) {
                    VideoAdUtils.logVideoAdPlay(content, containerSize, isUserPaused, videoLength, timeInMillis);
                    isPlayFired = true;
                }
                int quartileType = getQuartileType(percent);
                if (quartileType != 0 && videoManager != null) {
                    VideoAdUtils.logVideoAdQuqrtile(content, containerSize, quartileType, videoManager.getVideoDuration());
                }
            }
        }

        @Override
        public void onPaused(List<ContentVideoManager.VideoParam> videoQualities, int selectedQualityIndex, long timeInMillis, long videoLength) {
        }

        @Override
        public void onComplete(List<ContentVideoManager.VideoParam> videoQualities, int startTimeSecond) {
            // Returns the player to the row and marks it complete, which stops autoPlayVideo from
            // restarting it.
            videoManager.setWindowState(YVideoPlayer.WindowState.WINDOWED);
            isCompleted = true;
        }

        @Override
        public void onWindowStateChanged(boolean fullScreenEnabled) {
            super.onWindowStateChanged(fullScreenEnabled);

            // On true the player goes back to muted with no controls, records whether it had been
            // paused, shows the play button when paused and neither finished nor casting, tries
            // autoplay and clears the static full-screen holder; on false the static holder
            // becomes this one.
            if (fullScreenEnabled) {
                if (videoManager != null) {
                    videoManager.enablePlayerControls(false);
                    videoManager.setMute(true);

                    isUserPaused = !videoManager.isPlaying();

                    // Show play button when paused by user
                    if (isUserPaused && !isCompleted && !videoManager.isCasting()) {
                        ivPlay.setVisibility(View.VISIBLE);
                    }
                    autoPlayVideo();
                }
                setHolderInFullScreen(null);
            } else {
                setHolderInFullScreen(this);
            }
            // The outer controller is told only after the local state has changed.
            if (autoPlayControl != null) {
                autoPlayControl.onWindowStateChanged(fullScreenEnabled);
            }
        }

        /**
         * Play button: for isLived content the tap is forwarded to autoPlayControl with the row
         * position; otherwise the player goes full screen (unless casting) and plays if stopped,
         * except when the user paused it mid-video.
         */
        public View.OnClickListener playBtnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoManager != null) {
                    if (content != null && content.isLived()) {
                        if (autoPlayControl != null) {
                            autoPlayControl.onClickVideoView(position);
                        }
                    } else {
                        if (!AbuCastManager.isCasting()) {
                            setFullScreen();
                        }
                        if (!videoManager.isPlaying()) {
                            // Resume pause state by user
                            if (!isUserPaused || isCompleted) {
                                if (isCompleted) {
                                    isCompleted = false;
                                    videoManager.setPlaybackPosition(0); // Play from beginning
                                }
                                videoManager.playVideo();
                            }
                        }
                    }
                }
            }
        };

        /**
         * Tapping the video itself plays it whatever isUserPaused says, then goes full screen
         * unless casting.
         */
        public View.OnClickListener videoClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoManager != null) {
                    if (content != null && content.isLived()) {
                        if (autoPlayControl != null) {
                            autoPlayControl.onClickVideoView(position);
                        }
                    } else {
                        if (!videoManager.isPlaying()) {
                            if (isCompleted) {
                                isCompleted = false;
                                videoManager.setPlaybackPosition(0); // Play from beginning
                            }
                            videoManager.playVideo();
                        }
                        if (!AbuCastManager.isCasting()) {
                            setFullScreen();
                        }
                    }
                }
            }
        };

        public VideoAdCompletedListener videoAdCompletedListener = new VideoAdCompletedListener() {
            @Override
            public void onReplayClick() {
                // Replay restarts from 0, unmuted and in full screen, and clears the start and
                // play flags so those ad events are logged again for this run.
                if (videoManager != null) {
                    videoManager.setPlaybackPosition(0);
                    videoManager.playVideo();
                    videoManager.setMute(false);
                    isCompleted = false;
                    videoManager.setWindowState(YVideoPlayer.WindowState.FULLSCREEN);
                    isStartFired = false;
                    isPlayFired = false;
                    VideoAdUtils.logVideoAdRePlay(content, containerSize, true, videoManager.getVideoDuration());
                }
            }

            @Override
            public void onCallToActionClick() {
                // Call-to-action clicks report a 1-based stream position, position + 1.
                if (content != null && content.getAd() != null) {
                    content.getAd().notifyCallToActionClicked(
                            AdParams.buildStreamImpression(position + 1));
                }
            }
        };
    }

    public interface OnItemListener {
        /**
         * Notify when an item is shown for the first time
         * @param content Tha Conetent that is shown
         * @param position Position of the Content in the adapter
         */
        public void onItemShown(com.yahoo.mobile.client.android.newsabu.model.content.Content content, int position);
    }

    public interface OnAppendFinishListener {
        /**
         * Notify when appending page is finished.
         */
        void onAppendFinish();
    }

    public interface OnPrependFinishListener {
        /**
         * Notify when prepending page is finished.
         */
        void onPrependFinish(int startPos, int adLen);
    }

    public interface OnRefreshFinishListener {
        /**
         * Notify when refreshing is finished.
         */
        void onRefreshFinish();
    }

    public interface AuthenticationListener {
        /**
         * Notify the User authentication is requested
         * @param view The View that is being saved or unsaved
         * @return True if User is logged in, False otherwise
         */
        boolean onAuthenticationRequest(View view);
    }

    private static final int NUM_ITEMS_FIRST_BPOS = 25;
    private static final int NUM_ITEMS_BPOS_INTERVAL = 10;
    /**
     * Fixed row index for the rectangle ad: 4 when HomerunApplication.isHK() is true at class
     * load, otherwise 8; shouldAolAdToBottom needs an exact match.
     */
    private static final int AOL_AD_SLOT = HomerunApplication.isHK() ? 4 : 8;
    public static final String SUMMLY_SOURCE_TAG = "auto";

    private Activity activity;
    private AbuAdsManager abuAdsManager;
    private BatchedAD batchedAd;

    /**
     * Times of the last two setAdTimestamp calls; addContentToBottom treats a gap under 3000 ms as
     * a repeated request.
     */
    private long adTimestamp = 0;
    private long lastADTimestamp = 0;
    /**
     * Stream ads obtained by the latest non-repeated load, kept so that a repeated refresh within
     * 3 seconds reuses them in the same order.
     */
    private List<Content> adDataList = new ArrayList<>();
    /**
     * Widget data by id; setInStreamWidgets attaches it to matching loaded Content, and a refresh
     * attaches it to incoming "widget" rows.
     */
    private Map<String, WidgetItem> instreamWidgets = new HashMap<>();
    /**
     * Video holders gathered from card rows in getView so that destroy can release every player.
     */
    private Set<VideoHolder> videoHolderSet = new HashSet<>();
    /**
     * Passed to getStreamAds and flipped after each non-empty batch, so fetches alternate true and
     * false; refresh resets it to true.
     */
    private boolean getUpperHalfStreamAds = true;

    private boolean richLayout = false;
    private boolean hideCategoryDisplay = false;
    private boolean useOverrideTitle;
    private String category;

    @ColorInt
    private int categoryThemeColor;

    private List<Content> contents = new ArrayList<>(); // without ad
    /**
     * Ads in ascending getPos order; insert relies on that order to stop early, and
     * getLastAdPosition reads the last element.
     */
    private List<Content> ads = new ArrayList<>();
    /**
     * Non-ad items by uuid; used to drop duplicates in addContentToBottom and prepend, to find
     * rows for widgets and to resolve the instance in remove.
     */
    private HashMap<String, Content> idMap = null;

    private CardRowView.OnSaveButtonClickListener onSaveButtonClickListener;
    /**
     * Uuids already reported through onItemShown; cleared by clear, so a refresh reports its items
     * again.
     */
    private Set<String> shownItemSet = new HashSet<>();
    /**
     * Positions where rectangle ad slots were requested; when HomerunApplication.isHK() is true,
     * shouldAdToBottom does not count them toward ad spacing.
     */
    private List<Integer> aolPositionList = new ArrayList<>();

    private ConfigManager.Config config = null;

    private boolean isADLoaded = false;

    /**
     * True while one rectangle ad request is in flight; further slots get a placeholder without a
     * new request.
     */
    private boolean isRequestingAolAd = false;
    /**
     * Rows read the view through this weak reference; loadedAolAdView holds a strong reference to
     * the same view, so the weak one stays valid until cleanAolAdView drops both.
     */
    private WeakReference<View> aolAdView = null;
    private View loadedAolAdView = null;
    private boolean isMMSDKEnable;
    private RecyclerView.ItemDecoration carouselAdsItemDecoration;
    private IvideoAutoPlayControl autoPlayControl;

    /**
     * Both are -1 when no ad has been placed since clear. lastAdPosition is the index of the
     * latest bottom slot accepted by shouldAdToBottom; firstAdPosition is set by the first placed
     * ad in addContentToBottom, to the index just after it, and moved by prepend as items go in at
     * the front.
     */
    private int firstAdPosition;
    private int lastAdPosition;
    /**
     * True for card layout; picks card or medium rows in getView and enables the rectangle ad
     * slot.
     */
    private boolean openCardView;

    /**
     * Reads the initial card/medium layout choice and builds one carousel item decoration shared
     * by all carousel ad rows; this constructor leaves category, colour and autoPlayControl unset
     * and isMMSDKEnable false, so no rectangle ad slot is chosen.
     */
    public ContentItemsAdapter(Activity activity, int resource) {
        super(activity, resource);
        this.activity = activity;
        idMap = new HashMap<>();

        lastAdPosition = -1;
        aolPositionList.clear();
        firstAdPosition = -1;

        openCardView = StreamStyleManager.isOpenCardView();
        abuAdsManager = AbuAdsManager.getInstance(activity.getApplication());

        Resources resources = activity.getResources();
        carouselAdsItemDecoration = new HorizontalSpaceItemDecoration(
                resources.getDimensionPixelOffset(R.dimen.carousel_ads_start_spacing),
                resources.getDimensionPixelOffset(R.dimen.carousel_ads_interval_spacing),
                resources.getDimensionPixelOffset(R.dimen.carousel_ads_end_spacing));
    }

    /**
     * Only this constructor reads VerizonAdsManager.isEnabled(), which shouldAolAdToBottom needs
     * before it can place a rectangle ad.
     */
    public ContentItemsAdapter(Activity activity, int resource, String category,
            @ColorInt int categoryThemeColor, IvideoAutoPlayControl autoPlayControl, boolean useOverrideTitle) {
        this(activity, resource);

        this.category = category;
        this.categoryThemeColor = categoryThemeColor;
        this.autoPlayControl = autoPlayControl;
        this.useOverrideTitle = useOverrideTitle;
        this.isMMSDKEnable = VerizonAdsManager.isEnabled();
    }

    @Override
    public void add(Content content) {
        String uuid = content.getUuid();
        if (!content.isAd()) {
            idMap.put(uuid, content);
            contents.add(content);
        } else {
            content.setPos(getCount());
            ads.add(content);
        }
        super.add(content);
    }

    @Override
    public void insert(Content object, int index) {
        int i;
        // update all ads
        for (i = ads.size() - 1; i >= 0; i--) {
            Content ad = ads.get(i);
            int pos = ad.getPos();
            if (pos >= index) {
                ad.setPos(pos + 1);
            } else {
                break;
            }
        }
        // re-map pos to add
        ++i;
        if (!object.isAd()) {
            String uuid = object.getUuid();
            idMap.put(uuid, object);
        } else {
            ads.add(i, object);
            object.setPos(index);
        }
        super.insert(object, index);
    }

    @Override
    public void remove(Content object) {
        if (object == null) {
            return;
        }

        if (!object.isAd()) {
            String uuid = object.getUuid();
            object = idMap.remove(uuid);
            contents.remove(object);
        } else {
            ads.remove(object);
        }
        int index = getPosition(object);
        for (Content content : ads) {
            int pos = content.getPos();
            if (pos > index) {
                content.setPos(pos - 1);
            }
        }

        super.remove(object);
    }

    @Override
    public void clear() {
        idMap.clear();
        contents.clear();
        shownItemSet.clear();
        cleanAolAdView();
        ads.clear();
        firstAdPosition = -1;
        lastAdPosition = -1;
        aolPositionList.clear();
        batchedAd = null;
        super.clear();
    }

    /**
     * Turns notification off first so clearing does not redraw the list, then releases every
     * collected video player.
     */
    public void destroy() {
        setNotifyOnChange(false);
        clear();

        // Destroy video views
        for (VideoHolder videoHolder : videoHolderSet) {
            videoHolder.destroy();
        }
        videoHolderSet.clear();
    }

    /**
     * Rebuilds the list only when the card/medium choice for the given position changes, because
     * rectangle ad slots exist only in card layout.
     */
    public void updateLayout(int position) {
        boolean prevContentView = openCardView;
        openCardView = StreamStyleManager.isOpenCardView(position);
        if (openCardView != prevContentView) {
            replaceAdByLayout();
            notifyDataSetChanged();
        }
    }

    public void setHideCategoryDisplay(boolean hideCategoryDisplay) {
        this.hideCategoryDisplay = hideCategoryDisplay;
    }

    /**
     * Replaces all stored widgets; loaded rows get their widget attached at once, and the list is
     * redrawn only if at least one matched.
     */
    public void setInStreamWidgets(List<WidgetItem> widgetItems) {
        if (!instreamWidgets.isEmpty()) {
            instreamWidgets.clear();
        }
        if (widgetItems != null && !widgetItems.isEmpty()) {
            boolean updated = false;
            for (WidgetItem widgetItem : widgetItems) {
                instreamWidgets.put(widgetItem.getId(), widgetItem);
                Content content = idMap.get(widgetItem.getId());
                if (content != null && content.getUuid().equals(widgetItem.getId())) {
                    content.setWidgetItem(widgetItem);
                    updated = true;
                }
            }
            if (updated) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns the live list, not a copy, so changes by callers alter the adapter's own
     * bookkeeping.
     */
    public List<Content> getContents() {
        return contents;
    }

    /**
     * Returns a new list, so callers can change it without touching the ad bookkeeping.
     */
    public List<Content> getAds() {
        List<Content> result = new ArrayList<>();
        for (Content c : ads) {
            result.add(c);
        }
        return result;
    }

    /**
     * Gets the position of the given Content object in the list
     * @param content The given Content object
     * @return The list position if the content is found, -1 otherwise
     */
    public int getContentPosition(Content content) {
        int count = getCount();

        if (content != null && count > 0) {
            for (int i = 0; i < count; i++) {
                // Identity comparison, not equals; the scan is linear in the item count.
                if (content == getItem(i)) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Gets the first (top) Content item on the list that is not an ad and, unless isCardStyle is set,
     * not a Featured (sticky) Content.
     */
    public Content getFirstItem(boolean isCardStyle) {
        // If no item qualifies, the last item scanned is returned; the result is null only for an
        // empty list.
        int count = getCount();
        Content firstItem = null;
        for (int i = 0; i < count; i++) {
            firstItem = getItem(i);
            if (!firstItem.isAd()) {
                if (!firstItem.isFeatured() || isCardStyle) {
                    break;
                }
            }
        }
        return firstItem;
    }

    /**
     * Gets the last position of ad item on adapter list, start from 0
     * @return return the last ad position, -1 if no ad exist
     */
    public int getLastAdPosition() {
        // Relies on ads being sorted by position, so the last element holds the highest index.
        if (ads != null && ads.size() > 0) {
            return ads.get(ads.size() - 1).getPos();
        }
        return -1;
    }

    /**
     * Scans from the end past trailing ads; if every item is an ad, item 0 is returned, and null
     * only for an empty list.
     */
    public Content getLastItem() {
        int count = getCount();
        Content lastItem = null;
        for (int i = count - 1; i >= 0; i--) {
            lastItem = getItem(i);
            if (!lastItem.isAd()) {
                break;
            }
        }
        return lastItem;
    }

    /**
     * Example: 23 rows of which 3 are ads gives 20 when includeAd is false.
     */
    public int getCount(boolean includeAd) {
        int total = getCount();
        return includeAd ? total : (total - ads.size());
    }

    public void setOnItemListener(OnItemListener listener) {
        onItemListener = listener;
    }

    public void setOnSaveButtonClickListener(CardRowView.OnSaveButtonClickListener onSaveButtonClickListener) {
        this.onSaveButtonClickListener = onSaveButtonClickListener;
    }

    public void markArticlesVisited(HashMap<String, Boolean> visitedUuids) {
        Content item;
        for (int i = 0; i < getCount(); i++) {
            item = getItem(i);
            // Any non-null value counts, so an entry mapped to Boolean.FALSE still marks the item
            // read.
            if (visitedUuids.get(item.getUuid()) != null) {
                item.setIsRead(true);
            }
        }
    }

    public void setConfig(ConfigManager.Config config) {
        this.config = config;
    }

    /**
     * Reloads the current contents so that ads are placed again
     */
    public void reloadAD() {
        if (contents.isEmpty()) {
            return;
        } else {
            // Passes a copy because refresh calls clear, which would empty contents before it is
            // read.
            refresh(new ArrayList<>(contents));
        }
    }


    /**
     * to manage first data loading
     */
    public void refresh(List<Content> arr) {
        // clear everything before refresh with new items
        setNotifyOnChange(false);
        // With notification off, clearing does not redraw an empty list; it is turned back on so
        // addAll in addContentToBottom redraws once with the new rows.
        clear();
        setNotifyOnChange(true);
        // The first stream ad fetch after a refresh passes true.
        getUpperHalfStreamAds = true;
        addContentToBottom(arr, true);
    }

    /**
     * to manage pull down new data of older content
     */
    public void append(List<Content> arr) {
        // Keeps existing rows and ad counters, so spacing continues from the last placed ad.
        addContentToBottom(arr, false);
    }

    /**
     * Preppend List of {@link Content}s in front
     *
     * @param arr the {@link List} of {@link Content}s to be inserted
     */
    public void prepend(List<Content> arr) {
        // Drops items already present by uuid; arr itself is modified.
        for (Iterator<Content> iter = arr.iterator(); iter.hasNext(); ) {
            Content c = iter.next();
            String uuid = c.getUuid();
            if (idMap.containsKey(uuid)) {
                iter.remove();
            }
        }
        if (arr.isEmpty()) {
            return;
        }

        // Items go into contents here because insert only records non-ads in idMap.
        contents.addAll(0, arr);
        // Forces a fresh ad batch for the prepended rows.
        batchedAd = null;
        setNotifyOnChange(false);
        // Walks arr backward inserting at index 0, so arr ends up at the top in its own order, and
        // an ad inserted just before item i lands directly after it. firstAdPosition becomes 0
        // when an ad goes in and grows by one for each item inserted in front, so it tracks the
        // top ad's index.
        for (int i = arr.size() - 1; i >= 0; i--) {
            Content item = arr.get(i);
            // handle yahoo ad
            if (shouldAdToTop(i)) {
                Content adContent = instanceYahooAd();
                if (adContent != null) {
                    insert(adContent, 0);
                    firstAdPosition = 0;
                    lastAdPosition++;
                }
            }
            // Notification is re-enabled only before the last insert, so the whole prepend redraws
            // once.
            if (i == 0) {
                setNotifyOnChange(true);
            }
            insert(item, 0);
            firstAdPosition++;
            lastAdPosition++;
        }
    }

    // for handle the duplicated ad request on refresh within 3s
    public void setAdTimestamp() {
        // Shifts the previous time into lastADTimestamp; two calls less than 3000 ms apart make
        // the next refresh reuse adDataList.
        lastADTimestamp = adTimestamp;
        adTimestamp = System.currentTimeMillis();
    }

    private void addContentToBottom(List<Content> contents, boolean bRefresh) {
        // Ad slots are judged at the adapter index where the next row will go, starting right
        // after the current last row.
        int beginPosition = getCount(true);
        // Example: setAdTimestamp called at t and again at t + 2000 gives a gap of 2000, so a
        // refresh here keeps adDataList and reuses its ads instead of fetching.
        boolean isRequestWithin3s = adTimestamp - lastADTimestamp < 3000;
        // check duplicate ad request just right before this  bRefresh, the actuall refresh( #1 )
        boolean prevent = isRequestWithin3s && bRefresh;
        if (!prevent) {
            // preset ad array list if prevent Ad loading ( #1 )
            adDataList.clear();
        }

        List<Content> addList = new ArrayList<>();

        // adding instream widget data if want to refresh
        boolean hasWidget = bRefresh && !instreamWidgets.isEmpty();

        // Next entry of adDataList to reuse.
        int adIndex = 0;
        for (Content c : contents) {
            String uuid = c.getUuid();
            if (hasWidget && "widget".equals(c.getType())) {
                WidgetItem widgetItem = instreamWidgets.get(uuid);
                if (widgetItem != null) {
                    c.setWidgetItem(widgetItem);
                }
            }

            // shouldAdToBottom is evaluated even when the rectangle slot matches, and it moves
            // lastAdPosition whenever it returns true.
            boolean shouldAolAd = shouldAolAdToBottom(beginPosition);
            if (shouldAdToBottom(beginPosition) || shouldAolAd) {
                // reuse ad object for not refresh( #1 )
                Content ad = null;
                // Reuse path: saved ads are taken in order; once they run out, the remaining slots
                // get no ad.
                if (prevent && adDataList.size() > 0 && !shouldAolAd) {
                    if (adIndex < adDataList.size()) {
                        ad = adDataList.get(adIndex);
                        ++adIndex;
                    }
                } else {
                    if (!shouldAolAd) {
                        // only the first call the real addContent will reset the #1 flag
                        ad = instanceYahooAd();
                        if (ad != null) {
                            prevent = false;
                            adDataList.add(ad);
                        }
                    } else {
                        // The rectangle slot is recorded even when instanceAolAd returns null.
                        ad = instanceAolAd();
                        aolPositionList.add(beginPosition);
                    }
                }
                if (ad != null) {
                    // During a refresh, isADLoaded follows the result of each slot until the first
                    // ad is placed.
                    if (bRefresh && firstAdPosition == -1) {
                        isADLoaded = true;
                    }
                    // The ad takes the current index and the content follows at the next one;
                    // firstAdPosition is set to that following index.
                    ad.setPos(beginPosition);
                    ads.add(ad);
                    addList.add(ad);
                    ++beginPosition;
                    if (firstAdPosition == -1) {
                        firstAdPosition = beginPosition;
                    }
                } else {
                    if (bRefresh && firstAdPosition == -1) {
                        isADLoaded = false;
                    }
                }
            }

            // Duplicates by uuid are skipped; the ad slot decided above for this step still
            // applies.
            if (!idMap.containsKey(uuid)) {
                idMap.put(uuid, c);
                this.contents.add(c);
                addList.add(c);
                beginPosition++;
            }
        }
        // One addAll for the whole batch, so the list is notified once.
        addAll(addList);
    }

    private Content instanceYahooAd() {
        // if there is ad ,the data will be assigned, the instance will not be created in adapter
        if (batchedAd == null || batchedAd.size() == 0) {
            batchedAd = abuAdsManager.getStreamAds(getUpperHalfStreamAds);

            if (batchedAd != null && batchedAd.size() > 0) {
                getUpperHalfStreamAds = !getUpperHalfStreamAds;
            }
        }
        // Returns null when the manager has no ads, so the caller leaves the slot empty.
        return batchedAd != null && batchedAd.size() > 0 ? new Content(batchedAd.getAd()) : null;
    }

    private Content instanceAolAd() {
        // Only one request runs at a time; while it is pending, another slot gets a placeholder
        // that shows the same view once it loads.
        if (isRequestingAolAd) {
            return Content.newInstanceForAolAd();
        }
        isRequestingAolAd = true;
        boolean result = false;
        // A placeholder is returned only if the request was issued with a non-null result; the
        // load callback's notifyDataSetChanged then redraws the placeholders with the view.
        result = VerizonAdsManager.getRectangleAd(getContext(), "yahoo_news_hk_android_mrec",
            new VerizonAdsManager.InlineAdLoadedListener() {

                @Override
                public void onInlineAdLoaded(@NonNull View adView) {
                    // Only the latest loaded view is kept. The previous one is
                    // destroyed first, and every AOL placeholder row shows this one view.
                    isRequestingAolAd = false;
                    cleanAolAdView();
                    loadedAolAdView = adView;
                    aolAdView = new WeakReference<>(adView);
                    notifyDataSetChanged();
                }

                @Override
                public void onInlineAdError() {
                    // A failed load clears the flag so the next rectangle slot can request again.
                    isRequestingAolAd = false;
                }
        }) != null;
        return result ? Content.newInstanceForAolAd() : null;
    }

    /**
     * Destroys the view if it is still reachable, then drops both references, so
     * getAolAdRectangleView has no view to add until a new one loads.
     */
    private void cleanAolAdView() {
        if (aolAdView != null) {
            View view = aolAdView.get();
            if (view != null) {
                VerizonAdsManager.destroyAdView(view);
                aolAdView.clear();
            }
        }
        aolAdView = null;
        loadedAolAdView = null;
    }

    public boolean isADLoaded() {
        return isADLoaded;
    }

    /**
     * True when the position is at least minDistanceFromTop - 1 and, once an ad exists, at least
     * minDistanceBetweenAds after lastAdPosition; a true result moves lastAdPosition here. Example
     * with 3 and 5: positions 0 and 1 are refused, 2 takes the first ad, 3 to 6 are refused
     * (distance 1 to 4) and 7 takes the next.
     */
    private boolean shouldAdToBottom(int beginPosition) {
        AdUnitPlacementPolicy policy = abuAdsManager.getPlacementPolicy();
        int actualTopPosition = policy.getMinDistanceFromTop() - 1;
        int minDistanceBetweenAds = policy.getMinDistanceBetweenAds();
        int distance = beginPosition - lastAdPosition;

        // When HomerunApplication.isHK() is true, each rectangle slot between the last ad and this
        // position is subtracted, so those rows do not count as spacing.
        if (HomerunApplication.isHK()) {
            for (Integer i : aolPositionList) {
                if (i > lastAdPosition && i < beginPosition) {
                    --distance;
                }
            }
        }

        if (lastAdPosition == -1) {
            if (beginPosition >= actualTopPosition) {
                lastAdPosition = beginPosition;
                return true;
            } else {
                return false;
            }
        }

        if (beginPosition >= actualTopPosition && distance >= minDistanceBetweenAds) {
            lastAdPosition = beginPosition;
            return true;
        } else {
            return false;
        }
    }

    /**
     * beginPosition is the item's index within the prepended list. With no ad yet only the top
     * distance is checked and firstAdPosition is set to 0; otherwise the top ad must also be at
     * least minDistanceBetweenAds rows down, a count that prepend raises by one per inserted item.
     */
    private boolean shouldAdToTop(int beginPosition) {
        AdUnitPlacementPolicy policy = abuAdsManager.getPlacementPolicy();
        int actualTopPosition = policy.getMinDistanceFromTop() - 1;
        int minDistanceBetweenAds = policy.getMinDistanceBetweenAds();
        boolean higherThanMinDistanceFromTop = beginPosition >= actualTopPosition;
        boolean higherThanMinDistanceBetween = firstAdPosition >= minDistanceBetweenAds;

        if (firstAdPosition == -1) {
            if (higherThanMinDistanceFromTop) {
                firstAdPosition = 0;
                return true;
            } else {
                return false;
            }
        }

        return higherThanMinDistanceFromTop && higherThanMinDistanceBetween;
    }

    /**
     * Exact match only, so a load that starts past AOL_AD_SLOT places no rectangle ad; it also
     * needs card layout and the flag set by the second constructor.
     */
    private boolean shouldAolAdToBottom(int beginPosition) {
        return beginPosition == AOL_AD_SLOT && openCardView && isMMSDKEnable;
    }

    /**
     * Carousel ads are built by the ad unit's createView; for them the adapter sends no shown or
     * removed beacons.
     */
    public static boolean shouldHandleAdBeacon(@NonNull Ad ad) {
        return !shouldRenderBySdk(ad);
    }

    private static boolean shouldRenderBySdk(@NonNull Ad ad) {
        return ad.getAdUnit().getDisplayType() == YahooAdUnit.DISPLAY_TYPE_CAROUSEL;
    }

    public void setOnShareButtonClickListener(OnShareButtonClickListener onShareButtonClickListener) {
        onClickListener = onShareButtonClickListener;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (isCardView()) {
            if (autoPlayControl != null) {
                autoPlayControl.triggerVideoViewcalculated();
            }
        }
    }

    @Override
    public View getView(int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        Content item = getItem(position);
        // Recycled views carry a ViewHolder tag; a new holder is made when there is none.
        ViewHolder viewHolder = view == null ? null : (ViewHolder) view.getTag();

        if (viewHolder == null) {
            viewHolder = new ViewHolder();
        } else {
            // Check if view was bound to an Ad content
            Content contentItem = viewHolder.contentItem;

            // The recycled row last showed an adapter-handled ad, so that ad is told it was
            // removed before the row is reused.
            if (contentItem != null && contentItem.isYahooAd()) {
                Ad ad = contentItem.getAd();

                if (shouldHandleAdBeacon(ad)) {
                    ad.notifyRemoved();
                }
            }
        }

        // A widget row with no supported widget becomes a zero-height text view, taking no space
        // in the list.
        if ("widget".equals(item.getType())) {
            WidgetItem widget = item.getWidgetItem();
            if (widget != null && isSupportedInStreamWidgetType(widget.getWidgetType())) {
                view = getInStreamWidgetView(convertView, viewHolder, widget);
            } else {
                if (!(view instanceof TextView)) {
                    view = new AppCompatTextView(getContext());
                    view.setTag(viewHolder);
                }
                TextView textView = (TextView) view;
                textView.setHeight(0);
            }
        } else {
            // Card layout: carousel ads come from the SDK, rectangle ads use the placeholder row,
            // and everything else is a card row whose video holder, if any, is collected for
            // destroy.
            if (openCardView) {
                if (item.isYahooAd() && shouldRenderBySdk(item.getAd())) {
                    view = getAdViewFromSdk(view, viewHolder, item.getAd(), position);
                } else if (!item.isAolAd()) {
                    view = getCardRowView(view, viewHolder, item, category, categoryThemeColor, position, hideCategoryDisplay);
                    VideoHolder videoHolder = ((CardRowView) view).getVideoHolder();
                    if (videoHolder != null) {
                        videoHolderSet.add(videoHolder);
                    }
                } else {
                    view = getAolAdRectangleView(view, viewHolder, item, position);
                }
            } else {
                view = getMediumRowView(view, viewHolder, item, position);
            }

            // Notify Ad impression
            if (item.isYahooAd() && shouldHandleAdBeacon(item.getAd())) {
                Ad ad = item.getAd();

                // The impression position is 1-based, taken from the ad's stored position.
                ad.notifyShown(AdParams.buildStreamImpression(item.getPos() + 1), view);

                YahooNativeAdUnit yahooNativeAdUnit = ad.getFlurryAdUnit();

                // For media type 1 with a native unit, the row view is also handed to the unit as
                // its video tracking view.
                if (ad.getMediaType() == 1 && yahooNativeAdUnit != null) {
                    yahooNativeAdUnit.setTrackingViewForVideo(view);
                }
            }
        }

        // onItemShown fires once per uuid until clear.
        if (!shownItemSet.contains(item.getUuid())) {
            shownItemSet.add(item.getUuid());

            if (onItemListener != null) {
                onItemListener.onItemShown(item, position);
            }
        }

        // Recorded last, so the next recycle of this view knows which ad it showed.
        viewHolder.contentItem = item;
        viewHolder.contentPosition = position;

        return view;
    }

    private View getInStreamWidgetView(View convertView, ViewHolder viewHolder, WidgetItem widget) {
        return null;
    }

    private static boolean isSupportedInStreamWidgetType(int widgetType) {
        return false;
    }

    private View getAdViewFromSdk(View convertView, ViewHolder viewHolder, Ad ad, int position) {
        // The ad unit builds or reuses the view itself; the holder tag is set on whatever it
        // returns.
        View adView = ad.getAdUnit().createView(position, activity, convertView);
        adView.setTag(viewHolder);
        if (adView instanceof ViewGroup && ad.getAdUnit().getDisplayType() == YahooAdUnit.DISPLAY_TYPE_CAROUSEL) {
            modifyCarouselAdsUi((ViewGroup) adView);
        }
        return adView;
    }

    private void modifyCarouselAdsUi(@NonNull ViewGroup carouselContainerView) {
        // Child 0 is taken as the carousel's scrolling view; its margins are set to the card row
        // spacing, so its layout params must be MarginLayoutParams.
        if (carouselContainerView.getChildCount() > 0) {
            View scrollView = carouselContainerView.getChildAt(0);

            if (scrollView instanceof AdCarouselContainerView) {
                AdCarouselContainerView realCarouselContainerView = (AdCarouselContainerView) scrollView;
                realCarouselContainerView.setBackgroundColor(Color.TRANSPARENT);

                // Prevent adding multiple item decoration
                if (realCarouselContainerView.getItemDecorationCount() > 0) {
                    realCarouselContainerView.removeItemDecoration(carouselAdsItemDecoration);
                }
                realCarouselContainerView.addItemDecoration(carouselAdsItemDecoration);
            }

            Resources resources = activity.getResources();
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) scrollView.getLayoutParams();
            layoutParams.topMargin = resources.getDimensionPixelOffset(R.dimen.card_row_margin_top);
            layoutParams.bottomMargin = resources.getDimensionPixelOffset(R.dimen.card_row_margin_bottom);
        }
    }

    /**
     * Every rectangle placeholder gets the one loaded view if it is still reachable; with none
     * loaded, the row is returned without it.
     */
    private View getAolAdRectangleView(View convertView, ViewHolder viewHolder, Content item, int position) {
        View view = convertView;
        if (!(view instanceof AolAdRectangleView)) {
            view = new AolAdRectangleView(getContext());
            view.setTag(viewHolder);
        }
        View adView = null;
        if (aolAdView != null) {
            adView = aolAdView.get();
        }
        if (adView != null) {
            ((AolAdRectangleView)view).addAdView(adView);
        }
        return view;
    }

    /**
     * Reuses a CardRowView or makes a new one with this adapter's category styling; bind gets
     * autoPlayControl, and getView then reads the row's video holder.
     */
    private View getCardRowView(View convertView, ViewHolder viewHolder, Content item,
            String category, @ColorInt int categoryThemeColor, int position, boolean isCategoryHidden) {
        View view = convertView;
        if (view == null || !(view instanceof CardRowView)) {
            view = CardRowView.createCardRowView(activity, category, categoryThemeColor, isCategoryHidden, useOverrideTitle);
            view.setTag(viewHolder);
        }
        CardRowView cardRowView = (CardRowView) view;
        cardRowView.bind(item, position, onSaveButtonClickListener, autoPlayControl);
        return view;
    }

    /**
     * Passes a spacing code from the neighbours that have no widget item: both sides 1, only the
     * next 0, only the previous 2, neither (or a single-row list) 3. Example: position 0 of five
     * plain rows has only a next neighbour, so 0.
     */
    private View getMediumRowView(View convertView, ViewHolder viewHolder, Content item, int position) {
        View view = convertView;
        if (view == null || !(view instanceof MediumRowView)) {
            view = MediumRowView.createMediumRowView(getContext(), useOverrideTitle);
            view.setTag(viewHolder);
        }
        int padding;
        int contentCount = getCount();
        if (contentCount > 1) {
            Content last;
            Content next;
            boolean hasLast;
            boolean hasNext;
            if (position > 0) {
                last = getItem(position - 1);
                hasLast = last != null && last.getWidgetItem() == null;
            } else {
                hasLast = false;
            }
            if (position < contentCount - 1) {
                next = getItem(position + 1);
                hasNext = next != null && next.getWidgetItem() == null;
            } else {
                hasNext = false;
            }

            if (hasLast && hasNext) {
                padding = 1;
            } else if (hasNext) {
                padding = 0;
            } else if (hasLast) {
                padding = 2;
            } else {
                padding = 3;
            }
        } else {
            padding = 3;
        }
        MediumRowView mediumRowView = (MediumRowView) view;
        mediumRowView.bind(item, padding);
        return view;
    }

    private View getDenseRowView(View convertView, ViewHolder viewHolder, Content item, int position) {
        View view = convertView;
        if (view == null || !(view instanceof DenseRowView)) {
            view = DenseRowView.createDenseRowView(getContext());
            view.setTag(viewHolder);
        }
        DenseRowView cardRowView = (DenseRowView) view;
        cardRowView.bind(item, position, richLayout);
        return view;
    }

    private View getVisualRowView(View convertView, ViewHolder viewHolder, Content item, int position) {
        View view = convertView;
        if (view == null || !(view instanceof VisualRowView)) {
            view = VisualRowView.createVisualRowView(getContext());
            view.setTag(viewHolder);
        }
        VisualRowView cardRowView = (VisualRowView) view;
        cardRowView.bind(item, position, richLayout);
        return view;
    }

    private View getCoverRowView(View convertView, ViewHolder viewHolder, Content item, int position) {
        View view = convertView;
        if (view == null || !(view instanceof CoverRowView)) {
            view = CoverRowView.createCoverRowView(getContext());
            view.setTag(viewHolder);
        }
        CoverRowView cardRowView = (CoverRowView) view;
        cardRowView.bind(item, position);
        return view;
    }

    private View getSlideshowView(View convertView, ViewHolder viewHolder, Content item, String category, int position) {
        View view = convertView;
        if (view == null || !(view instanceof SlideshowCardView)) {
            view = SlideshowCardView.createSlideShowCardView(getContext(), category);
        }
        SlideshowCardView cardRowView = (SlideshowCardView) view;
        cardRowView.bind(item, position);
        return view;
    }

    private boolean isGoodForVisualRowView(Content item) {
        if (item.isFeatured()|| richLayout
                && ((item.getOriginalImageWidth() != null && Integer.valueOf(
                        item.getOriginalImageWidth()) >= 300)
                    || (item.isYahooAd() && item.getCardImageUrl() != null))) {
            return true;
        }
        return false;
    }

    public boolean isCardView() {
        return openCardView;
    }

    /**
     * Rebuilds from a copy of contents, because refresh clears contents before reading the list;
     * ads are placed again under the current layout, and nothing happens when there are no
     * articles.
     */
    private void replaceAdByLayout() {
        if (!contents.isEmpty()) {
            refresh(new ArrayList<>(contents));
        }
    }
}
