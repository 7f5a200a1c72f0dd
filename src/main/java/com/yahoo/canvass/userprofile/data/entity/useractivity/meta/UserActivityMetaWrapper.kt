/*
 * Gson envelope under the key userActivity; null when the key is absent.
 */
package com.yahoo.canvass.userprofile.data.entity.useractivity.meta

import com.google.gson.annotations.SerializedName

data class UserActivityMetaWrapper(@SerializedName("userActivity") val userActivity: UserActivityMeta? = null)
