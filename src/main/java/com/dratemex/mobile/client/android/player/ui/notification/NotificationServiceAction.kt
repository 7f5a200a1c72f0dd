/*
 * Typed commands for the notification service. Each one turns itself into an Intent whose action
 * string matches one registered by the service's broadcast receiver. Every read of intent builds a
 * fresh Intent, and only ShowNotification and StartService carry extras.
 */
package com.dratemex.mobile.client.android.player.ui.notification

import android.content.Intent
import androidx.core.os.bundleOf
import com.dratemex.mobile.client.android.player.ui.PlaybackUseCase

sealed class NotificationServiceAction {

    abstract val intent: Intent

    class ShowNotification(val playerId: String?, val notificationIconResId: Int, val useCase: PlaybackUseCase) : NotificationServiceAction() {
        override val intent: Intent
            get() = Intent().apply {
                // The use case is sent as its toString form because the receiver compares it with
                // PlaybackUseCase.AUDIO.toString().
                putExtra("NOTIFICATION_BUNDLE", bundleOf("CURRENT_PLAYER" to playerId, "NOTIFICATION_ICON" to notificationIconResId, "PLAYBACK_USECASE" to useCase.toString()))
                action = "SHOW_NOTIFICATION"
            }

    }

    class StartService(val extraKey: String, val extraValue: String?) : NotificationServiceAction() {
        override val intent: Intent
            get() = Intent().apply {
                action = "START_SERVICE"
                // The receiver relays this intent to startService, and onStartCommand reads only
                // CURRENT_PLAYER. So the player id is updated only when extraKey is that key.
                putExtra(extraKey, extraValue)
            }
    }

    object RemoveNotification : NotificationServiceAction() {
        override val intent: Intent
            get() = Intent().apply {
                action = "REMOVE_NOTIFICATION"
            }
    }

    object StopService : NotificationServiceAction() {
        override val intent: Intent
            get() = Intent().apply {
                action = "STOP_SERVICE"
            }
    }

    object PauseNotification : NotificationServiceAction() {
        override val intent: Intent
            get() = Intent().apply {
                action = "PAUSE_NOTIFICATION"
            }
    }
}
