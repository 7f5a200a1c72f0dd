package com.yahoo.mobile.client.android.newsabu.account;

/** Tells HomerunAccountManager's listeners of a logout (kind 2) on the thread it is posted to. */
public final class ListenerDispatchRunnable implements Runnable {
    private final HomerunAccountManager manager;
    private final int kind;

    public ListenerDispatchRunnable(HomerunAccountManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 2) {
            HomerunAccountManager.dispatchLogout(manager);
        }
    }
}
