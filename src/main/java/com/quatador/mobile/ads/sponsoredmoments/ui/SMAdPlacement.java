/*
 * Shows one sponsored moments ad inside a feed container and turns taps on it into tracked clicks,
 * expansions or feedback. init stores the placement config, builds the video controller and
 * feedback manager, and registers for the ad unit's queue; onAdEnqueued then unregisters and tells
 * the placement callback once. getAdForContainer pulls an ad from the fetcher, and bindAd builds a
 * card according to the ad's class, replaces this view's children with it, and sends the shown
 * notice and view event. Taps, expansion and closing all read mCurrentSMAd, mAdView and
 * expandedAdView. The media player is released on hide and on detach, and the main-thread
 * handler's queue is emptied on detach.
 */
package com.quatador.mobile.ads.sponsoredmoments.ui;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.quatador.mobile.ads.sponsoredmoments.R;
import com.quatador.mobile.ads.sponsoredmoments.adfeedback.AdFeedback;
import com.quatador.mobile.ads.sponsoredmoments.adfeedback.AdFeedbackManager;
import com.quatador.mobile.ads.sponsoredmoments.analytics.TrackingUtil;
import com.quatador.mobile.ads.sponsoredmoments.config.SMAdPlacementConfig;
import com.quatador.mobile.ads.sponsoredmoments.fetcher.SMAdFetcher;
import com.quatador.mobile.ads.sponsoredmoments.manager.SMAdManager;
import com.quatador.mobile.ads.sponsoredmoments.models.CollectionsMomentsAd;
import com.quatador.mobile.ads.sponsoredmoments.models.GraphicalLargeCardAd;
import com.quatador.mobile.ads.sponsoredmoments.models.SMAd;
import com.quatador.mobile.ads.sponsoredmoments.models.SMDynamicMomentsAd;
import com.quatador.mobile.ads.sponsoredmoments.models.SMPanoramaAd;
import com.quatador.mobile.ads.sponsoredmoments.models.SMVideoAd;
import com.quatador.mobile.ads.sponsoredmoments.models.asset.MultiImageAsset;
import com.quatador.mobile.ads.sponsoredmoments.models.ar.SMARAd;
import com.quatador.mobile.ads.sponsoredmoments.panorama.SMPanoramaView;
import com.quatador.mobile.ads.sponsoredmoments.panorama.SMTouchPointImageView;
import com.quatador.mobile.ads.sponsoredmoments.store.SMAdSharedStore;
import com.quatador.mobile.ads.sponsoredmoments.utils.MiscUtils;
import com.quatador.mobile.analytics.Config;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The in-feed sponsored moments ad view. {@link #init} takes the placement config and listens to
 * the ad queue of its ad unit; {@link #getAdForContainer} takes the next ad from that queue and
 * binds it (image, video, large card or collection card) into this view for the container.
 */
public class SMAdPlacement extends AbstractBaseAdPlacement {
    private static final String TAG = "SMAdPlacement";

    /** Number of dwell time segments reported for one ad view. */
    public static final int DWELL_NUM_SPLITS = 4;

    /** What a tap on the ad asked for. */
    public enum AdEvent {
        /**
         * notifyAdEvent expands the ad for AD_EXPAND_BUTTON and treats every other value as a
         * tracked click.
         */
        AD_CLICKED,
        AD_CTA_BUTTON,
        AD_EXPAND_BUTTON,
        SPONSORED_PENCIL_AD_CLICKED
    }

    /** The kind of ad shown, as reported with its dwell time. */
    public enum AdType {
        /**
         * onAdBound logs the name of the chosen value as ad_type with the view event.
         */
        IMAGE,
        VIDEO,
        LARGE_CARD,
        COLLECTION,
        DYNAMIC_MOMENTS,
        PANORAMA,
        AR,
        HTML_3D,
        PLAYABLE_MOMENTS
    }

    public WeakReference<Context> contextRef;
    /**
     * Main-thread handler; bindPanorama posts the gyro polling task here, and onDetachedFromWindow
     * empties its queue.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public GestureDetector gestureDetector;

    /**
     * Released and nulled by releasePlayer; seekToVideoAd does nothing while it is null.
     */
    public MediaPlayer mediaPlayer;
    public TextureView textureView;
    public SMAdVideoController videoController;
    /**
     * bindVideo overwrites this: true for a video without audio, false for one with audio.
     */
    public boolean isMuted = true;
    public boolean isPaused;
    public boolean isSeeking;
    public boolean isPeekMode;
    public boolean videoViewBeaconFired;
    public int videoPlaybackProgress;
    public long lastSeekPosition;
    public long playbackPosition;
    public int videoDuration;

    public SMPanoramaView panorama;
    public SMTouchPointImageView panoramaImageView;

    /**
     * The expanded layout shown over the card; set by notifyAdEvent or setExpandedAd and removed
     * by closeAdInContainer.
     */
    public View expandedAdView;
    /**
     * The bound card; hidden while an expanded view shows and made visible again on close.
     */
    public View mAdView;

    public SMAdPlacement(Context context) {
        super(context);
        contextRef = new WeakReference<>(context);
    }

    public SMAdPlacement(Context context, AttributeSet attrs) {
        super(context, attrs);
        contextRef = new WeakReference<>(context);
    }

    /**
     * Takes the placement config and starts listening to (and filling) its ad unit's queue.
     */
    public void init(SMAdPlacementConfig config) {
        // init must run before getAdForContainer or bindAd, which read the config stored here.
        mSMAdPlacementConfig = config;
        // Held weakly, so this view does not keep the callback alive; every use checks both the
        // reference and its target for null.
        mSMAdPlacementCallback = new WeakReference<>(config.getSMAdPlacementCallback());
        videoController = new SMAdVideoController(this);
        isPeekMode = config.getPeekAdLayout();
        SMAdManager manager = SMAdManager.getInstance();
        // The feedback choices come from the config, and this placement receives the manager's
        // feedback events.
        mAdFeedbackManager = new AdFeedbackManager(getContext(), config.getAdvertiseWithUs(), config.getGoAdFree(),
                false, config.getGoPremium());
        mAdFeedbackManager.setAdFeedbackListener(this);
        // With fetching disabled or the manager not initialized, no queue listener is added, so
        // this init does not lead to onAdEnqueued.
        if (!config.getDisableAdFetch() && manager.isSMAdManagerInitialized()) {
            SMAdFetcher.getInstance().addAdQueueListener(this, getAdUnitStringOrDefault());
        }
    }

    public SMAdPlacementConfig getSMAdPlacementConfig() {
        return mSMAdPlacementConfig;
    }

    @Override
    public String getAdUnitString() {
        return getAdUnitStringOrDefault();
    }

    @Override
    public void onAdEnqueued() {
        // Told once: the ad that the callback takes would refill the queue and tell it again.
        SMAdFetcher.getInstance().removeAdQueueListener(this);
        notifyAdReady();
    }

    @Override
    public void onAdError(int adErrorCode, String adErrorReason) {
        // Only the error code reaches the callback; the reason string is dropped.
        if (mSMAdPlacementCallback != null && mSMAdPlacementCallback.get() != null) {
            mSMAdPlacementCallback.get().onAdError(adErrorCode);
        }
    }

    private void notifyAdReady() {
        if (mSMAdPlacementCallback != null && mSMAdPlacementCallback.get() != null) {
            mSMAdPlacementCallback.get().onAdReady();
        }
    }

    /**
     * Binds the next ad of this placement's ad unit into this view for the container.
     *
     * @return this view holding the ad, or null when the queue has no ad
     */
    public View getAdForContainer(ViewGroup container) {
        // Stored before the fetch, even when no ad comes back, because bindAd inflates layouts
        // with this container as the parent for layout params.
        mMainContainer = container;
        SMAd ad = SMAdFetcher.getInstance().getAdAndFetchIfNeeded(getAdUnitStringOrDefault());
        // An empty queue logs a creation failure and returns null, leaving this view's current
        // children as they were.
        if (ad == null) {
            TrackingUtil.logSponsorsMomentAdEvent(TrackingUtil.SMAdEvents.SPONSORED_MOMENTS_AD_VIEW_CREATION_FAILED,
                    Config.EventTrigger.UNCATEGORIZED, null);
            return null;
        }
        return bindAd(ad);
    }

    /**
     * Binds the given ad into this view.
     */
    public View bindAd(SMAd ad) {
        // Set first, because notifyAdEvent and the feedback menu read the current ad from this
        // field.
        mCurrentSMAd = ad;
        updateAdParams();
        View adView;
        AdType adType;
        // The checks run in this order and the first match wins; an ad that matches none,
        // including a plain SMAd, becomes an image card.
        if (ad instanceof SMDynamicMomentsAd) {
            // Cleared first because the creator builds its card straight into this view; this
            // branch returns early and skips the removeAllViews and addView at the end.
            removeAllViews();
            new DMDynamicAdCreator(this, ad, mSMAdPlacementConfig, false).init(getContext());
            // Takes the creator's card as the first child; getChildAt returns null if the creator
            // added nothing.
            mAdView = getChildAt(0);
            return onAdBound(ad, AdType.DYNAMIC_MOMENTS);
        }
        if (ad instanceof CollectionsMomentsAd) {
            // Inflated against the container for layout params but not attached; addView below
            // attaches it to this view.
            adView = LayoutInflater.from(getContext()).inflate(R.layout.large_card_collections, mMainContainer, false);
            CollectionsMomentsAd.bindCollectionAd(this, (CollectionsMomentsAd) ad, adView);
            adType = AdType.COLLECTION;
        } else if (ad instanceof GraphicalLargeCardAd) {
            adView = inflateLargeCardLayout();
            // Either carousel flag selects the pager; otherwise the inflated layout's image
            // container gets a single image, so the layout must hold both ids.
            if (((GraphicalLargeCardAd) ad).isCarousel() || ((GraphicalLargeCardAd) ad).isLargeCardCarousel()) {
                bindCarousel((ViewPager) adView.findViewById(R.id.sponsored_moments_carousel_pager), (GraphicalLargeCardAd) ad);
            } else {
                bindImageCard((ViewGroup) adView.findViewById(R.id.sponsored_moments_image_only_ad_container), ad);
            }
            adType = AdType.LARGE_CARD;
        } else if (ad instanceof SMARAd) {
            // createCard supplies the media container id that the findViewById calls in these
            // branches look up.
            adView = createCard();
            bindARAd((ViewGroup) adView.findViewById(R.id.sponsored_moments_image_only_ad_container), (SMARAd) ad);
            adType = AdType.AR;
        } else if (ad instanceof SMPanoramaAd) {
            adView = createCard();
            bindPanorama((ViewGroup) adView.findViewById(R.id.sponsored_moments_image_only_ad_container), (SMPanoramaAd) ad);
            adType = AdType.PANORAMA;
        } else if (ad instanceof SMVideoAd) {
            adView = createCard();
            bindVideo((ViewGroup) adView.findViewById(R.id.sponsored_moments_image_only_ad_container), (SMVideoAd) ad);
            adType = AdType.VIDEO;
        } else {
            adView = createCard();
            bindImageCard((ViewGroup) adView.findViewById(R.id.sponsored_moments_image_only_ad_container), ad);
            adType = AdType.IMAGE;
        }
        mAdView = adView;
        // The old card and any expanded view go, so this view holds only the new card.
        removeAllViews();
        addView(adView);
        return onAdBound(ad, adType);
    }

    private View onAdBound(SMAd ad, AdType adType) {
        // Guarded by isNotifyShown, which this class sets but never clears, so the shown notice
        // and last-seen time go out only for the first ad bound while it is false.
        if (!isNotifyShown) {
            // Passes this placement, not the card, as the shown view.
            ad.notifyShown(this);
            isNotifyShown = true;
            // the time the unit was last shown, which the manager's throttling reads
            SMAdSharedStore.getInstance(getContext()).setLong(SMAdSharedStore.KEY_SPONSORED_MOMENTS_AD_LAST_SEEN_TIMESTAMP,
                    getAdUnitStringOrDefault(), System.currentTimeMillis());
        }
        // Logged on every bind; ad_id is null for an ad with no native unit.
        HashMap<String, Object> params = new HashMap<>();
        params.put("ad_id", ad.getCreativeId());
        params.put("ad_type", adType.name());
        TrackingUtil.logSponsorsMomentAdEvent(TrackingUtil.SMAdEvents.SPONSORED_MOMENTS_AD_VIEW,
                Config.EventTrigger.SCREEN_VIEW, params);
        // Returns this placement, which now holds the card, rather than the card itself.
        return this;
    }

    /**
     * A plain card: the ad's media in a frame, with headline and sponsor below it.
     */
    private View createCard() {
        LinearLayout card = new LinearLayout(getContext());
        card.setId(R.id.sponsored_moments_ad_card_container);
        card.setOrientation(LinearLayout.VERTICAL);
        FrameLayout media = new FrameLayout(getContext());
        // The id lets bindAd find this frame and bind media into it, and addTexts appends headline
        // and sponsor because the card is a LinearLayout.
        media.setId(R.id.sponsored_moments_image_only_ad_container);
        card.addView(media, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        card.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return card;
    }

    private void bindImageCard(ViewGroup media, SMAd ad) {
        ImageView image = new ImageView(getContext());
        image.setAdjustViewBounds(true);
        // Light gray shows until the image loads, or stays when the ad has no 1200x627 image.
        image.setBackgroundColor(Color.LTGRAY);
        media.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        String imageUrl = ad.get1200x627ImageUrl();
        if (imageUrl != null) {
            Glide.with(getContext()).load(imageUrl).apply(getRequestOptions()).into(image);
        }
        image.setOnClickListener(new SMAdPlacementActionClickListener(this, 7));
        // For large cards the parent comes from the inflated layout, and the texts are added only
        // if it is a LinearLayout.
        addTexts((ViewGroup) media.getParent(), ad);
    }

    /** The portrait with its touch points; a tap opens the AR experience once fetched, else it is the ad's click. */
    private void bindARAd(ViewGroup media, SMARAd ad) {
        final ARMomentsAdCreator creator = new ARMomentsAdCreator(ad, getContext());
        SMTouchPointImageView image = new SMTouchPointImageView(getContext());
        image.setAdjustViewBounds(true);
        image.setBackgroundColor(Color.LTGRAY);
        media.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        creator.initARExperience(image, this);
        // The listener captures this card's creator, so each AR card launches from its own creator
        // instance.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (creator.createARExperience()) {
                    creator.reportClick();
                } else {
                    notifyAdEvent(AdEvent.AD_CLICKED);
                }
            }
        });
        addTexts((ViewGroup) media.getParent(), ad);
    }

    private void bindPanorama(ViewGroup media, SMPanoramaAd ad) {
        panorama = new SMPanoramaView(getContext());
        panoramaImageView = new SMTouchPointImageView(getContext());
        panoramaImageView.setAdjustViewBounds(true);
        panoramaImageView.setBackgroundColor(Color.LTGRAY);
        // A wrap-content width lets the image grow wider than the card, so the scroller can pan
        // across it.
        panorama.addView(panoramaImageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The height is half the screen width in pixels; for example, 540 px on a 1080 px wide
        // display.
        media.addView(panorama, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDisplayMetrics().widthPixels / 2));
        // A bitmap the ad already downloaded is shown at once; otherwise the url is loaded, and
        // with neither the gray background stays.
        if (ad.isPanoImageDownloaded()) {
            panoramaImageView.setImageBitmap(ad.getPanoImageBitmap());
        } else if (ad.getPanoImageUrl() != null) {
            Glide.with(getContext()).load(ad.getPanoImageUrl()).apply(getRequestOptions()).into(panoramaImageView);
        }
        panorama.setOnTouchListener(new SMAdTouchListener(this, 0));
        panoramaImageView.setOnClickListener(new SMAdPlacementActionClickListener(this, 7));
        // Posted to the main handler, whose queue onDetachedFromWindow empties.
        handler.post(new PanoramaGyroPollingTask(this));
        addTexts((ViewGroup) media.getParent(), ad);
    }

    /** One page per carousel item: its image and headline; a tap is the click of that item's unit. */
    private void bindCarousel(final ViewPager pager, GraphicalLargeCardAd ad) {
        final ArrayList<MultiImageAsset> items = ad.getMultiImageAssets();
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so the key and the view
                // are the same object.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                LinearLayout page = new LinearLayout(getContext());
                page.setOrientation(LinearLayout.VERTICAL);
                ImageView image = new ImageView(getContext());
                image.setBackgroundColor(Color.LTGRAY);
                // Zero height with weight 1 gives the image all the height the headline leaves.
                page.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
                Glide.with(getContext()).load(items.get(position).getSecLargeImage()).apply(getRequestOptions()).into(image);
                TextView headline = new TextView(getContext());
                headline.setText(items.get(position).headline);
                page.addView(headline);
                page.setOnClickListener(new GraphicalLargeCardClickListener(SMAdPlacement.this, false, false, true, pager, false));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes pages the pager no longer keeps, matching the addView in
                // instantiateItem.
                container.removeView((View) object);
            }
        });
        addTexts((ViewGroup) pager.getParent(), ad);
    }

    private void bindVideo(ViewGroup media, SMVideoAd ad) {
        textureView = new TextureView(getContext());
        media.addView(textureView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout poster = new FrameLayout(getContext());
        ImageView posterImage = new ImageView(getContext());
        poster.addView(posterImage);
        // Added after the texture view, so the poster is drawn over the video surface.
        media.addView(poster);
        String imageUrl = ad.get1200x627ImageUrl();
        if (imageUrl != null) {
            Glide.with(getContext()).load(imageUrl).apply(getRequestOptions()).into(posterImage);
        }
        isMuted = !ad.hasAudio();
        // The listener, given the ad and the poster, is called as the texture's surface becomes
        // available, changes size, updates or is destroyed.
        textureView.setSurfaceTextureListener(new VideoSurfaceListener(this, ad, poster));
        addTexts((ViewGroup) media.getParent(), ad);
    }

    private void addTexts(ViewGroup card, SMAd ad) {
        // Only LinearLayout cards get texts; any other parent, such as a frame, is left as it is.
        if (!(card instanceof LinearLayout)) {
            return;
        }
        TextView headline = new TextView(getContext());
        headline.setText(ad.getHeadline());
        headline.setOnClickListener(new SMAdPlacementActionClickListener(this, 6));
        card.addView(headline);
        TextView sponsor = new TextView(getContext());
        sponsor.setText(ad.getSponsor());
        sponsor.setOnClickListener(new SMAdPlacementActionClickListener(this, 0));
        // A long press on the sponsor opens the feedback menu only when ad feedback is enabled;
        // returning true consumes the press, so no click follows.
        if (SMAdManager.getInstance().isAdFeedbackEnabled()) {
            sponsor.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showAdFeedbackMenuForUnknownIntent(SMAdPlacement.this, v);
                    return true;
                }
            });
        }
        card.addView(sponsor);
    }

    /**
     * Handles a tap on the ad: a click (landing page) for the click events, the expanded ad for
     * the expand button.
     */
    public void notifyAdEvent(AdEvent event) {
        // Taps that arrive before any ad is bound are ignored.
        if (mCurrentSMAd == null) {
            return;
        }
        if (event == AdEvent.AD_EXPAND_BUTTON) {
            // Expanding logs no tap and sends no click; the new view is stored so
            // closeAdInContainer can remove it.
            expandedAdView = expandAdInContainer(R.layout.graphical_expandable_ad_default);
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("ad_id", mCurrentSMAd.getCreativeId());
        params.put("event", event.name());
        TrackingUtil.logSponsorsMomentAdEvent(TrackingUtil.SMAdEvents.SPONSORED_MOMENTS_AD_TAPPED,
                Config.EventTrigger.TAP, params);
        // Sends the click with the ad's current impression params.
        mCurrentSMAd.notifyClicked();
    }

    public void notifyMuteUnmuteClicked(boolean muted) {
        // Only logs the new state; it changes neither isMuted nor the player.
        HashMap<String, Object> params = new HashMap<>();
        params.put("muted", muted);
        TrackingUtil.logSponsorsMomentAdEvent(TrackingUtil.SMAdEvents.SPONSORED_MOMENTS_AD_MUTE_BUTTON_TAPPED,
                Config.EventTrigger.TAP, params);
    }

    public void seekToVideoAd(long position) {
        if (mediaPlayer != null) {
            // The cast wraps positions above 2,147,483,647 ms, about 24.8 days.
            mediaPlayer.seekTo((int) position);
        }
    }

    public void fireBeacon(String url) {
        // Sends the beacon with this context's user agent string.
        MiscUtils.fireBeacon(url, MiscUtils.getUserAgentString(getContext()));
    }

    public View getExpandedAd() {
        return expandedAdView;
    }

    public void setExpandedAd(View expandedAd) {
        expandedAdView = expandedAd;
    }

    @Override
    public View expandAdInContainer(@LayoutRes int layoutId) {
        // Inflated with this view as the parent for layout params, then added over the hidden
        // card; the caller must store the result so closeAdInContainer can find it.
        View expanded = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        if (mAdView != null) {
            mAdView.setVisibility(View.GONE);
        }
        addView(expanded);
        return expanded;
    }

    @Override
    public void closeAdInContainer() {
        // With nothing expanded, only the card's visibility is restored.
        if (expandedAdView != null) {
            removeView(expandedAdView);
            expandedAdView = null;
        }
        if (mAdView != null) {
            mAdView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideAdInContainer() {
        // Releases the player first, then drops every child and hides this view; emptying the
        // handler queue is left to onDetachedFromWindow.
        releasePlayer();
        removeAllViews();
        setVisibility(View.GONE);
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulled so a second release, or a later seek, does nothing.
            mediaPlayer = null;
        }
    }

    /**
     * The three feedback entry points differ only in the intent they pass; the View argument is
     * not used.
     */
    public static void showAdFeedbackMenuForUnknownIntent(SMAdPlacement placement, View v) {
        placement.showAdFeedback(AdFeedback.FeedbackIntent.FEEDBACK_INTENT_UNKNOWN);
    }

    public static void showAdFeedbackMenuForTap(SMAdPlacement placement, View v) {
        placement.showAdFeedback(AdFeedback.FeedbackIntent.FEEDBACK_INTENT_TAP);
    }

    public static void showAdFeedbackMenuForSwipe(SMAdPlacement placement, View v) {
        placement.showAdFeedback(AdFeedback.FeedbackIntent.FEEDBACK_INTENT_SWIPE);
    }

    private void showAdFeedback(AdFeedback.FeedbackIntent intent) {
        // Does nothing before init builds the manager or before an ad is bound.
        if (mCurrentSMAd != null && mAdFeedbackManager != null) {
            mAdFeedbackManager.submitFeedback(mCurrentSMAd.getYahooAdUnit(), intent);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        releasePlayer();
        // Drops every pending callback and message, including the panorama polling task, before
        // the view leaves the window.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }
}
