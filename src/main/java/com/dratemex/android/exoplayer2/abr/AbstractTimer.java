package com.dratemex.android.exoplayer2.abr;

import android.os.Handler;

import androidx.annotation.VisibleForTesting;

/**
 * Base class for running a generic timer to fulfill video bandwidth estimate requirements.
 *
 * Child classes implement {@link #onTimedOut()} and {@link #getTimeout()}.
 */
public abstract class AbstractTimer {

    /**
     * Handler to handle the timeout
     **/
    public Handler handler;

    /**
     * Timeout runnable for the timer
     */
    @VisibleForTesting
    public Runnable timeoutTask;

    /**
     * Flag that sets whether the timer is on/off
     */
    public boolean running;

    /**
     * Handles how the child class will do something after the timer has timed out.
     */
    public abstract void onTimedOut();

    /**
     * Gets the timeout for when it needs to run {@link #onTimedOut()}
     * @return Timeout in ms
     */
    public abstract long getTimeout();

    /**
     * Constructor.
     * @param handler Handler to be used to wait until timeout is expired
     */
    public AbstractTimer(final Handler handler) {
        this.handler = handler;
        // One Runnable serves for the timer's whole lifetime, so removeCallbacks in cancel can
        // match the pending post.
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                // Runs on the handler's thread, not on the thread that called start.
                onTimedOut();
            }
        };
    }

    /**
     * Cancels timer if in progress, else, it's a no operation
     */
    public void cancel() {
        running = false;
        handler.removeCallbacks(timeoutTask);
    }

    /**
     * To determine if this timer is in progress or not
     * @return {@code true} if timer is running, else {@code false}
     */
    public boolean inProgress() {
        return running;
    }

    /**
     * Starts the timer, which upon finishing calls {@link #onTimedOut()}
     */
    public void start() {
        // Cancelling first keeps at most one pending timeout, so calling start again restarts the
        // full delay instead of queueing a second run.
        cancel();
        running = true;
        handler.postDelayed(timeoutTask, getTimeout());
    }
}
