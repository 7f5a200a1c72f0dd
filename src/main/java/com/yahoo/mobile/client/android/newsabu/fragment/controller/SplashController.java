/*
 * Groups two callbacks: asking whether the splash is open, and hearing it open or close.
 */
package com.yahoo.mobile.client.android.newsabu.fragment.controller;

public class SplashController {
    public interface SplashKeeper {
        boolean isSplashOpened();
    }

    public interface SplashStateListener {
        void onSplashOpened();
        void onSplashClosed();
    }
}
