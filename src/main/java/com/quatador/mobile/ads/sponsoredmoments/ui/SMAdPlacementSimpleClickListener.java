/*
 * Reports AD_CLICKED for a tap on the placement only while it is in peek mode; taps in any other
 * mode fire no event.
 */
package com.quatador.mobile.ads.sponsoredmoments.ui;

import android.view.View;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

public class SMAdPlacementSimpleClickListener implements View.OnClickListener {
  public final SMAdPlacement placement;

  public SMAdPlacementSimpleClickListener(final SMAdPlacement placement) {
    this.placement = placement;
  }

  @Override
  public void onClick(final View v) {
    // The hook runs before the peek check, so it sees every click, including those that fire no
    // event.
    ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
    if (placement.isPeekMode) {
      placement.notifyAdEvent(SMAdPlacement.AdEvent.AD_CLICKED);
    }
  }
}
