package com.quatador.mobile.ads.sponsoredmoments.models;

import android.view.View;

import com.flurry.android.internal.AdParams;
import com.flurry.android.internal.YahooNativeAdUnit;
import com.quatador.mobile.ads.sponsoredmoments.config.SMAdPlacementConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Carousel ad built from several ad units. Card i sits at position i in smAds, cardImageUrls,
 * creativeIds and countDownTimes.
 */
public class SMDynamicMomentsAd extends SMAd {

    /**
     * List of sponsored moments ads; a list of {@link SMAd} with 627x627 image.
     */
    public List<SMAd> smAds = new ArrayList<>();

    /**
     * Carousel image urls.
     */
    public List<String> cardImageUrls = new ArrayList<>();

    public List<String> creativeIds = new ArrayList<>();
    public List<Long> countDownTimes = new ArrayList<>();

    /**
     * Portrait background image url.
     */
    public String portraitBackground;

    /**
     * Color for call-to-action button background.
     */
    public String ctaBgColor;

    /**
     *
     * @param yahooNativeAdUnitList List of {@link YahooNativeAdUnit} to be passed to for creating SMAd.
     * @param portraitBackground see {@link #getDynamicMomentsPortraitBackground()}
     * @param ctaBgColor see {@link #getDynamicMomentsCTABgColor()}
     */
    public SMDynamicMomentsAd(List<YahooNativeAdUnit> yahooNativeAdUnitList, String portraitBackground, String ctaBgColor) {
        super(yahooNativeAdUnitList);
        // All four lists are filled in one loop, so they stay the same length and index-aligned.
        // An empty unit list leaves every list empty.
        for (YahooNativeAdUnit yahooNativeAdUnit: yahooNativeAdUnitList) {
            smAds.add(new SMAd(yahooNativeAdUnit));
            cardImageUrls.add(yahooNativeAdUnit.get627By627Image().getURL().toString());
            creativeIds.add(yahooNativeAdUnit.getCreativeId());
            countDownTimes.add(yahooNativeAdUnit.getCountdownTime());
        }
        this.portraitBackground = portraitBackground;
        this.ctaBgColor = ctaBgColor;
        mIsDMAd = true;
    }

    public List<SMAd> getSmAds() {
        return smAds;
    }

    /**
     * Main ad unit which represents the Dynamic moments ad
     * @return ad unit of the first card in {@link #smAds}, or {@code null} if there is none
     */
    @Override
    public YahooNativeAdUnit getYahooAdUnit() {
        if (smAds.size() > 0){
            return smAds.get(0).getYahooAdUnit();
        }
        return null;
    }

    @Override
    public Long getCountDownTime(){
        // The first card's countdown stands for the whole ad. With no cards this throws
        // IndexOutOfBoundsException, whereas getYahooAdUnit returns null.
        return countDownTimes.get(0);
    }

    /**
     * Replaces the params used by notifyShown, notifyClicked and notifyAction, so call it for the
     * card in view before reporting events.
     */
    public void updateAdParams(SMAdPlacementConfig smAdConfig, int index) {
        mAdParams = AdParams.buildCarouselImpression(smAdConfig.getAdPosition(), index);
    }

    /**
     * Call this method to let sdk know that ad has been rendered.
     * @param view {@link View} to track ad.
     */
    @Override
    public void notifyShown(View view) {
        // The impression is reported only through the first card's unit, using the params from the
        // last updateAdParams call.
        smAds.get(0).getYahooAdUnit().notifyShown(mAdParams, view);
    }

    /**
     * The click goes to the unit of the given card. carouselIndex must be within 0 to smAds.size()
     * - 1.
     */
    public void notifyClicked(int carouselIndex) {
        smAds.get(carouselIndex).mYahooAdUnit.notifyClicked(mAdParams);
    }

    /**
     * Use this method to let sdk know that carousel card with index {@code carouselIndex} has performed action.
     * @param carouselIndex index of carousel card
     * @param view the {@link View} to register {@link android.widget.Button} triggers tap
     */
    public void notifyAction(int carouselIndex, View view) {
        smAds.get(carouselIndex).getYahooAdUnit().setTrackingViewForCarouselCard(view, mAdParams);
    }

    /**
     * Notify the first ad of {@link #smAds} that user has clicked on ad icon
     */
    @Override
    public void notifyAdIconClicked(){
        smAds.get(0).mYahooAdUnit.notifyAdIconClicked();
    }

    /**
     * Method used to fetch dynamic moments ad card image url for the carousel card with index {@code index}
     * @param index carousel card index
     * @return image url
     */
    public String getCardImageUrl(int index) {
        return cardImageUrls.get(index);
    }

    /**
     * Method returns the portrait background image url of the ad
     * @return portrait background image url
     */
    public String getDynamicMomentsPortraitBackground() {
        return portraitBackground;
    }

    /**
     * Method used to fetch CTA background color for dynamic moments ad. A recommended color
     * for CTA background {@link android.widget.Button} to be set.
     * @return CTA bg color
     */
    public String getDynamicMomentsCTABgColor() {
        return ctaBgColor;
    }

    /**
     * Index matches the carousel card index used by the other per-card methods.
     */
    public String getCreativeId(int index) {
        return creativeIds.get(index);
    }

}
