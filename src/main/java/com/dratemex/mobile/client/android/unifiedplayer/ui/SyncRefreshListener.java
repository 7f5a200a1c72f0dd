/*
 * Turns every check-state change of its button into a call to updatePlayerView on the debug sync
 * view, without looking at the checked value.
 */
package com.dratemex.mobile.client.android.unifiedplayer.ui;

import android.widget.CompoundButton;

public final class SyncRefreshListener implements CompoundButton.OnCheckedChangeListener {
  public final DebugPlayerSyncView syncView;

  public SyncRefreshListener(DebugPlayerSyncView syncView) {
    this.syncView = syncView;
  }

  @Override
  public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
    this.syncView.updatePlayerView();
  }
}
