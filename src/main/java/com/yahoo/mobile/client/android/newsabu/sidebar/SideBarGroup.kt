package com.yahoo.mobile.client.android.newsabu.sidebar

import com.yahoo.mobile.client.android.newsabu.R

/**
 * Sidebar menu groups with their group ids and display order.
 */
enum class SideBarGroup(val groupId: Int, val order: Int){
    /**
     * The menu sorts by order ascending, so 0 is shown first and 3 last.
     */
    SIDEBAR_GROUP_FEATURE(R.id.menu_group_feature, 0),
    SIDEBAR_GROUP_SETTINGS(R.id.menu_group_settings, 1),
    SIDEBAR_GROUP_TOOLS(R.id.menu_group_tools, 2),
    SIDEBAR_GROUP_FOOTER(R.id.menu_group_footer, 3)
}
