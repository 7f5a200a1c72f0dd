/*
 * Keeps the current CanvassParams in a process-wide singleton. Each non-null assignment copies its
 * sort type and screen name into MutableParams and rebuilds the comma-joined tags string.
 */
package com.yahoo.canvass.stream.utils

import android.text.TextUtils
import com.yahoo.canvass.stream.data.entity.message.Author
import com.yahoo.canvass.stream.external.api.CanvassParams
import com.yahoo.canvass.stream.ui.view.enums.ScreenName
import com.yahoo.canvass.stream.ui.view.enums.SortType
import kotlin.jvm.JvmStatic

/**
 * Holds the current CanvassParams and the values derived from them.
 */
object CanvassParamsProvider {
    @JvmStatic
    var canvassParams: CanvassParams? = null
        set(value) {
            // Assigning null stores null but leaves MutableParams and tags unchanged.
            field = value
            value?.let {
                MutableParams.sortType = it.sortType.toString()
                MutableParams.screenName = it.screenName
                setTags(it.intersectionWithTags, it.unionWithTags, it.selectedTags)
            }
        }

    @JvmStatic
    fun getCustomAuthor(author: Author) = canvassParams?.authorList?.firstOrNull { it.id == author.id } ?: author

    private fun setTags(intersectionWithTags: List<String>?, unionWithTags: List<String>?, selectedTags: List<String>?) {
        val tagsList = arrayListOf<String>()
        intersectionWithTags?.let {
            tagsList.addAll(it)
        }
        unionWithTags?.let {
            tagsList.addAll(it)
        }
        selectedTags?.let {
            tagsList.addAll(it)
        }
        // Lists are joined in intersection, union, selected order and duplicates are kept, so [a],
        // null, [a,b] gives "a,a,b"; with no tags the result is an empty string.
        this.tags = if (tagsList.isNotEmpty()) TextUtils.join(",", tagsList) else ""
    }

    object MutableParams {
        @JvmStatic
        var namespace: String? = "YAHOO_INVALID"
            set(value) {
                // Null or blank values are ignored, so the field keeps its earlier value.
                if (value.isNullOrBlank()) {
                    return
                }

                field = value
            }

        @JvmStatic
        var sortType: String? = SortType.POPULAR.toString()
            set(value) {
                if (value.isNullOrBlank()) {
                    return
                }

                field = value
            }

        @JvmStatic
        var screenName: ScreenName? = null
    }

    @JvmStatic
    var tags: String? = null
}
