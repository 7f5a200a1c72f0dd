/*
 * Turns breaks JSON into a BreaksResponse with Gson, and holds a built-in response for when no ad
 * opportunity exists. Calling parseBreaks without an argument parses that built-in text, so
 * callers get a ready-made result without any network reply.
 */
package com.dratemex.mobile.ad.client.resolver_thunderball

import com.google.gson.Gson
import com.dratemex.mobile.ad.client.model.BreaksResponse

class BreakResponseParser {

    var gson: Gson = Gson()
    companion object {
        // Describes one linear break at the "pre" offset, holding a single "preroll" pod with one
        // resolved ad of type "noopp", under status 200 OK.
        const val BREAK_RESPONSE_NOOPP = """{
    "breaks": [
        {
            "offsets": [
                "pre"
            ],
            "pods": [
                {
                    "ads": [
                        {
                            "logging": {
                                "pos": "preroll",
                                "taken": 2,
                                "tbckt": "prod",
                                "tmout": 3000
                            },
                            "resolved": true,
                            "type": "noopp"
                        }
                    ],
                    "label": "preroll",
                    "resolved": true
                }
            ],
            "resolved": true,
            "type": "linear"
        }
    ],
    "status": {
        "code": 200,
        "msg": "OK"
    }
}"""
    }

    fun parseBreaks(inputJson: String = BREAK_RESPONSE_NOOPP): BreaksResponse {
        val breaksResponse: BreaksResponse = gson.fromJson(inputJson, BreaksResponse::class.java)
        return breaksResponse
    }
}
