/*
 * Click handler for the replay control that restarts playback through the control and then hides
 * it.
 */
package com.dratemex.mobile.client.android.player.ui;

import android.view.View;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

public final class ReplayClickListener implements View.OnClickListener {
    public final ReplayControlView replayControl;

    public ReplayClickListener(ReplayControlView replayControl) {
        this.replayControl = replayControl;
    }

    @Override
    public void onClick(View v) {
        // Passes the click to the Embrace SDK hook before any handling of its own.
        ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
        ReplayControlView.startPlaybackOf(replayControl);
        // The control is hidden only after playback has been started.
        ReplayControlView.hide(replayControl);
    }
}
