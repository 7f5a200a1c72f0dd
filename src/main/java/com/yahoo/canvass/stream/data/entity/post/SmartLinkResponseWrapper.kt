/*
 * Gson reads the smart-link preview from the smartLink key; it is null when that key is absent.
 */
package com.yahoo.canvass.stream.data.entity.post

import com.google.gson.annotations.SerializedName

data class SmartLinkResponseWrapper(@SerializedName("smartLink") val smartLinkResponse: SmartLinkResponse? = null)
