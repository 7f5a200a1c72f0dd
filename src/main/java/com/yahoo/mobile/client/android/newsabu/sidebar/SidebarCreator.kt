/*
 * Builds the same settings and tools submenus as the second half of
 * BasicSidebarCreator.createMenu, with the same item ids, titles and icons, but adds no feature
 * items such as Mine, poll, quiz or search. As a stateless object it can be called from anywhere.
 * Each call appends, in this order, a settings submenu, the bucket setting from
 * MyFollowBucketHelper, and a tools submenu to the given menu.
 */
package com.yahoo.mobile.client.android.newsabu.sidebar

import android.view.Menu
import com.yahoo.mobile.client.android.newsabu.R
import com.yahoo.mobile.client.android.newsabu.sidebar.SideBarGroup.SIDEBAR_GROUP_SETTINGS as SETTINGS
import com.yahoo.mobile.client.android.newsabu.sidebar.SideBarGroup.SIDEBAR_GROUP_TOOLS as TOOLS
import com.yahoo.mobile.common.util.MyFollowBucketHelper

object SidebarCreator{

    fun createMenu(menu: Menu) {
        // SETTINGS.order (1) is lower than TOOLS.order (2), so this submenu sorts ahead of the
        // tools submenu.
        val settingsSubMenu = menu.addSubMenu(
            SETTINGS.groupId,
            Menu.NONE,
            SETTINGS.order,
            R.string.sidebar_section_settings
        )

        val categoryItem = settingsSubMenu.add(
            SETTINGS.groupId,
            R.id.menu_item_section_category,
            SETTINGS.order,
            R.string.sidebar_item_category
        )
        categoryItem.setIcon(R.drawable.sidebar_category_settings)
        // Every item in this menu is non-checkable, so none of them can show a checked state.
        categoryItem.isCheckable = false

        val settingsItem = settingsSubMenu.add(
            SETTINGS.groupId,
            R.id.menu_item_section_settings,
            SETTINGS.order,
            R.string.sidebar_item_normal_settings
        )
        settingsItem.setIcon(R.drawable.sidebar_settings)
        settingsItem.isCheckable = false

        // This call uses the top-level menu rather than settingsSubMenu, the same as
        // BasicSidebarCreator.
        MyFollowBucketHelper.addBucketSetting(menu)

        val toolsSubMenu = menu.addSubMenu(
            TOOLS.groupId,
            Menu.NONE,
            TOOLS.order,
            R.string.sidebar_tools
        )
        // The four tools items share TOOLS.order, so they appear in the order added: feedback,
        // contact us, share, rate.
        val actionSendFeedback = toolsSubMenu.add(TOOLS.groupId,
            R.id.menu_item_section_send_feedback,
            TOOLS.order,
            R.string.sidebar_send_feedback)
        actionSendFeedback.setIcon(R.drawable.sidebar_feedback)
        actionSendFeedback.isCheckable = false

        val actionContactUs = toolsSubMenu.add(TOOLS.groupId,
            R.id.menu_item_section_contact_us,
            TOOLS.order,
            R.string.sidebar_contact_us)
        actionContactUs.setIcon(R.drawable.sidebar_contact_us)
        actionContactUs.isCheckable = false

        val actionShare = toolsSubMenu.add(TOOLS.groupId,
            R.id.menu_item_section_share_this_app,
            TOOLS.order,
            R.string.sidebar_share_this_app)
        actionShare.setIcon(R.drawable.sidebar_share)
        actionShare.isCheckable = false

        val actionRateApp = toolsSubMenu.add(TOOLS.groupId,
            R.id.menu_item_section_rate_this_app,
            TOOLS.order,
            R.string.sidebar_rate_this_app)
        actionRateApp.setIcon(R.drawable.sidebar_rate)
        actionRateApp.isCheckable = false
    }

}
