/*
 * Records the user's answers to the SDK's permission prompts as two booleans in an app-private
 * preferences file; each setter writes one key through apply, which returns at once and saves to
 * disk later.
 */
package com.mellabex.arsdk.core

import android.content.Context
import android.content.SharedPreferences

/** The SDK's own preferences: what the user answered to its permission prompts. */
class UserDefaultsManager(context: Context) {

    val preferences: SharedPreferences =
        context.getSharedPreferences("com.mellabex.arsdk.preferences", Context.MODE_PRIVATE)

    fun setVideoRecordingPermissionsStatus(granted: Boolean) {
        preferences.edit().putBoolean("VIDEO_RECORDING_PERMISSIONS_STATUS", granted).apply()
    }

    fun setUserRespondedOnPermission(responded: Boolean) {
        preferences.edit().putBoolean("USER_RESPONDED_ON_PERMISSION", responded).apply()
    }
}
