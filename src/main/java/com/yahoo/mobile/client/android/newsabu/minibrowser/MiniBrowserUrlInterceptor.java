/*
 * Decides where a URL opens by testing it against the configured login, allow-list and short URL
 * patterns. isIntercepted judges the start URL and returns true when the mini browser should not
 * show it; shouldOverrideUrlLoading judges links followed inside the web view. Opening a URL
 * elsewhere goes through the three injected callbacks.
 */
package com.yahoo.mobile.client.android.newsabu.minibrowser;

class MiniBrowserUrlInterceptor {

    private static final String TAG = "MiniBrowserUrlInterceptor";

    private final boolean isOpenAllowListOnly;
    private final ChromeTabOpener chromeTabOpener;
    private final ExternalUrlOpener externalUrlOpener;
    private final LoginOpener loginOpener;

    public MiniBrowserUrlInterceptor(
            boolean isOpenAllowListOnly,
            ExternalUrlOpener externalUrlOpener,
            ChromeTabOpener chromeTabOpener,
            LoginOpener loginOpener) {
        this.isOpenAllowListOnly = isOpenAllowListOnly;
        this.externalUrlOpener = externalUrlOpener;
        this.chromeTabOpener = chromeTabOpener;
        this.loginOpener = loginOpener;
    }

    /**
     * A matched URL stays in the mini browser, except a short URL in allow-list-only mode, which
     * opens in a Chrome tab or, if that fails, the external browser. An unmatched URL returns true
     * in both modes but is opened externally only when the mode is off.
     */
    public boolean isIntercepted(String url) {
        boolean isShortUrl = MiniBrowserConfigManager.getInstance().checkPattern(url, MiniBrowserConfigManager.PatternType.SHORT_URL);
        if (isShortUrl || MiniBrowserConfigManager.getInstance().checkPattern(url, MiniBrowserConfigManager.PatternType.LOGIN) ||
                MiniBrowserConfigManager.getInstance().checkPattern(url, MiniBrowserConfigManager.PatternType.ALLOW_LIST) ) {
            if (isShortUrl && isOpenAllowListOnly) {
                if (!chromeTabOpener.openChromeTab(url)) {
                    externalUrlOpener.openExternalBrowser(url, false);
                }
                return true;
            }
            return false;
        } else {
            if (!isOpenAllowListOnly) {
                externalUrlOpener.openExternalBrowser(url, false);
            }
            return true;
        }
    }

    /**
     * The login check runs first, so a URL matching both login and allow-list opens the sign-in
     * screen. Unmatched URLs open externally with finishIfNoHistory true.
     */
    public boolean shouldOverrideUrlLoading(String url) {

        if(MiniBrowserConfigManager.getInstance().checkPattern(url, MiniBrowserConfigManager.PatternType.LOGIN)) {
            loginOpener.openLoginPage();
            return true;
        } else if(MiniBrowserConfigManager.getInstance().checkPattern(url, MiniBrowserConfigManager.PatternType.ALLOW_LIST) ||
                MiniBrowserConfigManager.getInstance().checkPattern(url, MiniBrowserConfigManager.PatternType.SHORT_URL)) {
            return false;
        } else{
            externalUrlOpener.openExternalBrowser(url, true);
            return true;
        }
    }

    public interface ExternalUrlOpener {
        public void openExternalBrowser(String url, boolean finishIfNoHistory);
    }

    public interface LoginOpener {
        public void openLoginPage();
    }

    public interface ChromeTabOpener {
        public boolean openChromeTab(String url);
    }

}
