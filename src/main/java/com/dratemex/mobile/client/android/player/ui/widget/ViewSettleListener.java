package com.dratemex.mobile.client.android.player.ui.widget;

import android.view.View;
import android.view.ViewTreeObserver;

import com.dratemex.mobile.client.android.SafeRunnable;

/**
 * {@link ViewSettleListener} is a helper class that allows executing callback (via `settleRunnable`) AFTER view settles, which means
 * it will post command {@link #delayMillis} after the last layout change. Initially it also schedules the callback itself,
 * because the view is initially settled by definition.
 * <p></p>It can be used to implement physical layout values delivery after the view layout settled.
 */
public class ViewSettleListener implements ViewTreeObserver.OnGlobalLayoutListener, ViewTreeObserver.OnScrollChangedListener {

    /**
     * View that is observed for changes.
     */
    public final View view;

    /**
     * Delay, after which the {@link #settleRunnable} will actually run after layout change.
     */
    public final long delayMillis;

    /**
     * Final action that will run after the view settles.
     */
    public final SafeRunnable settleRunnable;

    /**
     * Creates new {@link ViewSettleListener}.
     *
     * @param view        View that will be observed for relayouting change.
     * @param delayMillis Callback will execute after this 'settle' delay.
     * @param callback    Callback runnable that will execute at the end of delay.
     */
    public ViewSettleListener(View view, long delayMillis, Runnable callback) {
        this.view = view;
        this.delayMillis = delayMillis;

        // The callback runs first and then both observers are removed. Later layout or scroll
        // changes therefore no longer reschedule it, and it fires once unless scheduleSettle is
        // called directly.
        settleRunnable = new SafeRunnable() {
            @Override
            public void safeRun() {
                callback.run();
                view.getViewTreeObserver().removeOnGlobalLayoutListener(ViewSettleListener.this);
                view.getViewTreeObserver().removeOnScrollChangedListener(ViewSettleListener.this);
            }
        };

        // Both layout passes and scrolls count as the view moving, and each one restarts the
        // delay.
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
        view.getViewTreeObserver().addOnScrollChangedListener(this);

        // The first run is scheduled at once because the view starts out settled.
        scheduleSettle();
    }

    /**
     * Removes pending and any further settle listener events.
     */
    public void destroy() {
        // Cancels a pending run as well as unregistering, so the callback can't fire after
        // destroy.
        view.removeCallbacks(settleRunnable);
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        view.getViewTreeObserver().removeOnScrollChangedListener(this);
    }

    /**
     * Posts settle runnable after delay.
     */
    public final void scheduleSettle() {
        // Removing before posting keeps at most one run pending and pushes the deadline back. With
        // a 300 ms delay and changes at 0 and 200 ms, the callback runs at about 500 ms.
        view.removeCallbacks(settleRunnable);
        view.postDelayed(settleRunnable, delayMillis);
    }


    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // View Observers
    //////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onGlobalLayout() {
        scheduleSettle();
    }

    @Override
    public void onScrollChanged() {
        scheduleSettle();
    }
}
