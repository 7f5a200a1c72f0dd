/*
 * On any check-state change of its button, asks the debug sync view to update its player view,
 * whether the button became checked or unchecked.
 */
package com.dratemex.mobile.client.android.unifiedplayer.ui;

import android.widget.CompoundButton;

public final class SyncCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
  public final DebugPlayerSyncView syncView;

  public SyncCheckChangeListener(DebugPlayerSyncView syncView) {
    this.syncView = syncView;
  }

  @Override
  public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
    this.syncView.updatePlayerView();
  }
}
