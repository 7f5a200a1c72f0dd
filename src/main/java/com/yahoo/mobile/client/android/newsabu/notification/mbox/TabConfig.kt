/*
 * Builds the message-center tab-host config for this app. It has a single tab, titled from a
 * string resource, that lists three categories, all under MBOX_APP_ID. The caller supplies the
 * user info and the space id, which is set for the message list only. The same three categories
 * are also handed out as a fresh list for counting unseen messages.
 */
package com.yahoo.mobile.client.android.newsabu.notification.mbox

import android.content.Context
import com.yahoo.mobile.client.android.mbox.model.MboxCategory
import com.yahoo.mobile.client.android.mbox.model.MboxSpaceIdConfig
import com.yahoo.mobile.client.android.mbox.model.MboxTabConfig
import com.yahoo.mobile.client.android.mbox.model.MboxTabHostConfig
import com.yahoo.mobile.client.android.mbox.model.MboxTabHostUiSpec
import com.yahoo.mobile.client.android.mbox.model.MboxUserInfo
import com.yahoo.mobile.client.android.mbox.tracking.MboxSpaceType
import com.yahoo.mobile.client.android.newsabu.R

/**
 * Used for every category, for the tab's app id and by MboxFragment's filter, so messages under
 * any other app id are not handled there.
 */
const val MBOX_APP_ID = "publishhistory.plus7"

class TabConfig(private val context: Context) {

    private val tab1Categories = listOf(
        MboxCategory(MBOX_APP_ID, "yaunewssubscription"),
        MboxCategory(MBOX_APP_ID, "yaunewspersonal"),
        MboxCategory(MBOX_APP_ID, "yaunewsbroadcast")
    )

    /**
     * Adds the categories in list order and returns the same builder, so calls can go on chaining
     * from it.
     */
    private fun addCategories(tabBuilder: MboxTabConfig.Builder, list: Collection<MboxCategory>): MboxTabConfig.Builder {
        list.forEach { category ->
            tabBuilder.addCategory(category)
        }
        return tabBuilder
    }

    /**
     * Returns a new mutable list, so a caller that changes it leaves tab1Categories untouched.
     */
    fun getCategoriesForNonSeenMessageCount(): List<MboxCategory> {
        val list = mutableListOf<MboxCategory>()
        list.addAll(tab1Categories)
        return list
    }

    /**
     * The space id is set only for MboxSpaceType.MessageList, and the UI spec is built with false.
     */
    fun getTabHostConfig(userInfo: MboxUserInfo, spaceId: Long): MboxTabHostConfig {
        val tabHostConfigBuilder = MboxTabHostConfig.Builder()
            .setSpaceIdConfig(
                MboxSpaceIdConfig.Builder()
                    .setSpaceId(MboxSpaceType.MessageList, spaceId)
                    .build()
            )
            .setUiSpec(MboxTabHostUiSpec(false))
            .setUserInfo(userInfo)

        val tab1Builder = MboxTabConfig.Builder()
            .setTitle(context.getString(R.string.mboxsdk_labels_news))
            .setAppId(MBOX_APP_ID)
        val tab1ConfiguredBuilder = addCategories(tab1Builder, tab1Categories)
            .setShowPropertyIcon(false)
            .setScreenName("mboxsdk_list")
            .setParamOfScreenName("message_list%d".format(1))
            .setEventName("messagelist_view_classic")

        // Only one tab is added before the host config is built.
        return tabHostConfigBuilder.addTab(tab1ConfiguredBuilder.build()).build()
    }

}
