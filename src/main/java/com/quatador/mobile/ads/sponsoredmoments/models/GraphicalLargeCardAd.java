/*
 * Holds a large-card ad that may span several native ad units, one per card. The single-unit
 * constructors start the unit list with that one unit; the list constructor takes the caller's
 * units and image assets. updateAdParamsAndAdUnit makes one card current by setting the inherited
 * unit and impression params, and notifyAction registers a view with whatever those are, so it
 * should follow the update for the card being shown. The other members are flags and values that
 * callers set and read back.
 */
package com.quatador.mobile.ads.sponsoredmoments.models;

import android.view.View;

import com.flurry.android.internal.AdParams;
import com.flurry.android.internal.YahooNativeAdUnit;
import com.quatador.mobile.ads.sponsoredmoments.beacons.QuartileVideoBeacon;
import com.quatador.mobile.ads.sponsoredmoments.config.SMAdPlacementConfig;
import com.quatador.mobile.ads.sponsoredmoments.deals.SMAdsPromotions;
import com.quatador.mobile.ads.sponsoredmoments.models.asset.MultiImageAsset;

import java.util.ArrayList;
import java.util.List;

/**
 * Large card ad: a single unit (image, video or 3D HTML) or a carousel/collection of units with
 * one image asset per card, plus optional promotions and flash sale countdown.
 */
public class GraphicalLargeCardAd extends SMAd {
    public boolean mIsCollectionMoments;
    private boolean mIsCollectionLargeCard;
    private boolean mHasLargeCard3DHtml;
    private String m3DHtmlUrl;
    private boolean mIsLargeCardCarousel;
    private boolean mIsCarousel;
    private boolean mScrollableVideo;
    private QuartileVideoBeacon mVideoBeacon;
    private SMAdsPromotions mPromotions;
    private Long mFlashSaleCountDown;
    /**
     * Never null: the list constructor replaces it only with a non-null list, and nothing else
     * assigns it.
     */
    private ArrayList<MultiImageAsset> mMultiImageAssets = new ArrayList<>();
    private List<YahooNativeAdUnit> mYahooAdUnits = new ArrayList<>();

    public GraphicalLargeCardAd(YahooNativeAdUnit yahooNativeAdUnit) {
        super(yahooNativeAdUnit);
        // Runs after the field initializers, so the unit goes into the fresh list and the list has
        // exactly one entry.
        mYahooAdUnits.add(yahooNativeAdUnit);
    }

    public GraphicalLargeCardAd(YahooNativeAdUnit yahooNativeAdUnit, boolean scrollableVideo, QuartileVideoBeacon beacon) {
        // Chaining to the one-unit constructor keeps that unit in the list as well.
        this(yahooNativeAdUnit);
        mScrollableVideo = scrollableVideo;
        mVideoBeacon = beacon;
    }

    public GraphicalLargeCardAd(ArrayList<MultiImageAsset> multiImageAssets, List<YahooNativeAdUnit> yahooNativeAdUnits) {
        super(yahooNativeAdUnits);
        // Null arguments keep the empty defaults; non-null lists are kept as given, not copied.
        if (multiImageAssets != null) mMultiImageAssets = multiImageAssets;
        if (yahooNativeAdUnits != null) mYahooAdUnits = yahooNativeAdUnits;
    }

    /**
     * Points the ad at the unit of the given card and makes its params a carousel impression of it.
     */
    public void updateAdParamsAndAdUnit(int cardIndex) {
        // An out-of-range index leaves the current unit in place, but the params below still use
        // that index: with 3 units, card 5 keeps the old unit and records an impression for card
        // 5.
        if (cardIndex >= 0 && cardIndex < mYahooAdUnits.size()) {
            mYahooAdUnit = mYahooAdUnits.get(cardIndex);
        }
        // This overload always passes position 0; the one below takes the position from the
        // placement config.
        mAdParams = AdParams.buildCarouselImpression(0, cardIndex);
    }

    public void updateAdParamsAndAdUnit(SMAdPlacementConfig smAdPlacementConfig, int cardIndex) {
        if (cardIndex >= 0 && cardIndex < mYahooAdUnits.size()) {
            mYahooAdUnit = mYahooAdUnits.get(cardIndex);
        }
        mAdParams = AdParams.buildCarouselImpression(smAdPlacementConfig.getAdPosition(), cardIndex);
    }

    /**
     * Registers the view of the current card for the unit's carousel card tracking.
     */
    public void notifyAction(View view) {
        // Uses the unit and params as they stand, normally as set by the latest
        // updateAdParamsAndAdUnit call.
        mYahooAdUnit.setTrackingViewForCarouselCard(view, mAdParams);
    }

    public ArrayList<MultiImageAsset> getMultiImageAssets() {
        return mMultiImageAssets;
    }

    public List<YahooNativeAdUnit> getYahooAdUnits() {
        return mYahooAdUnits;
    }

    public boolean isCollectionLargeCard() {
        return mIsCollectionLargeCard;
    }

    public void setIsCollectionLargeCard(boolean isCollectionLargeCard) {
        mIsCollectionLargeCard = isCollectionLargeCard;
    }

    public boolean getLargeCardHas3DHtml() {
        return mHasLargeCard3DHtml;
    }

    public void setHasLargeCard3DHtml(boolean hasLargeCard3DHtml) {
        mHasLargeCard3DHtml = hasLargeCard3DHtml;
    }

    public String get3DHtmlUrl() {
        return m3DHtmlUrl;
    }

    public void set3DHtmlUrl(String url) {
        m3DHtmlUrl = url;
    }

    public boolean isLargeCardCarousel() {
        return mIsLargeCardCarousel;
    }

    public void setIsLargeCardCarousel(boolean isLargeCardCarousel) {
        mIsLargeCardCarousel = isLargeCardCarousel;
    }

    public boolean isCarousel() {
        return mIsCarousel;
    }

    public void setIsCarousel(boolean isCarousel) {
        mIsCarousel = isCarousel;
    }

    public boolean isScrollableVideo() {
        return mScrollableVideo;
    }

    public QuartileVideoBeacon getVideoBeacon() {
        return mVideoBeacon;
    }

    public SMAdsPromotions getPromotions() {
        return mPromotions;
    }

    public void setPromotions(SMAdsPromotions promotions) {
        mPromotions = promotions;
    }

    public Long getFlashSaleCountDown() {
        return mFlashSaleCountDown;
    }

    public void setFlashSaleCountDown(Long flashSaleCountDown) {
        mFlashSaleCountDown = flashSaleCountDown;
    }
}
