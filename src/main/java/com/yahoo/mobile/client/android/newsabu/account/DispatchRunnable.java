package com.yahoo.mobile.client.android.newsabu.account;

/** Runs one of HomerunAccountManager's listener dispatches on the thread it is posted to: 1 login, else logout. */
public final class DispatchRunnable implements Runnable {
    private final HomerunAccountManager manager;
    private final String username;
    private final int kind;

    public DispatchRunnable(HomerunAccountManager manager, String username, int kind) {
        this.manager = manager;
        this.username = username;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            HomerunAccountManager.dispatchLogin(manager, username);
        } else {
            HomerunAccountManager.dispatchLogout(manager);
        }
    }
}
