package com.dratemex.mobile.client.android.unifiedplayer.ui

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import androidx.annotation.RequiresApi

import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEventType
import com.dratemex.mobile.client.android.analytics.events.player.VideoSyncEvent
import com.dratemex.mobile.client.android.player.VDMSPlayer
import com.dratemex.mobile.client.android.player.listeners.VDMSPlayerListener
import com.dratemex.mobile.client.android.player.ui.IPreloadPlayerControl
import com.dratemex.mobile.client.android.sapiMediaItemProvider.config.SapiMediaItemProviderConfig

/**
 * SyncLayout displays a sync message layout while the player synchronizes playback.
 * It subclasses [LinearLayout] and implements [IPreloadPlayerControl].
 *
 * To use this class, you should declare it in your layout XML:
 *
 *     <com.dratemex.mobile.client.android.unifiedplayer.ui.SyncLayout
 *          android:id="@+id/sync_layout"
 *          android:layout_width="wrap_content"
 *          android:layout_height="wrap_content"
 *      />
 *
 * In your class, you should bind it together with your [VDMSPlayer]:
 *
 *     playerView.bind(player)
 *     mSyncLayout.bind(player)
 */
class SyncLayout : LinearLayout, IPreloadPlayerControl  {

    var player: VDMSPlayer? = null
    var vdmsPlayerListener: VDMSPlayerListener = SyncEventListener()
    /**
     * Assigned in inflateLayout, which every constructor calls, so it is set before any sync event
     * can reach the listener.
     */
    lateinit var syncMessageId: LinearLayout

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
            : super(context, attrs, defStyleAttr) {
        inflateLayout(context)
    }

    /**
     * The four-argument LinearLayout constructor exists only from API 21, hence the annotation.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        inflateLayout(context)
    }

   private fun inflateLayout(context: Context) {
        inflate(context, R.layout.sync_message_layout, this)
        syncMessageId = findViewById(R.id.syncMessageId)
    }

    override fun bind(player: VDMSPlayer?){
        // Detach from the previous player before switching, so a rebind does not leave this view
        // reacting to the old player's events. Passing null only unbinds.
        this.player?.removeVDMSPlayerListener(vdmsPlayerListener)
        this.player = player
        player?.addVDMSPlayerListener(vdmsPlayerListener)
    }

    /**
     * [SyncEventListener] listens to [VideoSyncEvent] to display or hide the synchronization UI indicator.
     * The indicator is displayed when the sync strategy is "pr", the sync duration exceeds
     * [SapiMediaItemProviderConfig.minSyncUiDisplayThresholdMs] and
     * [SapiMediaItemProviderConfig.displaySyncUiIndicator] is set to true.
     * It is hidden when the sync strategy is "none".
     */
    private inner class SyncEventListener : VDMSPlayerListener.Base(){
        override fun onEvent(event: TelemetryEvent) {
            when (TelemetryEventType.fromString(event.type())) {
                TelemetryEventType.VIDEO_SYNC -> {
                    // Assumes every VIDEO_SYNC event is a VideoSyncEvent. Any other class would
                    // throw here.
                    val syncEvent = event as VideoSyncEvent
                    // "pr" shows the indicator only when the duration is strictly above the
                    // threshold and display is enabled. Otherwise, and for strategies other than
                    // "pr" and "none", visibility is left as it was.
                    if(syncEvent.syncStrategy == "pr") {
                        if(syncEvent.durationMs > SapiMediaItemProviderConfig.getInstance().minSyncUiDisplayThresholdMs &&
                                SapiMediaItemProviderConfig.getInstance().displaySyncUiIndicator) {
                            syncMessageId.visibility = View.VISIBLE
                        }
                    }
                    if(syncEvent.syncStrategy == "none") {
                        // INVISIBLE keeps the layout's space, so hiding the message does not shift
                        // surrounding views.
                        syncMessageId.visibility = View.INVISIBLE
                    }
                }
                else -> Unit
            }
        }
    }
}
