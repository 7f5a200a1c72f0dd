package com.yahoo.canvass.userprofile.ui.viewmodel;

import io.reactivex.rxjava3.functions.Action;

/**
 * It is action that does nothing.
 */
public final class EmptyAction2 implements Action {

    /**
     * Stateless, so one shared instance serves every caller.
     */
    public final static EmptyAction2 instance = new EmptyAction2();

    @Override
    public final void run() {
    }
}
