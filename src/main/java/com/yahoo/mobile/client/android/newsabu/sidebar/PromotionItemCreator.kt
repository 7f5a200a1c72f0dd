/*
 * Adds promotion events as items in the feature sidebar group and records which event each item id
 * stands for. Ids are assigned in the fixed order of promotionMenuIds and written into the
 * caller's SparseArray. A click handler can then test an id with isPromotionMenuId and look its
 * event up in that map.
 */
package com.yahoo.mobile.client.android.newsabu.sidebar

import android.util.SparseArray
import android.view.Menu

import com.yahoo.mobile.client.android.newsabu.R
import com.yahoo.mobile.client.android.newsabu.model.content.PromotionEvent

class PromotionItemCreator {

    fun addPromotionItem(menu: Menu, events: List<PromotionEvent>,
                         promotionMenuIdMap: SparseArray<PromotionEvent>) {
        var promotionIndex = 0
        // Only as many events as there are reserved ids get items; for example, 12 events give ten
        // items and the last two are skipped.
        for (event in events.take(promotionMenuIds.size)) {
            val id = promotionMenuIds[promotionIndex++]
            val group = SideBarGroup.SIDEBAR_GROUP_FEATURE
            var item = menu.add(group.groupId, id, group.order, event.title)
            item.isCheckable = false
            item.setIcon(R.drawable.ic_promotion)
            promotionMenuIdMap.put(id, event)
        }
    }

    companion object {

        private val promotionMenuIds = listOf<Int>(
                R.id.menu_item_section_promotion_1,
                R.id.menu_item_section_promotion_2,
                R.id.menu_item_section_promotion_3,
                R.id.menu_item_section_promotion_4,
                R.id.menu_item_section_promotion_5,
                R.id.menu_item_section_promotion_6,
                R.id.menu_item_section_promotion_7,
                R.id.menu_item_section_promotion_8,
                R.id.menu_item_section_promotion_9,
                R.id.menu_item_section_promotion_10)

        fun isPromotionMenuId(id: Int): Boolean {
            return promotionMenuIds.contains(id)
        }

    }
}
