/*
 * Decides what fills one ad slot in a scrolling list (a hide overlay, a promotion, a display ad or
 * a fetched SMAd) and then inflates, attaches and sizes the matching view inside the slot's
 * parent. The constructors store the layouts and configs and start a fetch for the ad unit through
 * the shared SMAdFetcher. When a promotion or display config is given, they also initialise the
 * PromotionManager or DisplayAdManager singleton. bindNextAvailableAd is the per-bind entry point:
 * it consults SMAdManager, pulls an ad by position from the fetcher, and falls back to
 * getPromotionForContainer when no ad is found. The adHidden flag is set through the onAdHide
 * callback and covers every slot this manager binds. When a chosen view turns out to be null, the
 * parent is collapsed to 0 by 0 and set GONE.
 */
package com.quatador.mobile.ads.sponsoredmoments.manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quatador.mobile.ads.sponsoredmoments.R;
import com.quatador.mobile.ads.sponsoredmoments.config.SMAdPlacementConfig;
import com.quatador.mobile.ads.sponsoredmoments.display.config.DisplayAdConfig;
import com.quatador.mobile.ads.sponsoredmoments.display.manager.DisplayAdManager;
import com.quatador.mobile.ads.sponsoredmoments.display.placement.DisplayPlacement;
import com.quatador.mobile.ads.sponsoredmoments.fetcher.SMAdFetcher;
import com.quatador.mobile.ads.sponsoredmoments.models.GraphicalLargeCardAd;
import com.quatador.mobile.ads.sponsoredmoments.models.SMAd;
import com.quatador.mobile.ads.sponsoredmoments.promotions.config.PromotionConfig;
import com.quatador.mobile.ads.sponsoredmoments.promotions.manager.PromotionManager;
import com.quatador.mobile.ads.sponsoredmoments.promotions.placement.PromotionPlacement;
import com.quatador.mobile.ads.sponsoredmoments.promotions.placement.PromotionPlacementCallback;
import com.quatador.mobile.ads.sponsoredmoments.ui.SMAdPlacement;
import com.quatador.mobile.ads.sponsoredmoments.utils.MiscUtils;

public class PlacementManager implements SMAdPlacementConfig.ISMAdPlacementCallback {
    public Context context;
    /**
     * Placement settings shared by every bind; bindNextAvailableAd writes the current position
     * into it before each ad load, so it holds whichever position was bound last.
     */
    public SMAdPlacementConfig adPlacementConfig;
    /**
     * Rebuilt on every promotion or display bind, so these hold only the placement created most
     * recently.
     */
    public PromotionPlacement promotionPlacement;
    public DisplayPlacement displayPlacement;
    /**
     * Registered on new promotion placements in getPromotionForContainer only if it was set
     * beforehand through setCallback.
     */
    public PromotionPlacementCallback promotionCallback;
    /**
     * Layout ids for large-card, carousel and video ads; the two config-based constructors set all
     * three to 0, and bindNextAvailableAd skips inflating any layout whose id is 0.
     */
    public @LayoutRes
    final int cardLayoutRes;
    public @LayoutRes
    final int carouselLayoutRes;
    public @LayoutRes
    final int videoLayoutRes;
    public String adUnitString;
    /**
     * Screen height in pixels, set only when a placement config is passed to a constructor; it
     * stays 0 otherwise, which makes loaded ads wrap their content.
     */
    public int containerHeight;
    /**
     * Bound handed to SMAdFetcher on every fetch and lookup; the config-based constructors leave
     * it at 0 until setAdQueueLimit is called.
     */
    public int adQueueLimit;
    public PromotionConfig promotionConfig;
    /**
     * One flag for the whole manager: once onAdHide sets it, every later bind shows the hide
     * overlay, and no method here sets it back to false.
     */
    public boolean adHidden = false;
    public DisplayAdConfig displayAdConfig;

    public static class StreamAdViewHolder extends RecyclerView.ViewHolder {

        public FrameLayout viewHolderContainer;

        public StreamAdViewHolder(View itemView) {

            super(itemView);
            // The item view must be a FrameLayout, otherwise this cast throws ClassCastException.
            viewHolderContainer = (FrameLayout) itemView;
        }
    }

    /**
     * Last view returned by getSubscriptionForContainer; it is kept between calls and returned
     * again by getPromotionForContainer whenever a call does not replace it.
     */
    public View promotionView = null;

    /**
     * Fetching starts only when a placement config is given; a null config leaves
     * adPlacementConfig, adUnitString and containerHeight unset.
     */
    public PlacementManager(Context context, SMAdPlacementConfig adPlacementConfig, PromotionConfig promotionConfig) {
        this.context = context;
        this.cardLayoutRes = 0;
        this.carouselLayoutRes = 0;
        this.videoLayoutRes = 0;
        if (adPlacementConfig != null) {
            this.adPlacementConfig = adPlacementConfig;
            this.containerHeight = MiscUtils.getDisplayMetrics(context).heightPixels;
            this.adUnitString = this.adPlacementConfig.getAdUnitString();
            fetchAds();
        }

        if (promotionConfig != null) {
            this.promotionConfig = promotionConfig;
            PromotionManager.INSTANCE.initWithConfig(promotionConfig);
        }
    }

    /**
     * Same as the promotion constructor, but it initialises DisplayAdManager, so binds take the
     * display path whenever the ad can be shown or the unit is a display ad unit.
     */
    public PlacementManager(Context context, SMAdPlacementConfig adPlacementConfig, DisplayAdConfig displayAdConfig) {
        this.context = context;
        this.cardLayoutRes = 0;
        this.carouselLayoutRes = 0;
        this.videoLayoutRes = 0;
        if (adPlacementConfig != null) {
            this.adPlacementConfig = adPlacementConfig;
            this.containerHeight = MiscUtils.getDisplayMetrics(context).heightPixels;
            this.adUnitString = this.adPlacementConfig.getAdUnitString();
            fetchAds();
        }

        if (displayAdConfig != null) {
            this.displayAdConfig = displayAdConfig;
            DisplayAdManager.INSTANCE.initWithConfig(displayAdConfig);
        }
    }

    /**
     * Builds its own placement config with this object as the callback, so onAdHide from that
     * config reaches this manager; containerHeight stays 0.
     */
    public PlacementManager(Context context, @LayoutRes int cardLayoutRes, @LayoutRes int carouselLayoutRes, @LayoutRes int videoLayoutRes, String adUnitString, int adQueueLimit, PromotionConfig promotionConfig) {
        this.context = context;
        this.cardLayoutRes = cardLayoutRes;
        this.carouselLayoutRes = carouselLayoutRes;
        this.videoLayoutRes = videoLayoutRes;
        this.adUnitString = adUnitString;
        this.adPlacementConfig = new SMAdPlacementConfig.Builder().setAdUnitString(this.adUnitString).setAdPlacementCallback(this).createAdPlacementConfig();
        this.adQueueLimit = adQueueLimit;
        fetchAds();

        if (promotionConfig != null) {
            this.promotionConfig = promotionConfig;
            PromotionManager.INSTANCE.initWithConfig(promotionConfig);
        }
    }

    /**
     * Asks the shared fetcher to top up this ad unit's queue, bounded by adQueueLimit.
     */
    public void fetchAds() {
        SMAdFetcher.getInstance().fetchAdsIfBelowLimit(adUnitString, adQueueLimit);
    }

    /**
     * Binds the next available ad to the view. Must only be called in positions where there are ads to display.
     */
    public void bindNextAvailableAd(ViewGroup adParent, int currentPosition, View adCardContainer, SMAd ad) {
        boolean adHidden = this.adHidden;
        if (adHidden) {
            // The overlay is inflated only when the parent does not already hold it, so rebinding
            // a recycled hidden slot does not rebuild it.
            if (adParent.findViewById(R.id.fb_ad_hide_container) == null) {
                adParent.removeAllViews();
                adParent.addView(LayoutInflater.from(context).inflate(R.layout.fb_r_hide_ad_overlay, null));
                // Edits the parent's existing layout params in place, so the parent must already
                // have params; requestLayout makes the new height take effect.
                adParent.getLayoutParams().height = adPlacementConfig.getAdHideLayoutHeight();
                adParent.requestLayout();
            }
        } else {
            // A visible slot first gets match-parent width and wrapped height, undoing a 0 by 0
            // size left from an earlier bind of a recycled view.
            adParent.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
        }

        if (adHidden) {
            return;
        }

        // Example of the case choice: if the ad cannot be shown and the unit is not a display
        // unit, a promotion is shown, or the method returns early when promotionConfig is null;
        // otherwise a displayAdConfig selects a display ad; with neither, the fetched SMAd is
        // used.
        boolean showPromotion = false;
        boolean showDisplay = false;
        // Check to see if ad is to be displayed or if promotion is to be fetched
        if (!SMAdManager.getInstance().canAdBeShown(adPlacementConfig) &&
                !SMAdManager.getInstance().isDisplayAdUnit(adPlacementConfig.getAdUnitString())) {
            if (promotionConfig == null) {
                return;
            }
            showPromotion = true;
        } else if (displayAdConfig != null) {
            showDisplay = true;
        }
        // Get next ad

        if (adPlacementConfig != null && ad == null) {
            // Pulls the ad assigned to this position without asking for a fetch; this runs for the
            // promotion and display paths too, though only the SMAd branch uses the result.
            ad = getNextAd(currentPosition, false);
        }

        if (showPromotion) {
            View overlayPromotionView = null;
            if (promotionConfig != null) {
                // A new placement is built on every bind, replacing the previous
                // promotionPlacement.
                promotionPlacement = new PromotionPlacement(context);
                promotionPlacement.initWithConfig(promotionConfig);
                overlayPromotionView = promotionPlacement.getSubscriptionForContainer(adParent);
            }

            //show overlay promotion or ad
            if (overlayPromotionView != null) {
                adParent.setVisibility(View.VISIBLE);
                adParent.removeAllViews();
                adParent.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT));
                adParent.addView(overlayPromotionView);
            } else {
                // With no promotion view, the slot is collapsed to 0 by 0 and hidden so it takes
                // no space in the list.
                adParent.setLayoutParams(new FrameLayout.LayoutParams(0,
                        0));
                adParent.setVisibility(View.GONE);
            }
        } else if (showDisplay) {
            View displayAdView = null;
            if (displayAdConfig != null) {
                displayPlacement = new DisplayPlacement(context);
                displayPlacement.initWithConfig(displayAdConfig);
                displayAdView = displayPlacement.getDisplayAdForContainer(adParent);
            }

            if (displayAdView != null) {
                adParent.setVisibility(View.VISIBLE);
                adParent.removeAllViews();
                adParent.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT));
                adParent.addView(displayAdView);
            } else {
                adParent.setLayoutParams(new FrameLayout.LayoutParams(0,
                        0));
                adParent.setVisibility(View.GONE);
            }
        } else if (ad != null) {
            // The position goes into the shared config before the placement is initialised with
            // it.
            adPlacementConfig.setAdPosition(currentPosition);
            SMAdPlacement adPlacement = new SMAdPlacement(adParent.getContext());
            View adView = null;
            adPlacement.init(adPlacementConfig);
            boolean rtl = false;

            // Check to see if ad is a carousel, video, or image
            if (ad instanceof GraphicalLargeCardAd &&
                    ((GraphicalLargeCardAd) ad).isLargeCardCarousel() && carouselLayoutRes != 0) {
                // Layouts are tried in order: carousel, then video, then plain card (only when no
                // container was passed); each needs a non-zero id, a large card matching none
                // keeps the caller's container, and any other ad type gets none.
                adCardContainer = LayoutInflater.from(adParent.getContext())
                        .inflate(carouselLayoutRes, adParent, false);
            } else if (ad instanceof GraphicalLargeCardAd &&
                    MiscUtils.isVideoAd(ad.getYahooAdUnit(), true) && videoLayoutRes != 0) {
                adCardContainer = LayoutInflater.from(adParent.getContext())
                        .inflate(videoLayoutRes, adParent, false);
            } else if (ad instanceof GraphicalLargeCardAd && adCardContainer == null && cardLayoutRes != 0) {
                adCardContainer = LayoutInflater.from(adParent.getContext())
                        .inflate(cardLayoutRes, adParent, false);
            } else if (!(ad instanceof GraphicalLargeCardAd)) {
                adCardContainer = null;
            }
            adView = adPlacement.loadAdForContainer(adParent, ad,
                    rtl, adCardContainer);

            // Add SMAd to container
            if (adView != null) {
                adParent.setVisibility(View.VISIBLE);
                adParent.removeAllViews();
                // Uses the display height in pixels captured at construction, for example 2400 on
                // a 2400-pixel-tall screen, or wraps the content when no height was captured.
                adParent.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        containerHeight > 0 ? containerHeight : FrameLayout.LayoutParams.WRAP_CONTENT));
                adParent.addView(adView);
            } else {
                adParent.setLayoutParams(new FrameLayout.LayoutParams(0,
                        0));
                adParent.setVisibility(View.GONE);
            }
        } else {
            // No ad for this position, so the method falls back to a banner promotion in the same
            // parent; this does nothing when promotionConfig is null.
            getPromotionForContainer(adParent, null);
        }
    }

    /**
     * Gets a promotion view for banner ads
     */
    public View getPromotionForContainer(@NonNull ViewGroup container, ViewGroup containerOverlay ) {
        // Without a promotionConfig, the container is left untouched and the stored promotionView
        // is returned.
        if (promotionConfig != null) {
            promotionPlacement = new PromotionPlacement(context);
            // The placement is registered with PromotionManager as a fetch listener only when a
            // callback exists, so setCallback must run before this call.
            if (promotionCallback != null) {
                promotionPlacement.setPlacementCallback(promotionCallback);
                PromotionManager.INSTANCE.addPromoFetchListener(promotionPlacement);
            }
            promotionPlacement.initWithConfig(promotionConfig);
            // In overlay mode, getOverlayBannerPromotion places the promotion, promotionView is
            // not replaced, and the branch below collapses the container to 0 by 0 and GONE.
            if(containerOverlay != null) {
                promotionPlacement.getOverlayBannerPromotion(container, containerOverlay);
            } else {
                promotionView = promotionPlacement.getSubscriptionForContainer(container);
            }

            //show overlay promotion or ad
            if (promotionView != null && containerOverlay == null) {
                container.setVisibility(View.VISIBLE);
                container.removeAllViews();
                container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT));
                container.addView(promotionView);
            } else {
                container.setLayoutParams(new FrameLayout.LayoutParams(0,
                        0));
                container.setVisibility(View.GONE);
            }
        }

        // Returns the stored view, which may come from an earlier call, or null.
        if (promotionView != null) {
        return promotionView;
        }

        return null;
    }

    /**
     * Fetches the next available stream ad for the current adunit string
     */
    public SMAd getNextAd(int currentPosition, boolean shouldFetch) {
        // Passes the position, queue limit and shouldFetch to the fetcher, which keeps the
        // position-to-ad map that refreshAds clears.
        return SMAdFetcher.getInstance().getNextAdForAdUnitForPosition(adUnitString, adQueueLimit, currentPosition, shouldFetch);
    }

    public SMAd getNextAd() {
        // Unlike the overload above, this passes no position or queue limit.
        return SMAdFetcher.getInstance().getAdAndFetchIfNeeded(adUnitString);
    }

    public void refreshAds() {
        // The position map is cleared before fetching, so positions bound afterwards are matched
        // to ads again; adHidden is not reset here.
        SMAdFetcher.getInstance().clearAdUnitPositionMap(adUnitString);
        fetchAds();
    }

    public void setAdQueueLimit(int limit) {
        // Affects only later fetches and lookups; no fetch is started.
        this.adQueueLimit = limit;
    }

    public void setCallback(PromotionPlacementCallback callback) {
        promotionCallback = callback;
    }

    @Override
    public void onAdReady() {

    }

    @Override
    public void onAdError(int i) {

    }

    @Override
    public void onGoPremium() {

    }

    @Override
    public void onGoAdFree() {

    }

    @Override
    public void onAdHide() {
        // The change shows on the next bindNextAvailableAd call, not immediately.
        adHidden = true;
    }
}
