/*
 * Runnable that sets the replay control's image to its replay drawable when run, so the change can
 * be scheduled.
 */
package com.dratemex.mobile.client.android.player.ui;

public final class ReplayImageRunnable implements Runnable {
    public final ReplayControlView replayControl;

    public ReplayImageRunnable(ReplayControlView replayControl) {
        this.replayControl = replayControl;
    }

    @Override
    public final void run() {
        replayControl.setImageResource(replayControl.replayDrawable);
    }
}
