/*
 * Contract a stream host offers its fragments. It covers category navigation and the current
 * category id, pull-to-refresh, sub-category clicks, header and action bar visibility and height,
 * attaching and detaching by layout, and style changes.
 */
package com.yahoo.mobile.client.android.newsabu.fragment.controller;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.yahoo.mobile.client.android.newsabu.model.content.Category;

public interface StreamFragmentController {
    void goToNextCategory(View v);

    String getCurrentCategoryId();

    void onPullToRefresh();

    void onSubCategoryClicked(Category subCat);

    boolean isHeaderHiding();

    void showActionBar();

    void streamAttach(final Fragment fragment, final int layout);

    void streamDetach(int layoutId);

    void notifyStreamStyleChanged(int style);

    void goToEveryDayHome(String showDate);

    int getHeaderHeight();
}
