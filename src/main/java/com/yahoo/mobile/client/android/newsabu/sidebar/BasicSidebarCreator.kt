package com.yahoo.mobile.client.android.newsabu.sidebar

import android.view.Menu
import android.view.MenuItem
import com.yahoo.mobile.client.android.newsabu.R
import com.yahoo.mobile.client.android.newsabu.sidebar.SideBarGroup.SIDEBAR_GROUP_FEATURE as FEATURE
import com.yahoo.mobile.client.android.newsabu.sidebar.SideBarGroup.SIDEBAR_GROUP_SETTINGS as SETTINGS
import com.yahoo.mobile.client.android.newsabu.sidebar.SideBarGroup.SIDEBAR_GROUP_TOOLS as TOOLS
import com.yahoo.mobile.client.android.newsabu.view.BottomNavigation
import com.yahoo.mobile.common.util.MyFollowBucketHelper

/**
 * Appends the full sidebar to the given menu. Menu.add never merges entries, so calling this twice
 * on one menu repeats every item.
 */
class BasicSidebarCreator {
    fun createMenu(menu:Menu){
        // The mine entry is added only while bottom navigation tab 3 is hidden. It is the only
        // checkable item built here.
        val visibleTab3:Boolean = BottomNavigation.isVisibleTab(BottomNavigation.Tab.MINE)
        if(!visibleTab3){
            // All feature items share FEATURE.order, and Android keeps insertion order among equal
            // orders, so they appear in the order they are added.
            val item:MenuItem = menu.add(
                    FEATURE.groupId,
                    R.id.menu_item_section_mine,
                    FEATURE.order,
                    R.string.sidebar_item_mine)

            item.setIcon(R.drawable.sidebar_mine)
            item.setCheckable(true)
        }

        val featureGroup = SideBarGroup.SIDEBAR_GROUP_FEATURE
        val item2: MenuItem = menu.add(
                featureGroup.groupId,
                R.id.menu_item_section_poll,
                featureGroup.order,
                R.string.actionbar_text_poll)
        item2.setIcon(R.drawable.sidebar_poll)
        item2.setCheckable(false)

        val item3: MenuItem = menu.add(
                FEATURE.groupId,
                R.id.menu_item_section_smart_content_quiz_list,
                FEATURE.order,
                R.string.sidebar_text_quiz)
        item3.setIcon(R.drawable.sidebar_quiz)
        item3.setCheckable(false)

        val item4: MenuItem = menu.add(
                FEATURE.groupId,
                R.id.menu_item_section_search,
                FEATURE.order,
                R.string.search_text)
        item4.setIcon(R.drawable.sidebar_search)
        item4.setCheckable(false)

        // An item id of 0 (Menu.NONE) leaves the submenu header without its own id, so clicks are
        // told apart by the child item ids.
        val subMenu = menu.addSubMenu(
                SETTINGS.groupId,
                Menu.NONE,
                SETTINGS.order,
                R.string.sidebar_section_settings)

        val item5 = subMenu.add(SETTINGS.groupId, R.id.menu_item_section_category, SETTINGS.order, R.string.sidebar_item_category)
        item5.setIcon(R.drawable.sidebar_category_settings)
        item5.setCheckable(false)
        val item6: MenuItem = subMenu.add(SETTINGS.groupId, R.id.menu_item_section_settings, SETTINGS.order, R.string.sidebar_item_normal_settings)
        item6.setIcon(R.drawable.sidebar_settings)
        item6.setCheckable(false)

        //Bucket menu item
        MyFollowBucketHelper.addBucketSetting(menu)

        // TOOLS.order is 2, which sorts this submenu after entries with order 0 or 1.
        val subMenu2 = menu.addSubMenu(
                TOOLS.groupId,
                Menu.NONE,
                TOOLS.order,
                R.string.sidebar_tools)

        // Each child repeats TOOLS.groupId and TOOLS.order, so the four tools items keep the order
        // they are added in.
        val actionFeedback = subMenu2.add(TOOLS.groupId, R.id.menu_item_section_send_feedback, TOOLS.order, R.string.sidebar_send_feedback)
        actionFeedback.setIcon(R.drawable.sidebar_feedback)
        actionFeedback.setCheckable(false)
        val actionContactUs = subMenu2.add(TOOLS.groupId, R.id.menu_item_section_contact_us, TOOLS.order, R.string.sidebar_contact_us)
        actionContactUs.setIcon(R.drawable.sidebar_contact_us)
        actionContactUs.setCheckable(false)

        val actionShare = subMenu2.add(TOOLS.groupId, R.id.menu_item_section_share_this_app, TOOLS.order, R.string.sidebar_share_this_app)
        actionShare.setIcon(R.drawable.sidebar_share)
        actionShare.setCheckable(false)

        val actionRateApp = subMenu2.add(TOOLS.groupId, R.id.menu_item_section_rate_this_app, TOOLS.order, R.string.sidebar_rate_this_app)
        actionRateApp.setIcon(R.drawable.sidebar_rate)
        actionRateApp.setCheckable(false)
    }


}
