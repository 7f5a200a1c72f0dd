/*
 * Contract through which callers push comment counts, action bar hiding, vertical scroll position,
 * bookmark additions and removals by id, and video playing state, and read the page type and three
 * packed ARGB colours.
 */
package com.yahoo.mobile.client.android.newsabu.fragment.controller;

import androidx.annotation.ColorInt;

public interface ContentController {
    void setCommentsCount(int count);

    void setActionBarHide(boolean hide);

    void notifyScroll(int outY);

    void notifyAddBookmark(String id);

    void notifyRemoveBookmark(String id);

    void notifyVideoPlaying(boolean isPlaying);

    int getPageType();

    @ColorInt int getCategoryThemeColor();

    @ColorInt int getCategoryStartColor();

    @ColorInt int getCategoryEndColor();
}
