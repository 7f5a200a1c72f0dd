/*
 * Service that owns a media session and the playback notification, driven by broadcasts rather
 * than binding. Callers broadcast NotificationServiceAction intents. The receiver then updates the
 * current player id and use case, shows or hides the notification, and attaches audio players to
 * the session. The notification listener promotes the service to foreground when an ongoing
 * notification is posted and demotes it on cancel; isForeground stops repeated promotion. Audio
 * players are destroyed on notification removal, on a stop broadcast or when the task is removed.
 */
package com.dratemex.mobile.client.android.player.ui.notification

import android.app.Notification
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import android.support.v4.media.session.MediaSessionCompat
import android.util.Log
import androidx.core.content.ContextCompat
import com.dratemex.mobile.client.android.player.ui.PlaybackUseCase
import com.dratemex.mobile.client.android.player.ui.PlayerRepository

class PlayerViewNotificationService : Service() {

    private lateinit var mediaSession: MediaSessionCompat

    private lateinit var notificationHandler: NotificationHandler
    private var isForeground: Boolean = false
    /**
     * Set from SHOW_NOTIFICATION bundles or the CURRENT_PLAYER extra of start intents. It selects
     * which repository player is shown or destroyed.
     */
    private var currentPlayerId: String? = ""
    /**
     * Compared as a string with AUDIO.toString() to decide whether the player joins the session
     * and is destroyed along with the notification.
     */
    private var currentUseCase: String = PlaybackUseCase.VIDEO.toString()
    private val actionReceiver = ActionBroadcastReceiver()
    private val actionFilter = IntentFilter()
    private val notificationListener = ForegroundNotificationListener()

    init {
        actionFilter.apply {
            addAction("REMOVE_NOTIFICATION")
            addAction("PAUSE_NOTIFICATION")
            addAction("SHOW_NOTIFICATION")
            addAction("START_SERVICE")
            addAction("STOP_SERVICE")
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        // create the media session and the notification handler that uses it
        mediaSession = MediaSessionCompat(this, TAG)
        mediaSession.isActive = true
        // Registered as not exported, so other apps cannot send these actions. It is unregistered
        // in onDestroy.
        registerReceiver(actionReceiver, actionFilter, Context.RECEIVER_NOT_EXPORTED)
        notificationHandler = NotificationHandler(mediaSession, this, notificationListener)

    }

    override fun onDestroy() {
        mediaSession.isActive = false
        mediaSession.release()
        unregisterReceiver(actionReceiver)
        stopSelf()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // A null intent, as on a sticky restart, leaves the player id unchanged, and both paths
        // return START_STICKY.
        intent?.let {
            intent.getStringExtra("CURRENT_PLAYER")?.let { playerId -> currentPlayerId = playerId }
        } ?: return START_STICKY

        return START_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        destroyAudioPlayer()
    }

    private fun destroyAudioPlayer() {
        // Only audio playback is torn down here, and other players stay in the repository.
        if (currentUseCase == PlaybackUseCase.AUDIO.toString()) {
            PlayerRepository.INSTANCE.destroyPlayerById(currentPlayerId)
        }
    }

    private inner class ActionBroadcastReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {

            when (intent.action) {
                "REMOVE_NOTIFICATION" -> {
                    mediaSession.isActive = false
                    // Passing true removes the notification along with foreground status, unlike
                    // PAUSE_NOTIFICATION, which leaves it posted.
                    stopForeground(true)
                    notificationHandler.hideNotification()
                    isForeground = false
                    destroyAudioPlayer()
                }

                "PAUSE_NOTIFICATION" -> {
                    mediaSession.isActive = false
                    // Passing false leaves the notification posted while dropping foreground
                    // status.
                    stopForeground(false)
                    isForeground = false
                }

                "STOP_SERVICE" -> {
                    mediaSession.isActive = false
                    stopForeground(true)
                    notificationHandler.hideNotification()
                    isForeground = false
                    destroyAudioPlayer()
                    this@PlayerViewNotificationService.stopSelf()
                }

                "START_SERVICE" -> {
                    // Scopes the intent to this app's package before relaying it to startService,
                    // where onStartCommand picks up the CURRENT_PLAYER extra.
                    intent.setPackage(this@PlayerViewNotificationService.packageName)
                    this@PlayerViewNotificationService.startService(intent)
                }

                "SHOW_NOTIFICATION" -> {
                    // A broadcast without the bundle is ignored.
                    val bundle = intent.getBundleExtra("NOTIFICATION_BUNDLE") ?: return
                    currentPlayerId = bundle.getString("CURRENT_PLAYER")
                    val notificationIcon = bundle.getInt("NOTIFICATION_ICON")
                    // A missing use case keeps the previous value. A missing player id becomes
                    // null, and getInt yields 0 for an absent icon.
                    currentUseCase = bundle.getString("PLAYBACK_USECASE") ?: currentUseCase
                    notificationHandler.notificationIcon = notificationIcon
                    notificationHandler.showNotification(PlayerRepository.INSTANCE.getPlayerById(currentPlayerId))

                    // Only audio players are connected to this media session, which reactivates it
                    // after a remove or pause cleared it.
                    if (currentUseCase == PlaybackUseCase.AUDIO.toString()) {
                        PlayerRepository.INSTANCE.getPlayerById(currentPlayerId)?.apply {
                            Log.d(TAG, "creating notification with player: $playerId")
                            mediaSession.isActive = true
                            this.connectToMediaSession(mediaSession)
                        }

                    }
                }

            }
        }
    }

    private inner class ForegroundNotificationListener : PlayerNotificationManager.NotificationListener {

        /**
         * Same teardown as REMOVE_NOTIFICATION, except that the audio player is kept.
         */
        override fun onNotificationCancelled(notificationId: Int, dismissedByUser: Boolean) {
            mediaSession.isActive = false
            stopForeground(true)
            notificationHandler.hideNotification()
            isForeground = false
        }

        override fun onNotificationPosted(notificationId: Int, notification: Notification?, ongoing: Boolean) {

            // The isForeground check keeps reposts of an ongoing notification from calling
            // startForeground again.
            if (ongoing && !isForeground) {
                // Starts this service as a foreground service before promoting it with the posted
                // notification.
                val intent = Intent(applicationContext, PlayerViewNotificationService::class.java)
                ContextCompat.startForegroundService(applicationContext, intent)
                startForeground(notificationId, notification)
                isForeground = true
            }
        }
    }

    companion object {
        const val TAG = "PlayerNotifService"
    }
}
