/*
 * Builds the JSON command strings that are sent to the cast receiver. Each method returns one
 * object keyed by cmd. The requestCast commands nest their settings under data, while castSeek
 * puts time at the top level. Values are inserted by string templates, so string fields are
 * wrapped in quotes exactly as given, and booleans and numbers are written bare.
 */
package com.dratemex.mobile.client.android.player.ui.cast

import com.dratemex.mobile.client.android.player.ui.cast.data.LiveCastRequest
import com.dratemex.mobile.client.android.player.ui.cast.data.VodCastRequest

class MessageFormatter {

    fun formatJSONForDebug(): String {
        return """{ "cmd": "castDebug"}"""
    }

    /**
     * Example: isCCM true and lang en produce "isCCM": true and "lang": "en". trimIndent strips
     * the shared leading indentation and the blank first and last lines.
     */
    fun formatJSONForLiveRequestCastWithUUID(liveCastRequest: LiveCastRequest): String {
        return """
            {
                "cmd": "requestCast",
                "data": {
                    "isCCM": ${liveCastRequest.isCCM},
                    "uuid": "${liveCastRequest.uuid}",
                    "mimetype": "${liveCastRequest.mimetype}",
                    "site": "${liveCastRequest.site}",
                    "region": "${liveCastRequest.region}",
                    "lang": "${liveCastRequest.lang}",
                    "showCC": ${liveCastRequest.showCC}
                } 
            }
            """.trimIndent()
    }

    fun formatJSONForQueryStatus(): String {
        return """{ "cmd": "queryStatus"}"""
    }

    fun formatJSONForPause(): String {
        return """{ "cmd": "castPause"}"""
    }

    fun formatJSONForPlay(): String {
        return """{ "cmd": "castPlay"}"""
    }

    /**
     * Example: formatJSONForSeek(90) yields a castSeek command with "time": 90.
     */
    fun formatJSONForSeek(seekToSecond: Int): String {
        return """
            { "cmd": "castSeek",
              "time": $seekToSecond}
        """.trimIndent()
    }

    /**
     * Same shape as the live request, plus a bare numeric startTime.
     */
    fun formatJSONForVodRequestCastWithUUID(vodCastRequest: VodCastRequest): String {
        return """
            {
                "cmd": "requestCast",
                "data": {
                    "isCCM": ${vodCastRequest.isCCM},
                    "uuid": "${vodCastRequest.uuid}",
                    "mimetype": "${vodCastRequest.mimetype}",
                    "site": "${vodCastRequest.site}",
                    "region": "${vodCastRequest.region}",
                    "lang": "${vodCastRequest.lang}",
                    "startTime": ${vodCastRequest.startTime},
                    "showCC": ${vodCastRequest.showCC}
                } 
            }
            """.trimIndent()
    }
}
