/*
 * Reads the home widgets and the follow feed from the provider on the IO dispatcher and returns
 * them as a HomeCache.
 */
@file:JvmName("HomeCacheKt")

package com.yahoo.mobile.client.android.newsabu.home

import com.yahoo.mobile.client.android.newsabu.provider.StreamProviderHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

suspend fun loadCacheForHome(provider: StreamProviderHelper) =
    withContext(Dispatchers.IO) {
        // Each ensureActive throws on cancellation, which skips the remaining provider reads.
        ensureActive()
        val verticalWidgets = provider.getWidgets("hometab_vertical", "stream")
        ensureActive()
        val myFollowFeed = provider.myFollowFeed
        ensureActive()
        HomeCache(verticalWidgets, myFollowFeed)
    }
