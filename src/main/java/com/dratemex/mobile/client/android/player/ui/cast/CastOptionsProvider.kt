/*
 * Supplies the Cast framework with its session configuration: a receiver application id read from
 * string resources, resumption of saved sessions, stopping the receiver app when a session ends,
 * the reconnection service, and media notifications built with default notification options.
 */
package com.dratemex.mobile.client.android.player.ui.cast

import android.content.Context

import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions
import com.google.android.gms.cast.framework.media.NotificationOptions
import com.dratemex.mobile.client.android.player.ui.R

/**
 * Options for customizing the default [CastContext] singleton.
 */
class CastOptionsProvider : OptionsProvider {
    override fun getCastOptions(context: Context): CastOptions {
        val notificationOptions = NotificationOptions.Builder().build()
        val mediaOptions = CastMediaOptions.Builder()
                .setNotificationOptions(notificationOptions)
                .build()

        // The receiver application id is looked up from the cast_app_id string resource each time
        // the options are built.
        return CastOptions.Builder()
                .setReceiverApplicationId(context.getString(R.string.cast_app_id))
                .setResumeSavedSession(true)
                .setStopReceiverApplicationWhenEndingSession(true)
                .setCastMediaOptions(mediaOptions)
                .setEnableReconnectionService(true)
                .build()
    }

    /**
     * Returning null registers no session providers beyond the standard Cast one.
     */
    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? {
        return null
    }
}
