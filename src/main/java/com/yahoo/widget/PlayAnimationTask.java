/*
 * Plays whichever animated icon the shared toast views hold at the moment it runs, and does
 * nothing if none is set.
 */
package com.yahoo.widget;

public class PlayAnimationTask implements Runnable {

    public final PositionLayoutListener listener;

    public PlayAnimationTask(PositionLayoutListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if(listener.task.toast.views.animatedIcon != null) {
            listener.task.toast.views.animatedIcon.play();
        }
    }
}
