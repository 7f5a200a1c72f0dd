package com.yahoo.mobile.client.android.newsabu.account;

/** When the cookie manager has set the user's cookies (kind 0), posts the login to the listeners on the main thread. */
public final class CompletionCallbackAdapter implements YahooCookieManager.CompletionCallback {
    private final HomerunAccountManager manager;
    private final String username;
    private final int kind;

    public CompletionCallbackAdapter(HomerunAccountManager manager, String username, int kind) {
        this.manager = manager;
        this.username = username;
        this.kind = kind;
    }

    @Override
    public void onComplete() {
        if (kind == 0) {
            HomerunAccountManager.postLoginToUi(manager, username);
        }
    }
}
