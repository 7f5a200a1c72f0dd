/*
 * Wraps a Vote under the JSON key downVote for Gson.
 */
package com.yahoo.canvass.stream.data.entity.vote

import com.google.gson.annotations.SerializedName

data class DownVote(@SerializedName(value = "downVote") val vote: Vote? = null)
