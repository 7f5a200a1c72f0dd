/*
 * Contract for a stream page: it is given its category and pager position, reports them back, and
 * receives scroll-in, scroll-out and scroll-state events.
 */
package com.yahoo.mobile.client.android.newsabu.fragment;

import com.yahoo.mobile.client.android.newsabu.model.content.Category;

public interface IStreamControl {
    void setStreamCategory(Category category, int pagePosition);

    int getPositionInStreamControl();

    Category getCategory();

    void onStreamScrolledIn();

    void onStreamScrolledOut();

    void onStreamScrollStateChanged(int state);
}
