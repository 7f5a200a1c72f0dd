/*
 * Binds sponsored ads into stream containers and keeps the ads to show. Ads come from the shared
 * fetcher through getNextAd, or from the local adQueue, which fetchAdQueueList fills with numbered
 * batches through onAdFetched. bindNextAvailableAd picks a layout by ad type, lets a
 * StreamAdPlacement load the ad, and collapses the container when nothing loads. Hidden positions
 * get an overlay until refreshAds clears them.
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

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AdPlacementManager implements SMAdPlacementConfig.ISMAdPlacementCallback, SMAdManager.IFetchListener,
        StreamAdPlacement.StreamAdPlacementCallback {

    /**
     * Filled by onAdFetched and drained by getNextAdInQueue; a ConcurrentLinkedQueue, so adding
     * and polling need no outside lock.
     */
    public Queue<SMAd> adQueue = new ConcurrentLinkedQueue<>();
    /**
     * Positions reported by onAdHide(int); cleared only by refreshAds.
     */
    public HashSet<Integer> hiddenAdPositions = new HashSet<>();
    /**
     * Count of numbered ad units already requested for the queue; the next batch starts at
     * fetchOffset + 1.
     */
    public int fetchOffset = 0;
    /**
     * True while a queue batch is requested, so getNextAdInQueue starts no second one; onAdFetched
     * and onError reset it.
     */
    public boolean isFetching = false;

    public SMAdPlacementConfig adPlacementConfig;
    public Context context;
    public String adUnitString;
    public int batchSize;
    @LayoutRes
    public int carouselLayoutRes, videoLayoutRes, defaultLayoutRes;

    public AdPlacementManager(Context context, @LayoutRes int defaultLayoutRes, @LayoutRes int carouselLayoutRes,
                              @LayoutRes int videoLayoutRes, String adUnitString, int batchSize) {

        this.context = context;
        this.defaultLayoutRes = defaultLayoutRes;
        this.carouselLayoutRes = carouselLayoutRes;
        this.videoLayoutRes = videoLayoutRes;
        this.adUnitString = adUnitString;
        this.adPlacementConfig = new SMAdPlacementConfig.Builder().setAdUnitString(adUnitString)
                .setAdPlacementCallback(this).createAdPlacementConfig();
        this.batchSize = batchSize;
    }

    /**
     * Fills container for a position: a hidden position gets the hide overlay, otherwise the given
     * ad, or getNextAd when ad is null, is loaded. A non-null hideLayout replaces the default
     * layout for a plain large card.
     */
    public void bindNextAvailableAd(ViewGroup container, int position, SMAd ad, View hideLayout) {
        boolean isHiddenAdPosition = hiddenAdPositions.contains(position);
        if (isHiddenAdPosition) {
            container.removeAllViews();
            container.addView(LayoutInflater.from(context).inflate(R.layout.fb_r_hide_ad_overlay, null));
            container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, adPlacementConfig.getAdHideLayoutHeight()));
            container.setVisibility(View.VISIBLE);
            container.requestLayout();
        } else {
            container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        // A hidden position keeps its overlay; when canAdBeShown is false the container keeps
        // wrap_content size and its current children.
        if (isHiddenAdPosition || !SMAdManager.getInstance().canAdBeShown(adPlacementConfig)) {
            return;
        }
        SMAd nextAd;
        if (ad == null) {
            nextAd = getNextAd();
        }
        else {
            nextAd = ad;
        }

        if (nextAd == null) {
            return;
        }
        // The config is shared by all binds, so it carries the position of the latest one.
        adPlacementConfig.setAdPosition(position);
        StreamAdPlacement adPlacement = new StreamAdPlacement(container.getContext(), nextAd, adPlacementConfig, this);
        View view;

        // Pick the layout for the ad: carousel, video, the given view or the default layout
        if (nextAd instanceof GraphicalLargeCardAd && ((GraphicalLargeCardAd) nextAd).isLargeCardCarousel()) {
            view = LayoutInflater.from(container.getContext()).inflate(carouselLayoutRes, container, false);
        }
        else if (nextAd instanceof GraphicalLargeCardAd && MiscUtils.isVideoAd(nextAd.getYahooAdUnit(), true)) {
            view = LayoutInflater.from(container.getContext()).inflate(videoLayoutRes, container, false);
        }
        else if (nextAd instanceof GraphicalLargeCardAd && hideLayout == null) {
            view = LayoutInflater.from(container.getContext()).inflate(defaultLayoutRes, container, false);
        }
        else if (nextAd instanceof GraphicalLargeCardAd) {
            view = hideLayout;
        }
        else {
            view = null;
        }

        // A null view here means the ad type has no default layout

        View adView = null;

        if (view != null) {
            adView = adPlacement.loadAdForContainer(container, nextAd, false, view, 0);
        }

        if (adView != null) {
            container.setVisibility(View.VISIBLE);
            container.removeAllViews();
            container.addView(adView);
        } else {
            // Zero size plus GONE keeps an empty slot from taking space in the list.
            container.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Example: batchSize 3, fetchOffset 0 and unit string U request U1, U2, U3 and move
     * fetchOffset to 3, so the next call asks for U4 to U6.
     */
    public void fetchAdQueueList() {
        isFetching = true;
        final SMAdFetcher smAdFetcher = SMAdFetcher.getInstance();
        List<String> adUnits = new ArrayList<>();
        for (int index = 1; index <= batchSize; index++) {
            adUnits.add(adUnitString + (index + fetchOffset));
        }
        fetchOffset += batchSize;
        smAdFetcher.fetchAdsForSectionList(adUnits, this);
    }

    public void fetchAds() {
        final SMAdFetcher smAdFetcher = SMAdFetcher.getInstance();
        // Does not touch adQueue; getNextAd asks the fetcher by the same unit string.
        smAdFetcher.fetchAds(adUnitString, batchSize);
    }

    public SMAd getNextAd() {
        final SMAdFetcher smAdFetcher = SMAdFetcher.getInstance();
        // batchSize/2 is integer division, e.g. 5 gives 2.
        return smAdFetcher.getNextAdForAdUnit(adUnitString, batchSize/2);
    }

    public SMAd getNextAdInQueue() {
        // poll returns null on an empty queue. A refill starts once fewer than half a batch
        // remain, e.g. below 3 for batchSize 6.
        SMAd nextAd = adQueue.poll();
        if (!isFetching && adQueue.size() < batchSize/2) {
            fetchAdQueueList();
        }
        return nextAd;
    }

    public void refreshAds() {
        // Forgets hidden positions and restarts queue numbering at 1 before a fresh fetch.
        hiddenAdPositions.clear();
        fetchOffset = 0;
        fetchAds();
    }

    @Override
    public void onAdFetched(List<SMAd> adList) {
        isFetching = false;
        adQueue.addAll(adList);
    }

    @Override
    public void onError(int count) {
        isFetching = false;
    }

    @Override
    public void onAdReady() {

    }

    @Override
    public void onAdError(int errorCode) {

    }

    @Override
    public void onAdHide() {

    }

    @Override
    public void onAdHide(int position) {
        hiddenAdPositions.add(position);
    }

    @Override
    public void onGoAdFree() {

    }

    @Override
    public void onGoPremium() {

    }

    /**
     * The item view itself must be a FrameLayout, or the cast fails.
     */
    public static class StreamAdViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout viewHolderContainer;
        public StreamAdViewHolder(View itemView) {
            super(itemView);
            viewHolderContainer = (FrameLayout) itemView;
        }
    }
}
