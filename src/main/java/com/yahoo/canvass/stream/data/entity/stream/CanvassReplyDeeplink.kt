/*
 * Holds the JSON "canvassDeepLink" object, null when it is absent.
 */
package com.yahoo.canvass.stream.data.entity.stream

import com.google.gson.annotations.SerializedName

data class CanvassReplyDeeplink(@SerializedName("canvassDeepLink") val canvassReplyDeeplinks: CanvassReplyDeeplinkWrapper? = null)
