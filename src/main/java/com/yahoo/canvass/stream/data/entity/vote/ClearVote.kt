/*
 * Wraps a Vote under the JSON key clearVote for Gson.
 */
package com.yahoo.canvass.stream.data.entity.vote

import com.google.gson.annotations.SerializedName

data class ClearVote(@SerializedName(value = "clearVote") val vote: Vote? = null)
