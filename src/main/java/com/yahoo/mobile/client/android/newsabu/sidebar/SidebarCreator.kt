package com.yahoo.mobile.client.android.newsabu.sidebar

import android.view.Menu
import com.yahoo.mobile.client.android.newsabu.R
import com.yahoo.mobile.client.android.newsabu.sidebar.SideBarGroup.SIDEBAR_GROUP_SETTINGS as SETTINGS
import com.yahoo.mobile.client.android.newsabu.sidebar.SideBarGroup.SIDEBAR_GROUP_TOOLS as TOOLS
import com.yahoo.mobile.common.util.MyFollowBucketHelper

/**
 * Builds the settings and tools sections only. It adds no feature items and no mine entry.
 */
object SidebarCreator{

    fun createMenu(menu: Menu) {
        // The item id is 0 (Menu.NONE), so only the child items carry ids for click handling.
        val subMenu = menu.addSubMenu(
            SETTINGS.groupId,
            Menu.NONE,
            SETTINGS.order,
            R.string.sidebar_section_settings
        )

        // Both settings items share SETTINGS.order, so they appear in the order they are added.
        val item = subMenu.add(
            SETTINGS.groupId,
            R.id.menu_item_section_category,
            SETTINGS.order,
            R.string.sidebar_item_category
        )
        item.setIcon(R.drawable.sidebar_category_settings)
        item.isCheckable = false

        val item2 = subMenu.add(
            SETTINGS.groupId,
            R.id.menu_item_section_settings,
            SETTINGS.order,
            R.string.sidebar_item_normal_settings
        )
        item2.setIcon(R.drawable.sidebar_settings)
        item2.isCheckable = false

        // This goes on the top-level menu, not into either submenu.
        MyFollowBucketHelper.addBucketSetting(menu)

        // TOOLS.order 2 places this after the settings submenu, which has order 1.
        val subMenu2 = menu.addSubMenu(
            TOOLS.groupId,
            Menu.NONE,
            TOOLS.order,
            R.string.sidebar_tools
        )
        // All tools children share one order value, so the four actions keep the order they are
        // added in.
        val actionSendFeedback = subMenu2.add(TOOLS.groupId,
            R.id.menu_item_section_send_feedback,
            TOOLS.order,
            R.string.sidebar_send_feedback)
        actionSendFeedback.setIcon(R.drawable.sidebar_feedback)
        actionSendFeedback.isCheckable = false

        val actionContactUs = subMenu2.add(TOOLS.groupId,
            R.id.menu_item_section_contact_us,
            TOOLS.order,
            R.string.sidebar_contact_us)
        actionContactUs.setIcon(R.drawable.sidebar_contact_us)
        actionContactUs.isCheckable = false

        val actionShare = subMenu2.add(TOOLS.groupId,
            R.id.menu_item_section_share_this_app,
            TOOLS.order,
            R.string.sidebar_share_this_app)
        actionShare.setIcon(R.drawable.sidebar_share)
        actionShare.isCheckable = false

        val actionRateApp = subMenu2.add(TOOLS.groupId,
            R.id.menu_item_section_rate_this_app,
            TOOLS.order,
            R.string.sidebar_rate_this_app)
        actionRateApp.setIcon(R.drawable.sidebar_rate)
        actionRateApp.isCheckable = false
    }

}
