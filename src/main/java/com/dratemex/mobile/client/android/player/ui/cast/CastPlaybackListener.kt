/*
 * Declares the callbacks that report cast connectivity changes and playback status changes, along
 * with a four-state connectivity enum.
 */
package com.dratemex.mobile.client.android.player.ui.cast

interface CastPlaybackListener {
    fun onCastConnectivityStatusChange(connectivityStatus: ConnectivityStatus)

    fun onPlaybackStatusChange(playbackStatus: CastManager.PlaybackStatus)

    enum class ConnectivityStatus {
        CONNECTING, CONNECTED, DISCONNECTING, DISCONNECTED
    }

    /**
     * Both callbacks are empty, so a subclass overrides only the ones it needs.
     */
    open class Base : CastPlaybackListener {
        var proxyTo: CastPlaybackListener? = null

        override fun onCastConnectivityStatusChange(connectivityStatus: ConnectivityStatus) {
        }

        override fun onPlaybackStatusChange(playbackStatus: CastManager.PlaybackStatus) {
        }
    }
}
