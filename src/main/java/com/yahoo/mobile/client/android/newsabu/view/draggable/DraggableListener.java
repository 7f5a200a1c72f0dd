/*
 * Declares callbacks for minimize and maximize starts and ends, transition offset changes, and
 * closing to either side.
 */
package com.yahoo.mobile.client.android.newsabu.view.draggable;

public interface DraggableListener {
    void onStartToMinimize();

    void onStartToMaximize();

    void onTransitionOffsetChanged(float transitionOffset);

    void onMaximized();

    void onMinimized();

    void onClosedToLeft();

    void onClosedToRight();

}
