package com.dratemex.mobile.client.android.unifiedplayer.ui;

import android.view.View;

/** Closes the sync debug panel; the debug setting control shows it again. */
public final class SyncCloseClickListener implements View.OnClickListener {
  public final DebugPlayerSyncView syncView;

  public SyncCloseClickListener(DebugPlayerSyncView syncView) {
    this.syncView = syncView;
  }

  @Override
  public void onClick(View view) {
    View panel = this.syncView.findViewById(R.id.player_sync_debug_view);
    if (panel != null) {
      panel.setVisibility(View.GONE);
    }
  }
}
