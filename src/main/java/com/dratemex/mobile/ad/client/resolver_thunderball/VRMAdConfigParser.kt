package com.dratemex.mobile.ad.client.resolver_thunderball

import com.google.gson.Gson
import com.dratemex.mobile.ad.client.model.vrmadconfig.VRMAdConfig

/**
 * Simple utility class to parse stringified VRMAdConfig in to corresponding object
 */
class VRMAdConfigParser {

    var gson: Gson = Gson()

    /**
     * Throws on malformed JSON. The resolver treats any such failure as no preroll opportunity.
     */
    fun parse(inputJson: String): VRMAdConfig {
        return gson.fromJson(inputJson, VRMAdConfig::class.java)
    }

}
