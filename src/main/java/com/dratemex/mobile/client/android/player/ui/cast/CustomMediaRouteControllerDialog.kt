/*
 * Shows a cast controller dialog with custom play and pause buttons that are driven by a JSON
 * status protocol. When the control view is created, both buttons start disabled, the listener is
 * registered with CastManager, and a status query is sent. Each CastStatus reply then enables
 * whichever button fits the playback state, or disconnects and dismisses the dialog on ended or
 * error. A press disables the pressed button, sends the play or pause command and queries status
 * again, so the controls change only when the receiver reports a state. The listener is removed
 * when the dialog leaves the window.
 */
package com.dratemex.mobile.client.android.player.ui.cast

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button

import androidx.mediarouter.app.MediaRouteControllerDialog

import com.dratemex.mobile.client.android.log.TinyLoggerBase
import com.dratemex.mobile.client.android.player.ui.R
import com.dratemex.mobile.client.android.player.ui.cast.data.CastDataHelper
import com.dratemex.mobile.client.android.player.ui.cast.data.generated.caststatus.CastStatus

class CustomMediaRouteControllerDialog : MediaRouteControllerDialog, View.OnClickListener {
    val tag = "CustMediaRteCtrlDialog"
    var doesPlayButtonRestartVideo = false
    /**
     * These are set only in onCreateMediaControlView, so onClick and the listener callbacks must
     * not run before that method does.
     */
    private lateinit var pauseButton: Button
    private lateinit var playButton: Button

    constructor(context: Context?) : super(context) {
    }

    constructor(context: Context?, theme: Int ) : super(context, theme) {
    }

    /**
     * The view id selects the action; a null view or any other id does nothing.
     */
    override fun onClick(v: View?) {
        val id = v?.id

        when (id) {
            R.id.cast_pause_button -> {
                Log.d(tag, "cast_pause_button pressed")
                // Disabling the pressed button blocks repeated presses until the next status reply
                // enables a button again.
                pauseButton.isEnabled = false
                CastManager.castManagerInstance.pauseWithCustomProtocol()
                CastManager.castManagerInstance.queryStatusWithCustomProtocol()
            }
            R.id.cast_play_button -> {
                Log.d(tag, "cast playbutton pressed")
                playButton.isEnabled = false
                if (doesPlayButtonRestartVideo) {
                    CastManager.castManagerInstance.playWithCustomProtocol()
                } else {
                    CastManager.castManagerInstance.playWithCustomProtocol()
                }
                CastManager.castManagerInstance.queryStatusWithCustomProtocol()
            }
        }
    }

    override public fun onCreateMediaControlView(savedInstanceState: Bundle?): View? {
        val layoutInflater: LayoutInflater = layoutInflater
        val mediaControlView: View = layoutInflater.inflate(R.layout.custom_media_route_controller_dialog, null)

        pauseButton = mediaControlView.findViewById<View>(R.id.cast_pause_button) as Button
        pauseButton.setOnClickListener(this)

        playButton = mediaControlView.findViewById<View>(R.id.cast_play_button) as Button
        playButton.setOnClickListener(this)

        val activity: Activity = ownerActivity

        pauseButton.isEnabled = false
        playButton.isEnabled = false

        // The listener is added before the query is sent, so it is already in place when the reply
        // arrives.
        CastManager.castManagerInstance.addCustomProtocolListener(listener)
        CastManager.castManagerInstance.queryStatusWithCustomProtocol()

        return mediaControlView
    }

    override public fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // This pairs with the registration in onCreateMediaControlView, so status messages stop
        // reaching a dialog that is gone.
        CastManager.castManagerInstance.removeCustomProtocolListener(listener)
    }

    private fun enablePauseButton() {
        pauseButton.isEnabled = true
        playButton.isEnabled = false
        doesPlayButtonRestartVideo = false
    }

    private fun enablePlayButtonForResume() {
        pauseButton.isEnabled = false
        playButton.isEnabled = true
        doesPlayButtonRestartVideo = false
    }

    private fun castManagerDisconnect() {
        CastManager.castManagerInstance.disconnect()
        dismiss()
    }

    val listener: CastDataHelper.CustomProtocolListener = object : CastDataHelper.CustomProtocolListener {
        override fun onMessageParseException(exception: Exception, messageType: CastDataHelper.MessageType) {
            TinyLoggerBase.logE(tag, "$exception for messageType: $messageType", exception)
        }

        override fun onMessage(castStatus: CastStatus) {
            Log.d(tag, "CastStatus plabackState= {" + castStatus.data.playbackState + "}")
            val playbackState = castStatus.data.playbackState
            // Example: a reply whose playbackState is "paused" enables only the play button, while
            // an unrecognised value is logged and leaves both buttons as they were.
            when (playbackState) {
                "playing" -> {
                    enablePauseButton()
                }
                "paused" -> {
                    enablePlayButtonForResume()
                }
                "ended" -> {
                    castManagerDisconnect()
                }
                "error" -> {
                    castManagerDisconnect()
                }
                else -> {
                    Log.w(tag, "Unknown cast playbackState: " + playbackState)
                }
            }
        }
    }
}
