/*
 * Blocks playback while an external display is connected and the current item is not a castable
 * SapiMediaItem. Two sources drive the check: player telemetry arriving through the player
 * listener, and displays being added through the display listener. On a blocked check the rule
 * pauses playback, marks the item with a user error and logs a video error event. When a display
 * is removed, the mirroring flag is cleared if no external display remains, the user error is
 * cleared and playback is resumed. Nothing is observed until bind is called with a non-null
 * player. videoCanPlay reads the shared mirroring flag each time it is called.
 */
package com.dratemex.mobile.client.android.unifiedplayer.ui.behavior

import android.content.Context
import android.hardware.display.DisplayManager
import com.dratemex.mobile.client.android.analytics.events.player.PlayRequestedEvent
import com.dratemex.mobile.client.android.analytics.events.player.PlayingEvent
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent
import com.dratemex.mobile.client.android.analytics.events.player.VideoErrorEvent
import com.dratemex.mobile.client.android.analytics.events.player.VideoStartedEvent
import com.dratemex.mobile.client.android.analytics.events.playerui.PlayPauseTapEvent
import com.dratemex.mobile.client.android.log.TinyLoggerBase
import com.dratemex.mobile.client.android.player.VDMSPlayer
import com.dratemex.mobile.client.android.player.listeners.VDMSPlayerListener
import com.dratemex.mobile.client.android.player.ui.PlayerView
import com.dratemex.mobile.client.android.player.ui.behaviors.AutoManagedPlayerViewBehavior
import com.dratemex.mobile.client.android.player.util.MediaItemInteractionUtil
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItem
import com.dratemex.mobile.client.android.sapiMediaItemProvider.utils.DisplayUtil

class DisplayConnectionRule(private val autoPlayControls: AutoManagedPlayerViewBehavior.AutoPlayControls,
                            private val context: Context
): AutoManagedPlayerViewBehavior.Rule {

    /**
     * This flag is set by every check that finds an external display. It is cleared only in
     * onDisplayRemoved, and only when no external display is left.
     */
    private var isMirroring: Boolean = false
    private val displayManager: DisplayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    private val displayMonitor = DisplayMonitor()
    private var player: VDMSPlayer? = null
    private val TAG = "DisplayConnectionRule"
    private val vdmsPlayerListener = LocalVDMSPlayerListener()

    inner class LocalVDMSPlayerListener : VDMSPlayerListener.Base() {
        override fun onEvent(event: TelemetryEvent) {
            super.onEvent(event)
            // Start, play request, playing and play/pause-tap events each re-run the display
            // check, so a play attempt made while mirroring is paused again.
            if (event is VideoStartedEvent) {
                handleMultipleDisplays()
            } else if (event is PlayRequestedEvent) {
                handleMultipleDisplays()
            } else if (event is PlayingEvent) {
                handleMultipleDisplays()
            } else if (event is PlayPauseTapEvent) {
                handleMultipleDisplays()
            }
        }
    }

    inner class DisplayMonitor : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {
            handleMultipleDisplays()
        }

        override fun onDisplayRemoved(displayId: Int) {
            try {
                // If another external display is still connected, isMirroring stays true, so
                // videoCanPlay can still refuse non-castable items.
                if (!DisplayUtil.isExternalDisplayConnected(displayManager)) {
                    isMirroring = false
                }
                player?.currentMediaItem?.let {
                    MediaItemInteractionUtil.setUserError(it, false)
                }
                // play is called even when an external display remains connected.
                autoPlayControls.play()
            } catch (exp: Exception) {
                TinyLoggerBase.logE(TAG, "display exception ", exp)
            }
        }

        override fun onDisplayChanged(displayId: Int) {}
    }

    private fun getSapiMediaItem(): SapiMediaItem? {
        val currentMediaItem = player?.currentMediaItem
        // A current item that is not a SapiMediaItem yields null, and the display check then takes
        // no action.
        return currentMediaItem as? SapiMediaItem
    }

    private fun handleMultipleDisplays() {
        try {
            // When no external display is found, nothing happens here, and isMirroring is not
            // reset.
            if (DisplayUtil.isExternalDisplayConnected(displayManager)) {
                isMirroring = true
                getSapiMediaItem()?.let {
                    if (!isMirroringAllowed()) {
                        autoPlayControls.pause()
                        MediaItemInteractionUtil.setUserError(it, true)
                        val event = VideoErrorEvent(it, player?.currentBreakItem,
                                "-3",
                                "Multiple video detected for non cast enabled video ", true)
                        player?.logEvent(event)
                    }
                }
            }
        } catch (exp: Exception) {
            TinyLoggerBase.logE(TAG, "display exception", exp)
        }
    }

    private fun isMirroringAllowed(): Boolean {
        // With no SapiMediaItem this returns false, so mirroring counts as not allowed.
        getSapiMediaItem()?.let {
            return it.isCastable
        }
        return false
    }

    override fun videoCanPlay(): Boolean {
        // Example: an external display has been seen (isMirroring true) and the item has
        // isCastable false, so this returns false. A castable item returns true.
        if (isMirroring && !isMirroringAllowed()) {
            return false;
        }
        return true;
    }

    override fun bind(player: VDMSPlayer?) {
        // The listeners are removed from the previous player before rebinding, so a rebind does
        // not register them twice. Binding null only detaches them.
        if(this.player != null) {
            this.player?.removeVDMSPlayerListener(vdmsPlayerListener)
            displayManager.unregisterDisplayListener(displayMonitor)
        }
        this.player = player
        player?.let {
            it.addVDMSPlayerListener(vdmsPlayerListener)
            // A null handler means display callbacks run on the looper of the thread calling bind.
            displayManager.registerDisplayListener(displayMonitor, null)
            autoPlayControls.play()
        }
    }

    override fun onViewAttachedToWindow(playerView: PlayerView) {
    }

    override fun onViewDetachedFromWindow(playerView: PlayerView) {
    }
}
