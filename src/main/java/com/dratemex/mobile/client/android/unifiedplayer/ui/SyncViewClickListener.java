/*
 * Click listener that first hands the click to the ViewSwazzledHooks pre-click hook and then asks
 * the debug sync view to update its player view.
 */
package com.dratemex.mobile.client.android.unifiedplayer.ui;

import android.view.View;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

public final class SyncViewClickListener implements View.OnClickListener {
  public final DebugPlayerSyncView syncView;

  public SyncViewClickListener(DebugPlayerSyncView syncView) {
    this.syncView = syncView;
  }

  @Override
  public void onClick(View view) {
    ViewSwazzledHooks.OnClickListener._preOnClick(this, view);
    this.syncView.updatePlayerView();
  }
}
