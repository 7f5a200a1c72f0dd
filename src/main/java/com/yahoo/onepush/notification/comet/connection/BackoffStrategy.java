package com.yahoo.onepush.notification.comet.connection;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Backoff steps in ms: 0, 10000, 20000, 40000, 80000, 160000, then capped at 300000, since
 * doubling to 320000 exceeds MAX_BACKOFF.
 */
public class BackoffStrategy {

    /* First backoff step of 10 seconds - in milliseconds */
    public static final int INITIAL_BACKOFF = 10000;

    /* Max backoff time of 5 minutes - in milliseconds */
    public static final int MAX_BACKOFF = 300000;

    public int backoffTime = 0;

    /**
     * All tasks run one after another on this Timer's single thread. setTimer does not cancel
     * tasks already scheduled on the previous timer.
     */
    public Timer timer;

    public BackoffStrategy() {
        this.timer = new Timer();
    }

    public void delayExecute(final Runnable task, int timeInMilliseconds) {
        // delay by the given time plus the current backoff
        int delayTime = this.backoffTime + timeInMilliseconds;

        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                task.run();
            }
        }, delayTime);
    }

    /**
     * Method to increase the backoff
     */
    public void increaseBackoffTime() {
        if (this.backoffTime == 0) {
            this.backoffTime = INITIAL_BACKOFF;
        } else {
            if ((this.backoffTime * 2) > MAX_BACKOFF) {
                this.backoffTime = MAX_BACKOFF;
            } else {
                this.backoffTime = this.backoffTime * 2;
            }
        }
    }

    /**
     * Method to reset the backoff
     */
    public void resetBackoffTime() {
        this.backoffTime = 0;
    }

    /**
     * Setting the timer property
     *
     * @param timer
     *            Timer instance
     */
    public void setTimer(Timer timer) {
        this.timer = timer;
    }

}
