package com.yahoo.mobile.client.share.android.ads;

import android.view.View;

import com.flurry.android.internal.AdImage;
import com.flurry.android.internal.AdParams;
import com.flurry.android.internal.FeedbackEvent;
import com.flurry.android.internal.InteractionContext;
import com.flurry.android.internal.YahooNativeAdUnit;

import java.net.URL;
import java.util.List;

/**
 * The single ad object represents a backing ad data structure.
 */
@SuppressWarnings("unused")
public interface Ad {

    /**
     * Layout codes returned by getLayoutType(). There are no constants for 1 to 5, so match on
     * these names rather than assuming one contiguous range.
     */
    int LAYOUT_TYPE_UNKNOWN = 0;
    int LAYOUT_TYPE_CARD = 6;
    int LAYOUT_TYPE_FULLPAGE_CARD = 7;
    int LAYOUT_TYPE_AVATAR_EXPANDABLE = 8;
    int LAYOUT_TYPE_AVATAR_PENCIL_V2 = 9;
    int LAYOUT_TYPE_CARD_AVATAR_EXPANDABLE = 10;
    int LAYOUT_TYPE_CARD_AVATAR_PENCIL = 11;
    int LAYOUT_TYPE_MPP_CARD_AVATAR_EXPANDABLE = 12;
    int LAYOUT_TYPE_MPP_CARD_AVATAR_PENCIL = 13;
    int LAYOUT_TYPE_MPP_CARD_AVATAR_PENCIL_SPONSORED = 14;

    /**
     * Values returned by getInteractionType().
     */
    int INTERACTION_TYPE_CPC = 1;
    int INTERACTION_TYPE_CPI = 2;

    /**
     * Values returned by getMediaType().
     */
    int MEDIA_TYPE_DEFAULT = 0;
    int MEDIA_TYPE_VIDEO = 1;

    // Take note that Ad is the base class that parents all specific types of Ad.

    String getId();

    String getCreativeId();

    String getInventorySourceId();

    int getLayoutType();

    int getMediaType();

    String getHeadline();

    CharSequence getRichHeadline();

    String getSummary();

    CharSequence getRichSummary();

    String getSponsor();

    String getAdDomain();

    YahooNativeAdUnit.CallToActionSection getCallToActionSection();

    YahooNativeAdUnit.VideoSection getVideoSection();

    AdImage get82By82Image();

    AdImage get180By180Image();

    AdImage get627By627Image();

    AdImage get1200By627Image();

    String getLandingPageUrl();

    URL getShareURL();

    URL getFeedbackInfoUrl();

    int getInteractionType();

    List<String> getAdGuIds();

    int getFeedbackState();

    String getClickUrlForFlurry();

    String getClickURLFormat();

    String getShowURLFormat();

    String getFeedbackBeaconUrlFormat();

    /**
     * This returns a boxed Long, so a null result must be checked before unboxing or it throws
     * NullPointerException.
     */
    Long getCountdownTime();

    boolean isFeedbackEnabled();

    // MARK: Events

    /**
     * Fires when an ad becomes visible to the user.
     */
    void notifyShown(AdParams adParams, View container);

    /**
     * Fires when an feedback becomes visible to the user.
     */
    void notifyFeedback(FeedbackEvent feedbackEvent);

    /**
     * Fires when a carousel card becomes visible to the user.
     */
    void notifyCarouselCardShown(AdParams adParams, View container);

    /**
     * Unlike notifyFeedback, this takes the event as an int code together with the request
     * parameters.
     */
    void notifyEvent(int feedbackEvent, AdParams adParams);

    /**
     * Fires when an ad is no longer visible to the user.
     */
    void notifyRemoved();

    void setClickHitRegion(int clickHitRegion);

    /**
     * Fires when an ad is clicked.
     */
    void notifyClicked(AdParams adParams);

    /**
     * This is kept apart from notifyClicked so that a call-to-action click can be reported
     * separately from a click on the ad itself.
     */
    void notifyCallToActionClicked(AdParams adParams);

    /**
     * Fires when the feedback learn more button is clicked
     */
    void notifyFeedbackLearnMoreClicked(InteractionContext interactionContext);

    /**
     * Fires when the feedback info button is clicked
     */
    void notifyFeedbackInfoClicked(InteractionContext interactionContext);

    /**
     * Fires when a hide ad icon is clicked.
     */
    void notifyHideIconClicked(InteractionContext interactionContext);

    /**
     * Fires when a info ad icon is clicked.
     */
    void notifyAdIconClicked(InteractionContext interactionContext);

    //Checks if callToAction is available.
    boolean isCallActionAvailable();

    /**
     * This returns the unit from this package. getFlurryAdUnit below returns the underlying Flurry
     * native unit.
     */
    YahooAdUnit getAdUnit();

    YahooNativeAdUnit getFlurryAdUnit();

    //Checks if Ad returns the non call to action image url.
    boolean isDynamicNonCallCTAAvailable();

    /**
     * This adds no members to Ad. It is a marker type only.
     */
    interface CPCAd extends Ad {
    }

    /**
     * CPI ad provides different info used to render an install button
     */
    interface CPIAd extends Ad {

        /**
         * These describe the app being promoted, as used by the install button.
         */
        int getDownloadCountValue();

        double getRatingPercent();

        int getRatingCount();

        String getAppName();

        String getCategory();

        String getRatingString();

        String getPackageName();

        AdImage getAppIcon();
    }
}
