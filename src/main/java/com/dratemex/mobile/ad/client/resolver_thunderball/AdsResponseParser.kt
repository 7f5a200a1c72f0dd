/*
 * Parses a JSON array into a List<AdV1> with Gson, using an anonymous TypeToken subclass to keep
 * the generic element type.
 */
package com.dratemex.mobile.ad.client.resolver_thunderball

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dratemex.mobile.ad.client.model.AdV1

class AdsResponseParser {
    var gson = Gson()

    fun parseAds(inputJson: String): List<AdV1> {
        val listType = object : TypeToken<List<AdV1>>() {

        }.type
        return gson.fromJson(inputJson, listType)
    }
}
