package com.yahoo.mobile.client.android.newsabu.fragment.controller;

public interface CollectionFragmentController {

    /**
     * Key for the page index within the collection view pager.
     */
    String KEY_PAGE_INDEX = "collection_page_index";

    void showActionBar();

    void notifyScroll(int scrollX, int scrollY);

    boolean isActionBarHiding();

    /**
     * Get the above height of ActionBar on top.
     */
    int getActionBarHeight();

    /**
     * Get current page index in the collection viewpager.
     */
    int getCurrentPageIndex();
}
