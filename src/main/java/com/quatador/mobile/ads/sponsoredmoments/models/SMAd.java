package com.quatador.mobile.ads.sponsoredmoments.models;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;

import com.flurry.android.internal.AdImage;
import com.flurry.android.internal.AdParams;
import com.flurry.android.internal.YahooNativeAdUnit;
import com.quatador.mobile.ads.sponsoredmoments.config.SMAdPlacementConfig;
import com.quatador.mobile.ads.sponsoredmoments.panorama.Hotspot;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A sponsored moments ad built from one native ad unit (or, for multi-card ads, the first of a
 * list): its unit, the impression params and the flags the placement reads to pick a layout.
 */
public class SMAd {
    /** AD_PS value of an ad whose taps pass through to touch points. */
    public static final int AS_TOUCHPOINT_VALUE = 1;
    /** AD_PS value of any other ad. */
    public static final int AS_NON_TOUCHPOINT_VALUE = 0;

    public YahooNativeAdUnit mYahooAdUnit;
    public AdParams mAdParams = AdParams.EMPTY;
    public boolean mIsDMAd;
    public boolean mIsPassThrough;
    public boolean mIs360Ad;
    public boolean mIsLargeCard;
    public boolean mIsNativeUpgrade;
    /** Set once an AR ad's assets are fetched (or need no prefetch). */
    public boolean arAssetsFetched;
    public String mFlashSalePrefix;
    public HashMap<Integer, Hotspot> mHotspotMap = new HashMap<>();

    public SMAd(YahooNativeAdUnit yahooNativeAdUnit) {
        mYahooAdUnit = yahooNativeAdUnit;
    }

    /**
     * A multi-card ad stands on its first unit.
     */
    public SMAd(List<YahooNativeAdUnit> yahooNativeAdUnitList) {
        this(yahooNativeAdUnitList == null || yahooNativeAdUnitList.isEmpty() ? null : yahooNativeAdUnitList.get(0));
    }

    public YahooNativeAdUnit getYahooAdUnit() {
        return mYahooAdUnit;
    }

    public String getCreativeId() {
        return mYahooAdUnit == null ? null : mYahooAdUnit.getCreativeId();
    }

    /**
     * The ad unit (section) this ad was served for.
     */
    public String getAdUnit() {
        return mYahooAdUnit == null ? null : mYahooAdUnit.getAdUnitSection();
    }

    public String getSponsor() {
        return mYahooAdUnit.getSponsor();
    }

    public String getSummary() {
        return mYahooAdUnit.getSummary();
    }

    public String getHeadline() {
        return mYahooAdUnit.getHeadline();
    }

    public Long getCountDownTime() {
        return mYahooAdUnit.getCountdownTime();
    }

    public String get1200x627ImageUrl() {
        AdImage image = mYahooAdUnit.get1200By627Image();
        Object url = image == null ? null : image.getURL();
        return url == null ? null : url.toString();
    }

    public void updateAdParams(SMAdPlacementConfig smAdPlacementConfig) {
        mAdParams = AdParams.buildStreamImpression(smAdPlacementConfig.getAdPosition());
    }

    public void updateAdParams(SMAdPlacementConfig smAdPlacementConfig, Map<String, String> extraParams) {
        mAdParams = AdParams.buildStreamImpression(smAdPlacementConfig.getAdPosition(), extraParams);
    }

    /**
     * Loads the ad's image into the image cache, so the card shows it without waiting.
     */
    public void downloadImage(Context context) {
        String url = get1200x627ImageUrl();
        if (url != null) {
            Glide.with(context).load(url).preload();
        }
    }

    public void notifyShown(View view) {
        mYahooAdUnit.notifyShown(mAdParams, view);
    }

    public void notifyClicked() {
        mYahooAdUnit.notifyClicked(mAdParams);
    }

    public void notifyAdIconClicked() {
        mYahooAdUnit.notifyAdIconClicked();
    }

    public boolean getIsLargeCard() {
        return mIsLargeCard;
    }

    public void setIsLargeCard(boolean isLargeCard) {
        mIsLargeCard = isLargeCard;
    }

    public boolean isNativeUpgradeAd() {
        return mIsNativeUpgrade;
    }

    public void setIsNativeUpgrade(boolean isNativeUpgrade) {
        mIsNativeUpgrade = isNativeUpgrade;
    }

    public boolean isDMAd() {
        return mIsDMAd;
    }

    public boolean is360Ad() {
        return mIs360Ad;
    }

    public void set360Ad(boolean is360Ad) {
        mIs360Ad = is360Ad;
    }

    public boolean isPassThrough() {
        return mIsPassThrough;
    }

    public void setPassThrough(boolean passThrough) {
        mIsPassThrough = passThrough;
    }

    public HashMap<Integer, Hotspot> getHotspotMap() {
        return mHotspotMap;
    }

    public void setHotspotMap(HashMap<Integer, Hotspot> hotspotMap) {
        mHotspotMap = hotspotMap;
    }

    public String getFlashSalePrefix() {
        return mFlashSalePrefix;
    }

    public void setFlashSalePrefix(String flashSalePrefix) {
        mFlashSalePrefix = flashSalePrefix;
    }
}
