/*
 * Holds the cached vertical widgets and the followed feed for the home screen.
 */
package com.yahoo.mobile.client.android.newsabu.home

import com.yahoo.mobile.client.android.newsabu.model.WidgetItem
import com.yahoo.mobile.client.android.newsabu.model.content.MyFollowFeed

class HomeCache(
    val verticalWidgets: List<WidgetItem>,
    val myFollowFeed: MyFollowFeed
)
