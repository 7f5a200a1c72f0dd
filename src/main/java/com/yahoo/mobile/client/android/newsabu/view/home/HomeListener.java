package com.yahoo.mobile.client.android.newsabu.view.home;

/**
 * A listener of the home screen that the ad and survey configs accept (and do not read).
 */
public interface HomeListener {
}
