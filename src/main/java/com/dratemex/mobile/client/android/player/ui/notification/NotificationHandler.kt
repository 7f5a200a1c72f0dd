/*
 * Wraps a PlayerNotificationManager tied to a media session so callers can show, hide, refresh and
 * change the icon of the playback notification. Construction creates the channel and manager
 * first, then binds the session token. The nested adapter supplies title, text and poster bitmap
 * from the player's current media item. Posters load asynchronously and are cached by URL, and
 * late results reach the manager through its bitmap callback.
 */
package com.dratemex.mobile.client.android.player.ui.notification

import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.support.v4.media.session.MediaSessionCompat
import com.dratemex.mobile.client.android.player.VDMSPlayer
import com.dratemex.mobile.client.android.player.ui.DefaultImageLoader
import com.dratemex.mobile.client.android.player.ui.ImageLoader
import com.dratemex.mobile.client.android.player.ui.R

internal class NotificationHandler
constructor(mediaSession: MediaSessionCompat, context: Context, notificationListener: PlayerNotificationManager.NotificationListener) {

    private val notificationManager: PlayerNotificationManager

    // Reads and writes pass straight to the manager, and no copy of the icon is kept here.
    var notificationIcon: Int
        get() = notificationManager.getSmallIcon()
        set(value) { notificationManager.setSmallIcon(value) }

    init {

        // The channel id and notification id are fixed constants, so every handler instance posts
        // to the same channel and notification slot.
        notificationManager = PlayerNotificationManager.createWithNotificationChannel(context, NOW_PLAYING_CHANNEL_ID, R.string.vdms_notification_channel,
            R.string.vdms_notification_channel_description, NOW_PLAYING_NOTIFICATION_ID, DescriptionAdapter(DefaultImageLoader(context)), notificationListener)

        notificationManager.setMediaSessionToken(mediaSession.sessionToken)
    }

    fun hideNotification() {
        notificationManager.hideNotification()
    }

    fun invalidate() {
        notificationManager.invalidate()
    }

    fun showNotification(vdmsPlayer: VDMSPlayer?) {
        notificationManager.showNotification(vdmsPlayer)
    }

    companion object {
        const val NOW_PLAYING_CHANNEL_ID = "com.dratemex.mobile.client.android.player.ui.NOW_PLAYING"
        const val NOW_PLAYING_NOTIFICATION_ID = 45876
    }

    private inner class DescriptionAdapter(val imageLoader: ImageLoader) : PlayerNotificationManager.MediaDescriptionAdapter {

        var lastPosterUrl: String? = null
        var cachedBitmap: Bitmap? = null

        override fun createCurrentContentIntent(player: VDMSPlayer?): PendingIntent? {
            return null
        }

        override fun getCurrentContentText(player: VDMSPlayer?): String? {
            return player?.currentMediaItem?.metaData?.description
        }

        override fun getCurrentContentTitle(player: VDMSPlayer?): String? {
            return player?.currentMediaItem?.metaData?.title
        }

        /**
         * Returns the cached poster when the URL is unchanged. Otherwise it records the new URL,
         * starts a load and returns null, and any bitmap arrives later through the callback.
         */
        override fun getCurrentLargeIcon(player: VDMSPlayer?, callback: PlayerNotificationManager.BitmapCallback?): Bitmap? {

            val posterUrl = player?.currentMediaItem?.metaData?.posterUrl

            // Two null URLs also count as equal, so a cached bitmap is reused when the item has no
            // poster.
            if (lastPosterUrl == posterUrl && cachedBitmap != null)
                return cachedBitmap

            lastPosterUrl = posterUrl
            posterUrl?.let {
                imageLoader.loadBitmap(it, object : ImageLoader.Callback {
                    override fun onLoadFailed(exception: Exception?) {
                        cachedBitmap = null
                    }

                    override fun onLoadingComplete(url: String?, bitmap: Bitmap?) {
                        // Drops the result if the URL was replaced while loading, so a slow
                        // earlier poster cannot overwrite the current one.
                        if (it != lastPosterUrl) return
                        cachedBitmap = bitmap
                        bitmap?.let { loaded -> callback?.onBitmap(loaded) }
                    }
                })
            }

            // After a URL change this still holds the previous poster unless a load failed or
            // already finished. It is handed to the callback while null is returned.
            cachedBitmap?.let {
                callback?.onBitmap(it)
            }
            return null
        }

    }

}
