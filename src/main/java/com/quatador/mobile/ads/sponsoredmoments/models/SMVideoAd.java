/*
 * Holds video ad settings: the ad unit's video section and an audio flag. With the four-argument
 * constructor it also holds a scrollable flag and a quartile beacon that maps video actions to
 * beacon URLs.
 */
package com.quatador.mobile.ads.sponsoredmoments.models;

import android.os.Build;

import com.flurry.android.internal.AdParams;
import com.flurry.android.internal.YahooNativeAdUnit;
import com.quatador.mobile.ads.sponsoredmoments.beacons.QuartileVideoBeacon;
import com.quatador.mobile.ads.sponsoredmoments.config.SMAdPlacementConfig;

import java.util.HashMap;

public class SMVideoAd extends SMAd {

    /**
     * Whether this ad is a scrollable video ad.
     */
    public boolean scrollableVideo;
    public QuartileVideoBeacon videoBeacon;
    public boolean audio;
    public YahooNativeAdUnit.VideoSection videoSection;

    /**
     * With this constructor scrollableVideo stays false and videoBeacon stays null.
     */
    public SMVideoAd(YahooNativeAdUnit yahooNativeAdUnit, boolean isAudioEnabled) {
        super(yahooNativeAdUnit);
        new HashMap<>();
        videoSection = mYahooAdUnit.getVideoSection();
        audio = isAudioEnabled;
    }

    public SMVideoAd(YahooNativeAdUnit yahooNativeAdUnit, boolean isScrollableVideo, QuartileVideoBeacon beacon, boolean isAudioEnabled) {
        super(yahooNativeAdUnit);
        new HashMap<>();
        videoSection = mYahooAdUnit.getVideoSection();
        scrollableVideo = isScrollableVideo;
        videoBeacon = beacon;
        audio = isAudioEnabled;
    }

    /**
     * @return {@code true} if video ad has audio enabled.
     */
    public boolean hasAudio() {
        return audio;
    }

    public boolean isScrollableVideo(){
        return scrollableVideo;
    }

    public QuartileVideoBeacon getVideoBeacon() {
        return videoBeacon;
    }

    /**
     * True on Android N (API 24) and later, whatever scrollableVideo holds.
     */
    public boolean isScrollableVideoSupported(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public YahooNativeAdUnit.VideoSection getVideoSection() {
        return videoSection;
    }

    public String getVideoActionUrls(QuartileVideoBeacon.VideoActions videoActions){
        // Dereferences videoBeacon directly, which is null unless the four-argument constructor
        // supplied a beacon.
        return videoBeacon.getBeaconUrl(videoActions);
    }

    public void updateAdParams(SMAdPlacementConfig smAdPlacementConfig){
        // Replaces the impression parameters with a stream impression at the configured ad
        // position.
        mAdParams = AdParams.buildStreamImpression(smAdPlacementConfig.getAdPosition());
    }
}
