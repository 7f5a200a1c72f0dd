/*
 * Shows player debug data in an OPSSViewOverlay. It registers as a VDMSPlayerListener, copies
 * bitrate, buffer and session fields out of telemetry events, and pushes text to the overlay,
 * partly through a main-looper Handler. enable must run before any method other than attach or
 * detach, because it creates the lateinit overlay they use. onHide, onRelease and onPlayComplete
 * clear queued messages before hiding or dismissing the overlay.
 */
package com.valsatec.mobile.client.android.opss.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import com.dratemex.mobile.client.android.analytics.events.player.OPSSAdsDebugEvent
import com.dratemex.mobile.client.android.analytics.events.player.OPSSDebugEventOM
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEventType
import com.dratemex.mobile.client.android.analytics.events.player.VideoProgressEvent
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem
import com.dratemex.mobile.client.android.player.VDMSPlayer
import com.dratemex.mobile.client.android.player.listeners.VDMSPlayerListener
import com.valsatec.mobile.client.android.opss.OPSSInfoType
import com.valsatec.mobile.client.android.opss.util.BitrateHelper
import com.valsatec.mobile.client.android.opss.util.DebugOverlayShowHelper
import java.util.concurrent.TimeUnit

class OPSSViewProvider : OPSSView, VDMSPlayerListener {

    private lateinit var mediaItem: MediaItem<*, *, *, *, *, *>
    /**
     * Stored as received. The handler reads them only when the CONTINUOUS message runs, so it
     * shows the latest values rather than those present at posting time.
     */
    private var currentBitrate = 0L
    private var indicatedBitrate = 0L
    private var bufferDuration = 0L
    private lateinit var opssOverlay: OPSSViewOverlay

    /**
     * Renders each entry as key, " : ", value and a newline, in the map's iteration order. For
     * example, {codec=h264} gives "codec : h264\n", and an empty map gives an empty string.
     */
    private fun formatInformation(information: Map<String, Any>): String {
        val builder = StringBuilder()
        information.forEach { (key, value) ->
            builder.append(key)
            builder.append(" : ")
            builder.append(value)
            builder.append("\n")
        }
        return builder.toString()
    }

    /**
     * These integers serve as Message.what codes for updateHandler, so they must stay distinct.
     */
    enum class UpdateType(private val type: Int) {
        CONTINUOUS(1001),
        SINGLE(2002),
        DELAYED(3003);

        fun getType() = type
    }

    override fun attachToVDMSPlayer(player: VDMSPlayer) {
        player.addVDMSPlayerListener(this)
    }

    private fun cancelPendingUpdates() {
        // Removing every code stops messages queued before a hide or release from writing into the
        // overlay afterwards.
        with(updateHandler) {
            removeMessages(UpdateType.CONTINUOUS.getType())
            removeMessages(UpdateType.DELAYED.getType())
            removeMessages(UpdateType.SINGLE.getType())
        }
    }

    private val updateHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                UpdateType.CONTINUOUS.getType() -> {
                    // Buffer duration is in milliseconds and is truncated to whole seconds, so
                    // 2999 ms shows as 2.
                    val continuousInformation =
                        """
                        CurrentBitrate: ${BitrateHelper.humanReadableByteCount(currentBitrate, true, true)}ps
                        IndicatedBitrate: ${BitrateHelper.humanReadableByteCount(indicatedBitrate, true, true)}ps
                        BufferDuration: ${TimeUnit.MILLISECONDS.toSeconds(bufferDuration)}
                    """.trimIndent()
                    opssOverlay.setCurrentBitrateText(continuousInformation)
                }
                UpdateType.DELAYED.getType() -> {
                    opssOverlay.setCurrentMediaText(formatInformation(mediaItem.debugInfo))
                }
            }
        }
    }

    override fun detachFromVDMSPlayer(player: VDMSPlayer) {
        player.removeVDMSPlayerListener(this)
    }

    override fun enable(context: Context) {
        opssOverlay = OPSSViewOverlay(context)
    }

    override fun isVisible(): Boolean {
        return opssOverlay.visibility == View.VISIBLE && opssOverlay.isDialogVisible()
    }

    override fun onInitialValues(
        currentBitrate: Long,
        indicatedBitrate: Long,
        bufferDuration: Long,
        mediaItem: MediaItem<*, *, *, *, *, *>
    ) {
        this.currentBitrate = currentBitrate
        this.indicatedBitrate = indicatedBitrate
        this.bufferDuration = bufferDuration
        this.mediaItem = mediaItem
        // Queued on the main looper. An onHide or onRelease within 1500 ms removes the message
        // before it runs.
        updateHandler.sendEmptyMessageDelayed(UpdateType.DELAYED.getType(), 1500)
    }

    override fun onEvent(event: TelemetryEvent) {
        val eventType: TelemetryEventType = TelemetryEventType.fromString(event.type())
        // Session text is rewritten for every event type, before the type-specific handling below.
        val sessionText = "CurrentEvent : ${event.type()}\n" +
                "VideoSession : ${event.videoSession.videoSessionId}\n" +
                "CurrentPositionMs : ${event.videoSession.currentPositionMs}\n" +
                "DurationWatchedSecs : ${event.videoSession.durationWatchedSecs}\n" +
                "LoadTimeStartMs : ${event.videoSession.loadTimeStartMs}\n"
        opssOverlay.setSessionConfigText(sessionText)

        if (eventType == TelemetryEventType.VIDEO_PROGRESS) {
            // The cast lets the following lines read progress fields. The handler then redraws
            // from the updated fields on the main looper.
            event as VideoProgressEvent
            indicatedBitrate = event.indicatedBitrateBps
            currentBitrate = event.estimatedBitrateBps
            bufferDuration = event.bufferedDurationMs
            updateHandler.sendEmptyMessage(UpdateType.CONTINUOUS.getType())
        }

        if (eventType == TelemetryEventType.OPSS) {
            // OM debug events are appended in full through toString, ads debug events only by
            // their event name. Other OPSS events add nothing.
            if (event is OPSSDebugEventOM) {
                opssOverlay.appendAdSessionText(event.toString())
            }
            else if (event is OPSSAdsDebugEvent) {
                opssOverlay.appendAdSessionText(event.adsEvenetname)
            }
        }
    }

    override fun onHide() {
        cancelPendingUpdates()
        opssOverlay.suppress()
    }

    override fun onShow() {
        opssOverlay.show()
    }

    /**
     * The end of playback tears down the overlay in the same way as an explicit release.
     */
    override fun onPlayComplete() {
        onRelease()
    }

    override fun onRelease() {
        cancelPendingUpdates()
        // The dialog state is read before dismissAndCleanup, so an overlay that is open at release
        // is remembered as one to show again.
        opssOverlay.let {
            if (it.isDialogVisible()) {
                DebugOverlayShowHelper.setShouldShowOverlay(true) // Overlay was active, keep it active in the future
            }
        }
        opssOverlay.dismissAndCleanup() // Cleanup overlay
    }
    override fun setStaticText(type: OPSSInfoType, information: Map<String, Any>) {
        when(type) {
            // Only the context and player config types have an overlay field. Any other type is
            // ignored.
            OPSSInfoType.CONTEXT_CONFIG -> opssOverlay.setContextConfigText(formatInformation(information))
            OPSSInfoType.PLAYER_CONFIG -> opssOverlay.setPlayerConfigText(formatInformation(information))
            else -> {}
        }
    }
}
