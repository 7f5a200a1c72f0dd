/*
 * Code 0 submits a click on the stream placement's current ad; any other code logs an info-icon
 * tap and then notifies the current ad of it.
 */
package com.quatador.mobile.ads.sponsoredmoments.ui;

import android.view.View;

import com.quatador.mobile.ads.sponsoredmoments.analytics.TrackingUtil;
import com.quatador.mobile.ads.sponsoredmoments.models.SMAd;
import com.quatador.mobile.analytics.Config;

/**
 * Click listener for stream ads: ad clicks and ad info icon taps.
 */

public final class StreamAdIconClickListener implements View.OnClickListener {
  public final int action;
  public final StreamAdPlacement placement;

  public StreamAdIconClickListener(final StreamAdPlacement placement, final int action) {
    this.action = action;
    this.placement = placement;
  }

  @Override
  public void onClick(final View v) {
    switch (action) {
      case 0:
        // mCurrentSMAd is dereferenced with no check, so a current ad must exist when this code is
        // used.
        placement.mCurrentSMAd.notifyClicked();
        break;

      default: {
        // Logged before the null check, so the tap is recorded even with no current ad.
        TrackingUtil.logSponsorsMomentAdEvent(TrackingUtil.SMAdEvents.SPONSORED_MOMENTS_AD_INFO_ICON_TAPPED,
                Config.EventTrigger.TAP, null);
        SMAd currentAd = placement.mCurrentSMAd;
        if (currentAd != null) {
          currentAd.notifyAdIconClicked();
        }
        break;
      }
    }
  }
}
