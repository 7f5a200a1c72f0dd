/*
 * Callback contract for a page scrolling into or out of view, plus scroll-state changes.
 */
package com.yahoo.mobile.client.android.newsabu.fragment.listener;

public interface PageStateListener {
    void onPageScrolledIn();
    void onPageScrolledOut();
    void onPageScrollStateChanged(int state);
}
