/*
 * Watches a player's telemetry so client-side ad sessions can be started for ads that carry
 * verification resources. Construction registers one inner listener on the player. The listener
 * keeps the most recent container layout event, removes itself when the player is released, and
 * builds a ClientSideOmAdSessionWrapper for each qualifying ad source submission, passing that
 * stored layout event.
 */
package com.dratemex.mobile.client.android.om.clientsideom

import android.util.Log
import android.view.View

import com.dratemex.mobile.client.android.analytics.events.player.AdSourceSubmittedInfoTelemetryEvent
import com.dratemex.mobile.client.android.analytics.events.player.ContainerLayoutChangedEvent
import com.dratemex.mobile.client.android.analytics.events.player.PlayerReleasedEvent
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent
import com.dratemex.mobile.client.android.om.CollectorTelemetryListener
import com.dratemex.mobile.client.android.om.common.OMFactory
import com.dratemex.mobile.client.android.om.hasVerificationResources
import com.dratemex.mobile.client.android.player.VDMSPlayer
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiBreakItem

@Suppress("MemberVisibilityCanPrivate")
class ClientSideAdSessionWrapperFactory(
    val vdmsPlayer: VDMSPlayer,
    val containerView: View,
    val omFactory: OMFactory) {

    companion object {
        const val TAG = "OmClientAdSessnWpperFac"

        /**
         * JvmOverloads lets Java callers omit omFactory, which then defaults to a new OMFactory().
         */
        @JvmOverloads
        fun createClientSideAdSessionWrapperFactory(
            vdmsPlayer: VDMSPlayer,
            container: View,
            omFactory: OMFactory = OMFactory()
        ): ClientSideAdSessionWrapperFactory {
            return ClientSideAdSessionWrapperFactory(vdmsPlayer, container, omFactory)
        }
    }
    /**
     * A single instance is kept so the same reference that was added in init can be removed on
     * release.
     */
    private val telemetryListener = LocalTelemetryListener()
    /**
     * Stays null until the first layout event arrives, so a wrapper built earlier receives null.
     */
    private var latestContainerLayoutEvent: ContainerLayoutChangedEvent? = null

    init {
        this.vdmsPlayer.addTelemetryListener(telemetryListener)
    }

    inner class LocalTelemetryListener : CollectorTelemetryListener {

        override fun onEvent(event: TelemetryEvent) {
            // Any exception raised while dispatching is logged and swallowed, so the player's
            // event delivery continues.
            try {
                super.onEvent(event)
            } catch (e: Exception) {
                Log.e(TAG, event.toString(), e) // log and continue
            }
        }

        override fun processTelemetryEvent(aContainerLayoutChangedEvent: ContainerLayoutChangedEvent) {
            latestContainerLayoutEvent = aContainerLayoutChangedEvent
        }

        override fun processTelemetryEvent(playerReleasedEvent: PlayerReleasedEvent) {
            this@ClientSideAdSessionWrapperFactory.vdmsPlayer.removeTelemetryListener(telemetryListener)
        }

        override fun processTelemetryEvent(adSourceSubmittedInfoTelemetryEvent: AdSourceSubmittedInfoTelemetryEvent) {
            adSourceSubmittedInfoTelemetryEvent.breakItem?.let {
                // Nothing is created when breakItem is null, is not a SapiBreakItem, or has no
                // verification resources.
                if( it is SapiBreakItem && it.hasVerificationResources()) {
                    ClientSideOmAdSessionWrapper(it, this@ClientSideAdSessionWrapperFactory.vdmsPlayer, containerView, omFactory, latestContainerLayoutEvent)
                }
            }
        }

    }

}
