/*
 * Binds fetched SMAds into the ad slots of a scrolling list through StreamAdPlacement, tracking
 * hidden ads per position instead of with a single flag. The constructors store the three card
 * layouts, take or build a placement config, and start a fetch for the ad unit through the shared
 * SMAdFetcher. bindNextAvailableAd checks the hidden set, then SMAdManager, then pulls the ad for
 * the position and inflates a carousel, video or card layout for it. onAdHide(int) adds positions
 * to hiddenAdPositions, and refreshAds empties that set along with the fetcher's position map.
 */
package com.quatador.mobile.ads.sponsoredmoments.manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.quatador.mobile.ads.sponsoredmoments.R;
import com.quatador.mobile.ads.sponsoredmoments.config.SMAdPlacementConfig;
import com.quatador.mobile.ads.sponsoredmoments.fetcher.SMAdFetcher;
import com.quatador.mobile.ads.sponsoredmoments.models.GraphicalLargeCardAd;
import com.quatador.mobile.ads.sponsoredmoments.models.SMAd;
import com.quatador.mobile.ads.sponsoredmoments.ui.StreamAdPlacement;
import com.quatador.mobile.ads.sponsoredmoments.utils.MiscUtils;

import java.util.HashSet;

public class StreamAdPlacementManager implements SMAdPlacementConfig.ISMAdPlacementCallback, StreamAdPlacement.StreamAdPlacementCallback {
    public Context context;
    public SMAdPlacementConfig adPlacementConfig;
    public @LayoutRes
    final int cardLayoutRes;
    public @LayoutRes
    final int carouselLayoutRes;
    public @LayoutRes
    final int videoLayoutRes;
    public String adUnitString;
    public int adQueueLimit;
    /**
     * Positions whose ad was hidden; duplicates collapse into one entry, and only refreshAds
     * clears the set.
     */
    public HashSet<Integer> hiddenAdPositions = new HashSet<>();

    public static class StreamAdViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout viewHolderContainer;

        public StreamAdViewHolder(View itemView) {
            super(itemView);
            // The item view must be a FrameLayout, otherwise this cast throws ClassCastException.
            viewHolderContainer = (FrameLayout) itemView;
        }
    }

    public StreamAdPlacementManager(Context context, @LayoutRes int cardLayoutRes, @LayoutRes int carouselLayoutRes, @LayoutRes int videoLayoutRes, String adUnitString, int adQueueLimit) {
        this.context = context;
        this.cardLayoutRes = cardLayoutRes;
        this.carouselLayoutRes = carouselLayoutRes;
        this.videoLayoutRes = videoLayoutRes;
        this.adUnitString = adUnitString;
        // Builds a config with this object as its callback.
        this.adPlacementConfig = new SMAdPlacementConfig.Builder().setAdUnitString(this.adUnitString).setAdPlacementCallback(this).createAdPlacementConfig();
        this.adQueueLimit = adQueueLimit;
        fetchAds();
    }

    public StreamAdPlacementManager(Context context, @LayoutRes int cardLayoutRes, @LayoutRes int carouselLayoutRes, @LayoutRes int videoLayoutRes, String adUnitString, int adQueueLimit, SMAdPlacementConfig adPlacementConfig) {
        this.context = context;
        this.cardLayoutRes = cardLayoutRes;
        this.carouselLayoutRes = carouselLayoutRes;
        this.videoLayoutRes = videoLayoutRes;
        this.adUnitString = adUnitString;
        // Uses the caller's config as given; its callback is not changed here.
        this.adPlacementConfig = adPlacementConfig;
        this.adQueueLimit = adQueueLimit;
        fetchAds();
    }

    public void fetchAds() {
        SMAdFetcher.getInstance().fetchAdsIfBelowLimit(adUnitString, adQueueLimit);
    }

    /**
     * Binds the next available ad to the view. Must only be called in positions where there are ads to display.
     */
    public void bindNextAvailableAd(ViewGroup adParent, int currentPosition, View adCardContainer, SMAd ad) {
        boolean adHidden = this.hiddenAdPositions.contains(currentPosition);
        if (adHidden) {
            // The overlay is inflated only when the parent lacks it, so rebinding a hidden
            // position keeps the existing overlay.
            if (adParent.findViewById(R.id.fb_ad_hide_container) == null) {
                adParent.removeAllViews();
                adParent.addView(LayoutInflater.from(context).inflate(R.layout.fb_r_hide_ad_overlay, null));
                adParent.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        adPlacementConfig.getAdHideLayoutHeight()));
                adParent.requestLayout();
            }
            // Visibility is set on every hidden bind because a recycled parent may have been set
            // GONE by an earlier empty bind.
            adParent.setVisibility(View.VISIBLE);
        } else {
            // Non-hidden slots are reset to match-parent by wrap-content first, so an early return
            // below keeps that size and leaves the parent's previous children in place.
            adParent.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
        }

        if (adHidden) {
            return;
        }

        // Check to see if ad can be shown
        if (!SMAdManager.getInstance().canAdBeShown(adPlacementConfig)) {
            // Nothing is loaded when SMAdManager rejects the placement, and there is no promotion
            // fallback here.
            return;
        }
        // Get next ad
        if (ad == null) {
            // Looks up the ad for this position without asking for a fetch.
            ad = getNextAd(currentPosition, false);
        }

        if (ad != null) {
            // Set before constructing the placement, which receives the shared config with this
            // manager as its StreamAdPlacement callback.
            adPlacementConfig.setAdPosition(currentPosition);
            StreamAdPlacement adPlacement = new StreamAdPlacement(adParent.getContext(), ad, adPlacementConfig, this);
            View adView = null;
            boolean rtl = false;

            // Check to see if ad is a carousel, video, or image
            if (ad instanceof GraphicalLargeCardAd &&
                    ((GraphicalLargeCardAd) ad).isLargeCardCarousel()) {
                // Unlike PlacementManager, layouts are inflated without checking for a zero id, so
                // each layout id must be a real layout for the ad kinds that can arrive.
                adCardContainer = LayoutInflater.from(adParent.getContext())
                        .inflate(carouselLayoutRes, adParent, false);
            } else if (ad instanceof GraphicalLargeCardAd &&
                    MiscUtils.isVideoAd(ad.getYahooAdUnit(), true)) {
                adCardContainer = LayoutInflater.from(adParent.getContext())
                        .inflate(videoLayoutRes, adParent, false);
            } else if (ad instanceof GraphicalLargeCardAd && adCardContainer == null) {
                adCardContainer = LayoutInflater.from(adParent.getContext())
                        .inflate(cardLayoutRes, adParent, false);
            } else if (!(ad instanceof GraphicalLargeCardAd)) {
                // A non-large-card ad gets no container, so the check below skips loading and the
                // slot is collapsed.
                adCardContainer = null;
            }

            // Loading needs a container; a large card that is neither carousel nor video keeps any
            // container the caller passed in.
            if (adCardContainer != null) {
                adView = adPlacement.loadAdForContainer(adParent, ad,
                        rtl, adCardContainer, 0);
            }

            // Add SMAd to container
            if (adView != null) {
                // On success, the match-parent by wrap-content size set earlier is kept.
                adParent.setVisibility(View.VISIBLE);
                adParent.removeAllViews();
                adParent.addView(adView);
            } else {
                // When no view was built, the slot is collapsed to 0 by 0 and set GONE.
                adParent.setLayoutParams(new FrameLayout.LayoutParams(0,
                        0));
                adParent.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetches the next available stream ad for the current adunit string
     */
    public SMAd getNextAd(int currentPosition, boolean shouldFetch) {
        return SMAdFetcher.getInstance().getNextAdForAdUnitForPosition(adUnitString, adQueueLimit, currentPosition, shouldFetch);
    }

    public SMAd getNextAd() {
        return SMAdFetcher.getInstance().getAdAndFetchIfNeeded(adUnitString);
    }

    public void refreshAds() {
        // Cleared first so newly fetched ads are not covered by overlays for positions hidden
        // before the refresh.
        hiddenAdPositions.clear();
        SMAdFetcher.getInstance().clearAdUnitPositionMap(adUnitString);
        fetchAds();
    }

    public void setAdQueueLimit(int limit) {
        this.adQueueLimit = limit;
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

    /**
     * The position-less hide does nothing here; hiding is tracked only by position.
     */
    @Override
    public void onAdHide() {

    }

    @Override
    public void onAdHide(int position) {
        // Takes effect on the next bind of that position.
        hiddenAdPositions.add(position);
    }
}
