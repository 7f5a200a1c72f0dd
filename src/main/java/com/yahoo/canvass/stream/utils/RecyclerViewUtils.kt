/*
 * Inspects a LinearLayoutManager to find message rows and to detect scroll positions near either
 * end of a list. A row counts as a message when its view type is in MESSAGE_VIEW_TYPES_SET, and
 * any other type counts as a non-message row. A null layout manager gives -1 or false.
 */
package com.yahoo.canvass.stream.utils

import androidx.recyclerview.widget.LinearLayoutManager
import com.yahoo.canvass.stream.ui.view.viewholder.MessageViewHolderFactory

object RecyclerViewUtils {

    private const val PAGINATION_WINDOW = 5

    /** View types of the rows that show a message */
    private val MESSAGE_VIEW_TYPES = arrayOf(
            MessageViewHolderFactory.TEXT_MESSAGE_VIEWHOLDER_VIEW_TYPE,
            MessageViewHolderFactory.LINK_MESSAGE_VIEWHOLDER_VIEW_TYPE,
            MessageViewHolderFactory.IMAGE_MESSAGE_VIEWHOLDER_VIEW_TYPE,
            MessageViewHolderFactory.ARTICLE_MESSAGE_VIEWHOLDER_VIEW_TYPE,
            MessageViewHolderFactory.UNPOSTED_MESSAGE_VIEWHOLDER_VIEW_TYPE)

    /**
     * Set copy of the array, used for membership tests by view type.
     */
    private val MESSAGE_VIEW_TYPES_SET: HashSet<Int> = HashSet(listOf(*MESSAGE_VIEW_TYPES))

    fun getFirstCommentIndex(layoutManager: LinearLayoutManager?): Int {
        if (layoutManager == null) {
            return -1
        }

        val childCount = layoutManager.childCount

        // Loops over attached children only, so the returned value is a child index, not an
        // adapter position.
        for (i in 0 until childCount) {
            val child = layoutManager.getChildAt(i)!!
            val viewType = layoutManager.getItemViewType(child)
            if (MESSAGE_VIEW_TYPES_SET.contains(viewType)) {
                return i
            }
        }

        return -1
    }

    /**
     * Checks if the visible items reach within PAGINATION_WINDOW items of the end of the list.
     */
    fun hasReachedStreamBottom(linearLayoutManager: LinearLayoutManager?): Boolean {
        if (linearLayoutManager == null) {
            return false
        }

        val numberOfItemsVisible = linearLayoutManager.childCount
        val numberOfItemsInRecyclerView = linearLayoutManager.itemCount

        val firstVisible = linearLayoutManager.findFirstVisibleItemPosition()

        // E.g. 3 visible items from position 12 in a list of 20 give 15 >= 20 - 5, so the result
        // is true. A first position of -1, meaning nothing is visible, gives false.
        return numberOfItemsVisible + firstVisible >= numberOfItemsInRecyclerView - PAGINATION_WINDOW &&
                firstVisible >= 0 && numberOfItemsInRecyclerView >= 0
    }


    /**
     * Does the RV contain the first comment,
     * i.e. is the RV at TOP?
     * */
    fun hasReachedTop(layoutManager: LinearLayoutManager?): Boolean {
        if (layoutManager == null) {
            return false
        }

        val topView = layoutManager.getChildAt(layoutManager.findFirstCompletelyVisibleItemPosition())
        // If no view is found, the result is false; otherwise it is true only when the top view is
        // not a message row.
        return topView?.let {child ->
            val viewType = layoutManager.getItemViewType(child)
            !MESSAGE_VIEW_TYPES_SET.contains(viewType)
        } ?: false
    }
}
