/*
 * Fills a navigation Menu with sidebar entries in three parts: a feature group whose first item
 * depends on whether the MINE bottom tab is shown, then a settings submenu, then a tools submenu.
 * MyFollowBucketHelper.addBucketSetting is called on the top-level menu between the two submenus.
 * Group ids and order values come from SideBarGroup, so feature items sort before settings, and
 * settings before tools. The class keeps no state, and each call appends the items again to
 * whatever menu it is given.
 */
package com.yahoo.mobile.client.android.newsabu.sidebar

import android.view.Menu
import android.view.MenuItem
import com.yahoo.mobile.client.android.newsabu.R
import com.yahoo.mobile.client.android.newsabu.sidebar.SideBarGroup.SIDEBAR_GROUP_FEATURE as FEATURE
import com.yahoo.mobile.client.android.newsabu.sidebar.SideBarGroup.SIDEBAR_GROUP_SETTINGS as SETTINGS
import com.yahoo.mobile.client.android.newsabu.sidebar.SideBarGroup.SIDEBAR_GROUP_TOOLS as TOOLS
import com.yahoo.mobile.client.android.newsabu.view.BottomNavigation
import com.yahoo.mobile.common.util.MyFollowBucketHelper

class BasicSidebarCreator {
    /**
     * Menu.add adds a new item rather than replacing one with the same id, so the menu passed in
     * should not already hold these entries.
     */
    fun createMenu(menu:Menu){
        // The Mine entry is only added when the bottom navigation does not offer the MINE tab, so
        // the two never show together.
        val visibleTab3:Boolean = BottomNavigation.isVisibleTab(BottomNavigation.Tab.MINE)
        if(!visibleTab3){
            val mineItem:MenuItem = menu.add(
                    FEATURE.groupId,
                    R.id.menu_item_section_mine,
                    FEATURE.order,
                    R.string.sidebar_item_mine)

            mineItem.setIcon(R.drawable.sidebar_mine)
            // Only the Mine entry is checkable, so only it can show a checked state; the poll,
            // quiz and search entries below are plain actions.
            mineItem.setCheckable(true)
        }

        // All feature items share FEATURE.order (0), and items with equal order keep the order in
        // which they are added, so the sequence is Mine (when present), poll, quiz, search.
        val pollItem: MenuItem = menu.add(
                FEATURE.groupId,
                R.id.menu_item_section_poll,
                FEATURE.order,
                R.string.actionbar_text_poll)
        pollItem.setIcon(R.drawable.sidebar_poll)
        pollItem.setCheckable(false)

        val quizItem: MenuItem = menu.add(
                FEATURE.groupId,
                R.id.menu_item_section_smart_content_quiz_list,
                FEATURE.order,
                R.string.sidebar_text_quiz)
        quizItem.setIcon(R.drawable.sidebar_quiz)
        quizItem.setCheckable(false)

        val searchItem: MenuItem = menu.add(
                FEATURE.groupId,
                R.id.menu_item_section_search,
                FEATURE.order,
                R.string.search_text)
        searchItem.setIcon(R.drawable.sidebar_search)
        searchItem.setCheckable(false)

        // The submenu gets Menu.NONE as its item id, and its child items repeat the SETTINGS group
        // id and order inside the submenu.
        val settingsSubMenu = menu.addSubMenu(
                SETTINGS.groupId,
                Menu.NONE,
                SETTINGS.order,
                R.string.sidebar_section_settings)

        val categoryItem = settingsSubMenu.add(SETTINGS.groupId, R.id.menu_item_section_category, SETTINGS.order, R.string.sidebar_item_category)
        categoryItem.setIcon(R.drawable.sidebar_category_settings)
        categoryItem.setCheckable(false)
        val settingsItem: MenuItem = settingsSubMenu.add(SETTINGS.groupId, R.id.menu_item_section_settings, SETTINGS.order, R.string.sidebar_item_normal_settings)
        settingsItem.setIcon(R.drawable.sidebar_settings)
        settingsItem.setCheckable(false)

        //Bucket menu item
        MyFollowBucketHelper.addBucketSetting(menu)

        // Tools come last because TOOLS.order (2) is higher than SETTINGS.order (1) and
        // FEATURE.order (0).
        val toolsSubMenu = menu.addSubMenu(
                TOOLS.groupId,
                Menu.NONE,
                TOOLS.order,
                R.string.sidebar_tools)

        // Feedback, contact us, share and rate all use TOOLS.order, so they appear in the order
        // they are added.
        val actionFeedback = toolsSubMenu.add(TOOLS.groupId, R.id.menu_item_section_send_feedback, TOOLS.order, R.string.sidebar_send_feedback)
        actionFeedback.setIcon(R.drawable.sidebar_feedback)
        actionFeedback.setCheckable(false)
        val actionContactUs = toolsSubMenu.add(TOOLS.groupId, R.id.menu_item_section_contact_us, TOOLS.order, R.string.sidebar_contact_us)
        actionContactUs.setIcon(R.drawable.sidebar_contact_us)
        actionContactUs.setCheckable(false)

        val actionShare = toolsSubMenu.add(TOOLS.groupId, R.id.menu_item_section_share_this_app, TOOLS.order, R.string.sidebar_share_this_app)
        actionShare.setIcon(R.drawable.sidebar_share)
        actionShare.setCheckable(false)

        val actionRateApp = toolsSubMenu.add(TOOLS.groupId, R.id.menu_item_section_rate_this_app, TOOLS.order, R.string.sidebar_rate_this_app)
        actionRateApp.setIcon(R.drawable.sidebar_rate)
        actionRateApp.setCheckable(false)
    }


}
