/*
 * Wraps the Google Cast framework so that a local player's current media item can be handed to a
 * receiver over a custom message channel, and then controlled with play, pause, seek and
 * status-query messages. initialize must run first: it stores the application context, gets the
 * shared CastContext and picks up any existing session, and onResume and onPause attach and detach
 * the session listener. startCastingWithCustomProtocol builds a live or on-demand request from the
 * player and sends it through UnifiedPlayerChannel by way of sendCustomMessage. It also installs a
 * protocol listener whose callbacks update the content id, position, duration and playbackStatus
 * that the seek helpers and isCasting read. Callers share the one castManagerInstance held by the
 * companion object.
 */
package com.dratemex.mobile.client.android.player.ui.cast

import android.content.Context
import android.text.TextUtils
import android.util.Log

import androidx.mediarouter.app.MediaRouteButton

import com.google.android.gms.cast.Cast
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.common.api.Result
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status
import com.dratemex.mobile.client.android.analytics.events.cast.CastConnectionEvent
import com.dratemex.mobile.client.android.analytics.events.cast.CastInfoEvent
import com.dratemex.mobile.client.android.log.TinyLoggerBase
import com.dratemex.mobile.client.android.player.VDMSPlayer
import com.dratemex.mobile.client.android.player.ui.cast.data.CastDataHelper
import com.dratemex.mobile.client.android.player.ui.cast.data.LiveCastRequest
import com.dratemex.mobile.client.android.player.ui.cast.data.VodCastRequest
import com.dratemex.mobile.client.android.player.ui.cast.data.generated.castplaybackcomplete.CastPlaybackComplete
import com.dratemex.mobile.client.android.player.ui.cast.data.generated.caststatus.CastStatus
import com.dratemex.mobile.client.android.player.ui.cast.data.generated.playbackprogress.CastPlaybackProgress
import com.dratemex.mobile.client.android.player.ui.util.LocaleUtil

import java.io.IOException
import java.util.concurrent.CopyOnWriteArraySet

import javax.inject.Singleton

import kotlin.KotlinNullPointerException

@Singleton
class CastManager {

    private val messageReceivedCallback: Cast.MessageReceivedCallback
    private var castContext: CastContext? = null
    /**
     * Set in initialize from the session manager's current session. isSessionConnected and
     * isSessionConnecting read it, and every sendCustomMessage targets it.
     */
    private var castSession: CastSession? = null
    private var sessionManagerListener: SessionManagerListener<CastSession>? = null
    private lateinit var context: Context

    /**
     * Written only by the CastStatus handler in the protocol listener. It starts at NOTSETUP, and
     * ERROR makes isCasting false even while the session stays connected.
     */
    var playbackStatus = PlaybackStatus.NOTSETUP
        private set

    /**
     * A CopyOnWriteArraySet lets listeners be added or removed while another thread iterates it,
     * and it ignores a second registration of the same listener.
     */
    private val castPlaybackListeners = CopyOnWriteArraySet<CastPlaybackListener>()
    private val channel: UnifiedPlayerChannel

    /**
     * The uuid from the last CastPlaybackProgress message. When it is empty or differs from the
     * player's id, startCastingWithCustomProtocol sends a fresh load request. isCastingSameVideo
     * compares against it ignoring case.
     */
    var mCurrentContentId = ""

    /**
     * The seek helpers treat this as seconds, adding or subtracting seekTimeMs / 1000.0.
     */
    var mCurrentPlaybackPosition = 0.0

    var mCurrentPlaybackDuration = 0.0

    private var site = ""
    private var player: VDMSPlayer? = null
    /**
     * The player position in milliseconds when casting started, reported in CastConnectionEvent.
     */
    private var playPosition: Long = 0
    private var duration: Long = 0
    /**
     * The one listener currently registered on channel. Each startCastingWithCustomProtocol call
     * replaces it, so repeated calls don't stack callbacks.
     */
    private var protocolListener: CastDataHelper.CustomProtocolListener? = null

    enum class PlaybackStatus {
        NOTSETUP, PAUSED, PLAYING, LOADING, LOADED, UNLOADING, UNLOADED, BUFFERING, SCRUBBING, COMPLETED, ERROR
    }

    /**
     * Private, so castManagerInstance in the companion object is the only instance.
     */
    private constructor() {
        messageReceivedCallback = Cast.MessageReceivedCallback { _, namespace, message ->
            Log.v(TAG, "messageReceived $namespace msg $message")
        }
        channel = UnifiedPlayerChannel()
    }

    /**
     * Passes the site stored by initialize(context, site), or its initial value if only
     * initialize(context) was called.
     */
    fun startCasting(player: VDMSPlayer, closedCaptionState: Boolean,
                     videoSessionId: String, playerSessionId: String) {
        startCastingWithCustomProtocol(player, closedCaptionState, videoSessionId, playerSessionId, site)
    }

    fun addCastPlaybackListener(listener: CastPlaybackListener) {
        castPlaybackListeners.add(listener)
    }

    fun removeCastPlaybackListener(listener: CastPlaybackListener) {
        castPlaybackListeners.remove(listener)
    }

    /**
     * Stores the site before delegating, so that startCasting can put it in later requests.
     */
    fun initialize(context: Context, site: String): Boolean {
        this.site = site
        return initialize(context)
    }

    /**
     * Returns true only when CastContext.getSharedInstance succeeds; any Throwable is logged and
     * yields false. The context is assigned before the try, so isInitialized becomes true even
     * when the CastContext lookup fails.
     */
    fun initialize(context: Context): Boolean {
        Log.d(TAG, "CAST:: call initialize")
        var status = false
        // Keeps the application context rather than the caller's, so the singleton does not hold
        // on to a shorter-lived context.
        this.context = context.applicationContext
        try {
            castContext = CastContext.getSharedInstance(context)
            // The listener is created here but is only registered with the session manager in
            // onResume.
            sessionManagerListener = SetupCastListener(this)
            Log.d(TAG, "setupCastListener " + sessionManagerListener)
            val sessionManager = castContext?.sessionManager
            castSession = sessionManager?.currentCastSession

            Log.d(TAG, "Initialize was successful")
            status = hasCastContext()
        } catch (th: Throwable) {
            TinyLoggerBase.logE(TAG, "failed to initialize:", th)
        }

        return status
    }

    /**
     * Does nothing when initialize was never called or when the button is null.
     */
    fun associateCastButton(castButton: MediaRouteButton?) {
        Log.d(TAG, "CAST:: associateCastButton:$castButton")
        if (isInitialized && castButton != null) {
            Log.d(TAG, "... associateCastButton invoking setUpMediaRouteButton")
            CastButtonFactory.setUpMediaRouteButton(context, castButton)
        }
    }

    /**
     * True once initialize has assigned context. That happens before the CastContext lookup, so
     * this can be true while hasCastContext is false.
     */
    val isInitialized: Boolean
        get() = ::context.isInitialized

    /**
     * The listener must not be null, because !! throws on null.
     */
    fun addCustomProtocolListener(customProtocolListener: CastDataHelper.CustomProtocolListener?) {
        channel.addCustomProtocolListener(customProtocolListener!!)
    }

    fun removeCustomProtocolListener(customProtocolListener: CastDataHelper.CustomProtocolListener?) {
        channel.removeCustomProtocolListener(customProtocolListener!!)
    }

    /**
     * Pairs with onResume. Does nothing when initialize did not produce a CastContext.
     */
    fun onPause() {
        val sessionManager = castContext?.sessionManager

        if (sessionManager != null) {
            Log.d(TAG, "CAST:: onPause - removeSessionManagerListener")
            sessionManager.removeSessionManagerListener(sessionManagerListener, CastSession::class.java)
        }
    }

    fun onResume() {
        val sessionManager = castContext?.sessionManager

        if (sessionManager != null) {
            Log.d(TAG, "CAST:: onResume - addSessionManagerListener")
            sessionManager.addSessionManagerListener(sessionManagerListener, CastSession::class.java)
        }
    }

    /**
     * Ends the session only while isCasting holds, so a session that is still connecting or in
     * ERROR is left open. Passing true to endCurrentSession also stops the receiver's casting.
     */
    fun disconnect() {
        val sessionManager = castContext?.sessionManager
        if (sessionManager != null && isCasting()) {
            sessionManager.endCurrentSession(true)
        }
    }

    val isSessionConnected: Boolean
        get() {
            var status = false
            if (castSession != null && castSession!!.isConnected) {
                status = true
            }
            return status
        }

    val isSessionConnecting: Boolean
        get() {
            var status = false
            if (castSession != null && castSession!!.isConnecting) {
                status = true
            }
            return status
        }

    /**
     * A connected session alone is not enough: an ERROR status reported by the receiver makes this
     * false.
     */
    fun isCasting(): Boolean {
        return isSessionConnected && playbackStatus != PlaybackStatus.ERROR
    }

    fun isConnectingOrCasting(): Boolean {
        return isSessionConnecting || isCasting()
    }

    /**
     * Compares the player's current item id with uuid ignoring case, so "ABC" matches "abc". A
     * null player, item or id gives false.
     */
    fun isPlayingSameVideo(player: VDMSPlayer?, uuid: String): Boolean {
        var status = false
        val id: String? = player?.currentMediaItem?.mediaItemIdentifier?.id
        if (id?.equals(uuid, ignoreCase = true) == true) {
            status = true
        }

        return status
    }

    /**
     * Reads the device from the session manager's current session rather than the cached
     * castSession, and returns its friendly name, or an empty string when no device is attached.
     */
    val castDeviceName: String
        get() {
            val sessionManager = castContext?.sessionManager
            val castDevice = sessionManager?.currentCastSession?.castDevice
            return if (castDevice != null) {
                val castSession = castContext?.sessionManager?.currentCastSession
                castSession?.castDevice?.friendlyName!!
            } else {
                ""
            }
        }

    /**
     * Needs a non-empty item id and a session. Without them nothing is sent, but the connection
     * event is still logged and the protocol listener is still installed. A load request goes out
     * only when there is no remote media client or the receiver is not already reporting this id,
     * so calling again for content that is already playing does not reload it.
     */
    fun startCastingWithCustomProtocol(player: VDMSPlayer,
                                       closedCaptionState: Boolean,
                                       videoSessionId: String,
                                       playerSessionId: String,
                                       site: String) {
        this.player = player
        if (player?.currentMediaItem != null) {
            Log.d(TAG, "CAST:: startCastingWithCustomProtocol2")
            val id = player.currentMediaItem?.mediaItemIdentifier?.id ?: ""

            val c = castSession
            if (id == null || id.isEmpty() || c == null) {
                Log.d(TAG, "currently we only support casting UUIDS: $id and cast session can't be null $castSession")
            } else {
                if (c.remoteMediaClient == null || TextUtils.isEmpty(mCurrentContentId) || !mCurrentContentId.equals(id, ignoreCase = true)) {
                    // Live requests carry no start time; on-demand requests resume at the local
                    // player's position.
                    val messageMapper = if (player.isLive) {
                        MessageFormatter().formatJSONForLiveRequestCastWithUUID(
                                LiveCastRequest(isCCM = true,
                                        uuid = id,
                                        mimetype = "media/sapi",
                                        site = site,
                                        region = LocaleUtil.getRegion(context),
                                        lang = LocaleUtil.getLanguageTag(),
                                        showCC = closedCaptionState))
                    } else {
                        // Whole seconds, sent as a decimal string
                        val currentTimeSeconds = (player.currentPositionMs / 1000).toDouble()
                        // For example, a position of 65432 ms becomes 65, then 65.0, and is sent
                        // as startTime "65.0".
                        MessageFormatter().formatJSONForVodRequestCastWithUUID(
                                VodCastRequest(isCCM = true,
                                        uuid = id,
                                        mimetype = "media/sapi",
                                        site = site,
                                        region = LocaleUtil.getRegion(context),
                                        lang = LocaleUtil.getLanguageTag(),
                                        startTime = currentTimeSeconds.toString(),
                                        showCC = closedCaptionState))
                    }
                    sendCustomMessage(messageMapper)
                }
            }

            // Recorded after the send attempt, whether or not a request went out.
            playPosition = player.currentPositionMs.toLong()
            val player = this.player
            player?.logEvent(CastConnectionEvent(player.currentMediaItem, player.currentBreakItem,
                    isConnected = isConnectingOrCasting(), position = playPosition))

            // Removes the previous call's listener first, so only one set of callbacks writes the
            // shared fields.
            protocolListener?.let { removeCustomProtocolListener(it) }
            protocolListener = object: CastDataHelper.CustomProtocolListener {
                // Keeps the fields read by the seek helpers and isCastingSameVideo in step with
                // the receiver.
                override fun onMessage(castPlaybackProgress: CastPlaybackProgress) {
                    mCurrentContentId = castPlaybackProgress.data.uuid
                    mCurrentPlaybackPosition = castPlaybackProgress.data.currentTime
                    mCurrentPlaybackDuration = castPlaybackProgress.data.duration
                }

                // A completion message ends the session, which only happens while isCasting still
                // holds.
                override fun onMessage(castPlayComplete: CastPlaybackComplete) {
                    Log.d(TAG, "onCastPlayComplete, about to disconnect")
                    disconnect()
                }

                // Maps the receiver's four state strings. Any other value leaves playbackStatus
                // unchanged, so states such as LOADING or BUFFERING are never set here.
                override fun onMessage(castStatus: CastStatus) {
                    val castStatusData = castStatus.data
                    val state = castStatusData.playbackState
                    if (state == "playing") {
                        playbackStatus = PlaybackStatus.PLAYING
                    } else if (state == "paused") {
                        playbackStatus = PlaybackStatus.PAUSED
                    } else if (state == "ended") {
                        playbackStatus = PlaybackStatus.COMPLETED
                    } else if (state == "error") {
                        playbackStatus = PlaybackStatus.ERROR
                    }
                }

                // Reports a parse failure as a CastInfoEvent carrying the message type and the
                // exception text, but only once a player has been set.
                override fun onMessageParseException(t: Exception, messageType: CastDataHelper.MessageType) {
                    Log.d(TAG, "onMessageParseException. Exception =$t")
                    val player = this@CastManager.player
                    player?.logEvent(CastInfoEvent(
                            player.currentMediaItem,
                            player.currentBreakItem,
                            messageType.type,
                            t.toString()
                    ))
                }

                // A null event is reported as an empty string.
                override fun onMessageNotUnderstood(event: String?, jsonString: String) {
                    val player = this@CastManager.player
                    player?.logEvent(CastInfoEvent(
                            player.currentMediaItem,
                            player.currentBreakItem,
                            event ?: "",
                            jsonString
                    ))
                    Log.d(TAG, "onMessageNotUnderstood. event: = $event" +
                            "jsonString=$jsonString")
                }

            }
            // The !! inside addCustomProtocolListener cannot fail here, because protocolListener
            // was just assigned.
            addCustomProtocolListener(protocolListener)
        }
    }

    fun isCurrentlyPaused(): Boolean {
        // Always reports true for now.
        return true
    }

    fun isCurrentlyCastingAndPlaying(): Boolean {
        // Always reports true for now.
        return true
    }

    /**
     * For example, at 30 s with a 100 s duration, seekTimeMs 10000 gives 40.0, which is sent as
     * 40. A non-positive step, or a target at or past the duration, sends nothing; toInt drops
     * fractional seconds.
     */
    fun seekForwardWithCustomProtocol(seekTimeMs: Long) {
        val seekPosition = mCurrentPlaybackPosition + (seekTimeMs / 1000.0)
        if (seekTimeMs > 0 && seekPosition < mCurrentPlaybackDuration) {
            val messageMapper = MessageFormatter().formatJSONForSeek(
                    seekPosition.toInt())
            sendCustomMessage(messageMapper)
        }
    }

    /**
     * For example, at 12.5 s, seekTimeMs 5000 gives 7.5, which is sent as 7. A target of zero or
     * below is dropped rather than clamped to the start.
     */
    fun seekBackwardWithCustomProtocol(seekTimeMs: Long) {
        val seekPosition = mCurrentPlaybackPosition - (seekTimeMs / 1000.0)
        if (seekTimeMs > 0 && seekPosition > 0) {
            val messageMapper = MessageFormatter().formatJSONForSeek(
                    seekPosition.toInt())
            sendCustomMessage(messageMapper)
        }
    }

    /**
     * isCurrentlyPaused returns true, so the play message is sent whatever playbackStatus holds.
     */
    fun playWithCustomProtocol() {
        if (isCurrentlyPaused()) {
            val messageMapper = MessageFormatter().formatJSONForPlay()
            sendCustomMessage(messageMapper)
        }
    }

    fun pauseWithCustomProtocol() {
        if (isCurrentlyCastingAndPlaying()) {
            val messageMapper = MessageFormatter().formatJSONForPause()
            sendCustomMessage(messageMapper)
        }
    }

    /**
     * Asks the receiver for status; CastStatus messages that come back update playbackStatus
     * through the protocol listener.
     */
    fun queryStatusWithCustomProtocol() {
        if (isCurrentlyCastingAndPlaying()) {
            val messageMapper = MessageFormatter().formatJSONForQueryStatus()
            sendCustomMessage(messageMapper)
        }
    }

    /**
     * Like isPlayingSameVideo, but compares against the id last reported by the receiver instead
     * of a passed uuid.
     */
    fun isCastingSameVideo(player: VDMSPlayer?): Boolean {
        var status = false
        val id: String? = player?.currentMediaItem?.mediaItemIdentifier?.id
        if (id?.equals(mCurrentContentId, ignoreCase = true) == true) {
            status = true
        }
        return status
    }

    fun hasCastContext(): Boolean {
        return castContext != null
    }

    /**
     * Casts the result to Status, so it assumes the channel completes with a Status. A failure is
     * only logged; it is not retried or passed to listeners.
     */
    private class SendResultCallback<R : Result?>(private val message: String) : ResultCallback<R> {
        override fun onResult(result: R) {
            val status = result as Status
            Log.d(TAG, status.toString() + "from msg: " + message)
            if (!status.isSuccess) {
                Log.e(TAG, "Sending messagePayload failed")
            }
        }

    }

    /**
     * Catches only KotlinNullPointerException and IOException; any other exception from the
     * channel reaches the caller. castSession is passed to the channel as it is, even when null.
     */
    private fun sendCustomMessage(str: String) {
        try {
            channel.sendMessage(castSession, str, SendResultCallback(str))
        } catch (npe: KotlinNullPointerException) {
            TinyLoggerBase.logE(TAG, "Exception while sending message: $str", npe)
        } catch (ioe: IOException) {
            TinyLoggerBase.logE(TAG, "Exception while sending message: $str", ioe)
        }
    }

    companion object {
        /**
         * Created eagerly along with the class; with the private constructor, this is the only
         * instance.
         */
        val castManagerInstance: CastManager = CastManager()
        private const val TAG = "PlayerViewCastManager"
    }
}
