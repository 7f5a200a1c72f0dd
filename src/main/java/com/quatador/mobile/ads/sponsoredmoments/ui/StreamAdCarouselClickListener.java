/*
 * Turns a tap on a stream ad card into a video launch or a submitted click. A video ad opens the
 * full-screen video player and fires nothing else. A carousel rebinds the current
 * GraphicalLargeCardAd to the page shown in viewPager, submits the click and logs a carousel tap
 * with ad id and index. Any other card refreshes params and submits the click. No placement
 * AdEvent is fired on any path.
 */
package com.quatador.mobile.ads.sponsoredmoments.ui;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.flurry.android.ymadlite.widget.video.FullScreenVideoNativeAdController;
import com.quatador.mobile.ads.sponsoredmoments.R;
import com.quatador.mobile.ads.sponsoredmoments.analytics.TrackingUtil;
import com.quatador.mobile.ads.sponsoredmoments.models.GraphicalLargeCardAd;
import com.quatador.mobile.analytics.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * On CLick listener for graphical Large Ad Cards
 */

public final class StreamAdCarouselClickListener implements View.OnClickListener {

    public final StreamAdPlacement placement;
    public final boolean isVideoAd;
    public final boolean isCarousel;
    public final ViewPager viewPager;

    @Override
    public void onClick(final View v) {

        // There is no split-view condition, so every video ad goes to the full-screen player and
        // isCarousel is ignored for it.
        if (isVideoAd ) {
            final FullScreenVideoNativeAdController controller = new FullScreenVideoNativeAdController(placement.mCurrentSMAd.getYahooAdUnit());
            controller.setSplitViewEnabled(true);
            controller.setAutoPlayEnabled(true);
            controller.setAudioEnabled(false);
            // contextRef must still hold a context; the overlay texts for replay, error and
            // call-to-action come from its resources.
            controller.setDefaultOverlayProvider(placement.contextRef.get().getResources().getString(R.string.large_card_video_replay),
                                                 placement.contextRef.get().getResources().getString(R.string.large_card_video_error),
                                                 placement.contextRef.get().getResources().getString(R.string.large_card_video_cta));
            controller.play(placement.getContext());

        } else {
            if (isCarousel) {
                // fetch clicked Card's index
                int cardIndex = viewPager == null ? 0 : viewPager.getCurrentItem();
                // Requires mCurrentSMAd to be a GraphicalLargeCardAd when isCarousel is true; a
                // null viewPager maps to card index 0.
                final GraphicalLargeCardAd graphicalLargeCardAd = (GraphicalLargeCardAd) placement.mCurrentSMAd;
                // Done before notifyClicked and before the creative id is read, so both see the ad
                // as updated for that index.
                graphicalLargeCardAd.updateAdParamsAndAdUnit(placement.mSMAdPlacementConfig, cardIndex);

                placement.mCurrentSMAd.notifyClicked();

                Map<String, Object> segmentInfo = new HashMap<>();
                segmentInfo.put("ad_id", placement.mCurrentSMAd.getCreativeId());
                segmentInfo.put("card_index", cardIndex);
                // segmentInfo holds the creative id and the index, e.g. card_index 1 when the
                // second page is showing.
                TrackingUtil.logSponsorsMomentAdEvent(TrackingUtil.SMAdEvents.GRAPHICAL_AD_CAROUSEL_CARD_TAP, Config.EventTrigger.TAP, segmentInfo);

            } else {
                // update AdParams & submitClick on Card Click
                placement.updateAdParams();
                placement.mCurrentSMAd.notifyClicked();
            }
        }
    }

    /**
     * viewPager may be null; the carousel path then uses index 0.
     */
    public StreamAdCarouselClickListener(final StreamAdPlacement streamAdPlacement, final boolean isVideoAd, final boolean isCarousel, final ViewPager viewPager) {
        this.placement = streamAdPlacement;
        this.isVideoAd = isVideoAd;
        this.isCarousel = isCarousel;
        this.viewPager = viewPager;
    }
}
