package com.dratemex.mobile.client.android.player.ui

import android.content.Context
import android.media.AudioAttributes
import android.content.Intent
import com.dratemex.mobile.client.android.player.ui.notification.NotificationServiceAction
import com.dratemex.mobile.client.android.player.ui.notification.PlayerViewNotificationService

/**
 * What a player view plays for: plain video, audio (with a media notification) or a cast session
 * (with its notification). Starts the notification service and sends it its actions.
 */
enum class PlaybackUseCase {
    VIDEO,
    AUDIO,
    CAST;

    /** What the audio focus is requested for: music for audio, a movie's sound otherwise. */
    val audioAttributes: AudioAttributes
        get() = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_MEDIA)
            .setContentType(if (this == AUDIO) AudioAttributes.CONTENT_TYPE_MUSIC else AudioAttributes.CONTENT_TYPE_MOVIE)
            .build()

    /** Starts the notification service for the player; plain video shows no notification. */
    fun startNotificationService(context: Context, playerId: String?) {
        if (this == VIDEO) {
            return
        }
        context.startService(
            Intent(context, PlayerViewNotificationService::class.java).putExtra("CURRENT_PLAYER", playerId)
        )
    }

    /** Sends the action to the running notification service (a broadcast within this app). */
    fun dispatchNotificationServiceAction(context: Context, notificationAction: NotificationServiceAction) {
        context.sendBroadcast(notificationAction.intent.setPackage(context.packageName))
    }
}
