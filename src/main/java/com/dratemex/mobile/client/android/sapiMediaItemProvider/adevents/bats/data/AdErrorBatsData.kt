/*
 * Carries an ad error's code, its text and the video play error code as the three error parameters
 * of the error beacon. All three are non-null strings.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.data

import com.dratemex.mobile.client.android.mediaitemprovider.data.OathAdAnalytics

data class AdErrorBatsData(val errorCode: String, val errorText: String, val videoPlayErrorCode: String) : BatsAdData {
    override fun toParamsMap(): Map<String, Any?> {
        return mapOf(
            OathAdAnalytics.ERROR_CODE.key to errorCode,
            OathAdAnalytics.ERROR_TEXT.key to errorText,
            OathAdAnalytics.VIDEO_PLAY_ERROR_CODE.key to videoPlayErrorCode
        )
    }
}
