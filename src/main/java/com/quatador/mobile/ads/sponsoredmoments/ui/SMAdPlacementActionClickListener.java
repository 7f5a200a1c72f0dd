/*
 * Maps an integer action code, fixed at construction, to one placement action on click. Codes 0, 1
 * and 4 log an info-icon tap and notify the current ad. Code 2 closes the ad in its container,
 * while 3 and 5 open the feedback menu for unknown intent and for swipe. Code 6 reports
 * AD_CTA_BUTTON, and any other code reports AD_CLICKED.
 */
package com.quatador.mobile.ads.sponsoredmoments.ui;

import android.view.View;

import com.quatador.mobile.ads.sponsoredmoments.analytics.TrackingUtil;
import com.quatador.mobile.ads.sponsoredmoments.models.SMAd;
import com.quatador.mobile.analytics.Config;

public final class SMAdPlacementActionClickListener implements View.OnClickListener {
  public final int action;
  public final SMAdPlacement placement;

  public SMAdPlacementActionClickListener(SMAdPlacement placement, int action) {
    this.action = action;
    this.placement = placement;
  }

  @Override
  public void onClick(final View v) {
    switch (action) {
      case 0: {
        // The tap is logged before the null check, so it is recorded even when no ad is current;
        // only notifyAdIconClicked is skipped in that case.
        TrackingUtil.logSponsorsMomentAdEvent(TrackingUtil.SMAdEvents.SPONSORED_MOMENTS_AD_INFO_ICON_TAPPED,
                Config.EventTrigger.TAP, null);
        SMAd currentAd = placement.mCurrentSMAd;
        if (currentAd != null) {
          currentAd.notifyAdIconClicked();
        }
        break;
      }

      case 1: {
        TrackingUtil.logSponsorsMomentAdEvent(TrackingUtil.SMAdEvents.SPONSORED_MOMENTS_AD_INFO_ICON_TAPPED,
                Config.EventTrigger.TAP, null);
        SMAd currentAd = placement.mCurrentSMAd;
        if (currentAd != null) {
          currentAd.notifyAdIconClicked();
        }
        break;
      }

      case 2:
        placement.closeAdInContainer();
        break;

      case 3:
        // The clicked view is passed along with the placement so the menu can be shown relative to
        // it.
        SMAdPlacement.showAdFeedbackMenuForUnknownIntent(placement, v);
        break;

      case 4: {
        TrackingUtil.logSponsorsMomentAdEvent(TrackingUtil.SMAdEvents.SPONSORED_MOMENTS_AD_INFO_ICON_TAPPED,
                Config.EventTrigger.TAP, null);
        SMAd currentAd = placement.mCurrentSMAd;
        if (currentAd != null) {
          currentAd.notifyAdIconClicked();
        }
        break;
      }

      case 5:
        SMAdPlacement.showAdFeedbackMenuForSwipe(placement, v);
        break;

      case 6:
        placement.notifyAdEvent(SMAdPlacement.AdEvent.AD_CTA_BUTTON);
        break;

      default:
        // Every code above 6 and any negative code ends here, so an unexpected code produces a
        // click event rather than an error.
        placement.notifyAdEvent(SMAdPlacement.AdEvent.AD_CLICKED);
        break;
    }
  }
}
