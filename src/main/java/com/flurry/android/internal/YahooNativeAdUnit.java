/*
 * Declares the whole surface of one native ad: accessors for its texts, images, app details, call
 * to action and video; setters that fill those fields in; and notify calls that report shows,
 * clicks, feedback, expansion and removal to the ad module. Callers attach tracking views for
 * impressions, videos and carousel cards, then report what the user does through the notify
 * methods. Some of those take an InteractionContext carrying the time, region and page type of the
 * action.
 */
package com.flurry.android.internal;

import android.view.View;

import com.flurry.android.impl.ads.controller.AdUnitData;
import com.flurry.android.impl.ads.protocol.v14.AdUnit;

import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * One ad of a native-ad response, as the ad server sent it for one ad unit section: its texts,
 * images, call to action and video, and the notify calls that report what the user saw and did.
 */
public interface YahooNativeAdUnit {
    /** The ad's call to action: its type (for example "call") and text. */
    interface CallToActionSection {
        String getCallToActionType();

        String getCallToActionText();
    }

    /** The ad's video. */
    interface VideoSection {
        /**
         * Returns java.net.URL values for the video and pre-play addresses but a plain string for
         * the end card address.
         */
        URL getURL();

        URL getPrePlayUrl();

        String getPostPlayOverlayString();

        String getVideoEndCardUrl();

        int getWidth();

        int getHeight();

        boolean getIsAutoLoop();

        int getRequiredMinPixelsPercent();

        String[] getVideoEndCardBlacklist();
    }

    /**
     * The type is a boxed Long, so null can pass through both this getter and setCountdownTime.
     */
    Long getCountdownTime();

    String getSponsoredText();

    View getTrackingViewForVideo();

    boolean isTileAd();

    int getDisplayType();

    int getFeedbackState();

    String getAdUnitSection();

    String getLandingPageUrl();

    String getDomain();

    URL getPrivacyPolicyURL();

    /**
     * One of several fixed-size image getters (627x627, 1200x627, 82x82 and 180x180), alongside
     * the portrait image and the app icon; each returns an AdImage.
     */
    AdImage get627By627Image();

    AdImage getAppIcon();

    int getDownloadCountValue();

    double getRatingPercent();

    int getViewabilityPercentVisible();

    int getRatingCount();

    String getCreativeId();

    /**
     * getSponsor returns the sponsor as a plain string, while this returns it together with its
     * label address as a SponsoredAd.
     */
    SponsoredAd getSponsoredAdAsset();

    CallToActionSection getCallToActionSection();

    /**
     * An InteractionContext built with the two-argument constructor carries page type 0.
     */
    void notifyFeedbackInfoClicked(InteractionContext interactionContext);

    int getMaxAds();

    String getTileAdRendererUrl();

    void setTrackingViewForVideo(View trackingViewForVideo);

    void setTrackingViewForImpression(View adView, Map<String, String> unusedParams);

    void setCallToActionSection(CallToActionSection callToActionSection);

    /**
     * Setters like this one return a YahooNativeAdUnit rather than void, so their result can be
     * chained on; setters such as setFeedbackState return nothing.
     */
    YahooNativeAdUnit setRatingPercent(double ratingPercent);

    AdImage get1200By627Image();

    CharSequence getRichHeadline();

    String getAdDomain();

    YahooNativeAdUnit setAppIcon(AdImage appIcon);

    void notifyCallToActionClicked(AdParams params);

    String getLRECAdMarkUp();

    boolean isCallActionAvailable();

    String getInventorySourceId();

    void processLogStaticImpressionAfterClicked();

    void setTrackedFlags(short flags);

    String getUIParams();

    YahooNativeAdUnit setAppName(String appName);

    String getAppInfo();

    void setFeedbackState(int feedbackState);

    void setCountdownTime(Long countdownTime);

    String getInteractionType();

    YahooNativeAdUnit setInventorySourceId(String inventorySourceId);

    String getSummary();

    void notifyFeedbackLearnMoreClicked(InteractionContext interactionContext);

    short getTrackedFlags();

    IVideoState getVideoState();

    int getClickHitRegion();

    /**
     * A generic event call keyed by an int event type; notifyVideoEvent has the same shape for
     * video events.
     */
    void notifyEvent(int eventType, AdParams params);

    boolean isVideoAd();

    void processEndCardImpression(Map<String, String> params);

    long getViewabilityDuration();

    /**
     * This overload takes no InteractionContext; the other overload also receives the time and
     * region of the tap.
     */
    void notifyAdIconClicked();

    String getHeadline();

    void setTrackingViewForCarouselCard(View trackingViewForCarouselCard, AdParams params);

    void setVideoState(IVideoState videoState);

    String getShowURLFormat();

    void notifyAdExpanded(AdParams adParams, View adView);

    void notifyAdCollapsed(AdParams adParams, View adView);

    String getSponsor();

    void notifyClicked(AdParams params);

    String getRatingString();

    /**
     * This takes a FeedbackEvent, while the feedback-info and learn-more notify calls take an
     * InteractionContext.
     */
    void notifyFeedback(FeedbackEvent feedbackEvents);

    YahooNativeAdUnit setClickUrl(String clickUrl);

    void setClickHitRegion(int clickHitRegion);

    void setRequestId(String requestId);

    String getAppName();

    void notifyRemoved();

    AdUnitData getAdUnitData();

    int getInteractionTypeVal();

    int getMediaType();

    /**
     * Paired with getClickUrlForFlurry and kept apart from the click URL set by setClickUrl.
     */
    void setClickUrlForFlurry(String clickUrlForFlurry);

    int getMinAds();

    String getTileAdAssetsJson();

    AdImage get82By82Image();

    VideoSection getVideoSection();

    URL getFeedbackInfoUrl();

    YahooNativeAdUnit setPackageName(String packageName);

    boolean isDynamicNonCallCTAAvailable();

    String getClickUrlForFlurry();

    YahooNativeAdUnit setLandingPageUrl(String landingPageUrl);

    String getFeedbackBeaconUrlFormat();

    YahooNativeAdUnit setLayoutType(int layoutType);

    String getRequestId();

    String getClickURLFormat();

    void notifyShown(AdParams adParams, View adView);

    /**
     * Looks one asset up by name; getAssetList returns them all as YahooNativeAdAsset records of
     * name, type and value.
     */
    YahooNativeAdAsset getAsset(String assetName);

    AdImage get180By180Image();

    URL getShareURL();

    void notifyAdIconClicked(InteractionContext interactionContext);

    YahooNativeAdUnit setCreativeId(String creativeId);

    String getPackageName();

    String getId();

    List<YahooNativeAdAsset> getAssetList();

    YahooNativeAdUnit setRatingString(String ratingString);

    List<String> getAdGuIds();

    AdUnit getAdUnit();

    String getCategory();

    String getClickUrl();

    int getLayoutType();

    AdImage getPortraitImage();

    CharSequence getRichSummary();

    boolean isExpired();

    void notifyHideIconClicked(InteractionContext interactionContext);

    void notifyVideoEvent(int event, AdParams adParams);

    YahooNativeAdUnit setCategory(String category);

    YahooNativeAdUnit setDownloadCountValue(int downloadCountValue);

    YahooNativeAdUnit setMaxAds(int maxAds);

    YahooNativeAdUnit setMinAds(int minAds);

    YahooNativeAdUnit setRatingCount(int ratingCount);

    YahooNativeAdUnit setUnitLayoutType(int unitLayoutType);
}
