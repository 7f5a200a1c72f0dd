/*
 * Turns a JSON string into an AdBreaksResponse with Gson, which fills the model class's fields by
 * reflection.
 */
package com.dratemex.mobile.ad.client.resolver_thunderball

import com.google.gson.Gson
import com.dratemex.mobile.ad.client.model.AdBreaksResponse

class AdBreaksResponseParserV1 {
    var gson = Gson()

    fun parseAdBreaks(inputJson: String): AdBreaksResponse =
        gson.fromJson(inputJson, AdBreaksResponse::class.java)
}
