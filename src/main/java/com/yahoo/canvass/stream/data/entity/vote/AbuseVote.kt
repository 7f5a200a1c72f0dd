/*
 * Wraps a Vote under the JSON key abuseVote for Gson.
 */
package com.yahoo.canvass.stream.data.entity.vote

import com.google.gson.annotations.SerializedName

data class AbuseVote(@SerializedName(value = "abuseVote") val vote: Vote? = null)
