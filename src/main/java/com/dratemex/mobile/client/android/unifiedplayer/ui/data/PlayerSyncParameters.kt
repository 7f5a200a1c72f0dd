/*
 * A data class of sync tuning options: a sync rate, pull-back and catch-up flags, and audio pitch
 * and silence settings.
 */
package com.dratemex.mobile.client.android.unifiedplayer.ui.data

data class PlayerSyncParameters @JvmOverloads constructor(val syncRate: Float = 0.2f, val pauseToPullBack: Boolean = true,
                               val seekToCatchUp: Boolean = true, val audioPitchRate: Float = 0f,
                               val useAudioPitch: Boolean = false, val skipSilence: Boolean = false) {
    override fun toString(): String {
        return "PlayerSyncParameters(" +
                       "syncRate=" + syncRate +
                       ", pauseToPullBack=" + pauseToPullBack +
                       ", seekToCatchUp=" + seekToCatchUp +
                       ", audioPitchRate=" + audioPitchRate +
                       ", useAudioPitch=" + useAudioPitch +
                       ", skipSilence=" + skipSilence +
                ")"
    }
}
