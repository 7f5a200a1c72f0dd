/*
 * Wraps a Vote under the JSON key upVote for Gson.
 */
package com.yahoo.canvass.stream.data.entity.vote

import com.google.gson.annotations.SerializedName

data class UpVote(@SerializedName(value = "upVote") val vote: Vote? = null)
