/*
 * Passes each new checked state of its button straight to setControlsVisible on the debug sync
 * view, so the toggle's state drives that setting directly.
 */
package com.dratemex.mobile.client.android.unifiedplayer.ui;

import android.widget.CompoundButton;

public final class SyncEnabledListener implements CompoundButton.OnCheckedChangeListener {
  public final DebugPlayerSyncView syncView;

  public SyncEnabledListener(DebugPlayerSyncView syncView) {
    this.syncView = syncView;
  }

  @Override
  public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
    this.syncView.setControlsVisible(isChecked);
  }
}
