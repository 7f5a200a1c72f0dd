/*
 * Adapts a MiniBrowserActivity to the interceptor's external-browser and login callbacks. Each
 * call goes to the activity's static bridge methods, which reach its private openExternalBrowser
 * and openLoginPage.
 */
package com.yahoo.mobile.client.android.newsabu.minibrowser;

public final class ActivityUrlOpener implements MiniBrowserUrlInterceptor.ExternalUrlOpener,
        MiniBrowserUrlInterceptor.LoginOpener {

    public final MiniBrowserActivity activity;

    public ActivityUrlOpener(MiniBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void openExternalBrowser(String url, boolean finishIfNoHistory) {
        MiniBrowserActivity.bridgeOpenExternalBrowser(activity, url, finishIfNoHistory);
    }

    @Override
    public void openLoginPage() {
        MiniBrowserActivity.bridgeOpenLoginPage(activity);
    }
}
