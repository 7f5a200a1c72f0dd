/*
 * Chooses one of three touch behaviours by action code. Code 0 stops the SMAdPlacement's parents
 * from intercepting and lets the view handle the event. Code 1 feeds every event to the
 * placement's gesture detector and consumes it. Any other code treats target as a
 * TouchPointController and resolves hotspot taps on ACTION_DOWN.
 */
package com.quatador.mobile.ads.sponsoredmoments.ui;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.quatador.mobile.ads.sponsoredmoments.models.SMAd;
import com.quatador.mobile.ads.sponsoredmoments.panorama.Hotspot;
import com.quatador.mobile.ads.sponsoredmoments.touchpoint.TouchPointController;
import com.quatador.mobile.ads.sponsoredmoments.utils.MiscUtils;

public final class SMAdTouchListener implements View.OnTouchListener {
  public final int action;
  public final Object target;

  public SMAdTouchListener(final Object target, final int action) {
    this.action = action;
    this.target = target;
  }

  @Override
  public boolean onTouch(final View v, final MotionEvent event) {
    switch (action) {
      case 0:
        ((SMAdPlacement)target).requestDisallowInterceptTouchEvent(true);
        return v.onTouchEvent(event);

      case 1:
        ((SMAdPlacement)target).gestureDetector.onTouchEvent(event);
        // Returns true whatever the detector did, so the later events of the gesture keep arriving
        // here.
        return true;

      default: {
        TouchPointController controller = (TouchPointController)target;
        // Only the down event is examined; moves and ups return false and are left to other
        // handlers.
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
          return false;
        }
        float x = event.getX();
        float y = event.getY();
        // While hotspots are shown, any down hides them and is consumed, so a tap cannot reach a
        // hotspot until they are dismissed.
        if (controller.imageView.isInHotspotMode()) {
          controller.hideHotspots();
          return true;
        }
        // The first touched hotspot in list order wins; if none is touched the event is not
        // consumed.
        for (Hotspot hotspot : controller.hotspots) {
          if (!hotspot.isHotspotTouched(controller.adPlacement.getContext(), x, y)) {
            continue;
          }
          // hotspots of type 1 with an image are shown first, the others handle the click directly
          if (hotspot.getType() == 1 && !TextUtils.isEmpty(hotspot.getImageUrl())) {
            hotspot.show();
            // The icon beacon URL first gets its ad-position macro filled from the placement
            // config, then its AS macro set to SMAd.AS_TOUCHPOINT_VALUE, and is fired with the
            // device user agent.
            MiscUtils.fireBeacon(MiscUtils.replaceASMacro(MiscUtils.replaceAdPosMacro(hotspot.getIconBeaconUrl(),
                    controller.adPlacement.getSMAdPlacementConfig().getAdPosition()), SMAd.AS_TOUCHPOINT_VALUE),
                    MiscUtils.getUserAgentString(controller.adPlacement.getContext()));
            controller.imageView.setHotspotMode(true);
            return true;
          }
          // Reached by every touched hotspot except type 1 with a non-empty image URL, for example
          // type 1 with no image.
          hotspot.handleClick(controller.adPlacement.getContext(), controller.adPlacement.getSMAdPlacementConfig().getAdPosition());
          return true;
        }
        return false;
      }
    }
  }
}
