/*
 * Turns a tap on a large graphical ad card into the matching placement action, choosing one path
 * from the flags fixed at construction. A video ad outside split view opens a full-screen video
 * player and reports AD_CLICKED. A carousel records which page was tapped, rebinds the ad to that
 * card, submits the click and logs a carousel tap with ad id and index. A pencil ad only reports
 * SPONSORED_PENCIL_AD_CLICKED, and any other card refreshes ad params, submits the click and
 * reports AD_CLICKED. All of this reads the shared SMAdPlacement and its mCurrentSMAd at click
 * time.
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

public final class GraphicalLargeCardClickListener implements View.OnClickListener {

    public final SMAdPlacement placement;
    public final boolean isVideoAd;
    public final boolean isSplitView;
    public final boolean isCarousel;
    public final ViewPager viewPager;
    public final boolean isPencilAd;

    @Override
    public void onClick(final View v) {

        // The video path takes priority: isCarousel and isPencilAd are not consulted when
        // isVideoAd is true and isSplitView is false. A video ad already in split view falls
        // through to the carousel, pencil and plain checks below.
        if (isVideoAd && !isSplitView) {
            final FullScreenVideoNativeAdController controller = new FullScreenVideoNativeAdController(placement.mCurrentSMAd.getYahooAdUnit());
            controller.setSplitViewEnabled(true);
            controller.setAutoPlayEnabled(true);
            controller.setAudioEnabled(false);
            // contextRef.get() is dereferenced three times with no check, so the placement's
            // context must still be held when the click arrives; the overlay texts for replay,
            // error and call-to-action come from its resources.
            controller.setDefaultOverlayProvider(placement.contextRef.get().getResources().getString(R.string.large_card_video_replay),
                                                 placement.contextRef.get().getResources().getString(R.string.large_card_video_error),
                                                 placement.contextRef.get().getResources().getString(R.string.large_card_video_cta));
            controller.play(placement.getContext());
            placement.notifyAdEvent(SMAdPlacement.AdEvent.AD_CLICKED);

        } else {
            if (isCarousel) {
                // fetch clicked Card's index
                int cardIndex = viewPager == null ? 0 : viewPager.getCurrentItem();
                // The cast requires mCurrentSMAd to be a GraphicalLargeCardAd whenever isCarousel
                // is set; with no ViewPager the index above falls back to 0, the first card.
                final GraphicalLargeCardAd graphicalLargeCardAd = (GraphicalLargeCardAd) placement.mCurrentSMAd;
                // Runs before the click is submitted and before the creative id is read, so both
                // see the ad as updated for cardIndex.
                graphicalLargeCardAd.updateAdParamsAndAdUnit(placement.mSMAdPlacementConfig, cardIndex);

                placement.mCurrentSMAd.notifyClicked();
                // fire an event
                placement.notifyAdEvent(SMAdPlacement.AdEvent.AD_CLICKED);

                Map<String, Object> segmentInfo = new HashMap<>();
                segmentInfo.put("ad_id", placement.mCurrentSMAd.getCreativeId());
                segmentInfo.put("card_index", cardIndex);
                // Logged after the AD_CLICKED event; segmentInfo carries the creative id and the
                // index, e.g. card_index 2 when the third page is showing.
                TrackingUtil.logSponsorsMomentAdEvent(TrackingUtil.SMAdEvents.GRAPHICAL_AD_CAROUSEL_CARD_TAP, Config.EventTrigger.TAP, segmentInfo);

            } else if (isPencilAd) {
                // Pencil ads report only their own event and, unlike the other paths, neither
                // refresh params nor call notifyClicked.
                placement.notifyAdEvent(SMAdPlacement.AdEvent.SPONSORED_PENCIL_AD_CLICKED);
            } else {
                // update AdParams & submitClick on Card Click
                placement.updateAdParams();
                placement.mCurrentSMAd.notifyClicked();
                // fire an event
                placement.notifyAdEvent(SMAdPlacement.AdEvent.AD_CLICKED);
            }
        }
    }

    /**
     * Stores the flags as given; viewPager may be null, which the carousel path treats as index 0.
     */
    public GraphicalLargeCardClickListener(final SMAdPlacement smAdPlacement, final boolean isVideoAd, final boolean isSplitView,
                                    final boolean isCarousel, final ViewPager viewPager, final boolean isPencilAd) {
        this.placement = smAdPlacement;
        this.isVideoAd = isVideoAd;
        this.isSplitView = isSplitView;
        this.isCarousel = isCarousel;
        this.viewPager = viewPager;
        this.isPencilAd = isPencilAd;
    }
}
