/*
 * Contract that the main activity offers its fragments, covering several areas. It controls the
 * bottom navigation tabs and shows snack bars with listeners. It handles the sidebar and bottom
 * menu, and it launches search, settings, the message centre and cards. It also manages a content
 * fragment stack, forwards results and collects keyed requests to hide the action bar and bottom
 * navigation. Deep-link processors check an activity for this type before casting it and pushing
 * pages into it.
 */
package com.yahoo.mobile.client.android.newsabu.fragment.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.yahoo.mobile.client.android.newsabu.model.content.Category;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.common.views.SnackBar;

public interface MainActivityController {

    String CONTENT_TAG_ARTICLE = "content_stack_article";
    String CONTENT_TAG_LIST = "content_stack_list";

    int getCurrentTabOfBottomNavigation();
    void setTabOfBottomNavigation(int tabIndex);
    void setTabOfBottomNavigationLossState(int tabIndex, Bundle args);

    /**
     * Id of the view that DeeplinkProcessor.launchLiveSchedulePage adds its fragment into.
     */
    int getContainerID();

    boolean isShowingOnboardingTutorial();

    void showSnackBar(int msgType, @DrawableRes int iconId, String message, String actionMessage, int actionType);
    void showSnackBar(int msgType, String message);
    void showSnackBar(int msgType, @DrawableRes int iconId, String message);

    void addSnackBarListener(SnackBar.Listener listener);
    void removeSnackBarListener(SnackBar.Listener listener);

    void launchSearchFragment(int sportCategoryId, int tvCategoryId);

    void notifyStreamStyleChanged(int layout);

    void notifyUserSaveInStream();
    /**
     * Lets a fragment ask whether it is the one currently on top.
     */
    boolean isTopFragment(Fragment fragment);
    void toggleSidebar();
    void openOrCloseSidebar(boolean toOpen);
    void setBottomMenu(View menu);
    void removeBottomMenu();

    void notifyResult(int resultCode, Intent data);

    void startCategorySettingActivity();
    void startMessageCenter();
    void startSearchActivity();
    void startlaunchYoucard(Content content);

    void handleLiveChatCampaign(Content content, Category category);

    /** Add Fragment to the content stack. */
    void addFragmentToContentStack(FragmentManager fm, Fragment fragment, String tag, FragmentTransaction transaction);

    boolean isShowingDialog();

    /** Send hide ActionBar and BottomNavigationMenu request*/
    void sendNavigationHideRequest(Object key);
    /** Remove hide ActionBar and BottomNavigationMenu request*/
    void removeNavigationHideRequest(Object key);
}
