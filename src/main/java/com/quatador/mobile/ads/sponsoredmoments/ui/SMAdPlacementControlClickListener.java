/*
 * Handles taps on a placement's controls by action code. Code 0 submits a click on the current ad,
 * 1 closes the ad, and 2 and 4 log and notify an info-icon tap. Code 3 toggles mute on the
 * placement's video controller, 5 reports AD_EXPAND_BUTTON, and 6 and 7 report AD_CLICKED. Any
 * other code opens the tap feedback menu.
 */
package com.quatador.mobile.ads.sponsoredmoments.ui;

import android.view.View;

import com.quatador.mobile.ads.sponsoredmoments.analytics.TrackingUtil;
import com.quatador.mobile.ads.sponsoredmoments.models.SMAd;
import com.quatador.mobile.analytics.Config;

public final class SMAdPlacementControlClickListener implements View.OnClickListener {
  public final int action;
  public final SMAdPlacement placement;

  public SMAdPlacementControlClickListener(SMAdPlacement placement, int action) {
    this.action = action;
    this.placement = placement;
  }

  @Override
  public void onClick(final View v) {
    switch (action) {
      case 0:
        // Unlike the icon cases there is no null check here, so mCurrentSMAd must be set before
        // this control can be tapped.
        placement.mCurrentSMAd.notifyClicked();
        break;

      case 1:
        placement.closeAdInContainer();
        break;

      case 2: {
        TrackingUtil.logSponsorsMomentAdEvent(TrackingUtil.SMAdEvents.SPONSORED_MOMENTS_AD_INFO_ICON_TAPPED,
                Config.EventTrigger.TAP, null);
        SMAd currentAd = placement.mCurrentSMAd;
        if (currentAd != null) {
          currentAd.notifyAdIconClicked();
        }
        break;
      }

      case 3:
        // toggle the video's mute state
        if (placement.isMuted) {
          // isMuted is flipped right after each controller call to keep the flag matching the
          // player, e.g. a muted ad (true) is unmuted and isMuted becomes false; videoController
          // must be non-null.
          placement.videoController.unmute();
          placement.isMuted = false;
        } else {
          placement.videoController.mute();
          placement.isMuted = true;
        }
        // Called after the flag is updated, so listeners receive the new state: false means audio
        // was just turned on.
        placement.notifyMuteUnmuteClicked(placement.isMuted);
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
        placement.notifyAdEvent(SMAdPlacement.AdEvent.AD_EXPAND_BUTTON);
        break;

      case 6:
        placement.notifyAdEvent(SMAdPlacement.AdEvent.AD_CLICKED);
        break;

      case 7:
        placement.notifyAdEvent(SMAdPlacement.AdEvent.AD_CLICKED);
        break;

      default:
        // Covers every code above 7 and any negative code.
        SMAdPlacement.showAdFeedbackMenuForTap(placement, v);
        break;
    }
  }
}
