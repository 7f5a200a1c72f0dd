/*
 * Gson-mapped holder for a JSON "tags" list, defaulting to empty.
 */
package com.yahoo.canvass.stream.data.entity.stream

import com.google.gson.annotations.SerializedName

data class CanvassContextTagsWrapper(@SerializedName("tags") var canvassContextTags: List<String>? = ArrayList())
