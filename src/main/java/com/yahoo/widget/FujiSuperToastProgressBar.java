package com.yahoo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import java.util.Timer;
import java.util.TimerTask;

public class FujiSuperToastProgressBar extends ProgressBar {

    public FujiSuperToastProgressBar(Context context) {
        super(context);
    }

    public FujiSuperToastProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FujiSuperToastProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Rotates the progress bar circle by 180 degrees.
     */
    public void reverse() {
        // Any rotation other than 0, not just 180, resets to 0.
        setRotation(getRotation() == 0 ? 180 : 0);
    }

    /**
     * Updates the percentage of the stroke of the circular component being filled based on the {@code progress}.
     *
     * @param progress the updated percentage
     */
    public void updateProgress(int progress) {
        // On 100 the ring flips and drains on a new Timer thread: 101 steps (100 down to 0) every
        // 2 ms, about 202 ms. Values above 100 are ignored.
        if (progress == 100) {
            reverse();

            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public int countdown = 100;
                @Override
                public void run() {
                    setProgress(countdown--);
                    // After setProgress(0), countdown is -1, which cancels the timer and ends its
                    // thread.
                    if (countdown < 0) {
                        timer.cancel();
                    }
                }
            }, 0, 2);
        } else if (progress < 100) {
            setProgress(progress);
        }
    }

}
